package com.solvevex.weixiaobao.func;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.newfunc.SelectVerifyActivity;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.utils.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材适配器类
 * 本类定义数据的填充
 * 及样式事件的处理
 * 以及一些api数据的请求
 */
public class WechatMaterialAdapter extends BaseAdapter {
    /**
     * Held by reference, so addAllData also appends to the array the caller passed in, until
     * JsonArrayRemove or clear swaps in a new array. When null, getCount reports 0, getItem
     * returns null, addAllData returns false, and JsonArrayRemove replaces it with an empty array.
     */
    private JSONArray mData;
    /**
     * Cast to Activity for results and dialogs and to AppCompatActivity for delete and mass-send
     * requests, so those actions need an AppCompatActivity here.
     */
    private Context mContext;
    /**
     * Read nowhere else; it is only forwarded unchanged to WechatMaterialEditActivity as the
     * message_tag extra.
     */
    private int message_tag;

    public WechatMaterialAdapter(JSONArray data, Context context, int message_tag) {
        super();
        this.mData = data;
        this.mContext = context;
        this.message_tag = message_tag;
    }

    @Override
    public int getCount() {
        return null == mData ? 0 : mData.length();
    }

    /**
     * Returns null instead of throwing when the index is out of range, the entry is not a JSON
     * object, or mData is null.
     */
    @Override
    public JSONObject getItem(int i) {
        JSONObject object = null;
        try {
            object = mData.getJSONObject(i);
        } catch (Exception ignored) {

        }
        return object;
    }

    /**
     * The id is the position, so ids shift for every later row after JsonArrayRemove.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * These four arrays run in parallel: index j in each names a view of article slot j. Both
     * loops in getView assume exactly eight entries per array.
     */
    private int[] iDividerRID = {
            R.id.article_divider_1_public, R.id.article_divider_2_public, R.id.article_divider_3_public, R.id.article_divider_4_public,
            R.id.article_divider_5_public, R.id.article_divider_6_public, R.id.article_divider_7_public, R.id.article_divider_8_public
    };

    private int[] iLayoutRID = {
            R.id.article_layout_1_public, R.id.article_layout_2_public, R.id.article_layout_3_public, R.id.article_layout_4_public,
            R.id.article_layout_5_public, R.id.article_layout_6_public, R.id.article_layout_7_public, R.id.article_layout_8_public
    };

    private int[] iTitleRID = {
            R.id.article_title_1_public, R.id.article_title_2_public, R.id.article_title_3_public, R.id.article_title_4_public,
            R.id.article_title_5_public, R.id.article_title_6_public, R.id.article_title_7_public, R.id.article_title_8_public
    };

    private int[] iCoverImageRID = {
            R.id.article_cover_image_1_public, R.id.article_cover_image_2_public, R.id.article_cover_image_3_public, R.id.article_cover_image_4_public,
            R.id.article_cover_image_5_public, R.id.article_cover_image_6_public, R.id.article_cover_image_7_public, R.id.article_cover_image_8_public
    };

    /**
     * Binds one row. The holder is reused for recycled views, then the eight article slots, the
     * send or button mode, the create time and five action handlers are set. Any exception is
     * printed and the view is returned as far as it was bound.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            final JSONObject row = getItem(i);

            // A missing title becomes an empty string. The final copy at the next step is what the
            // timed-send handler sends as title1.
            String rowTitle = "";
            if(row.has("title")){
                rowTitle = row.getString("title");
            }

            final String itemTitle = rowTitle;

            // A row without multi_item shows no articles, and the rest of it is still bound, so a
            // recycled view never keeps the previous row's handlers.
            final JSONArray multiItem = row.has("multi_item") ? row.getJSONArray("multi_item") : new JSONArray();

            final ViewHolder holder;
            // Views and holder lists are looked up only for a newly inflated view. A recycled view
            // already carries its holder as its tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_func_public_material_item, viewGroup, false);
                holder = new ViewHolder();

                holder.tvButton1 = (TextView) view.findViewById(R.id.button_1_public);
                holder.tvButton2 = (TextView) view.findViewById(R.id.button_2_public);
                holder.tvButton3 = (TextView) view.findViewById(R.id.button_3_public);
                holder.tvButton4 = (TextView) view.findViewById(R.id.button_4_public);
                holder.tvButton5 = (TextView) view.findViewById(R.id.button_5_public);

                holder.lvItem1 = (LinearLayout) view.findViewById(R.id.ll_material_item1_public);
                holder.lvItem2 = (LinearLayout) view.findViewById(R.id.ll_material_item2_public);
                holder.lvItem3 = (LinearLayout) view.findViewById(R.id.ll_material_item3_public);
                holder.lvItem4 = (LinearLayout) view.findViewById(R.id.ll_material_item4_public);
                holder.lvItem5 = (LinearLayout) view.findViewById(R.id.ll_material_item5_public);

                holder.tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time_public);

                holder.lLayoutSend = (LinearLayout) view.findViewById(R.id.send_image_text_public);
                holder.lButtonGroup = (LinearLayout) view.findViewById(R.id.button_group_public);

                // Adding in slot order keeps list index j equal to slot j in all four holder
                // lists, which the binding loop below relies on.
                for(int j = 0; j < 8; j++){
                    holder.lLayout.add((RelativeLayout) view.findViewById(iLayoutRID[j]));
                    holder.lTvTitle.add((TextView) view.findViewById(iTitleRID[j]));
                    holder.lIvCoverImage.add((ImageView) view.findViewById(iCoverImageRID[j]));
                    holder.lIvDivider.add((ImageView) view.findViewById(iDividerRID[j]));
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Re-tagging a recycled view stores the same holder again. For a new view, this is
            // what lets later binds find the holder.
            view.setTag(holder);

            // Slots up to multiItem.length() are shown and the rest are hidden, and articles past
            // the eighth are never shown. For example, three articles give visible slots 0 to 2,
            // and slots 3 to 7 are GONE with blank titles and no image.
            for(int j = 0; j < 8; j++){
                if(j < multiItem.length()){
                    final JSONObject article = multiItem.getJSONObject(j);

                    holder.lTvTitle.get(j).setText(article.optString("title"));
                    ImageView iv = holder.lIvCoverImage.get(j);
                    holder.lLayout.get(j).setVisibility(View.VISIBLE);
                    holder.lIvDivider.get(j).setVisibility(View.VISIBLE);

                    // Slot 0 passes the big placeholder drawable and the other slots pass the
                    // small one, so the first article's cover is styled larger.
                    WebchatComponent.displayImage(mContext, iv, article.optString("cover"), j == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);

                    final String url = article.optString("content_url");
                    final String title = article.optString("title");
                    // The account nickname is read while binding, not when the slot is clicked.
                    final String nickName = WebchatComponent.getCurrentAccountInfo().getNickName();

                    holder.lLayout.get(j).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "详情");
                            // The current time in milliseconds is joined with "&", so it extends
                            // the query already in content_url and makes each opened URL distinct.
                            bundle.putString("url", url + "&random=" + System.currentTimeMillis());
                            bundle.putString("headline", title);
                            bundle.putString("nick_name", nickName);

                            Intent it = new Intent(mContext, WebActivity.class);
                            it.putExtras(bundle);

                            mContext.startActivity(it);
                        }
                    });
                } else {
                    // Clearing the title and image keeps a recycled view from showing a hidden
                    // article left over from an earlier row.
                    holder.lTvTitle.get(j).setText("");
                    ImageView iv = holder.lIvCoverImage.get(j);

                    iv.setImageBitmap(null);
                    holder.lLayout.get(j).setVisibility(View.GONE);
                    holder.lIvDivider.get(j).setVisibility(View.GONE);
                }
            }
            if(holder.lLayoutSend.getVisibility() == View.GONE){
                holder.lButtonGroup.setVisibility(View.VISIBLE);
            }else
                holder.lButtonGroup.setVisibility(View.GONE);

            // send_tag is static on WechatMaterialActivity, so it is shared by every adapter. When
            // it is 1, only the select control is shown; otherwise only the action buttons are
            // shown.
            if(WechatMaterialActivity.send_tag == 1){
                holder.lButtonGroup.setVisibility(View.GONE);
                holder.lLayoutSend.setVisibility(View.VISIBLE);
            }else
            {
                holder.lButtonGroup.setVisibility(View.VISIBLE);
                holder.lLayoutSend.setVisibility(View.GONE);
            }
            //选取适合的图文
            holder.lLayoutSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     //所选取的项
                    if(Activity.class.isInstance(mContext)){
                        // The send_tag reset and the title restore happen before finishing, so the
                        // material screen leaves selection mode.
                        WechatMaterialActivity.send_tag = 0;
                        ((Activity) mContext).setTitle("公众号素材管理");
                        Intent intent = ((Activity) mContext).getIntent();
                        intent.getIntExtra("get_special_material",0);
                        Intent _Intent = new Intent();
                        Bundle _Bundle = new Bundle();
                        // String.valueOf gives the row's JSON text, which the caller receives
                        // under item_content with RESULT_OK.
                        _Bundle.putString("item_content",""+String.valueOf(row));
                        _Intent.putExtras(_Bundle);
                        ((Activity) mContext).setResult(Activity.RESULT_OK,_Intent);
                        ((Activity) mContext).finish();
                    }
                }
            });

            // create_time is read as seconds and formatted as date and time. A row without it shows
            // no time.
            holder.tvCreateTime.setText(row.has("create_time") ? ToolUtil.formatDataTime(row.getInt("create_time"), "yyyy-MM-dd HH:mm:ss") : "");

            // The action views get the row's app_id as their tag, and handlers read it at click
            // time. This way a recycled view acts on its current row. optString yields "" when
            // app_id is missing.
            holder.tvButton1.setText("编辑");
            holder.tvButton1.setTag(row.optString("app_id"));
            holder.tvButton2.setText("删除");
            holder.tvButton2.setTag(row.optString("app_id"));
            holder.tvButton3.setText("预览");
            holder.tvButton3.setTag(row.optString("app_id"));
            holder.tvButton4.setText("群发");
            holder.lvItem4.setTag(row.optString("app_id"));
            // Made visible on every bind, so a recycled view always shows the timed-send button.
            holder.tvButton5.setVisibility(View.VISIBLE);
            holder.tvButton5.setText("定时群发");
            holder.tvButton5.setTag(row.optString("app_id"));

            holder.lvItem1.setTag(row.optString("app_id"));
            holder.lvItem2.setTag(row.optString("app_id"));
            holder.lvItem3.setTag(row.optString("app_id"));
            holder.lvItem4.setTag(row.optString("app_id"));
            holder.lvItem5.setTag(row.optString("app_id"));

            // Opens the editor with the tagged app_id and the adapter's message_tag.
            holder.lvItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 素材编辑
                    MobclickAgent.onEvent(mContext, "EditWeichatMaterial");

                    Intent it = new Intent(mContext, WechatMaterialEditActivity.class);

                    it.putExtra("app_id", (String) v.getTag());
                    it.putExtra("message_tag", message_tag);

                    mContext.startActivity(it);
                }
            });

            // After the dialog calls back, an operate_appmsg request with sub=del is posted using
            // the current account's token and the tagged app_id as AppMsgId.
            holder.lvItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 素材删除
                    dialogUtil.showNotice((AppCompatActivity) mContext, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback(){
                        @Override
                        public void exec() throws IOException {
                            Account curAccount = WebchatComponent.getCurrentAccountInfo();

                            WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN", curAccount);
                            wr.setQuery("sub", "del");
                            wr.setQuery("token", curAccount.getToken());

                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("token", curAccount.getToken());
                            postData.put("f", "json");
                            postData.put("ajax", "1");
                            // A fresh random value is sent with each request.
                            postData.put("random", "" + Math.random());
                            postData.put("AppMsgId", (String) v.getTag());

                            wr.setPostData(postData);

                            WechatRequestComponent.call((AppCompatActivity) mContext, wr, new WechatRequestComponent.Callback() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                public void exec(String reponseStr) throws IOException {
                                    try{
                                        JSONObject respJson = new JSONObject(reponseStr);
                                        // Only ret 0 counts as deleted. Any other code is only
                                        // logged, so the user sees no message.
                                        int responseCode = respJson.getJSONObject("base_resp").getInt("ret");

                                        if(responseCode != 0){
                                            Log.e("logging-delete", reponseStr);
                                        } else {
                                            // Toasting and editing the adapter are posted to the
                                            // main looper, which keeps them on the UI thread
                                            // whatever thread runs this callback.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                                        // Removes by the position i captured when this row
                                                        // was bound. notifyDataSetChanged then redraws the
                                                        // list, because JsonArrayRemove does not notify.
                                                        JsonArrayRemove(i);
                                                        notifyDataSetChanged();
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            });
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });

            holder.lvItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 素材预览
                    Intent intent = new Intent(mContext, PreviewMaterialActivity.class);
                    // Reads the app_id from tvButton3's tag rather than from the clicked view.
                    // Both were set from the same row.
                    intent.putExtra("appId", (String) holder.tvButton3.getTag());

                    mContext.startActivity(intent);
                }
            });

            holder.lvItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 素材群发
                    MobclickAgent.onEvent(mContext, "Massending");
                    // The app_id comes from lvItem4's tag.
                    messageSend((String) v.getTag());
                }
            });

            holder.lvItem5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 公众号定时群发
                    MobclickAgent.onEvent(mContext, "TimingMassanding");

                    // Builds update_row for the timer editor. For a row with two articles, app_id
                    // "100" and title "T", it sends
                    // {"total_count":2,"news_id":"100","title1":"T"}.
                    try {
                        JSONObject update_row = new JSONObject();
                        update_row.put("total_count",multiItem.length());
                        update_row.put("news_id",v.getTag());
                        update_row.put("title1",itemTitle);
                        Intent it = new Intent(mContext, TimerEditorActivity.class);
                        it.putExtra("update_row",update_row.toString());
                        it.putExtra("TimingMassanding","TimingMassanding");
                        mContext.startActivity(it);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // A JSON or cast failure stops binding at that point, so the view can come back partly
            // bound.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * 处理群发的一系列动作
     * 请求群发页面获取策略信息，检查文章是否相似后确认发送
     * @param appId 文章素材的信息号
     */
    private void messageSend(final String appId){
        try{
            // 公众号发送消息
            final Account curAccount = WebchatComponent.getCurrentAccountInfo();
            // The account's token is added as a query parameter, and f=json asks for a JSON body.
            WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);

            masssendpage.setQuery("token", curAccount.getToken());

            WechatRequestComponent.call((AppCompatActivity) mContext, masssendpage, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try{
                        // A body starting with "<" is not parsed as JSON. The declaration dialog
                        // is shown and this mass send ends without retrying.
                        if (reponseStr.startsWith("<")) { //出现了安全验证
                            agreeVertifyClick(mContext);
                            return;
                        }

                        JSONObject resp = new JSONObject(reponseStr);
                        int ret = resp.getJSONObject("base_resp").getInt("ret");

                        // Any non-zero ret stops here with a failure toast.
                        if(ret != 0){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,"群发失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        JSONObject userInfo = resp.getJSONObject("user_info");

                        int masssendLeft = userInfo.getInt("mass_send_left");
                        // Only exactly 0 remaining sends stops the flow.
                        if(masssendLeft == 0){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,"今日群发次数已经用完",Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }


                        // strategy_info comes back as a string holding JSON, so it is parsed a
                        // second time.
                        final JSONObject strategyInfo = new JSONObject(resp.getString("strategy_info"));

                        // Without protect_status, the verification prompt is posted to the main
                        // looper and sending stops.
                        if(!strategyInfo.has("protect_status")){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    openVerifyAuthority(mContext, strategyInfo);
                                }
                            });
                            return;
                        }

                        final int protectStatus = strategyInfo.getInt("protect_status");
                        final String wxAlias = strategyInfo.getString("wx_alias");
                        // operation_seq comes from the top-level response and is passed on
                        // unchanged to send.
                        final String operationSeq = resp.getString("operation_seq");

                        HashMap<String, String> postData = new HashMap<>();

                        //检查文章是否相似
                        {
                            String url = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                            WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com" + url, curAccount);

                            wechatRequest.setQuery("token", curAccount.getToken());
                            wechatRequest.setQuery("lang", "zh_CN");

                            postData.put("token", curAccount.getToken());
                            postData.put("lang", "zh_CN");
                            postData.put("f", "json");
                            postData.put("random", "" + Math.random());
                            postData.put("first_check", "1");
                            postData.put("type", "10");
                            postData.put("appmsgid", appId);

                            wechatRequest.setPostData(postData);

                            // This call takes no callback and returns the response body directly.
                            String copyrightResponse = WechatRequestComponent.call((AppCompatActivity) mContext, wechatRequest);
                            JSONObject copyrightRespJson = new JSONObject(copyrightResponse);

                            int copyrightRet = copyrightRespJson.getJSONObject("base_resp").getInt("ret");
                            // The first check must return 154011 to go on. Any other code shows a
                            // failure toast and ends the flow.
                            if(copyrightRet != 154011){
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"发送失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }

                        String articles = null;
                        String getData = "/cgi-bin/masssend?action=get_appmsg_copyright_stat";
                        String message = null;
                        // 154011 表示仍在检查中，重复请求直到得到结果
                        do{
                            WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com" + getData, curAccount);
                            // Sets token and lang, a new random value and first_check=0 on the
                            // shared map. setPostData then attaches that map to the new request.
                            copyrightRequest(curAccount, wechatRequest, postData);
                            wechatRequest.setPostData(postData);
                            String copyrightResponse = WechatRequestComponent.call((AppCompatActivity) mContext, wechatRequest);
                            JSONObject copyrightRespJson = new JSONObject(copyrightResponse);

                            int copyrightRet = copyrightRespJson.getJSONObject("base_resp").getInt("ret");

                            if(copyrightRet == 154011){
                                continue;
                            }

                            // The message becomes a plain confirmation and articles stays null, so
                            // send later posts direct_send.
                            if(copyrightRet == 154009){
                                message = "确认发送吗？";
                                break;
                            }

                            // Any code other than 154009, 154011 or 154008 shows a failure toast
                            // and ends the flow.
                            if(copyrightRet != 154008){
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"发送失败",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }

                            // The raw list string is kept for send's list field and the QR screen.
                            // It is also parsed again to build the dialog text.
                            articles = copyrightRespJson.getString("list");

                            JSONObject list = new JSONObject(copyrightRespJson.getString("list"));
                            JSONArray similarArticlesData = list.getJSONArray("list");

                            String similarArticleMessage = "以下文章与原创库中的文章相似，将自动替换成原文章内容，且系统将会自动为文章注明转载来源：<br/>";
                            // Adds one numbered HTML entry per similar article, with a link to
                            // source_url, and puts <br/> only between entries. For two entries the
                            // text reads "1:…《<a …>B》</a><br/>2:…" with no trailing break.
                            for(int j = 0; j < similarArticlesData.length(); j++){
                                JSONObject similarArticle = similarArticlesData.getJSONObject(j);
                                similarArticleMessage += (j + 1) + ":文章《" + similarArticle.getString("article_title") + "》的相似文章：《<a href=\""  + similarArticle.getString("source_url") + "\" target=\"_blank\">" + similarArticle.getString("source_title") + "》</a>";

                                if(j != similarArticlesData.length() - 1){
                                    similarArticleMessage += "<br/>";
                                }
                            }

                            message = similarArticleMessage;
                            break;
                        } while (true);

                        final String finalMessage = message;
                        final String finalArticleList = articles;

                        // The confirmation dialog runs on the main looper. Its callback passes the
                        // collected values to send.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogUtil.showNotice((Activity) mContext, "提示", finalMessage, new dialogUtil.Callback(){
                                    @Override
                                    public void exec() throws IOException {
                                        send(protectStatus, wxAlias, appId, operationSeq, finalArticleList);
                                    }
                                });
                            }
                        });
                    }catch(Exception e){
                        // A parse failure or missing field here is only printed, so the user sees
                        // nothing.
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 弹出群发声明，确认后提交同意
     * @param mContext 上下文
     */
    public static void agreeVertifyClick(final Context mContext){
        // Reads the current account before posting, then shows the declaration on the main looper.
        // The dialog callback sends the cookie and token through MPWeixinUtil.agreeVertify.
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialogUtil dialogutil = new dialogUtil();
                //弹出框
                dialogutil.showNotice((Activity)mContext, "微信提醒", "    在使用微信公众平台群发消息功能前，请你务必仔细阅读并透彻理解本声明。你可以选择不使用群发消息功能，但如果你使用群发消息功能，你的使用行为将被视为对本声明全部内容的认可。\n"
                        + "1、群发消息内容完全由你生成，不代表腾讯赞成你的内容或立场。\n"
                        + "2、 你应该对使用群发消息功能的结果自行承担风险。因网络状况、通讯线路、帐号异常等原因而导致你不能正常使用或群发消息内容不能够实时到达，腾讯不承担任何法律责任。\n"
                        + "3、对于帐号异常的用户，腾讯可以取消你的群发消息功能。", new dialogUtil.Callback(){
                    @Override
                    public void exec() throws IOException {
                        // The response handler is empty, so nothing is shown afterwards. The mass
                        // send that led here has already returned and must be started again.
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

    /**
     * 开启微信保护提示框
     * 确认后进入验证方式选择界面
     * @param mContext 上下文引用
     * @param strategyInfo 策略信息
     */
    public static void openVerifyAuthority(Context mContext, JSONObject strategyInfo) {
        // Takes the mobile field from the strategy, or "" when it is missing, and shows the
        // protection prompt. The dialog callback opens SelectVerifyActivity with that mobile.
        // messageSend calls this on the main looper.
        try{
            String mobile = "";
            if(strategyInfo.has("mobile")){
                mobile = strategyInfo.getString("mobile");
            }

            // Final copies are needed because the anonymous callback captures them.
            final Context finalMContext = mContext;
            final String finalMobile = mobile;

            dialogUtil dialogutil = new dialogUtil();
            dialogutil.showNotice((Activity)mContext, "开启微信保护", "为了更好的保障公众号的安全，群发消息需开启微信保护。群发消息前，请你开启微信保护，开启后即可进行群发（需管理员微信号进行验证）。", new dialogUtil.Callback(){
                @Override
                public void exec() throws IOException {
                    Intent intent = new Intent(finalMContext, SelectVerifyActivity.class);
                    intent.putExtra("mobile", finalMobile);

                    finalMContext.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 群发操作
     * 需扫码验证的保护状态跳转到二维码界面，否则直接发送
     * @param protectStatus 保护策略
     * @param wxAlias 微信号
     * @param appId 文章素材的信息号
     * @param operationSeq 操作序列号
     * @param articleList 相似文章列表
     */
    private void send(int protectStatus, String wxAlias, String appId, String operationSeq, String articleList){
        // Protect status 2, 3, 6 or 7 hands the send to GroupSendQrcodeActivity with the page's
        // operation sequence. Any other status posts masssend directly with the same appmsgid and
        // operation_seq.
        try{
            if(protectStatus == 2 || protectStatus == 3 || protectStatus == 6 || protectStatus == 7){
                Intent it = new Intent(mContext, GroupSendQrcodeActivity.class);
                it.putExtra("sendType", "imgtxt");
                it.putExtra("appmsgId", appId);
                it.putExtra("wxAlias", wxAlias);
                it.putExtra("pageOperationSeq", operationSeq);
                // A null article list is passed to the QR screen as an empty string.
                it.putExtra("articleList", articleList == null || articleList.length() == 0 ? "" : articleList);
                mContext.startActivity(it);
                return;
            }

            final Account curAccount = WebchatComponent.getCurrentAccountInfo();

            String url = "/cgi-bin/masssend?t=ajax-response";

            WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com" + url, curAccount);
            wechatRequest.setQuery("token", curAccount.getToken());
            wechatRequest.setQuery("lang", "zh_CN");

            // Besides the token, appmsgid and operation_seq, every other field is sent as a fixed
            // literal value.
            HashMap<String, String> postData = new HashMap<>();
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
            // With no similar-article list, direct_send=1 is sent. With one, reprint_confirm=1 is
            // sent along with the raw list JSON that messageSend kept.
            if(articleList == null || articleList.length() == 0){
                postData.put("direct_send", "1");
            } else {
                postData.put("reprint_confirm", "1");
                postData.put("list", articleList);
            }

            wechatRequest.setPostData(postData);

            WechatRequestComponent.call((AppCompatActivity) mContext, wechatRequest, new WechatRequestComponent.Callback() {
                @Override
                public void exec(String reponseStr) throws IOException {
                    try{
                        JSONObject respJson = new JSONObject(reponseStr);
                        // Maps ret to a toast: 0 shows success, -1 and 64004 each get their own
                        // text, and any other code shows a generic failure.
                        int responseCode = respJson.getJSONObject("base_resp").getInt("ret");

                        String message = "";
                        if(responseCode != 0){
                            if(responseCode == -1){
                                message += "请关闭二维码扫描";
                            } else if(responseCode == 64004){
                                message += "已经群发过了，今天没有群发数量了";
                            } else {
                                message += "发送失败";
                            }
                        } else {
                            message += "发送成功";
                        }

                        final String msg = message;

                        // The toast is posted to the main looper, like the other callbacks in this
                        // class.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 为后续的相似文章检查请求设置查询参数和提交数据
     */
    private void copyrightRequest(Account curAccount, WechatRequest wechatRequest, HashMap<String, String> postData){
        // Mutates both arguments in place and leaves other keys in postData untouched. Because
        // random is reset on every call, each poll sends a new value.
        wechatRequest.setQuery("token", curAccount.getToken());
        wechatRequest.setQuery("lang", "zh_CN");

        postData.put("token", curAccount.getToken());
        postData.put("lang", "zh_CN");
        postData.put("f", "json");
        postData.put("random", "" + Math.random());
        postData.put("first_check", "0");
    }

    /**
     * Builds a new array without index pos and swaps it in, without notifying the list. For
     * example, [a,b,c] with pos 1 gives [a,c]. An out-of-range pos copies every entry. If an entry
     * is not a JSON object, mData becomes the partial copy built up to that entry.
     */
    public void JsonArrayRemove(int pos){
        JSONArray data = new JSONArray();
        try{
            for(int j = 0; j < mData.length(); j++){
                if(j != pos){
                    data.put(mData.getJSONObject(j));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        mData = data;
    }

    /**
     * Appends in place to mData, without notifying the list. If an entry fails, the entries
     * already appended stay and false is returned. A null argument or a null mData also returns
     * false.
     */
    public boolean addAllData(JSONArray data){
        try{
            for(int i = 0; i < data.length(); i++){
                mData.put(data.getJSONObject(i));
            }

            return true;
        }catch (Exception ignored){

        }

        return false;
    }

    /**
     * Replaces mData with a new empty array rather than emptying the shared one, then redraws. It
     * always returns true.
     */
    public boolean clear(){
        this.mData = new JSONArray();
        this.notifyDataSetChanged();

        return true;
    }

    /**
     * Created once per inflated view and kept as that view's tag. The four lists hold slot views
     * by slot index; the other fields are the fixed row views.
     */
    public class ViewHolder implements Cloneable{
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();

        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvButton3;
        public TextView tvButton4;
        public TextView tvButton5;

        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;
        public LinearLayout lvItem5;

        public TextView tvCreateTime;
        public LinearLayout lLayoutSend;
        public LinearLayout lButtonGroup;
    }

}
