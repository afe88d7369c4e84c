/*
 * Shows an editable list of article rows, each a map with id, title and status plus optional
 * article_url and cdn_url, with a cover image and remove, add, up and down icons. The remove, up
 * and down icons change the shared list in place and redraw. The add icon passes the row's URL to
 * addToMix. addToMix rejects a URL that is already stored or a full store of eight TempArticle
 * rows, fetches the article through MPWeixinUtil, and saves a TempArticle from the reply. Each
 * result and error from addToMix is shown as a toast posted to the main looper.
 */
package com.solvevex.weixiaobao.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.TempArticle;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNewsEditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as the caller's own list object and stays shared until reset swaps in a copy.
     */
    private List<HashMap<String, String>> lArticles;
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        return lArticles.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers read rows through getData, since this returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list, so removals and swaps made by the row icons are visible to whoever
     * holds it.
     */
    public List<HashMap<String, String>> getData() {
        return lArticles;
    }

    public LocalNewsEditAdapter(Context mContext,
                                List<HashMap<String, String>> data) {
        this.mContext = mContext;
        this.lArticles = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row map must contain id, title and status; a missing key makes toString throw a
        // NullPointerException here.
        final HashMap<String, String> row = lArticles.get(position);
        final String id = row.get("id").toString();
        final String title = row.get("title").toString();
        final String status = row.get("status").toString();
        // article_url is optional; an empty value makes the add icon show a toast instead of
        // calling addToMix.
        String article_url="";
        if(row.containsKey("article_url")){
            article_url=row.get("article_url").toString();
        }


        final ViewHolder viewHolder;
        // A new view gets a fresh ViewHolder, which setTag below stores; a recycled view hands
        // back the holder it already carries.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_news_edit_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivCoverImage = (ImageView) convertView.findViewById(R.id.iv_cover_img);
            viewHolder.ivRemoveIcon = (ImageView) convertView.findViewById(R.id.remove_icon);
            viewHolder.ivAddIcon = (ImageView) convertView.findViewById(R.id.iv_addmix_icon);
            viewHolder.ivUpIcon = (ImageView) convertView.findViewById(R.id.up_icon);
            viewHolder.ivDownIcon = (ImageView) convertView.findViewById(R.id.down_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.id = id;
        convertView.setTag(viewHolder);
        viewHolder.tvTitle.setText(title);
        // The default cover is set in the else branch so a recycled view does not keep the
        // previous row's image when this row has no cdn_url.
        if(row.containsKey("cdn_url") && !"".equals(row.get("cdn_url").toString())){
            String coverImageUrl = row.get("cdn_url") != null ? row.get("cdn_url") : "";
            WebchatComponent.displayImage(mContext, viewHolder.ivCoverImage, coverImageUrl, R.mipmap.article_default, R.mipmap.article_default);
        }else{
            viewHolder.ivCoverImage.setImageResource(R.mipmap.article_default);
        }

        // Status "0" hides all four action icons and any other value shows them; both branches are
        // needed because recycled views keep their old visibility.
        if (status.equals("0")) {
            viewHolder.ivRemoveIcon.setVisibility(View.GONE);
            viewHolder.ivAddIcon.setVisibility(View.GONE);
            viewHolder.ivUpIcon.setVisibility(View.GONE);
            viewHolder.ivDownIcon.setVisibility(View.GONE);
        } else {
            viewHolder.ivRemoveIcon.setVisibility(View.VISIBLE);
            viewHolder.ivAddIcon.setVisibility(View.VISIBLE);
            viewHolder.ivUpIcon.setVisibility(View.VISIBLE);
            viewHolder.ivDownIcon.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind so each one uses this row's position rather than
        // the one a recycled view was last bound to.
        viewHolder.ivRemoveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing by index shifts the rows below up by one; notifyDataSetChanged rebinds
                // them with their new positions.
                lArticles.remove(position);
                LocalNewsEditAdapter.this.notifyDataSetChanged();
            }
        });
        // Copies article_url into a final local so the anonymous click listener can capture it.
        final String  rowUrl=article_url;
        viewHolder.ivAddIcon.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "AddtoComposition3");
                if(!"".equals(rowUrl)){
                    addToMix(rowUrl);
                }else{
                    Toast.makeText(mContext,"该文章地址链接失效，无法添加至合成器",Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.ivUpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 cannot move up; for example position 2 swaps with 1.
                if(position>0){
                    Collections.swap(lArticles,position,position-1);
                    LocalNewsEditAdapter.this.notifyDataSetChanged();
                }
            }
        });

        viewHolder.ivDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last row cannot move down; with 5 rows, a click at position 4 does nothing.
                if(position<getCount()-1){
                    Collections.swap(lArticles,position,position+1);
                    LocalNewsEditAdapter.this.notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public String id;
        public TextView tvTitle;
        public ImageView ivCoverImage;
        public ImageView ivRemoveIcon;
        public ImageView ivAddIcon;
        public ImageView ivUpIcon;
        public ImageView ivDownIcon;
    }

    /**
     * Fills a new ArrayList, so later edits no longer reach the caller's list or any list getData
     * returned earlier.
     */
    public boolean reset(List<HashMap<String, String>> data) {
        lArticles = new ArrayList<HashMap<String, String>>();
        lArticles.addAll(data);
        LocalNewsEditAdapter.this.notifyDataSetChanged();
        return true;
    }

    /**
     * Empties the current list in place, so the caller's list object is emptied too.
     */
    public boolean clear() {
        if (lArticles != null) {
            lArticles.clear();
            LocalNewsEditAdapter.this.notifyDataSetChanged();
        }
        return true;
    }

    private void addToMix(String url) {

        try {
            MobclickAgent.onEvent(mContext, "AddtoComposition4");
            List<TempArticle> data = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url);
            // Any match on url is a duplicate; the thrown message reaches the toast in the outer
            // catch.
            if (data.size() > 0) {
                throw new Exception("文章已存在");
            }

            // The count is checked before the fetch runs, so two adds in quick succession can both
            // pass this check; both checks are repeated before the row is stored.
            if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf() > 7) {
                throw new Exception("文章最多只能添加8篇");
            }

            // The store happens in the callback, after the fetch; this method returns before then,
            // so its outer catch sees only failures from before the request.
            MPWeixinUtil.getArticleInfo(url, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        String content = response.body().string();
                        JSONObject json = new JSONObject(content);
                        JSONObject baseResp = json.getJSONObject("base_resp");
                        int ret = baseResp.getInt("ret");
                        // A ret of 0 in base_resp means success; any other value becomes a
                        // JSONException caught below and shown as a toast.
                        if (ret == 0) {
                            TempArticle ta = new TempArticle();
                            ta.setTitle(json.getString("title"));
                            ta.setUrl(url);
                            ta.setCoverUrl(json.getString("cdn_url"));
                            ta.setCreateTime(System.currentTimeMillis());
                            // Locking on the class object serialises callbacks from every adapter
                            // instance, so no two callbacks interleave their check and
                            // createOrUpdate.
                            synchronized (LocalNewsEditAdapter.class) {
                                if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url).size() > 0) {
                                    throw new Exception("文章已存在");
                                }
                                if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf() > 7) {
                                    throw new Exception("文章最多只能添加8篇");
                                }
                                DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().createOrUpdate(ta);
                            }
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getMyContext(), "成功添至合成器", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            throw new JSONException("获取文章信息失败");
                        }
                    } catch (Exception e) {
                        // A null exception message falls back to a generic error text.
                        final String emsg = e.getMessage() != null ? e.getMessage() : "系统错误";
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(), emsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });


        } catch (Exception e) {
            // Catches database errors and the duplicate or limit rejections thrown before the
            // fetch.
            final String emsg = e.getMessage() != null ? e.getMessage() : "系统错误";
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getMyContext(), emsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
