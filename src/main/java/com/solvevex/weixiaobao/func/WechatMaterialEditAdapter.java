/*
 * Shows a JSONArray of article rows in an editable list and lets the user remove, reorder or queue
 * each article for composition. getView inflates a new item view on each call and binds the title,
 * cover and type badges. It wires the remove, up and down buttons to JsonArrayRemove and swap, and
 * the add button to addToMix; each handler is followed by notifyDataSetChanged, which rebinds
 * every row. reset loads a new array and marks every row with local_status "0", which hides the
 * edit buttons. addToMix checks a local table of temporary articles, fetches the article info over
 * the network, stores a TempArticle and reports the outcome in a toast posted to the main looper.
 */
package com.solvevex.weixiaobao.func;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatMaterialEditAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * JsonArrayRemove and clear replace this reference, while swap and reset write into the
     * current array in place, so an array held by the caller changes only through the in-place
     * paths.
     */
    private JSONArray lArticles;

    public WechatMaterialEditAdapter(Context context, JSONArray music) {
        mContext = context;
        lArticles = music;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lArticles.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null instead of throwing when position is out of range or the element is not an
        // object, because the exception is swallowed.
        JSONObject ret = null;
        try {
            ret = lArticles.getJSONObject(position);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live array, so after a remove or clear it is a different object from the one
     * given to the constructor.
     */
    public JSONArray getData() {
        return lArticles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // If anything in the binding throws, the empty catch returns whatever convertView holds at
        // that moment: the recycled view if the failure came before inflation, or a partly bound
        // new view after it.
        try {
            final JSONObject row = lArticles.getJSONObject(position);
            // Absent keys fall back to "" or 0, so a row without share_page_type gets 0 and shows
            // no badge; a present key of the wrong type still throws into the outer catch.
            String file_id = row.has("file_id") ? row.getString("file_id") : "";
            int share_page_type = row.has("share_page_type") ? row.getInt("share_page_type") : 0;
            int is_share_copyright = row.has("is_share_copyright") ? row.getInt("is_share_copyright") : 0;
            String title = row.has("title") ? row.getString("title") : "";
            String coverImage = row.has("cover") ? row.getString("cover") : "";
            String local_status = row.has("local_status") ? row.getString("local_status") : "";
            // A fresh view is inflated every time and the recycled one is ignored, so each row
            // gets its own ViewHolder and listeners bound to this position; the tag is set but
            // never read back here.
            convertView = mInflater.inflate(R.layout.activity_news_edit_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.id = file_id;
            viewHolder.share_page_type = share_page_type;
            viewHolder.is_share_copyright = is_share_copyright;
            viewHolder.ivCoverImage = (ImageView) convertView.findViewById(R.id.iv_cover_img);
            viewHolder.ivIsVideo = (ImageView) convertView.findViewById(R.id.iv_arc_vedio);
            viewHolder.ivIsVoice = (ImageView) convertView.findViewById(R.id.iv_arc_voice);
            viewHolder.ivRemoveIcon = (ImageView) convertView.findViewById(R.id.remove_icon);
            viewHolder.ivAddIcon = (ImageView) convertView.findViewById(R.id.iv_addmix_icon);
            viewHolder.ivUpIcon=(ImageView) convertView.findViewById(R.id.up_icon);
            viewHolder.ivDownIcon=(ImageView) convertView.findViewById(R.id.down_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
            // Removes highlight markup from search results, e.g. "a <em>b</em>" becomes "a b".
            viewHolder.tvTitle.setText(title.replace("<em>", "").replace("</em>", ""));
            try {

                // A non-empty local coverPath takes priority over the remote cover URL; a failure
                // while loading either one is printed and leaves the image as the layout set it.
                if (row.has("coverPath") && !row.getString("coverPath").equals("")) {
                    Bitmap newCoverBitmap = ToolUtil.getLoacalBitmap(row.getString("coverPath"));
                    viewHolder.ivCoverImage.setImageBitmap(newCoverBitmap);
                } else {
                    WebchatComponent.displayImage(mContext, viewHolder.ivCoverImage, coverImage, R.mipmap.loading, R.mipmap.fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Visibility is reset before the type checks. Type 5 adds the video badge over the
            // cover, type 7 hides the cover and shows the voice badge, and any other value shows
            // only the cover.
            viewHolder.ivIsVideo.setVisibility(View.GONE);
            viewHolder.ivIsVoice.setVisibility(View.GONE);
            viewHolder.ivCoverImage.setVisibility(View.VISIBLE);
            if(share_page_type == 5){
                viewHolder.ivIsVideo.setVisibility(View.VISIBLE);
            }
            if(share_page_type == 7){
                viewHolder.ivCoverImage.setVisibility(View.GONE);
                viewHolder.ivIsVoice.setVisibility(View.VISIBLE);
            }
            // local_status "0", as set by reset, hides all four buttons; any other value,
            // including the "" fallback, shows remove, up and down but leaves the add icon at its
            // layout default.
            if (local_status.equals("0")) {
                viewHolder.ivRemoveIcon.setVisibility(View.GONE);
                viewHolder.ivAddIcon.setVisibility(View.GONE);
                viewHolder.ivUpIcon.setVisibility(View.GONE);
                viewHolder.ivDownIcon.setVisibility(View.GONE);
            } else {
                viewHolder.ivRemoveIcon.setVisibility(View.VISIBLE);
                viewHolder.ivUpIcon.setVisibility(View.VISIBLE);
                viewHolder.ivDownIcon.setVisibility(View.VISIBLE);
            }
            // position is captured at bind time; this stays correct because notifyDataSetChanged
            // after each change rebinds every row with its new index.
            viewHolder.ivRemoveIcon.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    JsonArrayRemove(position);
                    notifyDataSetChanged();
                }
            });

            viewHolder.ivAddIcon.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext,"AddtoComposition4");
                    try {
                        // A row without content_url throws here, the exception is printed, and
                        // nothing is added.
                        WechatMaterialEditAdapter.this.addToMix(row.getString("content_url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.ivUpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With 3 rows, up on position 0 and down on position 2 are skipped (2 < 2 is
                    // false), so swap never gets an index outside the array.
                    if(position>0) {
                        WechatMaterialEditAdapter.this.swap(position, (position - 1));
                        notifyDataSetChanged();
                    }
                }
            });
            viewHolder.ivDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position<getCount()-1) {
                        WechatMaterialEditAdapter.this.swap(position, (position + 1));
                        notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
        }
        return convertView;
    }


    /**
     * Copies every element except pos into a new array, so an out-of-range pos copies everything.
     * An element that is not an object stops the copy, and lArticles becomes the partial copy.
     * Callers must call notifyDataSetChanged themselves.
     */
    public void JsonArrayRemove(int pos) {
        JSONArray remaining = new JSONArray();
        try {
            for (int i = 0; i < lArticles.length(); i++) {
                if (i != pos) {
                    remaining.put(lArticles.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lArticles = remaining;
    }


    /**
     * Clears only when the new data differs from the current array as text. Each row from data is
     * then stamped local_status "0", which changes the caller's objects, and written at the same
     * index. For example, 3 current rows and 2 different new rows give an empty array and then
     * those 2 rows; equal data is rewritten in place. The result is always true.
     */
    public boolean reset(JSONArray data) {
        if(!data.toString().equals(lArticles.toString())){
            clear();
        }
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                row.put("local_status", "0");
                lArticles.put(i, row);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Both rows are read before either is written, so neither is lost. An invalid index throws on
     * a read before any write, which leaves the array unchanged; callers must notify themselves.
     */
    public void swap(int curPos, int newPos) {
        try {
            JSONObject articleAtCur = lArticles.getJSONObject(curPos);
            JSONObject articleAtNew = lArticles.getJSONObject(newPos);

            lArticles.put(curPos, articleAtNew);
            lArticles.put(newPos, articleAtCur);
        } catch (Exception e) {

        }
    }

    /**
     * Assigns a new empty array rather than emptying the old one, then notifies the list to
     * redraw; it always returns true.
     */
    public boolean clear(){
        lArticles = new JSONArray();
        notifyDataSetChanged();
        return true;
    }
    /**
     * Adds an article URL to the composition table after two checks: no duplicate URL, and at most
     * 8 stored rows (countOf > 7 rejects the ninth). The article info is fetched asynchronously,
     * and the count is checked again when it arrives, as other adds may have been stored meanwhile.
     * The exception messages from the checks are shown directly as toasts.
     */
    private void addToMix(final String url){
        try{
            // Duplicates are detected by an exact match on the stored url column.
            List<TempArticle> data = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url",url);
            if(data.size()>0){
                throw new Exception("文章已存在");
            }
            if(DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf()>7){
                throw new Exception("文章最多只能添加8篇");
            }
            // exec runs on whatever thread MPWeixinUtil uses, so each toast is posted to the main
            // looper instead of being shown directly.
            MPWeixinUtil.getArticleInfo(url, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    String message = "";
                    try {
                        message = response.body().string();
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject jsonBase = jsonObject.getJSONObject("base_resp");
                        // A non-zero base_resp.ret means the lookup failed. A missing title or
                        // cdn_url also throws, and that exception's message becomes the toast.
                        if(jsonBase.getInt("ret")!=0){
                            throw new JSONException("获取文章信息失败");
                        }
                        if(DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf()>7){
                            throw new JSONException("文章最多只能添加8篇");
                        }
                        TempArticle tempArticle = new TempArticle();
                        tempArticle.setTitle(jsonObject.getString("title"));
                        tempArticle.setUrl(url);
                        tempArticle.setCoverUrl(jsonObject.getString("cdn_url"));
                        tempArticle.setCreateTime(System.currentTimeMillis());
                        DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().createOrUpdate(tempArticle);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(),"成功添至合成器",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e){
                        // Falls back to a fixed text when the exception has no message, so the
                        // toast never gets a null string.
                        final String msg = e.getMessage()!=null?e.getMessage():"系统错误";
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(),msg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }catch(Exception e){
            final String message = e.getMessage()!=null?e.getMessage():"系统错误";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getMyContext(),message,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    public static class ViewHolder {
        public String id;
        public int share_page_type;
        public int is_share_copyright;
        public ImageView ivCoverImage;
        public ImageView ivIsVideo;
        public ImageView ivIsVoice;
        public TextView tvTitle;
        public ImageView ivRemoveIcon;
        public ImageView ivAddIcon;
        public ImageView ivUpIcon;
        public ImageView ivDownIcon;
    }
}
