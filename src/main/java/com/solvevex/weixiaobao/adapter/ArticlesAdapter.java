/*
 * Binds a list of article rows, each a map of string fields, into recycled article_item views:
 * cover image, title (with a badge icon when is_original is "1"), video marker, short push date,
 * account name, and read and like counts. When canMix is 1, each row also gets an add icon whose
 * selected state is read from the TempArticle table. Tapping it checks that table, fetches the
 * article info through MPWeixinUtil, stores a TempArticle, and posts the icon update and an
 * "ARTICLE_MIX" broadcast to the main looper. Otherwise the account line shows the row's position
 * within a multi-article message. Each row's ViewHolder is stored as the view tag, and its hmData
 * tells the async callback which row the view currently shows.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.TempArticle;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号文章适配
 **/
public class ArticlesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount sizes this list. addAllData appends to it, and clear swaps in a new list.
     */
    private List<HashMap<String, String>> lvArticles;
    private LayoutInflater mInflater;
    private List<String> list = null;
    /**
     * A value of 1 turns on the add-to-mix icon and its click handling. Any other value hides the
     * icon and shows the "多图文第N条" label instead.
     */
    private int canMix;
    private List<String> orignalList = null;
    private View actionBarView;

    public ArticlesAdapter(Context context, List<HashMap<String, String>> lvArticles, int canMix) {
        this.mContext = context;
        // The caller's list is kept as is. addAllData therefore appends into that same list until
        // clear replaces it.
        this.lvArticles = lvArticles;
        mInflater = LayoutInflater.from(context);
        this.canMix = canMix;
    }

    public void setActionBarView(View view) {
        this.actionBarView = view;
    }

    /**
     * Holds the row's views, found once per inflated row. hmData is rebound on every getView, so a
     * request that finishes late can check whether the view still shows the same article.
     */
    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvAccount;
        public ImageView ivCover;
        public TextView tvArticleTime;
        public TextView tvReadTimes;
        public TextView tvLikeTimes;
        public ImageView ivVedio;
        public ImageView ivAddIcon;
        public HashMap<String, String> hmData;
    }

    public int getCount() {
        return lvArticles.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row must hold title, is_original, content_type, url, cover and push_date. Each of
     * these except push_date gets toString(), and push_date gets contains(), so a missing key
     * throws NullPointerException.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //当前数据
        final HashMap<String, String> row = lvArticles.get(position);
        final String title = row.get("title").toString();
        String is_original = row.get("is_original").toString();
        String content_type = row.get("content_type").toString();
        final String url = row.get("url").toString();
        String cover = row.get("cover").toString();

        // Only a fresh inflate needs findViewById. A recycled view already carries its holder in
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.article_item, null);
            holder = new ViewHolder();
            //文章标题
            holder.tvTitle = (TextView) convertView.findViewById(R.id.article_title);
            //阅读数
            holder.tvReadTimes = (TextView) convertView.findViewById(R.id.read_times);
            //点赞数
            holder.tvLikeTimes = (TextView) convertView.findViewById(R.id.good_times);
            //视频标志
            holder.ivVedio = (ImageView) convertView.findViewById(R.id.iv_arc_vedio);
            //添加到素材库
            holder.ivAddIcon = (ImageView) convertView.findViewById(R.id.iv_addmix_icon);
            //封面
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            //文章的所属公众号，或者是多图文第几条
            holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_article_account);
            //发送时间
            holder.tvArticleTime = (TextView) convertView.findViewById(R.id.tv_article_time);
        } else {
            holder = (ArticlesAdapter.ViewHolder) convertView.getTag();
        }
        holder.hmData = row;
        // The tag is set on every bind, so a recycled view's holder.hmData always points at the
        // row just bound.
        convertView.setTag(holder);

        //封面
        WebchatComponent.displayImage(mContext, holder.ivCover, cover, R.mipmap.article_default, R.mipmap.article_default);

        // The list is created fresh on each bind, so the branch below sets the plain title. Only
        // the is_original check that follows decides whether the badge is drawn.
        orignalList = (new ArrayList<String>());
        if (orignalList.contains("" + position)) {
            setOrignalTitle(row, title, holder);
        } else {
            holder.tvTitle.setText(title);
        }

        if ("1".equals(is_original)) {
            setOrignalTitle(row, title, holder);
            orignalList.add("" + position);
        }

        //视频标志
        if ("1".equals(content_type) || "2".equals(content_type)) {
            holder.ivVedio.setVisibility(View.VISIBLE);
        } else {
            holder.ivVedio.setVisibility(View.GONE);
        }

        //发送时间
        String pushTime = row.get("push_date");
        // A value like yyyy-MM-dd HH:mm splits on "-" into three parts, and the time after the
        // space is dropped, so it shows as MM/dd. A value with no "-", or one that splits into
        // other than three parts, is shown unchanged.
        if (pushTime.contains("-")) {
            String[] times = pushTime.split("-");
            if (times.length == 3) {
                if (times[2].contains(" ")) {
                    holder.tvArticleTime.setText(times[1] + "/" + times[2].substring(0, times[2].indexOf(" ")));
                } else {
                    holder.tvArticleTime.setText(times[1] + "/" + times[2]);
                }
            } else {
                holder.tvArticleTime.setText(pushTime);
            }
        } else {
            holder.tvArticleTime.setText(pushTime);
        }
        // When canMix is not 1, this text is overwritten further down by the position label.
        holder.tvAccount.setText(row.get("nick_name"));
        //阅读数和点赞
        if (row.containsKey("read_number")) {
            String readNumber = row.get("read_number").toString();
            String likeNumber = row.get("like_number").toString();
            holder.tvLikeTimes.setVisibility(View.VISIBLE);
            holder.tvReadTimes.setVisibility(View.VISIBLE);
            if (!likeNumber.equals("")) {
                holder.tvLikeTimes.setText("" + likeNumber);
            } else {
                holder.tvLikeTimes.setText("--");
            }
            //阅读数为百分比时显示热度图标
            if (readNumber.contains("%")) {
                ViewToolUtils.showTextViewDrawable(mContext, holder.tvReadTimes, R.mipmap.icon_hot_count, 0);
                if (readNumber.contains(".")) {
                    readNumber = readNumber.substring(0, readNumber.indexOf("."));
                    holder.tvReadTimes.setText(readNumber + "%");
                } else {
                    holder.tvReadTimes.setText("" + readNumber);
                }
            } else {
                ViewToolUtils.showTextViewDrawable(mContext, holder.tvReadTimes, R.mipmap.icon_read_count, 0);
                if (!readNumber.equals("")) {
                    // A plain count is shortened by dealNumber. An empty value shows as "--".
                    dealNumber(readNumber, holder.tvReadTimes);
                } else {
                    holder.tvReadTimes.setText("--");
                }
            }
        } else {
            holder.tvLikeTimes.setVisibility(View.GONE);
            holder.tvReadTimes.setVisibility(View.GONE);
        }

        //是否能加入多图文
        if (canMix == 1) {
            setAddMixView(position, url, holder);
        } else {
            //多图文第几条
            int idx = 1;
            if (row.containsKey("idx")) {
                // idx must parse as an int, or NumberFormatException is thrown. With no idx key,
                // the label says item 1.
                idx = Integer.parseInt(row.get("idx"));
            }
            holder.tvAccount.setText("多图文第" + idx + "条");
            //隐藏icon
            holder.ivAddIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Two leading spaces are added, and the ImageSpan replaces the first one with the
     * original-article icon. The second space keeps a gap between the icon and the text.
     */
    private void setOrignalTitle(HashMap<String, String> row, String title, ViewHolder holder) {
        SpannableString spannableString = new SpannableString("  " + title);
        ImageSpan imageSpan = new ImageSpan(mContext, R.mipmap.icon_orignal_article);
        spannableString.setSpan(imageSpan, 0, 1, 1);
        holder.tvTitle.setText(spannableString);
    }

    /**
     * Starts the icon in the unselected state, then switches it to selected if a TempArticle with
     * this url exists. A new click listener is set on every bind, so a recycled icon acts for the
     * current url and position.
     */
    private void setAddMixView(final int position, final String url, final ViewHolder holder) {

        //显示加号
        holder.ivAddIcon.setImageResource(R.mipmap.article_add);
        // The list is new here, so the unselected branch below runs. The database query that
        // follows is what marks a row as selected.
        list = new ArrayList<String>();

        if (list.contains("" + position)) {
            //显示已选状态
            holder.ivAddIcon.setImageResource(R.mipmap.article_added);
            //文字颜色
            holder.tvTitle.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getResources().getColor(R.color.color_article_choose, null) : mContext.getResources().getColor(R.color.color_article_choose));
        } else {
            //显示未选状态
            holder.ivAddIcon.setImageResource(R.mipmap.article_add);
            //文字颜色
            holder.tvTitle.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getResources().getColor(R.color.timer_word_black, null) : mContext.getResources().getColor(R.color.timer_word_black));
        }
        //查询数据库中是否已存在
        try {
            // Any stored row with a matching url turns the icon and title to the selected look. On
            // SQLException the trace is printed and the row stays unselected.
            List<TempArticle> data = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url);
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    TempArticle article = data.get(i);
                    if (article.getUrl().equals(url)) {
                        //显示已选状态
                        holder.ivAddIcon.setImageResource(R.mipmap.article_added);
                        //文字颜色
                        holder.tvTitle.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getResources().getColor(R.color.color_article_choose, null) : mContext.getResources().getColor(R.color.color_article_choose));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //点击添加
        holder.ivAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //查询数据库中是否已存在
                    List<TempArticle> data = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url);
                    if (data.size() > 0) {
                        throw new Exception("文章已存在");
                    }

                    //检测是否超过8个
                    if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf() > 7) {
                        throw new Exception("文章最多只能添加8篇");
                    }

                    //获取文章信息
                    MPWeixinUtil.getArticleInfo(url, new MPWeixinUtil.MPWeixinCallback() {
                        @Override
                        public void exec(Response response) throws IOException {
                            try {
                                String responseData = response.body().string();
                                JSONObject map = new JSONObject(responseData);
                                JSONObject baseResp = map.getJSONObject("base_resp");
                                // base_resp.ret decides the outcome: 0 means success, 1 means the
                                // article was deleted, 401 means the link expired. Any other code
                                // gives a generic message plus errmsg, or "-" and the code when
                                // errmsg is missing.
                                int errorCode = baseResp.getInt("ret");
                                String errorMsg;
                                if (baseResp.has("errmsg")) {
                                    errorMsg = baseResp.getString("errmsg");
                                } else {
                                    errorMsg = "-" + errorCode;
                                }
                                if (errorCode == 0) {
                                    // The duplicate and limit checks run again after the response
                                    // arrives, since more articles can be added while the request
                                    // is in flight.
                                    List<TempArticle> data = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().queryForEq("url", url);
                                    if (data.size() > 0) {
                                        throw new JSONException("该文章未添加成功");
                                    } else if (DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf() > 7) {
                                        throw new JSONException("文章最多只能添加8篇");
                                    } else {
                                        TempArticle tempArticle = new TempArticle();
                                        tempArticle.setTitle(map.has("title") ? map.getString("title") : "");
                                        tempArticle.setUrl(url);
                                        String coverUrl = map.has("cdn_url") ? map.getString("cdn_url") : "";
                                        // A TempArticle is stored only when cdn_url is non-empty.
                                        // Without it, nothing is saved and no message is shown.
                                        if (!"".equals(coverUrl)) {
                                            tempArticle.setCoverUrl(coverUrl);
                                            tempArticle.setCreateTime(System.currentTimeMillis());
                                            DBHelper.getHelper(mContext).getTempArticleDao().createOrUpdate(tempArticle);
                                            //更新前端
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // While the request ran, the holder may have been
                                                    // rebound to another row. The url comparison with
                                                    // hmData keeps the selected look off an unrelated
                                                    // article.
                                                    if (holder.hmData != null && url.equals(holder.hmData.get("url"))) {
                                                        //显示已选状态
                                                        holder.ivAddIcon.setImageResource(R.mipmap.article_added);
                                                        //文字颜色
                                                        holder.tvTitle.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getResources().getColor(R.color.color_article_choose, null) : mContext.getResources().getColor(R.color.color_article_choose));
                                                    }
                                                    //加入缓存列表
                                                    list.add("" + position);
                                                    //发送广播
                                                    mContext.sendBroadcast(new Intent("ARTICLE_MIX"));
                                                }
                                            });
                                        }
                                    }
                                } else if (errorCode == 1) {
                                    throw new JSONException("该文章已被发布者删除");
                                } else if (errorCode == 401) {
                                    throw new JSONException("该文章链接已过期");
                                } else {
                                    throw new JSONException("该文章未添加成功 " + errorMsg);
                                }
                            } catch (final Exception e) {
                                // Parse, database and I/O failures all end here. An exception
                                // without a message shows "系统错误".
                                final String msg = e.getMessage() != null ? e.getMessage() : "系统错误";
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } catch (final Exception e) {
                    final String message = e.getMessage() != null ? e.getMessage() : "系统错误";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * "-" is shown as it is. Any value holding "+", or exactly "100000", shows "10万+". A numeric
     * value above 9999 is divided by 10000 and rounded half-up to one decimal: 12345 gives 1.2345,
     * then 1.2, so "1.2万". Smaller numbers are shown raw. Any other non-numeric text throws
     * NumberFormatException.
     */
    private void dealNumber(String readNumber, TextView textView) {
        if (readNumber.equals("-")) {
            textView.setText("" + readNumber);
        } else if (!readNumber.contains("+") && !readNumber.equals("100000")) {
            int num = Integer.parseInt(readNumber);
            if (num > 9999) {
                double round = (double) num / 10000;
                BigDecimal bigDecimal = new BigDecimal(round);
                double roundNumber;
                roundNumber = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                textView.setText(roundNumber + "万");
            } else {
                textView.setText("" + readNumber);
            }
        } else {
            textView.setText("10万+");
        }
    }

    /**
     * 清空列表
     */
    public void clear() {
        // A new empty list replaces the old one, so the caller's list is left untouched. Later
        // addAllData calls append to this internal list.
        lvArticles = new ArrayList<HashMap<String, String>>();
        notifyDataSetChanged();
    }

    /**
     * 添加所有
     */
    public boolean addAllData(List<HashMap<String, String>> data) {
        boolean res = lvArticles.addAll(data);
        notifyDataSetChanged();
        return res;
    }
}
