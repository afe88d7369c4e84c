/*
 * Body editor of an ad copy (文案正文), opened from the copy screen (advert.SetDocArticleActivity,
 * request code 0) with the current body in the "content" extra. It is the app's rich editor in
 * its ad-copy mode (isDocEdit: pictures are uploaded to the app's own backend, the WeChat-library
 * and GIF pictures are hidden). Saving (the editor's own done action, the Up button or back)
 * hands the edited body and the "read original" link back the way the material editors do: as a
 * MaterialArticles event on EventBus, and as RESULT_OK with the link in "articleLink". An empty
 * body is refused.
 */
package com.solvevex.weixiaobao.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.entity.MaterialArticles;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DocContentActivity extends MyRichEditorActivity {
    private MenuItem undoItem;
    private MenuItem redoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the editor builds its tool fragments, which read it.
        isDocEdit = true;
        super.onCreate(savedInstanceState);
        setTitle("文案正文");
        String content = getIntent().getStringExtra("content");
        setHtml(ToolUtil.dealArticleContent2(content == null ? "" : content));
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        undoItem = menu.add(Menu.NONE, 10, 0, "");
        undoItem.setIcon(R.mipmap.edit_undo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        redoItem = menu.add(Menu.NONE, 20, 0, "");
        redoItem.setIcon(R.mipmap.edit_redo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveContent();
                return true;
            case 10:
                undo();
                return true;
            case 20:
                redo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveContent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Reads the body from the editor and, when it is not empty, hands it back and closes. */
    private void saveContent() {
        execGetHtml(new Callback() {
            @Override
            public void exec(String cont) {
                if (cont == null || "".equals(cont)) {
                    ToastUtils.showToast(DocContentActivity.this, "正文内容不能为空");
                    return;
                }
                EventBus.getDefault().post(new MaterialArticles(cont, articleLink, 0, "", 0));
                Intent intent = new Intent();
                intent.putExtra("articleLink", articleLink);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** The editor's tool bar: 0 = done, 1/2 = video fix-ups, 10..21 = undo/redo availability. */
    @Subscribe
    public void onEventMainThread(EBArticleVedio event) {
        int type = event.getChooseType();
        if (type == 0) {
            saveContent();
        } else if (type == 1) {
            onlyVideo1();
        } else if (type == 2) {
            onlyVideo2();
        } else if (type == 10 && undoItem != null) {
            undoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_undo));
        } else if (type == 11 && undoItem != null) {
            undoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_undo_0));
        } else if (type == 20 && redoItem != null) {
            redoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_redo));
        } else if (type == 21 && redoItem != null) {
            redoItem.setIcon(ToolUtil.getDrawable(this, R.mipmap.edit_redo_0));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
