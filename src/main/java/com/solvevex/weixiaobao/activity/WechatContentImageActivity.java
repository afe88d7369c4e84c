/*
 * Picks one picture of the article body as the cover (func.WechatMaterialAddActivity, "从正文选择").
 * Extra "list": the picture URLs found in the body. Tapping a picture marks it; confirming returns
 * RESULT_OK with "image", the chosen URL. Confirming with none marked only shows a toast.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one selection index into images; the grid cells and the confirm label both redraw from
 * that index, so at most one picture is marked at any time.
 */
public class WechatContentImageActivity extends BaseActivity {

    private List<String> images;
    /**
     * Index into images of the marked picture, or -1 when none is marked; the confirm handler
     * treats any negative value as nothing chosen.
     */
    private int selected = -1;
    private TextView mImageCount;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("从正文选择");
        // A missing "list" extra becomes an empty list, so getCount and the count label still
        // work; the grid is then empty and confirming can only show the toast.
        images = getIntent().getStringArrayListExtra("list");
        if (images == null) {
            images = new ArrayList<>();
        }
        GridView gridView = (GridView) findViewById(R.id.id_gridView);
        ((TextView) findViewById(R.id.id_choose_dir)).setText("正文图片（" + images.size() + "）");
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        // The confirm label starts in the not-ready colour because nothing is selected yet; the
        // click handler switches it to the highlight colour once a picture is marked.
        mImageCount.setTextColor(ToolUtil.getResourceColor(this, R.color.color_button_not));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public String getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A cell is inflated only when the grid has none to reuse, so every visual state
                // below must be set explicitly on each call.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
                }
                ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
                ImageView mark = (ImageView) convertView.findViewById(R.id.id_item_select);
                WebchatComponent.displayImage(WechatContentImageActivity.this, image, getItem(position),
                        R.mipmap.article_default, R.mipmap.article_default);
                // Cells are recycled, so the mark icon and the colour filter are set on every
                // call, and the filter is cleared on unchosen cells; otherwise a reused cell would
                // keep the dark overlay of a picture marked earlier.
                boolean chosen = position == selected;
                mark.setImageResource(chosen ? R.mipmap.mass_voice_selected : R.mipmap.mass_voice_not_selected);
                if (chosen) {
                    image.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    image.setColorFilter(null);
                }
                return convertView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the marked picture again clears the selection, and tapping another moves
                // it; for example, with selected = 2, tapping 2 gives -1, and tapping 4 gives 4.
                selected = selected == position ? -1 : position;
                mImageCount.setTextColor(ToolUtil.getResourceColor(WechatContentImageActivity.this,
                        selected >= 0 ? R.color.gobal_color : R.color.color_button_not));
                // Redrawing all visible cells is needed so that the previously marked cell loses
                // its mark as well as the new one gaining it.
                adapter.notifyDataSetChanged();
            }
        });
        mImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative index means nothing is marked, so the screen stays open and returns
                // no result.
                if (selected < 0) {
                    ToastUtils.showToast(WechatContentImageActivity.this, "请选择一张图片作为封面");
                    return;
                }
                Intent data = new Intent();
                // The result carries the picture's URL itself, not its index in the list.
                data.putExtra("image", images.get(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
