package com.solvevex.weixiaobao.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.activity.SearchMaterialActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.func.GroupSendQrcodeActivity;
import com.solvevex.weixiaobao.func.PreviewMaterialActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.func.WechatMaterialActivity;
import com.solvevex.weixiaobao.func.WechatMaterialEditActivity;
import com.solvevex.weixiaobao.newfunc.SelectVerifyActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mData and historyList by reference; JsonArrayRemove, addAllData and clear change them, and
 * only clear and the delete path call notifyDataSetChanged themselves.
 */
public class SearchMaterialAdapter extends BaseAdapter{

    /**
     * Material rows, one JSON object per list item; replaced wholesale by JsonArrayRemove and
     * clear and appended to by addAllData, while a null array makes getCount report zero.
     */
    private JSONArray mData;

    /**
     * Different paths cast this to Activity, AppCompatActivity or SearchMaterialActivity, so a
     * context of another kind fails with ClassCastException in those paths.
     */
    private Context mContext;

    /**
     * Passed through unchanged as the message_tag extra when the edit screen is opened.
     */
    private int message_tag;

    /**
     * The four id arrays are used in parallel: index i in each addresses the i-th article slot of
     * the item layout, so the layout must define all eight of each and at most eight articles can
     * be shown per row.
     */
    private int[] iDividerRID = new int[]{R.id.article_divider_1_public, R.id.article_divider_2_public,
            R.id.article_divider_3_public, R.id.article_divider_4_public,
            R.id.article_divider_5_public, R.id.article_divider_6_public,
            R.id.article_divider_7_public, R.id.article_divider_8_public};

    private int[] iLayoutRID = new int[]{R.id.article_layout_1_public, R.id.article_layout_2_public,
            R.id.article_layout_3_public, R.id.article_layout_4_public, R.id.article_layout_5_public,
            R.id.article_layout_6_public, R.id.article_layout_7_public, R.id.article_layout_8_public};

    private int[] iTitleRID = new int[]{R.id.article_title_1_public, R.id.article_title_2_public,
            R.id.article_title_3_public, R.id.article_title_4_public, R.id.article_title_5_public,
            R.id.article_title_6_public, R.id.article_title_7_public, R.id.article_title_8_public};

    private int[] iCoverImageRID = new int[]{R.id.article_cover_image_1_public, R.id.article_cover_image_2_public,
            R.id.article_cover_image_3_public, R.id.article_cover_image_4_public,
            R.id.article_cover_image_5_public, R.id.article_cover_image_6_public,
            R.id.article_cover_image_7_public, R.id.article_cover_image_8_public};

    /**
     * file_ids of materials already sent; a row whose file_id is in this list shows the ivSend
     * badge, and addAllData appends to it.
     */
    List<String> historyList;

    /**
     * Stores the given array and list themselves rather than copies, so later changes made by the
     * caller or by this adapter are seen by both.
     */
    public SearchMaterialAdapter(JSONArray mData, Context mContext, int message_tag, List<String> historyList) {
        this.mData = mData;
        this.mContext = mContext;
        this.message_tag = message_tag;
        this.historyList=historyList;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length() : 0 ;
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when position is outside mData or the element is not an object, because the
        // exception is swallowed; getView then fails at row.has and binds nothing for that row.
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        }catch (Exception e){
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All binding happens inside one try block, so the first JSONException (for example a missing
     * multi_item, app_id or create_time) stops the remaining steps and the recycled view keeps
     * whatever those later steps would have overwritten.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                //获取JSONObject
                final JSONObject row = getItem(position);
                // Empty when the row has no title; this value is only used for the timed-send
                // extras.
                final String title1;
                if (row.has("title")) {
                    title1 = row.getString("title");
                } else {
                    title1 = "";
                }
                // Empty when absent; compared against historyList to decide the sent badge.
                final String file_id;
                if (row.has("file_id")) {
                    file_id = row.getString("file_id");
                } else {
                    file_id = "";
                }
                // Required: getJSONArray throws when multi_item is missing, and since this runs
                // before inflation convertView is then returned as it came in.
                final JSONArray multiItem = row.getJSONArray("multi_item");
                ViewHolder viewHolder = null;
                // Standard holder pattern: a fresh view is inflated once and its child views
                // looked up and cached, while a recycled view reuses the holder stored in its tag.
                if (convertView == null) {
                    convertView  = LayoutInflater.from(mContext).inflate(R.layout.activity_func_public_material_item, parent, false);
                    viewHolder = new ViewHolder();
                    // 按钮菜单
                    viewHolder.tvButton1 = (TextView) convertView.findViewById(R.id.button_1_public);
                    viewHolder.tvButton2 = (TextView) convertView.findViewById(R.id.button_2_public);
                    viewHolder.tvButton3 = (TextView) convertView.findViewById(R.id.button_3_public);
                    viewHolder.tvButton4 = (TextView) convertView.findViewById(R.id.button_4_public);
                    viewHolder.tvButton5 = (TextView) convertView.findViewById(R.id.button_5_public);
                    viewHolder.lvItem1 = (LinearLayout) convertView.findViewById(R.id.ll_material_item1_public);
                    viewHolder.lvItem2 = (LinearLayout) convertView.findViewById(R.id.ll_material_item2_public);
                    viewHolder.lvItem3 = (LinearLayout) convertView.findViewById(R.id.ll_material_item3_public);
                    viewHolder.lvItem4 = (LinearLayout) convertView.findViewById(R.id.ll_material_item4_public);
                    viewHolder.lvItem5 = (LinearLayout) convertView.findViewById(R.id.ll_material_item5_public);
                    viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time_public);
                    viewHolder.lLayoutSend = (LinearLayout) convertView.findViewById(R.id.send_image_text_public);
                    viewHolder.lButtonGroup = (LinearLayout) convertView.findViewById(R.id.button_group_public);
                    viewHolder.ivSend=(ImageView)convertView.findViewById(R.id.iv_manage_send);
                    // Fills the four holder lists in slot order, so get(i) on any of them refers
                    // to the same article slot.
                    for (int i = 0; i < 8; i++) {
                        viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                        viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                        viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                        viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                    }

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Runs on both branches; for a recycled view it stores the same holder object
                // again.
                convertView.setTag(viewHolder);//拿到viewHolder,设置tag
                //根据历史列表确定是否是已发送显示
                for(int k=0;k<historyList.size();k++){
                    if(historyList.contains(file_id)){
                        viewHolder.ivSend.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.ivSend.setVisibility(View.GONE);
                    }
                }

                // Defaults to empty for the article and more-menu listeners; the button tags
                // further down read app_id with getString, which throws when the key is absent.
                final String app_id;
                if (row.has("app_id")){
                    app_id = row.getString("app_id");
                } else {
                    app_id = "";
                }
                //  填充多图文列表
                for (int i = 0; i < 8; i++) {
                    if (i < multiItem.length()) {
                        JSONObject article = multiItem.getJSONObject(i);
                        viewHolder.lTvTitle.get(i).setText(ToolUtil.htmlspecialcharsDecode(article.getString("title")));
                        final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                        viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                        viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);
                        // The first slot gets the big default image as its placeholder and every
                        // later slot the small one; the last argument is always the small default.
                        WebchatComponent.displayImage(mContext, ivCoverImage, article.getString("cover"), (i == 0) ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
                        // Captured for the click listener; the request below sends finalI + 1, so
                        // the server sees article positions counted from 1 (slot 0 asks for
                        // article 1).
                        final int finalI = i;
                        final String title = article.get("title").toString();
                        // The account and nick name are read when the row is bound, not when the
                        // article is tapped.
                        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
                        final String nickName = curAccount.getNickName();
                        final String s = app_id;
                        viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MPWeixinUtil.getMaterialArticle(curAccount.getCookie(), curAccount.getToken(), s, finalI+1, new MPWeixinUtil.MPWeixinCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().string());
                                            JSONObject base_resp = jsonObject.getJSONObject("base_resp");
                                            // A base_resp without ret is treated as -1, which
                                            // falls into the failure toast below.
                                            final int ret = base_resp.has("ret") ? base_resp.getInt("ret") : -1;
                                            // The callback may not be on the UI thread, so
                                            // starting the activity and showing the toast are
                                            // posted to the main looper.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ret == 0) {
                                                        // If temp_url is missing the exception is printed
                                                        // and url stays null, yet WebActivity is still
                                                        // started with that null url.
                                                        String url = null;
                                                        try {
                                                            url = jsonObject.getString("temp_url");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Bundle bundle = new Bundle();
                                                        // Fixed title and wechat_preview flag for
                                                        // WebActivity; headline carries the raw article
                                                        // title and nick_name the current account's name.
                                                        bundle.putString("title", "详情");
                                                        bundle.putString("wechat_preview", "false");
                                                        bundle.putString("url", url);
                                                        bundle.putString("headline", title);//文章标题
                                                        bundle.putString("nick_name", nickName);
                                                        Intent it = new Intent(mContext, com.solvevex.weixiaobao.WebActivity.class);
                                                        it.putExtras(bundle);
                                                        mContext.startActivity(it);
                                                    } else {
                                                        // The failure toast appends the numeric ret, for
                                                        // example a ret of 200013 shows the message followed
                                                        // by 200013.
                                                        Toast.makeText(mContext, "打开文章失败"+ret, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        viewHolder.lTvTitle.get(i).setText("");
                        viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                        viewHolder.lLayout.get(i).setVisibility(View.GONE);
                        viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                    }
                }

                if (viewHolder.lLayoutSend.getVisibility() == View.GONE) {
                    viewHolder.lButtonGroup.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lButtonGroup.setVisibility(View.GONE);
                }
                // send_tag is a static flag on WechatMaterialActivity; at 1 every row shows the
                // send strip instead of the button group, at any other value the buttons are shown
                // and the strip hidden.
                if(WechatMaterialActivity.send_tag==1) {
                    viewHolder.lButtonGroup.setVisibility(View.GONE);
                    viewHolder.lLayoutSend.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lButtonGroup.setVisibility(View.VISIBLE);
                    viewHolder.lLayoutSend.setVisibility(View.GONE);
                }
                // Selecting a material in send mode resets the shared send_tag to 0, hands the row
                // back and closes the screen; nothing happens when the context is not an Activity.
                viewHolder.lLayoutSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Activity.class.isInstance(mContext)) {
                            WechatMaterialActivity.send_tag = 0;
                            ((Activity) mContext).setTitle("公众号素材管理");
                            ((Activity) mContext).getIntent().getIntExtra("get_special_material", 0);
                            Intent intent = new Intent("SELECT_SEND_MATERIAL");
                            Bundle bundle = new Bundle();
                            // The whole row is passed on as its JSON text under item_content.
                            bundle.putString("item_content", "" + String.valueOf(row));
                            intent.putExtras(bundle);
                            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                            // The same intent is delivered twice, once as the activity result set
                            // above and once as a SELECT_SEND_MATERIAL broadcast, before the
                            // activity finishes.
                            mContext.sendBroadcast(intent);
                            ((Activity) mContext).finish();
                        }
                    }
                });
                // create_time is read as an int, so a value that doesn't fit in an int fails here
                // and aborts binding.
                viewHolder.tvCreateTime.setText(ToolUtil.formatDataTime(row.getInt("create_time"), "yyyy-MM-dd HH:mm:ss"));


                viewHolder.tvButton1.setText("编辑");
                viewHolder.tvButton1.setTag(row.getString("app_id"));

                viewHolder.tvButton2.setText("更多");
                viewHolder.tvButton2.setTag(row.getString("app_id"));

                viewHolder.tvButton3.setText("预览");
                viewHolder.tvButton3.setTag(row.getString("app_id"));

                viewHolder.tvButton4.setText("群发");
                viewHolder.lvItem4.setTag(row.getString("app_id"));

                viewHolder.tvButton5.setVisibility(View.VISIBLE);
                viewHolder.tvButton5.setText("定时发");
                viewHolder.tvButton5.setTag(row.getString("app_id"));

                // Each action container carries the row's app_id as its tag, which the click
                // handlers read back with v.getTag() when tapped.
                viewHolder.lvItem1.setTag(row.getString("app_id"));
                viewHolder.lvItem2.setTag(row.getString("app_id"));
                viewHolder.lvItem3.setTag(row.getString("app_id"));
                viewHolder.lvItem4.setTag(row.getString("app_id"));
                viewHolder.lvItem5.setTag(row.getString("app_id"));
                // Edit opens WechatMaterialEditActivity with the tagged app_id and this adapter's
                // message_tag, after logging an analytics event.
                viewHolder.lvItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "EditWeichatMaterial");
                        Intent it = new Intent(mContext, WechatMaterialEditActivity.class);
                        it.putExtra("app_id", (String) v.getTag());
                        it.putExtra("message_tag", message_tag);
                        mContext.startActivity(it);

                    }
                });
                // The more-menu popup gets the row's articles, app_id and the list position
                // captured at bind time.
                final String s = app_id;
                viewHolder.lvItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showWindow(v, multiItem, s, position);
                    }
                });
                // Preview reads tvButton3's tag when tapped, which holds the app_id from the
                // latest bind of this recycled view.
                final ViewHolder holder = viewHolder;
                viewHolder.lvItem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  进入预览列表
                        Intent intent = new Intent(mContext, PreviewMaterialActivity.class);
                        intent.putExtra("appId", (String) holder.tvButton3.getTag());
                        mContext.startActivity(intent);
                    }
                });
                // Mass send reads its app_id from lvItem4's tag and hands it to messageSend.
                viewHolder.lvItem4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "Massending");
                        messageSend((String) v.getTag());
                    }
                });
                viewHolder.lvItem5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MobclickAgent.onEvent(mContext, "TimingMassanding");
                        try {
                            // Timed send passes one JSON string; for a row with three articles it
                            // is total_count 3, news_id the tagged app_id and title1 the row
                            // title, or empty when the row has none.
                            JSONObject updateRow = new JSONObject();
                            updateRow.put("total_count", multiItem.length());
                            updateRow.put("news_id", v.getTag());
                            updateRow.put("title1", title1);
                            Intent it = new Intent(mContext, TimerEditorActivity.class);
                            it.putExtra("update_row", updateRow.toString());
                            it.putExtra("TimingMassanding", "TimingMassanding");
                            mContext.startActivity(it);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        return convertView;
    }

    /**
     * Caches the views of one list item; the four lists are filled in article-slot order by
     * getView.
     */
    public class ViewHolder implements Cloneable {
        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvButton3;
        public TextView tvButton4;
        public TextView tvButton5;
        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
        public List<ImageView> lIvDivider = new ArrayList<ImageView>();
        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;
        public LinearLayout lvItem5;
        public TextView tvCreateTime;
        public LinearLayout lLayoutSend;
        public LinearLayout lButtonGroup;
        /**
         * Private, yet readable by the adapter because the holder is an inner class of it.
         */
        private ImageView ivSend;
    }

    /**
     * Asks for confirmation, then posts a delete with sub=del and AppMsgId to operate_appmsg; a
     * ret of 0 removes the row at the bind-time position from mData and refreshes the list on the
     * main thread.
     */
    private void deleteMaterialArticle(final String app_id,final int position) {
        dialogUtil.showNotice((AppCompatActivity) mContext, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                final Account curAccount = WebchatComponent.getCurrentAccountInfo();
                WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN", curAccount);
                wr.setQuery("sub", "del");
                wr.setQuery("token", curAccount.getToken());
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("token", curAccount.getToken());
                postData.put("f", "json");
                postData.put("ajax", "1");
                postData.put("random", "" + Math.random());
                postData.put("AppMsgId", app_id);
                wr.setPostData(postData);
                WechatRequestComponent.call((AppCompatActivity) mContext, wr, new WechatRequestComponent.Callback() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void exec(String reponseStr) throws IOException {
                        try {
                            JSONObject responseObject = new JSONObject(reponseStr);
                            JSONObject base_resp = responseObject.getJSONObject("base_resp");
                            // A non-zero ret is only written to the log; the user sees no message
                            // and the row stays in the list.
                            if (base_resp.getInt("ret") != 0) {
                                Log.e("logging-delete", reponseStr);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                            // Rebuilds mData without that position;
                                            // notifyDataSetChanged then redraws the list from the
                                            // new array.
                                            JsonArrayRemove(position);
                                            notifyDataSetChanged();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void messageSend(final String appId) {
        try {
            final Account curAccount = WebchatComponent.getCurrentAccountInfo();
            WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
            masssendpage.setQuery("token", curAccount.getToken());
            //第一步：获取权限信息
            WechatRequestComponent.call((AppCompatActivity) mContext, masssendpage, new WechatRequestComponent.Callback() {
                public void exec(final String reponseStr) throws IOException {
                    try {
                        // A reply starting with "<" is HTML rather than JSON and is handled by
                        // showing the agreement dialog instead of parsing.
                        if (reponseStr.startsWith("<")) {
                            agreeVertifyClick(mContext);
                        } else {
                            final JSONObject granted = new JSONObject(reponseStr);
                            if (granted.getJSONObject("base_resp").getInt("ret") == 0) {
                                final JSONObject userInfo = granted.getJSONObject("user_info");
                                // mass_send_left of zero means no sends remain today, so the flow
                                // stops with a toast.
                                if (userInfo.getInt("mass_send_left") == 0) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "今日群发次数已经用完", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // strategy_info arrives as a JSON string inside the JSON reply
                                    // and is parsed a second time.
                                    final JSONObject strategyInfo = new JSONObject(granted.getString("strategy_info"));
                                    // Without protect_status the account has not enabled
                                    // protection, so the user is sent to the protection prompt and
                                    // the flow stops here.
                                    if(!strategyInfo.has("protect_status"))
                                    {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    openVerifyAuthority(mContext,strategyInfo);

                                                }
                                            }
                                        );
                                    }else
                                    {
                                        final int protectStatus = strategyInfo.getInt("protect_status");
                                        final String wxAlias = strategyInfo.getString("wx_alias");
                                        // operation_seq from the page reply is carried through
                                        // unchanged to send().
                                        final String operationSeq = granted.getString("operation_seq");
                                        //第二步：请求一次
                                        String url = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                                        WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com" + url, curAccount);
                                        wr.setQuery("token", curAccount.getToken());
                                        wr.setQuery("lang", "zh_CN");
                                        HashMap<String, String> postData = new HashMap<String, String>();
                                        postData.put("token", curAccount.getToken());
                                        postData.put("lang", "zh_CN");
                                        postData.put("f", "json");
                                        postData.put("random", "" + Math.random());
                                        postData.put("first_check", "1");
                                        postData.put("type", "10");
                                        postData.put("appmsgid", appId);
                                        wr.setPostData(postData);
                                        // This overload of call returns the reply body directly,
                                        // so the check runs inside the page callback and blocks it
                                        // until the reply arrives.
                                        String resp = WechatRequestComponent.call((AppCompatActivity) mContext, wr);
                                        JSONObject wrapper = new JSONObject(resp);
                                        int ret = wrapper.getJSONObject("base_resp").getInt("ret");
                                        // 154011 from the first check (first_check=1) leads to
                                        // repeated checks; any other code ends with the failure
                                        // toast.
                                        if (ret == 154011) {
                                            //第三步：第二次请求
                                            JSONObject wrapper2;
                                            int ret2;
                                            String list = null;
                                            // Requests are sent back-to-back while ret2 is 154011;
                                            // postData still holds type=10 and appmsgid from the
                                            // first request, with only first_check switched to 0
                                            // and random renewed.
                                            do {
                                                url = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                                                WechatRequest wr2 = new WechatRequest("https://mp.weixin.qq.com" + url, curAccount);
                                                wr.setQuery("token", curAccount.getToken());
                                                wr.setQuery("lang", "zh_CN");
                                                postData.put("token", curAccount.getToken());
                                                postData.put("lang", "zh_CN");
                                                postData.put("f", "json");
                                                postData.put("random", "" + Math.random());
                                                postData.put("first_check", "0");
                                                wr2.setPostData(postData);
                                                String resp2 = WechatRequestComponent.call((AppCompatActivity) mContext, wr2);
                                                wrapper2 = new JSONObject(resp2);
                                                ret2 = wrapper2.getJSONObject("base_resp").getInt("ret");
                                            } while (ret2 == 154011);

                                            String msg = "";
                                            // 154009 means no similar articles: the plain
                                            // confirmation is shown and list stays null, which
                                            // makes send() use direct_send.
                                            if (ret2 == 154009) {
                                                msg = "确认发送吗？";
                                                final String msg2 = msg;
                                                final String s = list;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogUtil.showNotice((Activity) mContext, "提示", msg2, new dialogUtil.Callback() {
                                                            @Override
                                                            public void exec() throws IOException {
                                                                send(protectStatus, wxAlias,appId, operationSeq, s);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else if (ret2 == 154008) {
                                                list = wrapper2.getString("list");
                                                JSONObject listObj = new JSONObject(wrapper2.getString("list"));
                                                JSONArray listArray = listObj.getJSONArray("list");
                                                msg = "以下文章与原创库中的文章相似，将自动替换成原文章内容，且系统将会自动为文章注明转载来源：<br/>";
                                                for (int i = 0; i < listArray.length(); i++) {
                                                    JSONObject item = listArray.getJSONObject(i);
                                                    // Entries are numbered from 1 and joined by <br/>
                                                    // only between them, so two entries give
                                                    // "1:…《A》…《B》</a><br/>2:…" with no trailing break.
                                                    msg += (i + 1) + ":文章《" + item.getString("article_title") + "》的相似文章：《<a href=\"" + item.getString("source_url") + "\" target=\"_blank\">" + item.getString("source_title") + "》</a>";
                                                    if (i != listArray.length() - 1) {
                                                        msg += "<br/>";
                                                    }
                                                }
                                                final String msg2 = msg;
                                                final String s = list;
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogUtil.showNotice((Activity) mContext, "提示", msg2, new dialogUtil.Callback() {
                                                            @Override
                                                            public void exec() throws IOException {
                                                                send(protectStatus, wxAlias, appId, operationSeq, s);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "群发失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 提示
    public static void agreeVertifyClick(final Context mContext){
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialogUtil dialogUtil = new dialogUtil();
                dialogUtil.showNotice((Activity) mContext, "微信提醒", "" +
                                "    在使用微信公众平台群发消息功能前，请你务必仔细阅读并透彻理解本声明。你可以选择不使用群发消息功能，但如果你使用群发消息功能，你的使用行为将被视为对本声明全部内容的认可。\n" +
                                "1、群发消息内容完全由你生成，不代表腾讯赞成你的内容或立场。\n" +
                                "2、 你应该对使用群发消息功能的结果自行承担风险。因网络状况、通讯线路、帐号异常等原因而导致你不能正常使用或群发消息内容不能够实时到达，腾讯不承担任何法律责任。\n" +
                                "3、对于帐号异常的用户，腾讯可以取消你的群发消息功能。", new dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        MPWeixinUtil.agreeVertify(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                            @Override
                            public void exec(Response response) throws IOException {
                            }
                        });
                    }
                });
            }
        });
    }
    //提示开启微信保护
    public static void openVerifyAuthority(final Context mContext, final JSONObject strategyInfo) {
        try {
            String mobile = "";
            if (strategyInfo.has("mobile")) {
                mobile = strategyInfo.getString("mobile");
            }
            final String finalMobile = mobile;
            dialogUtil dialogUtil = new dialogUtil();
            dialogUtil.showNotice((Activity) mContext, "开启微信保护", "" +
                    "为了更好的保障公众号的安全，群发消息需开启微信保护。群发消息前，请你开启微信保护，开启后即可进行群发（需管理员微信号进行验证）。", new
                                          dialogUtil.Callback() {
                                              @Override
                                              public void exec() throws IOException {
                                                  Intent intent = new Intent(mContext, SelectVerifyActivity.class);
                                                  intent.putExtra("mobile", finalMobile);

                                                  mContext.startActivity(intent);
                                              }
                                          });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Protect status 2, 3, 6 or 7 means the send needs a QR-code check, so the details go to
     * GroupSendQrcodeActivity; any other status posts the send request directly from here.
     */
    private void send( int protectStatus,final String wxAlias,final String appId, String operationSeq, String articleList) {
        //实现发送业务
        try {
            if (protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7) {
                Intent it = new Intent(mContext, GroupSendQrcodeActivity.class);
                it.putExtra("sendType", "imgtxt");
                it.putExtra("appmsgId", appId);
                it.putExtra("wxAlias", wxAlias);
                it.putExtra("pageOperationSeq", operationSeq);
                // A null or empty article list becomes an empty string extra.
                it.putExtra("articleList", (articleList != null && articleList.length() != 0) ? articleList : "");
                mContext.startActivity(it);
            } else {
                final Account curAccount = WebchatComponent.getCurrentAccountInfo();
                String url = "/cgi-bin/masssend?t=ajax-response";
                WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com" + url, curAccount);
                wechatRequest.setQuery("token", curAccount.getToken());
                wechatRequest.setQuery("lang", "zh_CN");
                wechatRequest.setQuery("req_need_vidsn", "1");
                wechatRequest.setQuery("add_tx_video", "1");
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("token", curAccount.getToken());
                postData.put("lang", "zh_CN");
                postData.put("f", "json");
                postData.put("ajax", "1");
                postData.put("random", "" + Math.random());
                postData.put("type", "10");
                postData.put("appmsgid", appId);
                postData.put("cardlimit", "1");
                postData.put("sex", "0");
                postData.put("groupid", "-1");
                postData.put("synctxweibo", "0");
                postData.put("country", "");
                postData.put("province", "");
                postData.put("city", "");
                postData.put("imgcode", "");
                postData.put("operation_seq", operationSeq);
                // req_id is the same literal on every call, while req_time is the current time in
                // milliseconds.
                postData.put("req_id", "QqxJAd3CLcpAtbIw6hRCgmH6mpVWPyPA");
                postData.put("req_time", "" + System.currentTimeMillis());
                if (articleList == null || articleList.length() == 0) {
                    postData.put("direct_send", "1");
                } else {
                    postData.put("reprint_confirm", "1");
                    postData.put("list", articleList);
                }
                wechatRequest.setPostData(postData);
                WechatRequestComponent.call((AppCompatActivity) mContext, wechatRequest, new WechatRequestComponent.Callback() {
                    @Override
                    public void exec(String reponseStr) throws IOException {
                        try {
                            JSONObject res = new JSONObject(reponseStr);
                            int ret = res.getJSONObject("base_resp").getInt("ret");
                            String msg = "";
                            // Maps ret to a toast: 0 success, -1 a prompt to close the QR scan,
                            // 64004 no sends left today, anything else a generic failure.
                            if (ret != 0) {
                                if (ret == -1) {
                                    msg += "请关闭二维码扫描";
                                } else if (ret == 64004) {
                                    msg += "已经群发过了，今天没有群发数量了";
                                } else {
                                    msg += "发送失败";
                                }
                            } else {
                                msg += "发送成功";
                            }
                            final String msg2 = msg;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, msg2, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the more-menu popup below the tapped view with two entries, one downloading the
     * material and one deleting it; the context must be a SearchMaterialActivity.
     */
    private void showWindow(View view, final JSONArray multiItem,  final String app_id, final int position) {
        PopupWindow pop = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取服务

        View conentView = inflater.inflate(R.layout.menu_wechat_pop, null);
        ((SearchMaterialActivity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        // The popup width is half the screen width plus 50 pixels, so a 1080-pixel-wide screen
        // gives 590.
        @SuppressWarnings("deprecation")
        int w = ((SearchMaterialActivity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        pop.setContentView(conentView);
        // 设置弹出窗体的宽
        pop.setWidth(w / 2 + 50);
        // 设置弹出窗体的高
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        pop.setFocusable(true);
        // Focusable and outside-touchable together let a tap outside the popup or the back key
        // close it.
        pop.setOutsideTouchable(true);
        // 刷新状态
        pop.update();
        ColorDrawable dw = new ColorDrawable(0);//实例化一个透明的ColorDrawable
        // 点back键和其他地方使其消失
        pop.setBackgroundDrawable(dw);
        // 实例化控件

        LinearLayout addTaskLayout = (LinearLayout) conentView.findViewById(R.id.add_task_layout);
        LinearLayout teamMemberLayout = (LinearLayout) conentView.findViewById(R.id.team_member_layout);
        //popupwindow的点击事件
        addTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pop.dismiss();
                loadMaterial(multiItem,app_id);
            }
        });
        // The team_member_layout entry closes the popup and starts the confirmed delete for the
        // bind-time position.
        teamMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                deleteMaterialArticle(app_id,position);

            }
        });
        //判断popupwindow的显示与隐藏
        if (!pop.isShowing()) {


            // The x offset is half the anchor's layout-params width, so a MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) width gives 0 or -1 pixels by integer division; y is shifted up by
            // 1.
            pop.showAsDropDown(view, view.getLayoutParams().width / 2, -1);
        } else {
            pop.dismiss();
        }
    }

    /**
     * Downloads the material's articles on a new thread and stores one News row plus one
     * NewsArticle per article inside a database transaction, with a loading indicator shown
     * meanwhile. The array parameter is not read; articles come from getLoadData.
     */
    private void loadMaterial(JSONArray array,final String app_id) {
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator("正在下载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DBHelper.getHelper(mContext).getWritableDatabase();
                // If the database is not open the thread returns at once, before any request is
                // made.
                if (!db.isOpen()) {
                    return;
                }
                try {
                    db.beginTransaction();
                    JSONArray responseData = getLoadData(curAccount, app_id);
                    News news = new News();
                    if (curAccount != null) {
                        news.setOriginalUsername(curAccount.getOriginalUsername());
                    }
                    // user_id comes from the settings table: no row leaves userId unset, a null
                    // value stores 0, and a non-numeric value throws NumberFormatException, which
                    // ends in the error toast.
                    List<Setting> settings = DBHelper.getHelper(mContext).getSettingDao().queryForEq("key", "user_id");
                    if (settings.size() > 0) {
                        if (settings.get(0).getValue() != null) {
                            news.setUserId(Integer.valueOf(settings.get(0).getValue()));
                        } else {
                            news.setUserId(0);
                        }
                    }
                    news.setCreateTime(System.currentTimeMillis());
                    // The News row is written before the loop because each NewsArticle stores
                    // news.get_id() as its newsId.
                    DBHelper.getHelper(mContext).getNewsDao().createOrUpdate(news);
                    for (int i = 0; i < responseData.length(); i++) {
                        JSONObject row = responseData.getJSONObject(i);
                        NewsArticle newsArticle = new NewsArticle();
                        newsArticle.setNewsId(news.get_id());
                        newsArticle.setTitle(row.getString("title"));
                        newsArticle.setAuthor(row.getString("author"));
                        // show_cover_pic arrives as a string and is parsed to an int; a
                        // non-numeric value aborts the whole save.
                        newsArticle.setShowCoverpic(Integer.parseInt(row.getString("show_cover_pic")));
                        newsArticle.setDigest(row.getString("digest"));
                        newsArticle.setCdnUrl(row.getString("cdn_url"));
                        newsArticle.setContent(ToolUtil.htmlspecialcharsDecode(row.getString("content")));
                        newsArticle.setSourceUrl(row.getString("source_url"));
                        // index is the article's position in multi_item, starting at 0.
                        newsArticle.setIndex(i);
                        newsArticle.setCreateTime(System.currentTimeMillis());
                        DBHelper.getHelper(mContext).getNewsArticleDao().createOrUpdate(newsArticle);
                    }
                    // Reached only when every row was written; if anything threw earlier,
                    // endTransaction in finally ends the transaction without this mark, so SQLite
                    // rolls it back.
                    db.setTransactionSuccessful();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                            }
                            Toast.makeText(mContext, "素材已保存到本地", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final Exception e) {
                    // The exception's own message is shown, such as the one thrown by getLoadData,
                    // with a generic text when it has none.
                    final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.hideIndicator();
                            }
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    db.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Fetches the material's full content; a non-zero ret throws an Exception whose message
     * loadMaterial shows. app_msg_info is a JSON string, and only the multi_item array of its
     * first item is returned.
     */
    private JSONArray getLoadData(final Account account, String app_id) throws Exception {
        JSONObject resp = MPWeixinUtil.getMaterialArticleContent(account.getCookie(), account.getToken(), app_id);
        if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            throw new Exception("返回结果错误");
        } else {
            String appMsgInfo = resp.getString("app_msg_info");
            JSONArray itemsArrays = new JSONObject(appMsgInfo).getJSONArray("item");
            JSONObject items = itemsArrays.getJSONObject(0);
            JSONArray articles = items.getJSONArray("multi_item");
            return articles;
        }
    }

    /**
     * Builds a new array holding every element except pos and makes it mData; with four rows and
     * pos 1 the result holds rows 0, 2 and 3. An out-of-range pos copies everything, and an
     * exception midway still installs the partial copy. The caller refreshes the list.
     */
    public void JsonArrayRemove(int pos)
    {
        JSONArray remaining=new JSONArray();
        try {
            for(int i=0;i<mData.length();i++)
            {
                if(i!=pos)
                    remaining.put(mData.getJSONObject(i));
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
            this.mData=remaining;
    }
    /*
    * JsonArray添加数据
    * */
    public boolean addAllData(JSONArray data,List<String> historys){
        try{
            for(int i=0; i<data.length(); i++)
            {
                mData.put(data.getJSONObject(i));
            }
        }catch (Exception e){
            return false;
        }
        for(int j=0;j<historys.size();j++){
            historyList.add(historys.get(j));
        }
        return true;
    }

    /**
     * Replaces mData with an empty array and refreshes the list; historyList is left unchanged and
     * the result is always true.
     */
    public boolean clear(){
        this.mData = new JSONArray();
        notifyDataSetChanged();
        return true;
    }

}
