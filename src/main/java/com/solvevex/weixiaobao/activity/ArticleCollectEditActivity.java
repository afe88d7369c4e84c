/*
 * The favourite groups of the favourites tab, to pick, add or delete one. Opened by
 * CollectsFragment for result with "pos" (the tab shown) and "list" (its tabs as ArticleCategory:
 * "全部" with id -1 first, then the groups). The grid (CollectDragAdapter) keeps "全部" first and
 * a "＋ 新建分组" cell last, neither deletable; tapping a tab returns its position as "pos"
 * (RESULT_OK); "编辑" shows the delete marks (the adapter deletes the group on the backend and
 * broadcasts COLLECT_CHANGE_NUMBER); the last cell asks for a new group's name (an empty one is
 * refused) and creates it on the backend.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.CollectDragAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.CustomEditTextDialog;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleCollectEditActivity extends BaseActivity {

    private final List<ArticleCategory> groups = new ArrayList<>();
    private CollectDragAdapter adapter;
    private TextView tvEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_collect_edit);
        setTitle("收藏分组");
        ArrayList<ArticleCategory> given = getIntent().getParcelableArrayListExtra("list");
        if (given == null || given.isEmpty()) {
            ArticleCategory all = new ArticleCategory();
            all.setId(-1);
            all.setCategory("全部");
            groups.add(all);
        } else {
            groups.addAll(given);
        }
        ArticleCategory add = new ArticleCategory();
        add.setId(0);
        add.setCategory("＋ 新建分组");
        groups.add(add);
        adapter = new CollectDragAdapter(groups, this);
        int pos = getIntent().getIntExtra("pos", 0);
        if (pos >= 0 && pos < groups.size() - 1) {
            adapter.setSelectPos(pos);
        }
        GridView grid = (GridView) findViewById(R.id.gv_collect_group);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == groups.size() - 1) {
                    newGroupDialog();
                } else if (!adapter.canMove) {
                    setResult(RESULT_OK, new Intent().putExtra("pos", position));
                    finish();
                }
            }
        });
        tvEdit = (TextView) findViewById(R.id.tv_collect_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.canMove) {
                    adapter.removeDeleteTag();
                    tvEdit.setText("编辑");
                } else {
                    adapter.showDeleteTag();
                    tvEdit.setText("完成");
                }
            }
        });
    }

    private void newGroupDialog() {
        CustomEditTextDialog.showDialog(this, "新建收藏分组", "8个汉字或16个字符", "", 16, "", new CustomEditTextDialog.Callback() {
            @Override
            public void exec(final String name) throws IOException {
                if (name.length() == 0) {
                    ToastUtils.showToast(ArticleCollectEditActivity.this, "请输入分组名称");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("name", name);
                WxbHttpComponent.getInstance().getActionCareWeb("/favorite/addGroup", params, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) throws IOException {
                        JSONObject reply;
                        try {
                            reply = new JSONObject(response.body().string());
                        } catch (Exception e) {
                            reply = new JSONObject();
                        }
                        final JSONObject r = reply;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (r.optInt("errcode", -1) != 0) {
                                    ToastUtils.showToast(ArticleCollectEditActivity.this, r.optString("msg", "操作失败"));
                                    return;
                                }
                                ArticleCategory group = new ArticleCategory();
                                group.setId(r.optInt("group_id"));
                                group.setCategory(name);
                                groups.add(groups.size() - 1, group);
                                adapter.notifyDataSetChanged();
                                // The favourites tab reloads its tabs with the new group.
                                sendBroadcast(new Intent("COLLECT_CHANGE_NUMBER"));
                            }
                        });
                    }
                }, null);
            }
        });
    }
}
