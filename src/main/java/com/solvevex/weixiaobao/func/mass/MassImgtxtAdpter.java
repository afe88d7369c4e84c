/*
 * Binds a JSON array of multi-article material rows to list items, each showing up to eight
 * article slots plus preview, send and timed-send buttons. getView reuses a cached ViewHolder,
 * fills or hides each slot and attaches click listeners. Tapping an article asks MPWeixinUtil for
 * its temporary URL and opens it in WebActivity on the main looper. A shared list of sent file_id
 * strings controls the sent icon; addAllData appends a page of rows and history, and addSendedTag
 * appends history and redraws. The private preview method loads a material's article data, then
 * posts every article's fields as a preview request to one account.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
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
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.PreviewMaterialActivity;
import com.solvevex.weixiaobao.func.TimerEditorActivity;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.utils.WechatRequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassImgtxtAdpter extends BaseAdapter {
    /**
     * Indexed in step with the article slots: dividers exist only before slots three to eight, so
     * the first two entries are 0 placeholders that are never passed to findViewById.
     */
    private int[] divider = new int[] {0, 0, R.id.mass_imgtxt_divider3, R.id.mass_imgtxt_divider4,
            R.id.mass_imgtxt_divider5, R.id.mass_imgtxt_divider6, R.id.mass_imgtxt_divider7,
            R.id.mass_imgtxt_divider8};
    /**
     * getView loops a fixed 8 times over these slot arrays, so every id array here must keep eight
     * entries in the same slot order.
     */
    private int[] articleRelativeLayoutIds = new int[] {R.id.mass_article1, R.id.mass_article2, R.id.mass_article3, R.id.mass_article4, R.id.mass_article5,
            R.id.mass_article6, R.id.mass_article7, R.id.mass_article8};
    private int[] articleImageIds = new int[] {R.id.mass_imgtxt_image1, R.id.mass_imgtxt_image2, R.id.mass_imgtxt_image3, R.id.mass_imgtxt_image4, R.id.mass_imgtxt_image5,
            R.id.mass_imgtxt_image6, R.id.mass_imgtxt_image7, R.id.mass_imgtxt_image8};

    private int[] articleTitleIds = new int[] {R.id.mass_imgtxt_text1, R.id.mass_imgtxt_text2, R.id.mass_imgtxt_text3, R.id.mass_imgtxt_text4, R.id.mass_imgtxt_text5,
            R.id.mass_imgtxt_text6, R.id.mass_imgtxt_text7, R.id.mass_imgtxt_text8};
    /**
     * Each row is read as an object with a "multi_item" article array and "app_id", plus an
     * optional "file_id"; the constructor can set this to null, which getCount reports as zero
     * rows.
     */
    private JSONArray mData = new JSONArray();
    private Context mContext;
    /**
     * file_id strings of rows already sent; addAllData and addSendedTag append to this same list
     * object.
     */
    List<String> historyList;

    /**
     * Caches one item view's child lookups so a recycled row skips findViewById; the lists are
     * filled in slot order, and divider holds six entries, for slots three to eight.
     */
    public class ViewHolder implements Cloneable {
        public LinearLayout btns;
        public LinearLayout btnPreview;
        public LinearLayout btnSend;
        public LinearLayout btnSendTimer;
        public List<View> divider = new ArrayList<View>();
        public List<RelativeLayout> article = new ArrayList<RelativeLayout>();
        public List<ImageView> articleImage = new ArrayList<ImageView>();
        public List<TextView> articleTitle = new ArrayList<TextView>();
        private ImageView ivSend;
    }

    /**
     * Stores the given array and list references themselves, so later appends through this adapter
     * also change the caller's history list.
     */
    public MassImgtxtAdpter(Context mContext, JSONArray datas,List<String> send_histroys) {
        this.mData = datas;
        this.mContext = mContext;
        this.historyList = send_histroys;
    }

    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    /**
     * Returns null rather than throwing when the position is out of range or the entry is not an
     * object, because the exception is swallowed.
     */
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (Exception e) {
        }

        return object;
    }

    // 加载更多
    public void addAllData(JSONArray items,List<String> histroys) {
        // Appends in order; if an exception stops this (for example a non-object entry), rows
        // already appended stay and the history loop is skipped. It does not call
        // notifyDataSetChanged, so the caller must refresh the list.
        try {
            for (int i = 0; i < items.length(); i++) {
                this.mData.put(items.getJSONObject(i));
            }

            for(int i = 0 ; i < histroys.size() ; i ++) {
                this.historyList.add(histroys.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a fresh empty array without touching historyList or notifying the list.
     */
    public void removeAllItem() {
        this.mData = null;
        this.mData = new JSONArray();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        final ViewGroup parent) {
        // Any exception during binding, such as a row without "multi_item" or an article without
        // "title", stops binding at that point, and the partly bound view is still returned.
        try {

            final ViewHolder holder;
            // A new view is inflated and its children looked up once; recycled views take the
            // holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(
                        R.layout.fragment_mass_imgtxt_item, parent, false);
                holder = new ViewHolder();
                holder.btns = (LinearLayout) convertView.findViewById(R.id.btns);
                holder.btnPreview = (LinearLayout) convertView.findViewById(R.id.btn_preview);
                holder.btnSend = (LinearLayout) convertView.findViewById(R.id.btn_send);
                holder.btnSendTimer = (LinearLayout) convertView.findViewById(R.id.btn_send_timer);

                holder.ivSend = (ImageView) convertView.findViewById(R.id.iv_manage_send);

                // Lookups for slots 0 and 1 add no divider, so divider i lands at holder index i -
                // 2 (slot 2 at index 0).
                for (int i = 0; i < 8; i++) {
                    if (i >= 2) {
                        holder.divider.add(convertView.findViewById(divider[i]));
                    }

                    holder.article.add((RelativeLayout) convertView
                            .findViewById(articleRelativeLayoutIds[i]));
                    holder.articleImage.add((ImageView) convertView
                            .findViewById(articleImageIds[i]));
                    holder.articleTitle.add((TextView) convertView
                            .findViewById(articleTitleIds[i]));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JSONObject row = this.mData.getJSONObject(position);
            final JSONArray aticles = row.getJSONArray("multi_item");

            // Both ids default to empty strings when the row lacks them.
            String file_id = "";
            String app_id = "";
            if(row.has("file_id"))
                file_id = row.getString("file_id");

            if(row.has("app_id"))
                app_id = row.getString("app_id");

            // Each pass applies the same contains test, so with a non-empty history list the sent
            // icon is shown exactly when this row's file_id is in it.
            for(int k = 0 ; k < historyList.size() ; k ++) {
                if(historyList.contains(file_id)) {
                    holder.ivSend.setVisibility(View.VISIBLE);
                }
                else
                    holder.ivSend.setVisibility(View.GONE);

            }

            // Read once per bind and captured by every listener below, so clicks use the account
            // that was current when the row was drawn.
            final Account curAccount =  WebchatComponent.getCurrentAccountInfo();
            // Slots below the article count are filled and the rest are hidden and cleared, so a
            // recycled view keeps no stale article. Example: 3 articles show slots 0 to 2 and
            // divider index 0; slots 3 to 7 and divider indices 1 to 5 are hidden.
            for (int i = 0; i < 8; i++) {
                if (i < aticles.length()) {

                    JSONObject article = aticles.getJSONObject(i);

                    holder.article.get(i).setVisibility(View.VISIBLE);
                    String title = article.getString("title");
                    holder.articleTitle.get(i).setText(title);

                    if (i >= 2) {
                        holder.divider.get(i - 2).setVisibility(View.VISIBLE);
                    }

                    // The first slot falls back to the large default cover and later slots to the
                    // small one.
                    WebchatComponent.displayImage(mContext,holder.articleImage.get(i), article.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);

                    // A null current account would throw here, ending the bind through the outer
                    // catch.
                    final String nickName = curAccount.getNickName();

                    // Final copies are needed because the anonymous listener cannot capture the
                    // changing loop variable or the reassigned app_id.
                    final int articleIndex = i;
                    final String rowAppId = app_id;
                    holder.article.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Article indices sent to the server are 1-based, so slot 0 requests
                            // article 1.
                            MPWeixinUtil.getMaterialArticle(curAccount.getCookie(), curAccount.getToken(), rowAppId, articleIndex + 1,
                                    new MPWeixinUtil.MPWeixinCallback() {
                                        @Override
                                        public void exec(Response response) throws IOException {
                                            try {
                                                final JSONObject jsonObject = new JSONObject(response.body().string());
                                                JSONObject base = jsonObject.getJSONObject("base_resp");
                                                // A missing "ret" becomes -1, which the main-thread
                                                // branch treats as a failure and shows in the toast.
                                                final int ret = base.has("ret") ? base.getInt("ret") : -1;

                                                // Activity start and toast are posted to the main
                                                // looper rather than run in the network callback.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (ret == 0) {
                                                            String url = null;
                                                            try {
                                                                // If "temp_url" is missing the stack trace is
                                                                // printed and a null url is still passed to
                                                                // WebActivity.
                                                                url = jsonObject.getString("temp_url");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("title", "详情");
                                                            bundle.putString("wechat_preview", "false");
                                                            bundle.putString("url", url);
                                                            bundle.putString("headline",title);
                                                            bundle.putString("nick_name",nickName);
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
                } else {
                    if (i >= 2) {
                        holder.divider.get(i - 2).setVisibility(View.GONE);
                    }
                    holder.article.get(i).setVisibility(View.GONE);
                    holder.articleTitle.get(i).setText("");
                    holder.articleImage.get(i).setImageBitmap(null);
                }
            }

            // Only a single-article row gets a 30-pixel top margin above the buttons; the else
            // branch resets it because the holder's view is recycled.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(aticles.length() == 1 ) {
                layoutParams.setMargins(0, 30, 0, 0);
            }else {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            holder.btns.setLayoutParams(layoutParams);

            // Unlike the optional read above, this requires "app_id"; a row without it throws
            // here, so binding stops before the button listeners are set.
            holder.btnPreview.setTag(row.getString("app_id"));
            holder.btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PreviewMaterialActivity.class);
                    // The app id is read from the tag when clicked, not captured from the row.
                    intent.putExtra("appId", (String) holder.btnPreview.getTag());
                    mContext.startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "WXQF_TZ_yulan");
                }
            });

            holder.btnSend.setTag(row.getString("app_id"));

            holder.btnSendTimer.setTag(row.getString("app_id"));

            holder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's own article array with the tagged app id and the account
                    // captured at bind time.
                    WechatRequestUtils.sendWeixinMaterial(mContext, (String) v.getTag(), curAccount, aticles);
                }
            });

            holder.btnSendTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, TimerEditorActivity.class);
                    it.putExtra("type", 10);
                    it.putExtra("newAppId", (String) v.getTag());
                    mContext.startActivity(it);
                }
            });

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Works in two requests: it fetches the material's edit data by app id, then builds a form
     * from the first item's articles and posts it as a preview to previewAccount, toasting the
     * outcome.
     */
    private void preview(final String appId, final String previewAccount) {
        try {
            final Account curAccount = WebchatComponent.getCurrentAccountInfo();
            final WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json", curAccount);
            wechatRequest.setQuery("appmsgid", appId);
            WechatRequestComponent.call((AppCompatActivity) this.mContext, wechatRequest,
                    new WechatRequestComponent.Callback() {
                        public void exec(String reponseStr) throws IOException {
                            try {
                                JSONObject resp = new JSONObject(reponseStr);
                                // A non-zero ret throws into the catch below, which only prints
                                // the stack trace and shows no toast.
                                if (resp.getJSONObject("base_resp").getInt("ret") != 0) {
                                    throw new Exception("返回结果错误");
                                }
                                String appMsgInfo = resp.getString("app_msg_info");
                                JSONObject appMsgInfoJson = new JSONObject(appMsgInfo);
                                // Only the first entry of "item" is used; its "multi_item" array
                                // supplies every article posted below.
                                JSONArray articles = appMsgInfoJson.getJSONArray("item").getJSONObject(0).getJSONArray("multi_item");
                                WechatRequest wr = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/operate_appmsg?t=ajax-appmsg-preview&type=10&lang=zh_CN", curAccount);

                                HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("token", curAccount.getToken());//post data加入我们获取的token;
                                postData.put("lang", "zh_CN");
                                postData.put("f", "json");
                                // Article fields are posted with the article index appended to
                                // each key, e.g. title0 and title1 for two articles, and count
                                // tells the server how many sets there are.
                                postData.put("count", articles.length() + "");
                                postData.put("AppMsgId", appId);
                                postData.put("ajax", "1");
                                postData.put("vid", "");
                                postData.put("random", (Math.random()) + "");
                                postData.put("preusername", previewAccount);
                                postData.put("imgcode", "");

                                for (int i = 0; i < articles.length(); i++) {
                                    JSONObject article = articles.getJSONObject(i);
                                    // Missing content becomes an empty string, and HTML entities
                                    // are decoded before posting.
                                    String content = (article.has("content") ? article.getString("content") : "");
                                    content = ToolUtil.htmlspecialcharsDecode(content);

                                    postData.put("title" + i, article.getString("title"));
                                    postData.put("content" + i, content);

                                    postData.put("digest" + i, article.getString("digest"));
                                    postData.put("author" + i, article.getString("author"));
                                    postData.put("fileid" + i, article.getString("file_id"));
                                    postData.put("music_id" + i, article.has("music_id") ? article.getString("music_id") : "");
                                    postData.put("video_id" + i, article.has("video_id") ? article.getString("video_id") : "");
                                    postData.put("show_cover_pic" + i, article.getString("show_cover_pic"));
                                    postData.put("shortvideofileid" + i, article.has("shortvideofileid") ? article.getString("shortvideofileid") : "");
                                    // Optional flag fields default to "0" and optional text fields
                                    // to "" when the article lacks them.
                                    postData.put("copyright_type" + i, article.has("copyright_type") ? article.getString("copyright_type") : "0");
                                    postData.put("can_reward" + i, article.has("can_reward") ? article.getString("can_reward") : "0");
                                    postData.put("reward_wording" + i, article.has("reward_wording") ? article.getString("reward_wording") : "");
                                    postData.put("need_open_comment" + i, article.has("need_open_comment") ? article.getString("need_open_comment") : "");
                                    postData.put("payforread_enabled" + i, article.has("payforread_enabled") ? article.getString("payforread_enabled") : "0");
                                    postData.put("free_content" + i, article.has("free_content") ? article.getString("free_content") : "");
                                    postData.put("fee" + i, article.has("fee") ? article.getString("fee") :  "0");

                                    postData.put("sourceurl" + i, article.has("sourceurl") ? article.getString("sourceurl") : "");

                                }

                                wr.setPostData(postData);
                                wr.setQuery("sub", "preview");//预览;
                                // This second request is made synchronously from inside the first
                                // request's callback.
                                String syncRespStr = WechatRequestComponent.call((AppCompatActivity) mContext, wr);

                                JSONObject respJson = new JSONObject(syncRespStr);
                                final int ret = respJson.getJSONObject("base_resp").getInt("ret");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Return codes other than the three handled below produce
                                        // a toast with an empty message.
                                        String msg = "";
                                        if (ret == 0) {
                                            msg += "发送成功";
                                        } else if (ret == 64503) {
                                            msg += "未关注公众号";
                                        } else if (ret == 64501) {
                                            msg += "未知错误";
                                        }
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends new sent ids and redraws the list so the sent icons update.
     */
    public void addSendedTag(List<String> s_histroy) {
        for(int i = 0 ; i < s_histroy.size() ; i ++) {
            historyList.add(s_histroy.get(i));
        }
        notifyDataSetChanged();
    }


}
