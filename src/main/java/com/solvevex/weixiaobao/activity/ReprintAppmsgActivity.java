/*
 * Edits one article's metadata inside a saved material list, then writes the whole list back.
 * setOriginalData reads the list that an earlier screen stored in shared preferences, removing the
 * key so the data is used once. It then takes the entry at the intent's position and fills the
 * form. The form has two modes, kept in share_page_type: 11 shows the reprint card and rows, and
 * any other value shows the share card. setReprintArticle and setShareArticle switch the mode and
 * set the summary length limit. Save merges the form into article, puts it back at position, and
 * passes the list to WebchatComponent.saveWechatMaterial.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.entity.ReprintArticleData;
import com.solvevex.weixiaobao.func.RoundRectImageView;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.Utils;
import com.solvevex.weixiaobao.view.WheelView;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReprintAppmsgActivity extends BaseActivity {

    @Bind(R.id.tv_meta_edit_title)
    TextView tvMetaEditTitle;
    @Bind(R.id.et_meta_edit_title)
    TextView etMetaEditTitle;
    @Bind(R.id.et_meta_edit_summary)
    EditText etMetaEditSummary;
    @Bind(R.id.iv_clean_summary)
    ImageView ivCleanSummary;
    @Bind(R.id.tv_type_tip)
    TextView tvTypeTip;
    @Bind(R.id.tv_readjust)
    TextView tvReadjust;
    @Bind(R.id.select_content)
    LinearLayout selectContent;

    @Bind(R.id.ll_share_article)
    LinearLayout llShareArticle;
    @Bind(R.id.tv_share_nickname)
    TextView tvShareNickname;
    @Bind(R.id.tv_share_title)
    TextView tvShareTitle;
    @Bind(R.id.tv_share_digest)
    TextView tvShareDigest;

    @Bind(R.id.ll_reprint_article)
    LinearLayout llReprintArticle;
    @Bind(R.id.rriv_headimg)
    RoundRectImageView rrivHeadimg;
    @Bind(R.id.tv_nick_name_item)
    TextView tvNickNameItem;
    @Bind(R.id.tv_alias_item)
    TextView tvAliasItem;

    @Bind(R.id.ll_meta_edit_message)
    LinearLayout llMetaEditMessage;
    @Bind(R.id.sw_meta_edit_message)
    SwitchCompat swHasMessage;
    @Bind(R.id.ll_article_msg)
    LinearLayout llMsgType;
    @Bind(R.id.tv_article_msg)
    TextView tvMsgType;

    @Bind(R.id.ll_originate)
    LinearLayout llOriginate;
    @Bind(R.id.tv_author_tip)
    TextView tvAuthorTip;
    @Bind(R.id.tv_originate_author)
    TextView tvOriginateAuthor;//原创作者
    @Bind(R.id.tv_article_category)
    TextView tvArticleCategory;//文章原创声明
    @Bind(R.id.tv_allow_reprint)
    TextView tvAllowReprint;//允许转载声明
    @Bind(R.id.tv_reward_tip)
    TextView tvRewardTip;
    @Bind(R.id.tv_appreciate_author)
    TextView tvAppreciateAuthor;
    @Bind(R.id.ll_reward_content)
    LinearLayout llRewardContent;

    @Bind(R.id.iv_share_head)
    ImageView ivShareHead;


    /**
     * Index of the edited entry in articles, read from the intent with -1 as the default. Save
     * writes article back at this same index.
     */
    private int position;
    /**
     * Account id passed on to saveWechatMaterial. The string "0" skips loading the stored list, so
     * articles stays null.
     */
    private String appId;
    /**
     * onActivityResult replaces this with the article picked in the search screen. While it is
     * non-null, the back key and the home button ask for confirmation before leaving.
     */
    private ReprintArticleData reprintArticle;//在编辑界面改变这个数据
    /**
     * Mode flag: 11 means reprint and anything else means share. It is read from the intent, then
     * set to 11 or 0 by setReprintArticle or setShareArticle, and Save writes it into the article.
     */
    private int share_page_type;

    /**
     * Full material list parsed from the stored JSON. Save replaces one entry and sends the whole
     * list.
     */
    JSONArray articles;
    /**
     * Entry at position, edited in place so that keys the form never touches are kept when it is
     * saved.
     */
    JSONObject article;

    /**
     * Comment-permission labels: index 0 lets everyone comment and index 1 allows followers only.
     * The picker and Save both map the label text back to an index, so the text in tvMsgType is
     * the stored state.
     */
    private String[] messageTypes = {"所有人可留言", "仅关注后可留言"};


    /**
     * Views must be bound before setOriginalData writes to them. setView runs after it so its mode
     * check sees the value the loader settled on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reprint_appmsg);
        ButterKnife.bind(this);
        setOriginalData();
        setView();
    }

    /**
     * Any JSON error stops filling partway and is only printed, so the form may be left half
     * loaded.
     */
    private void setOriginalData() {
        try {
            Intent intent = getIntent();
            share_page_type = intent.getIntExtra("share_page_type",0);
            position = getIntent().getIntExtra("position", -1);
            appId = getIntent().getStringExtra("appId");
            // Because the key is removed right after it is read, a recreated activity finds an
            // empty string and skips the fill block.
            if (!"0".equals(appId)) {
                String content = (String) SPUtils.get(this, "SAVE_REPRINT_CONTENT", "");
                SPUtils.remove(this, "SAVE_REPRINT_CONTENT");
                if (!"".equals(content)) {
                    articles = new JSONArray(content);
                }
            }
            reprintArticle = new ReprintArticleData();
            // The form is filled only when a list was loaded and the caller sent a mode. title and
            // cover are required, since getString throws when they are missing and the catch below
            // ends loading. The other keys default to empty.
            if (articles != null && intent.hasExtra("share_page_type")) {
                // If position is past the end, for example position 5 in a 3-entry list, an empty
                // object is used. Its getString("title") then throws, and the form stays unfilled.
                article = articles.length() > position ? articles.getJSONObject(position) : new JSONObject();
                reprintArticle.setTitle(article.getString("title"));
                reprintArticle.setCover_url(article.getString("cover"));
                reprintArticle.setAuthor(article.has("author") ? article.getString("author") : "");
                reprintArticle.setNickname(article.has("copyright_nickname") ? article.getString("copyright_nickname") : "");
                reprintArticle.setArticle_type(article.has("source_article_type") ? article.getString("source_article_type") : "");
                reprintArticle.setUrl(article.has("share_copyright_url") ? article.getString("share_copyright_url") : "");
                reprintArticle.setHead_img_url(article.has("copyright_headimg") ? article.getString("copyright_headimg") : "");
                reprintArticle.setContent(article.has("content") ? article.getString("content") : "");


                // Each setter also resets share_page_type, so any incoming value other than 11
                // becomes 0.
                if (share_page_type == 11) {
                    setReprintArticle();
                } else {
                    setShareArticle();
                }

                // An article is already chosen, so the picker entry is hidden.
                selectContent.setVisibility(View.GONE);

                etMetaEditTitle.setText(article.has("title") ? article.getString("title") : "");
                etMetaEditSummary.setText(article.has("guide_words") ? article.getString("guide_words") : "");
                // Moves the cursor to the end of the loaded summary.
                etMetaEditSummary.setSelection(etMetaEditSummary.getText().toString().length());

                // A missing or 0 need_open_comment means comments are off: the type row is hidden
                // and the switch unchecked. Otherwise "true" or the 1 that Save writes selects the
                // followers-only label, and a missing key leaves the label as laid out.
                if (!article.has("need_open_comment") || article.getInt("need_open_comment") == 0) {
                    llMsgType.setVisibility(View.GONE);
                    swHasMessage.setChecked(false);
                } else {
                    String messageFlag;
                    if (article.has("only_fans_can_comment")) {
                        if (article.has("only_fans_can_comment")) {
                            messageFlag = article.getString("only_fans_can_comment");
                        } else {
                            messageFlag = "";
                        }
                        if (!"true".equals(messageFlag) && !"1".equals(messageFlag)) {
                            tvMsgType.setText(messageTypes[0]);
                        } else {
                            tvMsgType.setText(messageTypes[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The entry could not be read, so the list is dropped and Save will not write it.
            articles = null;
            Toast.makeText(this, "文章数据读取失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The switch only shows or hides the comment-type row and never changes the label, so Save
     * reads whatever label was last shown.
     */
    private void setView() {

        swHasMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llMsgType.setVisibility(View.VISIBLE);
                } else {
                    llMsgType.setVisibility(View.GONE);
                }


            }
        });
        // Reprint summaries are capped at 140 characters; setShareArticle allows 300.
        if (share_page_type == 11) {
            etMetaEditSummary.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        }


    }

    /**
     * One handler for every bound clickable view. An id with no case below does nothing.
     */
    @OnClick({R.id.tv_article_msg,  R.id.select_content, R.id.ll_share_article, R.id.ll_reprint_article, R.id.tv_meta_edit_title, R.id.iv_clean_summary, R.id.ll_reward_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_article_msg:
                // Builds a wheel picker preselected from the current label: followers-only gives 1
                // and anything else gives 0. The selection listener does nothing, and the index is
                // read only when the confirm button is pressed.
                final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                if (messageTypes[1].equals(tvMsgType.getText().toString())) {
                    wv.setSeletion(1);
                } else {
                    wv.setSeletion(0);
                }
                wv.setOffset(2);
                wv.setItems(Arrays.asList(messageTypes));
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });

                new AlertDialog.Builder(this).setTitle("留言类型：").setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The index maps straight back into messageTypes, so the label
                                // always holds one of the two strings that Save compares against.
                                tvMsgType.setText(messageTypes[wv.getSeletedIndex()]);
                            }
                        }).show();
                break;
            case R.id.select_content:
                // Request code 10 is the one onActivityResult checks.
                Intent intent = new Intent(this, SearchReprintArticleActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_share_article:
            case R.id.ll_reprint_article:
                // Both cards open the article's url in the detail screen, once an article exists.
                if (reprintArticle != null) {
                    Intent intent1 = new Intent(this, ArticleDetailsActivity.class);
                    intent1.putExtra("url", reprintArticle.url);
                    intent1.putExtra("title", "文章内容");
                    startActivity(intent1);
                }
                break;

        }
    }


    /**
     * Only a successful result for request 10 is used. It replaces reprintArticle with the picked
     * data and hides the picker entry. A chooseype of 1 selects reprint mode; any other value
     * selects share mode with a default summary text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            reprintArticle = (ReprintArticleData) data.getSerializableExtra("data");
            etMetaEditTitle.setText(reprintArticle.getTitle());
            selectContent.setVisibility(View.GONE);
            if (reprintArticle.chooseype == 1) {
                setReprintArticle();
            } else {
                setShareArticle();
                etMetaEditSummary.setText("分享一篇文章。");
                etMetaEditSummary.setSelection(etMetaEditSummary.getText().toString().length());
            }
        }
    }

    /**
     * Share mode sets share_page_type to 0 and shows the share card, using the content with HTML
     * tags stripped as the digest. It allows a 300-character summary and hides the reward row.
     */
    private void setShareArticle() {
        share_page_type = 0;
        llShareArticle.setVisibility(View.VISIBLE);
        tvShareTitle.setText(reprintArticle.getTitle());
        tvShareNickname.setText(reprintArticle.getNickname());
        tvShareDigest.setText(Utils.delHTMLTag(reprintArticle.getContent()));
        WebchatComponent.displayImage(this, ivShareHead, reprintArticle.head_img_url, R.mipmap.icon_user, R.mipmap.icon_user);
        etMetaEditSummary.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        llRewardContent.setVisibility(View.GONE);
        tvTypeTip.setText("分享文章");
    }
    /**
     * Reprint mode sets share_page_type to 11 and shows the reprint card with title, nickname and
     * cover. It caps the summary at 140 characters and fills the author and article type rows.
     */
    private void setReprintArticle() {
        share_page_type = 11;
        llReprintArticle.setVisibility(View.VISIBLE);
        tvNickNameItem.setText(reprintArticle.getTitle());
        tvAliasItem.setText(reprintArticle.getNickname());
        WebchatComponent.displayImage(this, rrivHeadimg, reprintArticle.cover_url, R.mipmap.article_default, R.mipmap.article_default);
        tvTypeTip.setText("转载文章");
        etMetaEditSummary.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        llOriginate.setVisibility(View.VISIBLE);
        tvOriginateAuthor.setText(reprintArticle.author);
        tvAppreciateAuthor.setText(reprintArticle.author);
        tvArticleCategory.setText(reprintArticle.article_type);
    }

    /**
     * Item id 10 is the Save action handled in onOptionsItemSelected, and it is always shown in
     * the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 10, 0, "保存")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so the superclass never sees these selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                if (articles == null) {
                    Toast.makeText(this, "没有可保存的素材列表", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {

                    // With no loaded entry a new object is built, so only the form fields and the
                    // reprintArticle data get saved.
                    if (article == null) {
                        article = new JSONObject();
                    }
                    if (reprintArticle != null) {

                        if (share_page_type == 11) {
                            article.put("original_article_type", reprintArticle.article_type);
                            article.put("source_article_type", reprintArticle.article_type);
                            article.put("is_share_copyright", 0);
                            article.put("copyright_type", 2);
                        } else {
                            article.put("is_share_copyright", 1);
                            article.put("copyright_type", 0);
                        }
                        article.put("share_page_type", share_page_type);
                        article.put("share_copyright_url", reprintArticle.url);
                        article.put("content", reprintArticle.content);
                        article.put("author", reprintArticle.author);
                        article.put("cover", reprintArticle.cover_url);
                    }
                    // The form fields are written in every mode. file_id is always "0", and
                    // need_open_comment is the string "1" or "0".
                    article.put("title", etMetaEditTitle.getText().toString());
                    article.put("guide_words", etMetaEditSummary.getText().toString());
                    article.put("file_id", "0");
                    article.put("need_open_comment", swHasMessage.isChecked() ? "1" : "0");
                    // only_fans_can_comment is 0 when the label equals the everyone text and 1
                    // otherwise. With comments off the key is removed, so an old value is not
                    // saved.
                    if (swHasMessage.isChecked()) {
                        String messageFlag = tvMsgType.getText().toString().trim();
                        article.put("only_fans_can_comment", messageFlag.equals(messageTypes[0]) ? 0 : 1);
                    } else {
                        if (article.has("only_fans_can_comment")) {
                            article.remove("only_fans_can_comment");
                        }
                    }
                    // Replaces the entry at position in the shared list; org.json's put(index,
                    // value) pads with nulls when the index is past the end.
                    articles.put(position, article);

                    // The screen closes only when the callback reports 0; otherwise the user stays
                    // on the form.
                    WebchatComponent.saveWechatMaterial(this, appId, articles, 2, new WebchatComponent.SuccessCallback() {
                        public void exec(int ret) {
                            if (ret == 0) {
                                finish();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Home follows the same rule as the back key: ask before leaving once reprintArticle
            // exists.
            case android.R.id.home:
                if (reprintArticle != null) {
                    dialogUtil.showNotice(this, "提示", "文章编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            finish();
                        }
                    });
                } else {
                    finish();
                }

                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key does not open
        // repeated dialogs. Other keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (reprintArticle != null) {
                dialogUtil.showNotice(ReprintAppmsgActivity.this, "提示", "文章编辑后未保存，确认返回吗？", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        finish();
                    }
                });
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
