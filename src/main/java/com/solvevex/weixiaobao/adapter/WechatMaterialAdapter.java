/*
 * Binds a JSONArray of WeChat official-account news materials to list rows, where each row shows
 * up to eight article slots and a strip of actions: edit, more, preview, mass-send and delete.
 * getView reads each row's title, file_id, app_id, multi_item and update_time, fills a recycled
 * ViewHolder and attaches click handlers. Those handlers call the MP platform through
 * MPWeixinUtil, WechatRequest or WechatRequestUtils, using the account captured in the
 * constructor, and post their UI work back to the main looper. Deleting a material drops its row
 * from mData by position and refreshes the list, while downloading one saves its articles into the
 * local News and NewsArticle tables on a worker thread inside a database transaction. The static
 * WechatMaterialActivity.send_tag switches every row between picker mode, where a tap returns the
 * row as an activity result, and the normal button group.
 */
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
import android.support.annotation.NonNull;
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
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.func.PreviewMaterialActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.func.WechatMaterialActivity;
import com.solvevex.weixiaobao.func.WechatMaterialEditActivity;
import com.solvevex.weixiaobao.newfunc.SelectVerifyActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.utils.WechatRequestUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows are JSONObjects taken straight from mData. Item ids are just positions,
 * so an id shifts whenever an earlier row is removed.
 */
public class WechatMaterialAdapter extends BaseAdapter {

    /**
     * Used as a plain Context for inflating and starting activities, but showWindow and the two
     * static dialogs cast it to Activity, so those paths need an Activity here.
     */
    private Context mContext;
    /**
     * Rows of material. It may be null, in which case getCount returns 0. JsonArrayRemove and
     * clear replace it with a new array, and addAllData appends to it in place.
     */
    private JSONArray mData;
    /**
     * Not read here except to pass it unchanged to the edit screen as the message_tag extra.
     */
    private int message_tag;
    /**
     * file_ids of materials already sent. The caller's list object is stored itself, so addAllData
     * and addSendedTag grow that same list.
     */
    List<String> historyList;
    /**
     * Account read once at construction. Every request made from getView, the delete call and the
     * popup use it, while loadMaterial and agreeVertifyClick look the account up again.
     */
    private final Account curAccount;


    public WechatMaterialAdapter(JSONArray data, Context context,int tag,List<String> list) {
        mData = data;
        mContext = context;
        message_tag = tag;
        historyList = list;
        curAccount = WebchatComponent.getCurrentAccountInfo();
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Any failure is swallowed, so an index out of range or a non-object entry gives null. In
        // getView a null row then throws at row.has, the outer catch takes it, and the view is
        // returned without being bound.
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (Exception e) {

        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one material row. It reads the top-level fields, sets up or reuses the holder, fills
     * the eight article slots from multi_item, picks picker or button mode, then tags and wires
     * the five actions. Any exception stops binding at that point and is only printed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Defaults for when the row lacks the key: title feeds the popup and file_id feeds the
        // send mark.
        String title="";
        String file_id="";

        try {
            final JSONObject row = getItem(position);

            if (row.has("title")) {
                title = row.getString("title");
            }

            if (row.has("file_id")) {
                file_id = row.getString("file_id");
            }

            final ViewHolder viewHolder;

            // A fresh view is inflated and its holder is built once. The slot lists are filled in
            // order, so list index i always means article slot i.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_func_public_material_item, parent, false);
                viewHolder = new ViewHolder();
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
                viewHolder.lButtonGroup= (LinearLayout) convertView.findViewById(R.id.button_group_public);

                viewHolder.ivSend = (ImageView) convertView.findViewById(R.id.iv_manage_send);
                viewHolder.ivMore = (ImageView) convertView.findViewById(R.id.iv_material_item2_public);


                // The bound 8 must match the length of all six id arrays below. Index i picks the
                // same slot's layout, title, cover, video icon, voice icon and divider.
                for (int i = 0; i < 8; i++) {
                    viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                    viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                    viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                    viewHolder.lIvVideo.add((ImageView) convertView.findViewById(ivVideoRId[i]));
                    viewHolder.lIvVoice.add((ImageView) convertView.findViewById(ivVoiceRId[i]));
                    viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));

                }
            } else {
                // A recycled view carries the holder that was attached when it was first inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            convertView.setTag(viewHolder);

            // The sent mark shows only when historyList contains this row's file_id and that id is
            // not "0". For example, file_id "0" never shows the mark, even if "0" is in the list.
            for(int k = 0; k < historyList.size(); k ++){
                if(historyList.contains(file_id) && !"0".equals(file_id)){
                    viewHolder.ivSend.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.ivSend.setVisibility(View.GONE);
                }
            }

            String app_id = "";
            if (row.has("app_id")) {
                app_id = row.getString("app_id");
            }

            // A row without multi_item shows no articles, and the rest of it is still bound, so a
            // recycled view never keeps the previous row's handlers.
            final JSONArray multiItem = row.has("multi_item") ? row.getJSONArray("multi_item") : new JSONArray();

            // Slots past the article count are cleared. With 3 articles, slots 0 to 2 are filled
            // and 3 to 7 hidden, and articles beyond the eighth are never shown.
            for (int i = 0; i < 8; i++) {
                if (i < multiItem.length()) {
                    JSONObject article = multiItem.getJSONObject(i);
                    String temp_file_id = "";
                    if(article.has("file_id")){
                        temp_file_id = article.getString("file_id");
                    }

                    // optString returns an empty string for a missing title. Literal <em> and
                    // </em> markers are stripped, so "<em>News</em>" becomes "News", and the
                    // result is then passed through htmlspecialcharsDecode for display only.
                    Object object = article.optString("title");
                    String plainTitle = object.toString().replace("<em>", "").replace("</em>", "");
                    viewHolder.lTvTitle.get(i).setText(ToolUtil.htmlspecialcharsDecode(plainTitle));

                    viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);


                    // Every slot is first reset to cover visible with both media icons hidden,
                    // because a recycled view may still carry another row's icons.
                    String cover = article.optString("cover");
                    viewHolder.lIvCoverImage.get(i).setVisibility(View.VISIBLE);
                    viewHolder.lIvVideo.get(i).setVisibility(View.GONE);
                    viewHolder.lIvVoice.get(i).setVisibility(View.GONE);

                    // share_page_type 5 adds the video icon over the cover, and 7 swaps the cover
                    // for the voice icon. Any other value, including a missing one treated as 0,
                    // shows just the cover.
                    int share_page_type = 0;
                    if(article.has("share_page_type")){
                        share_page_type = article.getInt("share_page_type");
                    }

                    if(share_page_type == 5){
                        viewHolder.lIvVideo.get(i).setVisibility(View.VISIBLE);
                    }
                    if(share_page_type == 7){
                        viewHolder.lIvCoverImage.get(i).setVisibility(View.GONE);
                        viewHolder.lIvVoice.get(i).setVisibility(View.VISIBLE);
                    }

                    // Slot 0 gets the big placeholder and every other slot the small one. The last
                    // argument passes the small placeholder in every slot.
                    WebchatComponent.displayImage(mContext, viewHolder.lIvCoverImage.get(i), cover, i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);

                    // Final copies for the click handler. The nickname is captured when the row is
                    // bound, not when it is clicked.
                    final int finalI = i;
                    final String app_id_temp = app_id;
                    final String nickName = curAccount.getNickName();
                    viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The article index sent to the platform is 1-based, so slot 0 asks
                            // for article 1 and slot 7 for article 8.
                            MPWeixinUtil.getMaterialArticle(curAccount.getCookie(), curAccount.getToken(), app_id_temp, finalI + 1, new MPWeixinUtil.MPWeixinCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        // If the body is not JSON or has no base_resp, the
                                        // JSONException is only printed and the tap does nothing
                                        // visible.
                                        final JSONObject jsonObject = new JSONObject(response.body().string());

                                        JSONObject base = jsonObject.getJSONObject("base_resp");
                                        // A base_resp without ret is treated as -1, so it shows
                                        // the failure toast with -1 appended.
                                        final int ret = base.has("ret") ? base.getInt("ret") : -1;

                                        // The Toast and startActivity calls run through the main
                                        // looper rather than in the callback itself.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ret == 0) {
                                                    String url = null;
                                                    // If temp_url is missing the exception is printed,
                                                    // url stays null, and WebActivity still opens with a
                                                    // null url extra.
                                                    try {
                                                        url = jsonObject.getString("temp_url");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", "详情");
                                                    bundle.putString("wechat_preview", "false");
                                                    bundle.putString("url", url);
                                                    // headline carries the tag-stripped title without
                                                    // the entity decoding applied to the on-screen text.
                                                    bundle.putString("headline", plainTitle);
                                                    bundle.putString("nick_name", nickName);
                                                    Intent it = new Intent(mContext, WebActivity.class);
                                                    it.putExtras(bundle);
                                                    mContext.startActivity(it);
                                                } else {
                                                    Toast.makeText(mContext, "打开文章失败" + ret, Toast.LENGTH_SHORT).show();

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

                    if(article.has("title")){
                        if("".equals(article.getString("title"))){
                        }
                    }
                    if(article.has("cover")){
                        if("".equals(article.getString("cover"))){
                        }
                    }
                } else {
                    // Clearing the text and bitmap and hiding the slot keeps a recycled view from
                    // showing a previous row's extra articles.
                    viewHolder.lTvTitle.get(i).setText("");
                    viewHolder.lIvCoverImage.get(i).setImageBitmap(null);

                    viewHolder.lLayout.get(i).setVisibility(View.GONE);
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }


            if(viewHolder.lLayoutSend.getVisibility() == View.GONE){
                viewHolder.lButtonGroup.setVisibility(View.VISIBLE);
            }else{
                viewHolder.lButtonGroup.setVisibility(View.GONE);
            }

            // send_tag is static, so this decides the mode for every row at once. Value 1 shows
            // only the send strip, and any other value shows only the button group.
            if(WechatMaterialActivity.send_tag==1){
                viewHolder.lButtonGroup.setVisibility(View.GONE);
                viewHolder.lLayoutSend.setVisibility(View.VISIBLE);
            }else{
                viewHolder.lButtonGroup.setVisibility(View.VISIBLE);
                viewHolder.lLayoutSend.setVisibility(View.GONE);
            }

            viewHolder.lLayoutSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an Activity context can return a result. send_tag is reset to 0 first
                    // so the list leaves picker mode, and the row's JSON text ("" + row uses
                    // JSONObject.toString) goes back under item_content before the activity
                    // finishes.
                    if (android.app.Activity.class.isInstance(mContext)) {
                        WechatMaterialActivity.send_tag = 0;
                        ((android.app.Activity) mContext).setTitle("公众号素材管理");
                        int get_special_material = ((android.app.Activity) mContext).getIntent().getIntExtra("get_special_material", 0);
                        Intent intent = new Intent ();
                        Bundle bundle =new Bundle();
                        bundle.putString("item_content",""+row);
                        intent.putExtras(bundle);
                        ((android.app.Activity) mContext).setResult (Activity.RESULT_OK, intent);
                        ((android.app.Activity) mContext).finish();
                    }
                }
            });

            // update_time is read as an int and passed on as it is. A row without it shows no time.
            viewHolder.tvCreateTime.setText(row.has("update_time") ? ToolUtil.formatDataTime(row.getInt("update_time"), "yyyy-MM-dd HH:mm:ss") : "");

            viewHolder.tvButton1.setText("编辑");
            // Every action reads the material's app_id from a view tag. A row without app_id tags
            // them with an empty one.
            viewHolder.tvButton1.setTag(app_id);

            viewHolder.tvButton2.setText("下载");
            viewHolder.tvButton2.setTag(app_id);

            viewHolder.tvButton3.setText("预览");
            viewHolder.tvButton3.setTag(app_id);

            viewHolder.tvButton4.setText("群发");
            viewHolder.lvItem4.setTag(app_id);

            viewHolder.tvButton5.setVisibility(View.VISIBLE);
            viewHolder.tvButton5.setText("删除");
            viewHolder.tvButton5.setTag(app_id);

            viewHolder.lvItem1.setTag(app_id);
            viewHolder.lvItem2.setTag(app_id);
            viewHolder.lvItem3.setTag(app_id);
            viewHolder.lvItem4.setTag(app_id);
            viewHolder.lvItem5.setTag(app_id);

            // The app_id comes from the clicked view's tag, which was set for this row a few lines
            // above, so a recycled view always opens the material it currently shows.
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

            viewHolder.ivMore.setImageResource(R.mipmap.icon_material_more);
            viewHolder.tvButton2.setText("更多");


            final String materialTitle = title;
            final String materialAppId = app_id;


            // Opens the download and timer popup for this row. It passes the row's own articles,
            // title and app_id captured at bind time.
            viewHolder.lvItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWindow(v,multiItem, materialTitle,materialAppId);
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "WXTWSC_cunBD");
                }
            });


            // Reads the app_id from tvButton3's tag, which holds the same value as this layout's
            // tag.
            viewHolder.lvItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PreviewMaterialActivity.class);
                    intent.putExtra("appId", (String) viewHolder.tvButton3.getTag());
                    mContext.startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "WXTWSC_yulan");

                }
            });

            // Mass-send hands over the account and this row's multi_item array along with the
            // app_id from the tag.
            viewHolder.lvItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext, "Massending");
                    WechatRequestUtils.sendWeixinMaterial(mContext, (String) v.getTag(), curAccount, multiItem);
                }
            });

            // position is captured at bind time. After a deletion notifyDataSetChanged rebinds the
            // rows, so the remaining rows capture their new positions.
            viewHolder.lvItem5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMaterialArticle(materialAppId,position);
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "WXTWSC_SC");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    //删除文章
    private void deleteMaterialArticle(final String app_id,final int position) {
        dialogUtil.showNotice(mContext, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
            @Override
            public void exec() throws IOException {
                WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN", curAccount);
                wr.setQuery("sub", "del");
                wr.setQuery("token", curAccount.getToken());
                HashMap<String, String> postData = new HashMap<>();

                postData.put("token", curAccount.getToken());
                postData.put("f", "json");
                postData.put("ajax", "1");
                postData.put("random", Math.random() + "");
                postData.put("AppMsgId", app_id);
                wr.setPostData(postData);

                WechatRequestComponent.call(mContext, wr, new WechatRequestComponent.Callback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void exec(String reponseStr) throws IOException {
                       try {
                            JSONObject resp = new JSONObject(reponseStr);
                            // Unlike opening an article, a response without ret counts as success
                            // here, so only an explicit non-zero ret is logged. On failure the
                            // user sees nothing.
                            int ret = resp.has("ret") ? resp.getInt("ret") : 0;
                            if (ret != 0) {
                                Log.e("logging-delete",reponseStr);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();

                                            // Removes the row by the position captured when it was
                                            // bound. Deleting position 1 of [A, B, C] leaves [A,
                                            // C], and the refresh then rebinds every row.
                                            JsonArrayRemove(position);

                                            WechatMaterialAdapter.this.notifyDataSetChanged();
                                        }catch(Exception e){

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


    /**
     * Runs on the main looper so it can be called from any thread. It shows the mass-send
     * statement, and confirming calls agreeVertify then finishes the Activity whatever the
     * response holds.
     */
    public static void agreeVertifyClick(final Context mContext) {

        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialogUtil util = new dialogUtil();
                util.showNotice((Activity) mContext, "微信提醒", "    在使用微信公众平台群发消息功能前，请你务必仔细阅读并透彻理解本声明。你可以选择不使用群发消息功能，但如果你使用群发消息功能，你的使用行为将被视为对本声明全部内容的认可。\n" + "1、群发消息内容完全由你生成，不代表腾讯赞成你的内容或立场。\n" +
                        "2、 你应该对使用群发消息功能的结果自行承担风险。因网络状况、通讯线路、帐号异常等原因而导致你不能正常使用或群发消息内容不能够实时到达，腾讯不承担任何法律责任。\n" +
                        "3、对于帐号异常的用户，腾讯可以取消你的群发消息功能。", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                MPWeixinUtil.agreeVertify(curAccount.getCookie(), curAccount.getToken(), new MPWeixinUtil.MPWeixinCallback() {
                                    @Override
                                    public void exec(Response response) throws IOException {
                                        ((Activity) mContext).finish();
                                    }
                                });

                            }
                        });

            }
        });
    }

    /**
     * Reads an optional mobile value, which stays empty when absent. It shows the protection
     * notice, and confirming opens SelectVerifyActivity with that mobile as an extra. A
     * JSONException from reading mobile is only printed and no dialog appears.
     */
    public static void openVerifyAuthority(final Context mContext, JSONObject strategyInfo) {
        try{
            String mobile = "";
            if(strategyInfo.has("mobile"))
            {
                mobile =strategyInfo.getString("mobile");
            }
            dialogUtil util = new dialogUtil();
            final String finalMobile = mobile;
            util.showNotice((Activity) mContext, "开启微信保护",
                    "为了更好的保障公众号的安全，群发消息需开启微信保护。群发消息前，请你开启微信保护，开启后即可进行群发（需管理员微信号进行验证）。",
                    new dialogUtil.Callback() {
                        @Override
                        public void exec() throws IOException {
                            Intent intent = new Intent(mContext, SelectVerifyActivity.class);
                            intent.putExtra("mobile", finalMobile);
                            mContext.startActivity(intent);
                        }
                    });
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new popup on every tap. Its first entry downloads the material through
     * loadMaterial, and its second opens TimerEditorActivity with type 10 and the material's
     * app_id as newAppId.
     */
    private void showWindow(View view, final JSONArray multiItem, final String title, final String app_id) {
        PopupWindow pop = new PopupWindow();
        View conentView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_wechat_pop, null);
        int h = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        // The popup is half the screen width plus 50 pixels, so a 1080-pixel-wide display gives
        // 590.
        int w = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        pop.setContentView(conentView);
        // 设置弹出窗体的宽
        pop.setWidth(w / 2 + 50);
        // 设置弹出窗体的高
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        pop.setFocusable(true);
        // Focusable plus outside-touchable, with the transparent background set below, lets a tap
        // outside close the popup.
        pop.setOutsideTouchable(true);

        pop.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        pop.setBackgroundDrawable(dw);

        LinearLayout addTaskLayout = (LinearLayout) conentView.findViewById(R.id.add_task_layout);
        LinearLayout teamMemberLayout = (LinearLayout) conentView.findViewById(R.id.team_member_layout);


        addTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each entry closes the popup before acting, so the popup is gone when the next
                // screen or the loading dialog appears.
                pop.dismiss();
                loadMaterial(multiItem, app_id);
            }
        });

        teamMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                try {
                    Intent it = new Intent(mContext, TimerEditorActivity.class);
                    it.putExtra("type", 10);
                    it.putExtra("newAppId", app_id);
                    mContext.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //如果窗口是隐藏的,就弹出窗口，如果是弹出的，就隐藏
        if (!pop.isShowing()) {
            // 以下拉方式显示popupwindow
            pop.showAsDropDown(view, view.getLayoutParams().width / 2, -1);
        } else {
            pop.dismiss();
        }
    }


    /**
     * 下载素材
     *
     * @param array    JSONArray
     * @param app_id   app_id
     */
    private void loadMaterial(final JSONArray array, final String app_id) {
        final Account curAccount = WebchatComponent.getCurrentAccountInfo();
        final LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.showIndicator("正在下载...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DBHelper.getHelper(mContext).getWritableDatabase();
                if (db.isOpen()) {
                    try {

                        // endTransaction in the finally block commits only if
                        // setTransactionSuccessful was reached. Any exception before that rolls
                        // back the transaction begun here.
                        db.beginTransaction();

                        JSONArray responseData = getLoadData(curAccount, app_id);


                        News news = new News();
                        if (curAccount != null) {
                            news.setOriginalUsername(curAccount.getOriginalUsername());
                        }

                        List<Setting> settings = DBHelper.getHelper(mContext).getSettingDao().queryForEq("key", "user_id");
                        // With no user_id setting the id is left unset. A null value stores 0, and
                        // a non-numeric value throws NumberFormatException, which lands in the
                        // error toast.
                        if (settings.size() > 0) {
                            if (settings.get(0).getValue() != null) {
                                news.setUserId(Integer.valueOf(settings.get(0).getValue()));
                            } else {
                                news.setUserId(0);
                            }
                        }

                        news.setCreateTime(System.currentTimeMillis());
                        // The News row is saved before its articles, and each article then reads
                        // the news id after that save.
                        DBHelper.getHelper(mContext).getNewsDao().createOrUpdate(news);

                        for (int i = 0; i < responseData.length(); i++) {
                            JSONObject row = responseData.getJSONObject(i);

                            NewsArticle newsArticle = new NewsArticle();
                            newsArticle.setNewsId(news.get_id());
                            // title, author, digest and content must be present, or getString
                            // throws and aborts the whole download. show_cover_pic, cdn_url and
                            // source_url fall back to "0" or an empty string.
                            newsArticle.setTitle(row.getString("title"));
                            newsArticle.setAuthor(row.getString("author"));
                            newsArticle.setShowCoverpic(Integer.parseInt(row.has("show_cover_pic") ? row.getString("show_cover_pic") : "0"));
                            newsArticle.setDigest(row.getString("digest"));
                            newsArticle.setCdnUrl(row.has("cdn_url") ? row.getString("cdn_url") : "");
                            newsArticle.setContent(ToolUtil.htmlspecialcharsDecode(row.getString("content")));
                            newsArticle.setSourceUrl(row.has("source_url") ? row.getString("source_url") : "");
                            // The index keeps the platform order, so the first article is 0.
                            newsArticle.setIndex(i);
                            newsArticle.setCreateTime(System.currentTimeMillis());

                            DBHelper.getHelper(mContext).getNewsArticleDao().createOrUpdate(newsArticle);
                        }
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
                    } catch (Exception e) {
                        // An exception without a message shows the generic system-error text
                        // instead.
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
            }
        }).start();
    }

    /**
     * Fetches the full article content for one app_id. Any non-zero ret throws, and a missing
     * base_resp or ret throws JSONException, so the caller's catch handles each failure.
     */
    @NonNull
    private JSONArray getLoadData(Account curAccount, String app_id) throws Exception {
        JSONObject resp = MPWeixinUtil.getMaterialArticleContent(curAccount.getCookie(), curAccount.getToken(), app_id);
        JSONObject base_resp = resp.getJSONObject("base_resp");
        int ret = base_resp.getInt("ret");

        if (ret != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });

            throw new Exception("返回结果错误");
        }

        // app_msg_info is itself a JSON string, so it is parsed a second time, and the articles
        // are the multi_item of its first item.
        String appMsgInfo = resp.getString("app_msg_info");
        JSONArray articles = new JSONObject(appMsgInfo).getJSONArray("item").getJSONObject(0).getJSONArray("multi_item");

        return articles;
    }


    /**
     * Builds a copy of mData without index pos. A pos outside the range copies every row. It does
     * not refresh the list, so the caller must call notifyDataSetChanged.
     */
    public void JsonArrayRemove(int pos) {

        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < mData.length(); i++) {
                if (i != pos) newArray.put(mData.getJSONObject(i));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        mData = newArray;
    }




    /**
     * Slot view ids in slot order. These six arrays must stay the same length as the slot loop in
     * getView, because index i in each one is the same article slot.
     */
    private int[] iLayoutRID = {
            R.id.article_layout_1_public,
            R.id.article_layout_2_public,
            R.id.article_layout_3_public,
            R.id.article_layout_4_public,
            R.id.article_layout_5_public,
            R.id.article_layout_6_public,
            R.id.article_layout_7_public,
            R.id.article_layout_8_public

    };
    private int[] iTitleRID = {
            R.id.article_title_1_public,

            R.id.article_title_2_public,
            R.id.article_title_3_public,
            R.id.article_title_4_public,
            R.id.article_title_5_public,
            R.id.article_title_6_public,
            R.id.article_title_7_public,
            R.id.article_title_8_public
    };

    private int[] iCoverImageRID = {
            R.id.article_cover_image_1_public,

            R.id.article_cover_image_2_public,
            R.id.article_cover_image_3_public,
            R.id.article_cover_image_4_public,
            R.id.article_cover_image_5_public,
            R.id.article_cover_image_6_public,
            R.id.article_cover_image_7_public,
            R.id.article_cover_image_8_public
    };

    private int[] iDividerRID = {
            R.id.article_divider_1_public,

            R.id.article_divider_2_public,
            R.id.article_divider_3_public,
            R.id.article_divider_4_public,
            R.id.article_divider_5_public,
            R.id.article_divider_6_public,
            R.id.article_divider_7_public,
            R.id.article_divider_8_public

    };

    private int[] ivVideoRId = {
            R.id.article_video_1,

            R.id.article_video_2,
            R.id.article_video_3,
            R.id.article_video_4,
            R.id.article_video_5,
            R.id.article_video_6,
            R.id.article_video_7,
            R.id.article_video_8
    };

    private int[] ivVoiceRId = {
            R.id.article_voice_1,

            R.id.article_voice_2,
            R.id.article_voice_3,
            R.id.article_voice_4,
            R.id.article_voice_5,
            R.id.article_voice_6,
            R.id.article_voice_7,
            R.id.article_voice_8

    };

    /**
     * Appends rows in order. If an entry is not an object it returns false, keeping the rows
     * already appended and adding no history. On success every history id is appended, duplicates
     * included. It does not refresh the list, so the caller must.
     */
    public boolean addAllData(JSONArray moreDatas,List<String> historys) {
        try {
            for (int i = 0; i < moreDatas.length(); i ++) {
                mData.put(moreDatas.getJSONObject(i));
            }
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < historys.size(); i ++) {
            historyList.add(historys.get(i));
        }
        return true;
    }

    /**
     * Appends sent ids and refreshes, so visible rows rebind and their sent marks update.
     */
    public void addSendedTag(List<String> historys) {

        for (int i = 0; i < historys.size(); i ++) {
            historyList.add(historys.get(i));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties the rows and refreshes. historyList is left as it is, so earlier sent marks still
     * apply to rows added later.
     */
    public boolean clear() {
        mData = new JSONArray();
        this.notifyDataSetChanged();
        return true;
    }

    /**
     * Views of one row, cached on the row view through setTag. The six lists hold one entry per
     * article slot in slot order, filled once when the row is inflated.
     */
    public class ViewHolder implements Cloneable {
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();
        public List<ImageView> lIvVideo = new ArrayList<>();
        public List<ImageView> lIvVoice = new ArrayList<>();

        public LinearLayout lvItem1;
        public LinearLayout lvItem2;
        public LinearLayout lvItem3;
        public LinearLayout lvItem4;
        public LinearLayout lvItem5;

        public TextView tvButton1;
        public TextView tvButton2;
        public TextView tvButton3;
        public TextView tvButton4;
        public TextView tvButton5;
        public TextView tvCreateTime;

        public LinearLayout lLayoutSend;
        public LinearLayout lButtonGroup;

        private ImageView ivSend;
        public ImageView ivMore;
    }
}
