/*
 * Edits an article's original-content settings (category, author, reward and reprint switches,
 * writer id, username) and hands them back to the caller as a result intent. onCreate fills the
 * widgets from the launching intent's extras before it attaches the switch listeners, so that
 * seeding does not trigger listener logic. Picking an author, or turning reward on by hand while
 * writerid is empty, starts DeclareOriginateActivity with request code 10. onActivityResult then
 * stores the returned writer and turns the switches on or off to match. writerid and username are
 * the shared state: listeners, onActivityResult and the confirm item all read or reset them.
 */
package com.solvevex.weixiaobao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WheelView;

import java.util.Arrays;

/**
 * 原创文章
 */
public class OriginateArticleActivity extends BaseActivity {
    @Bind(R.id.author)
    LinearLayout llAuthor;
    @Bind(R.id.tv_article_author)
    TextView tvArticleAuthor;
    @Bind(R.id.article_type)
    LinearLayout articleType;
    @Bind(R.id.tv_article_type)
    TextView tvCategory;
    @Bind(R.id.tv_meta_edit_original)
    TextView tvMetaEditOriginal;
    @Bind(R.id.sw_meta_edit_original)
    SwitchCompat swMetaEditOriginal;
    @Bind(R.id.tv_author_tip)
    TextView tvAuthorTip;
    @Bind(R.id.sw_allow_reprint)
    SwitchCompat swAllowReprint;

    /**
     * An empty string means no writer has been chosen. The reward switch listener and the confirm
     * item both test for exactly "".
     */
    private String writerid = "";
    /**
     * Stays null unless a non-empty writerid arrives from the launching intent or from a
     * request-code-10 result.
     */
    private String username;
    /**
     * Order matters: the wheel shows these items, and its selected index is used to read the
     * chosen text back out of this same array.
     */
    private String[] articleTypes = new String[]{"文学", "金融财经", "房产", "时事政治", "社会新闻", "工业农业", "汽车", "科技互联网",
            "教育培训", "艺术文化", "美妆时尚", "娱乐", "旅游", "健康医疗", "体育", "餐饮美食", "母婴育儿", "情感", "历史",
            "军事", "宗教", "星座占卜", "幽默笑话", "图片", "视频", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_originate_article);
        // Must come before any field access below. Otherwise every bound view is still null.
        ButterKnife.bind(this);
        Intent data = getIntent();
        // Seeding only happens when a category extra is present. Inside the block the repeated
        // hasExtra("category") test is therefore always true.
        if (data.hasExtra("category")) {
            String category, author;
            category = data.hasExtra("category") ? data.getStringExtra("category") : "";
            if (!"".equals(category))
                tvCategory.setText(category);
            // The flags travel as ints, where 1 means on and a missing extra defaults to 0 (off).
            // These are the same encodings that onOptionsItemSelected writes back.
            swMetaEditOriginal.setChecked(data.getIntExtra("can_reward", 0) == 1);
            swAllowReprint.setChecked(data.getIntExtra("allow_reprint", 0) == 1);
            author = data.hasExtra("author") ? data.getStringExtra("author") : "";
            if (!"".equals(author))
                tvArticleAuthor.setText(author);
            writerid = data.hasExtra("writerid") ? data.getStringExtra("writerid") : "";
            // username is read only when a writer id exists, and the author label changes to the
            // reward variant.
            if (!"".equals(writerid)) {
                username = data.hasExtra("username") ? data.getStringExtra("username") : "";
                tvAuthorTip.setText("赞赏作者");
            }
        }
        swMetaEditOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // isPressed() separates a user toggle from a setChecked call in code, such as
                    // the one in onActivityResult. Only a user turning reward on with no writer is
                    // redirected.
                    if ("".equals(writerid) && buttonView.isPressed()) {
                        // The switch snaps back off at once. It becomes on only when the declare
                        // screen returns a non-empty writerid.
                        swMetaEditOriginal.setChecked(false);
                        Intent intent = new Intent(OriginateArticleActivity.this,
                                DeclareOriginateActivity.class);
                        intent.putExtra("index", 2);
                        startActivityForResult(intent, 10);
                    }
                } else {
                    // Only a user turning reward off clears the writer, and it also forces reprint
                    // off. Turning it off in code leaves writerid untouched.
                    if (buttonView.isPressed()) {
                        writerid = "";
                        username = "";
                        swAllowReprint.setChecked(false);
                    }
                }
            }
        });
        swAllowReprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Reprint may only stay on while reward is on. The setChecked(false) here
                    // re-enters this listener with isChecked false, which does nothing.
                    if (!swMetaEditOriginal.isChecked()) {
                        ToastUtils.showToast(OriginateArticleActivity.this, "开启赞赏之后才能开启开放转载。");
                        swAllowReprint.setChecked(false);
                    }
                }
            }
        });
    }

    @OnClick({R.id.author, R.id.article_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.author:
                // No "index" extra is sent here, unlike the redirect from the reward switch. Both
                // requests use code 10, so they share one result branch.
                Intent intent = new Intent(this, DeclareOriginateActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.article_type:
                View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(Arrays.asList(articleTypes));
                // pos defaults to 0, so an unmatched label preselects the first type. For example,
                // a label of "汽车" matches index 6.
                int pos = 0;
                if (!"请选择".equals(tvCategory.getText().toString())) {
                    for (int i = 0; i < articleTypes.length; i++) {
                        if (tvCategory.getText().toString().equals(articleTypes[i])) {
                            pos = i;
                        }
                    }
                }
                wv.setSeletion(pos);
                // The listener is empty. The choice is read only when the positive button calls
                // getSeletedIndex.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(this)
                        .setTitle("选择类型")
                        .setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index comes from the wheel, which was filled from
                                // articleTypes, so it maps straight back to the stored text.
                                tvCategory.setText(articleTypes[wv.getSeletedIndex()]);
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the author, writerid and switches as they were.
        if (resultCode == RESULT_OK) {
            String author;
            if (requestCode == 10) {
                author = data.hasExtra("author") ? data.getStringExtra("author") : "";
                tvArticleAuthor.setText(author);
                writerid = data.hasExtra("writerid") ? data.getStringExtra("writerid") : "";
                // A non-empty writer turns reward on. An empty one turns off both reward and
                // reprint and restores the plain author label.
                if (!"".equals(writerid)) {
                    swMetaEditOriginal.setChecked(true);
                    username = data.hasExtra("username") ? data.getStringExtra("username") : "";
                    tvAuthorTip.setText("赞赏作者");
                } else {
                    swMetaEditOriginal.setChecked(false);
                    swAllowReprint.setChecked(false);
                    tvAuthorTip.setText("作者");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 10 here must match case 10 in onOptionsItemSelected.
        menu.add(Menu.NONE, 10, Menu.NONE, "确定")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                String author = tvArticleAuthor.getText().toString().trim();
                // If reward is on with no writer, the press is ignored: no toast, and the activity
                // stays open.
                if ("".equals(writerid) && swMetaEditOriginal.isChecked()) {
                    return false;
                }
                // Both fields are compared against the placeholder text. Only when neither still
                // shows it is the result built.
                if (!"请填写".equals(author)) {
                    String category = tvCategory.getText().toString().trim();
                    if (!"请填写".equals(category)) {
                        Intent intent = new Intent();
                        intent.putExtra("category", category);
                        // The booleans are packed as 1/0 ints so the caller can feed them back
                        // through the extras that onCreate reads.
                        intent.putExtra("can_reward", swMetaEditOriginal.isChecked() ? 1 : 0);
                        intent.putExtra("allow_reprint", swAllowReprint.isChecked() ? 1 : 0);
                        intent.putExtra("writerid", writerid);
                        intent.putExtra("author", author);
                        intent.putExtra("username", username);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showToast(this, "请选择文章类别");
                    }
                } else {
                    ToastUtils.showToast(this, "作者不能为空且不超过8个字");
                }
                break;
            case android.R.id.home:
                // The firstOpen flag is echoed back only when the caller sent it. Otherwise no
                // result is set before finish.
                if (getIntent().hasExtra("firstOpen")) {
                    Intent i = new Intent();
                    i.putExtra("firstOpen", true);
                    setResult(RESULT_OK, i);
                }
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a held back key. Every other key
        // goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (getIntent().hasExtra("firstOpen")) {
                Intent i = new Intent();
                i.putExtra("firstOpen", true);
                setResult(RESULT_OK, i);
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
