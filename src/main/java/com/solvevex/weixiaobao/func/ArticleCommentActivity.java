/*
 * Shows the comments on one article in two tabs, ordinary and selected, and lets the user move
 * checked comments into or out of the selected set. Intent extras supply the title, the comment id
 * sent with every request, and whether new comments exist. reloadData resets the page, list and
 * adapter, then loadData picks the tab type and getData fetches one page. getData flattens each
 * comment and its replies into one list off the main thread and posts the result back. Stopping a
 * scroll at the bottom requests the next page, and the options menu toggles an edit mode whose
 * button calls moveCommentElected on checked rows.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.CommentDetailAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.CommentDetailData;
import com.solvevex.weixiaobao.entity.CommentEntity;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on EventBus in onCreate and unregisters in onDestroy; onItemClick is required
 * by the listener interface but does nothing.
 */
public class ArticleCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Read once from the intent; when true, leaving by the home button or the back key posts
     * EBArticleVedio(0) before finishing.
     */
    private boolean has_new_comment;
    /**
     * One-based page number, which getData turns into a request offset.
     */
    private int page = 1;
    /**
     * Page size, used only to compute the offset; for example, page 3 with count 10 starts at 20.
     */
    private int count = 10;
    /**
     * False means the ordinary tab (request type 0) and true the selected tab (type 1); it also
     * decides which move action edit mode offers.
     */
    private boolean currentTab = false;
    private TextView tvTitle;
    private ListView list_material;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    private RelativeLayout tabCurrent;
    private RelativeLayout tabAll;
    private TextView tabCurrentText;
    private TextView tabAllText;
    private View underLine1;
    private View underLine2;
    private int selectedColor;
    private int notSelectedColor;
    private int notSelectedUnderlineColor;
    /**
     * Set on every scroll when the last adapter item, footer included, is visible; it is consumed
     * and cleared when scrolling stops there.
     */
    private boolean isBottom = false;
    private boolean loading = false;
    private boolean noMore = false;
    private LinearLayout accountTab;
    private TextView tvMoveComment;
    private CommentDetailAdapter adapterComment;
    /**
     * Row list for the current tab; reloadData replaces it along with the adapter, and openEdit,
     * closeEdit and moveCommentElected walk it.
     */
    private List<CommentEntity> data;
    /**
     * Key of the response field whose string value is parsed a second time as a JSON object.
     */
    private String itemsComment = "comment_list";
    /**
     * Empty until the first reply from someone other than the comment author is seen; after that,
     * replies from this uin are labelled as the user's own. It is kept across pages and tab
     * switches.
     */
    String MY_UIN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initTab and reloadData, because they use the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_message_manage);

        initView();
        EventBus.getDefault().register(this);
        list_material.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only once scrolling has settled at the bottom; clearing
                // isBottom first keeps a second idle event from requesting another page.
                if (scrollState ==SCROLL_STATE_IDLE&&isBottom&&!loading&&!noMore){
                    isBottom=false;
                    page++;
                    loadData(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with items 20 to 29 visible (10 items) and 30 items in total, 20 + 10
                // == 30, so the bottom has been reached.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        list_material.setOnItemClickListener(this);
        initTab();
        // The first load always shows the ordinary tab, because currentTab starts as false.
        reloadData();
    }

    private void initView() {
        // The footer serves as both the loading indicator and the empty-list message; loadData
        // adds it back whenever getData has removed it.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore=(TextView)vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress=(ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);
        list_material=(ListView)findViewById(R.id.FLM_list);
        // The footer is added before any adapter is set.
        list_material.addFooterView(vFooterMore);
        //设置标题
        tvTitle = (TextView) findViewById(R.id.tv_single_article_title);
        tvTitle.setText("标题:" + getIntent().getStringExtra("title"));
        // getData later replaces this screen title with the title from the response.
        setTitle(getIntent().getStringExtra("title"));
        //是否有新留言
        has_new_comment = getIntent().getBooleanExtra("has_new_comment",false);
        tvMoveComment=(TextView)findViewById(R.id.tv_comment_change_status);
    }

    private void initTab() {
        accountTab=(LinearLayout)findViewById(R.id.account_tab);
        accountTab.setVisibility(View.VISIBLE);
        tabCurrent = (RelativeLayout) findViewById(R.id.tab_current);
        tabAll = (RelativeLayout) findViewById(R.id.tab_all);
        tabCurrentText = (TextView) findViewById(R.id.tab_current_text);
        tabAllText = (TextView) findViewById(R.id.tab_all_text);
        tabCurrentText.setText("普通留言");
        tabAllText.setText("精选留言");
        underLine1 = findViewById(R.id.tab_underline_1);
        underLine2 = findViewById(R.id.tab_underline_2);
        // On API 23 and newer, colors are read through the theme-aware getColor; below that, the
        // older single-argument call is used.
        int ver = Build.VERSION.SDK_INT;
        selectedColor = ver > 22 ? getResources().getColor(R.color.timer_word, null) : getResources().getColor(R.color.timer_word);
        notSelectedColor = ver > 22 ? getResources().getColor(R.color.timer_word_black, null) : getResources().getColor(R.color.timer_word_black);
        notSelectedUnderlineColor = ver > 22 ? getResources().getColor(R.color.timer_underline_not_selected, null) : getResources().getColor(R.color.timer_underline_not_selected);
        tabCurrent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the tab that is already active is ignored, so a reload happens only
                // on a real switch.
                if (currentTab) {
                    currentTab = false;
                    swipe();
                }
            }

        });
        tabAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!currentTab) {
                    currentTab = true;
                    swipe();
                }
            }

        });
    }
    /**
     * Recolors both tab labels and underlines to match currentTab, then reloads from page one for
     * the new tab.
     */
    private void swipe() {
        if(currentTab){
            tabCurrentText.setTextColor(notSelectedColor);
            underLine1.setBackgroundColor(notSelectedUnderlineColor);
            tabAllText.setTextColor(selectedColor);
            underLine2.setBackgroundColor(selectedColor);

        }else{
            tabCurrentText.setTextColor(selectedColor);
            underLine1.setBackgroundColor(selectedColor);
            tabAllText.setTextColor(notSelectedColor);
            underLine2.setBackgroundColor(notSelectedUnderlineColor);
        }
        reloadData();
    }
    /**
     * A fresh list and adapter are built, not cleared, so rows from the previous tab cannot mix
     * with the new first page.
     */
    private void reloadData() {
        page = 1;
        data=new ArrayList<>();
        adapterComment=new CommentDetailAdapter(data,this);
        list_material.setAdapter(adapterComment);
        loadData(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    public void loadData(final int page) {
        // After the last page the footer was removed, so it must be added back before its text and
        // progress bar are shown again.
        if(list_material.getFooterViewsCount()==0){
            list_material.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);
        loading = true;
        if(page==1){
            noMore = false;
        }
        // Needs a current account, because getData reads its cookie and token.
        Account account = WebchatComponent.getCurrentAccountInfo();
        if(!currentTab){
            getData(page,account,0);
        }else{
            getData(page,account,1);
        }

    }



    /**
     * Sends the request with the offset for the given page. The callback parses the response off
     * the main thread and posts UI changes through a main-looper Handler. A nonzero base_resp.ret
     * or a parse error shows a failure message in the footer, and replies for a replaced list are
     * ignored.
     */
    private void getData(final int page, Account account,int type) {
        final Gson gson = new Gson();
        // Offset of the first comment: page 1 gives 0 and page 2 gives 10.
        final int begin = (page-1)* count;
        final List<CommentEntity> target = data;
        MPWeixinUtil.getGoodCommentList(account.getCookie(), begin,type, getIntent().getStringExtra("commentId"),account.getToken(),new MPWeixinUtil.MPWeixinCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject resp = new JSONObject(response.body().string());
                    // The list field holds JSON text, so it is parsed a second time before Gson
                    // maps it.
                    final JSONObject commentJson = new JSONObject(resp.getString(itemsComment));
                    JSONObject baseResp = resp.getJSONObject("base_resp");
                    if(baseResp.getInt("ret")==0){
                        final CommentDetailData commentDetailData = gson.fromJson(commentJson.toString(), CommentDetailData.class);
                        String title="文章标题";
                        // Falls back to the fixed placeholder title when the response has none.
                        if(commentJson.has("title")) {
                            title = commentJson.getString("title");
                        }
                        final List<CommentDetailData.CommentBean> commentBeanList = commentDetailData.comment;
                        final List<CommentEntity> list = new ArrayList<>();
                        //接口二次组装数据。list:回复与一级评论分开展示
                        for(int i=0;i<commentBeanList.size();i++){
                            //一级评论
                            CommentEntity commentEntity = new CommentEntity();
                            // Each top-level comment becomes one row, followed by one row per
                            // reply, so a comment with two replies yields three consecutive rows.
                            CommentDetailData.CommentBean bean = commentBeanList.get(i);
                            commentEntity.nick_name=bean.nick_name;
                            commentEntity.id=bean.id;
                            commentEntity.content=bean.content;
                            commentEntity.create_time=bean.post_time;
                            commentEntity.content_id=bean.content_id;
                            commentEntity.comment_id=bean.comment_id;
                            commentEntity.icon=bean.icon;
                            commentEntity.is_elected=bean.is_elected;
                            commentEntity.del_flag=bean.del_flag;
                            commentEntity.is_top=bean.is_top;
                            commentEntity.status=bean.status;

                            list.add(commentEntity);
                            //ListView添加回复
                            if(bean.reply!=null){
                                // Reply rows copy the parent's id, content_id and comment_id so
                                // moveCommentElected can address them; a nonzero reply_id marks a
                                // row as a reply.
                                List<CommentDetailData.CommentBean.ReplyBean.ReplyListBean> reply_list = bean.reply.getReply_list();
                                if(reply_list.size()>0){
                                    for(int j=0;j<reply_list.size();j++){
                                        CommentEntity replyEntity= new CommentEntity();
                                        replyEntity.id=bean.id;
                                        replyEntity.content_id=bean.content_id;
                                        replyEntity.comment_id=bean.comment_id;
                                        CommentDetailData.CommentBean.ReplyBean.ReplyListBean replyListBean = reply_list.get(j);
                                        // Example: if the comment author's uin is A, a reply from
                                        // A leaves MY_UIN empty. The first reply from B sets it to
                                        // B, and every later reply from B, on any comment, is
                                        // labelled as the user's own.
                                        if("".equals(MY_UIN)){
                                            if(bean.uin.equals(replyListBean.uin)){
                                            }else{
                                                MY_UIN=replyListBean.uin;
                                            }
                                        }

                                        // Replies not matched to MY_UIN show the comment's
                                        // nick_name, and reply rows get no icon.
                                        if(replyListBean.uin.equals(MY_UIN)){
                                            replyEntity.nick_name="你的回复";
                                        }else{
                                            replyEntity.nick_name=bean.nick_name;
                                        }
                                        replyEntity.icon="";
                                        replyEntity.content=replyListBean.content;
                                        replyEntity.create_time=replyListBean.create_time;
                                        replyEntity.del_flag=replyListBean.reply_del_flag;
                                        replyEntity.is_elected=replyListBean.reply_is_elected;
                                        replyEntity.reply_id=replyListBean.reply_id;
                                        list.add(replyEntity);
                                    }
                                }
                            }
                        }
                        // Copied into a final local so the Runnable can capture it.
                        final String finalTitle = title;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(target!=data){
                                    return;
                                }
                                loading = false;

                                try {
                                    //文章标题
                                    setTitle(finalTitle);
                                    // An empty first page shows the no-comments message in the
                                    // footer; an empty later page only removes the footer, which
                                    // marks the end of the list.
                                    if(commentBeanList.size()==0){
                                        noMore = true;
                                        if(page==1){
                                            tvLoadMore.setText("暂无留言");
                                            pbLoadProgress.setVisibility(View.GONE);
                                        }else{
                                            list_material.removeFooterView(vFooterMore);
                                        }
                                    }else{
                                        // A non-empty page removes the footer until the next
                                        // loadData adds it back.
                                        list_material.removeFooterView(vFooterMore);
                                        if (page == 1) {
                                            adapterComment.clean();
                                        }
                                        adapterComment.addData(list);
                                        // data is extended separately from the adapter because the
                                        // edit and move logic iterate over data.
                                        data.addAll(list);

                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    }else{
                        showLoadFailed(target, page);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showLoadFailed(target, page);
                }
            }
        });
    }

    private void showLoadFailed(final List<CommentEntity> target, final int failedPage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != data) {
                    return;
                }
                loading = false;
                page = failedPage - 1;
                tvLoadMore.setText("加载失败");
                pbLoadProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 10 is the edit toggle, and its title records the current mode, which
        // onOptionsItemSelected reads back.
        MenuItem item = menu.add(Menu.NONE, 10, Menu.NONE, "编辑");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                CharSequence title = item.getTitle();
                // The title acts as the mode flag: the edit label opens edit mode, and any other
                // title closes it.
                if("编辑".equals(title)){
                    openEdit(item);
                }else{
                    closeEdit(item);
                }
                break;
            case android.R.id.home:
                // Takes the same exit path as the back key in onKeyDown.
                if(has_new_comment){
                    EventBus.getDefault().post(new EBArticleVedio(0));
                }
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first event of a back press is handled, so a held key does not finish twice.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(has_new_comment){
                EventBus.getDefault().post(new EBArticleVedio(0));
            }
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /**
     * Hides the tabs and shows the move button with the action for the current tab (10 moves into
     * selected, 11 moves out). It then marks every row with selectTag "1" and gives the adapter an
     * empty check list.
     */
    private void openEdit(MenuItem item) {
        item.setTitle("取消");
        accountTab.setVisibility(View.GONE);
        tvMoveComment.setVisibility(View.VISIBLE);
        setTitle("编辑留言");
        if(!currentTab){
            tvMoveComment.setOnClickListener(new clickListener(10));
            tvMoveComment.setText("移入精选");
        }else{
            tvMoveComment.setOnClickListener(new clickListener(11));
            tvMoveComment.setText("移出精选");
        }

        for (int i = 0; i < data.size(); i++) {
            data.get(i).selectTag = "1";
            adapterComment.listCheck = new ArrayList<>();
        }
        adapterComment.notifyDataSetChanged();
    }

    /**
     * Reverses openEdit: restores the tabs and menu label and sets selectTag "0" on every row;
     * isCheck values are not touched here.
     */
    private void closeEdit(MenuItem item) {
        setTitle("文章管理");
        item.setTitle("编辑");
        accountTab.setVisibility(View.VISIBLE);
        tvMoveComment.setVisibility(View.GONE);
        for (int i = 0; i < data.size(); i++) {
            data.get(i).selectTag = "0";
        }
        adapterComment.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 with result code 101 triggers the same reset as reloadData.
        if((resultCode==101)&&(requestCode==100)){
            page = 1;
            data=new ArrayList<>();
            adapterComment=new CommentDetailAdapter(data,this);
            list_material.setAdapter(adapterComment);
            loadData(page);
        }

    }
    /**
     * Holds the action code chosen by openEdit; a click logs an analytics event and then calls
     * moveCommentElected.
     */
    private class clickListener implements View.OnClickListener{
        int tag;
        public clickListener(int tag){
            this.tag=tag;
        }
        @Override
        public void onClick(View v) {
            switch (tag){
                case 10:
                    MobclickAgent.onEvent(ArticleCommentActivity.this,"InSelected2");
                    moveCommentElected(0,"set_good_comment");
                    break;
                case 11:
                    MobclickAgent.onEvent(ArticleCommentActivity.this,"OutDelected2");
                    moveCommentElected(1,"remove_good_comment");
                    break;
                default:break;
            }
        }
    }
    /**
     * For each checked row whose is_elected equals status, starts a thread that sends the move
     * request for that row. Status 0 ("set") acts only on rows not yet selected, and status 1
     * ("remove") only on selected rows, so rows already in the target state are skipped.
     */
    private void moveCommentElected(final int status,final String action) {
        for(int i=0;i<data.size();i++){
            final CommentEntity item = data.get(i);
            final String commentId = getIntent().getStringExtra("commentId");
            if(item.isCheck==1){
                if(status==item.is_elected){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Account account = WebchatComponent.getCurrentAccountInfo();
                            // reply_id 0 means a top-level comment, addressed by commentId and
                            // item.id. A reply is addressed by its parent comment_id, item.id and
                            // reply_id, with the action name mapped to its reply variant.
                            if(item.reply_id==0){
                                //评论
                                MPWeixinUtil.moveComment(account.getCookie(), account.getToken(), commentId, action, item.id + "", new MPWeixinUtil.MPWeixinCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        try {
                                            JSONObject json = new JSONObject(response.body().string());
                                            // The row's flag flips only after ret is "0", and only
                                            // on the main thread; a failed request leaves it
                                            // unchanged.
                                            if ("0".equals(json.getJSONObject("base_resp").getString("ret"))) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Removing (status 1) sets is_elected to 0, and
                                                        // adding (status 0) sets it to 1, so the row shows
                                                        // its new state.
                                                        if(status==1){
                                                            item.is_elected=0;
                                                        }else{
                                                            item.is_elected=1;
                                                        }
                                                        adapterComment.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }else{
                                //回复
                                String replyAction="";
                                // Maps the comment action to the matching reply action; anything
                                // other than set is treated as remove.
                                if(action.equals("set_good_comment")){
                                    replyAction="set_good_comment_reply";
                                }else{
                                    replyAction="remove_good_comment_reply";
                                }
                                MPWeixinUtil.moveReplyComment(account.getCookie(), account.getToken(), item.comment_id,
                                        replyAction, item.id + "",item.reply_id+"", new MPWeixinUtil.MPWeixinCallback() {
                                            @Override
                                            public void exec(Response response) throws IOException {
                                                try {
                                                    JSONObject json = new JSONObject(response.body().string());
                                                    if ("0".equals(json.getJSONObject("base_resp").getString("ret"))) {
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(status==1){
                                                                    item.is_elected=0;
                                                                }else{
                                                                    item.is_elected=1;
                                                                }
                                                                adapterComment.notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                            }

                        }
                    }).start();
                }
            }
            // Runs for every row, so checks are cleared at once and do not wait for the requests
            // to finish.
            item.isCheck = 0;
        }
        // Gives the adapter a new empty check list after every move, whether or not any request
        // was sent.
        adapterComment.listCheck = new ArrayList<>();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus no longer delivers events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A chooseType of 1 restarts loading from page one, and other values are ignored.
     */
    @Subscribe
    public void onEventMainThread(EBArticleVedio event) {
        int chooseType = event.getChooseType();

        if(chooseType==1){
            page = 1;
            data=new ArrayList<>();
            loadData(page);
        }
    }
}
