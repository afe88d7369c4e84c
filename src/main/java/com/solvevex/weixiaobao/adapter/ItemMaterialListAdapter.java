/*
 * Backs a list view of material articles held as JSON objects: addAllData appends objects, getView
 * inflates or reuses a row, and initializeViews fills the row and wires two click handlers. The
 * single field selectedPosition marks the chosen row. Tapping a row's selection icon moves the
 * selection there and redraws the list, so that row alone shows the selected icon. Tapping the row
 * itself asks MPWeixinUtil.getMaterialArticle for the article by app_id and pos. On the main
 * thread it then opens WebActivity with the returned temp_url, or shows a toast with the error
 * code.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容: 素材列表适配器
 */
public class ItemMaterialListAdapter extends BaseAdapter {
    /**
     * Items are kept in insertion order; their indexes are the list positions used by getItem and
     * selectedPosition.
     */
    private JSONArray objects = new JSONArray();
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * -1 means no row is selected. Because the field is public, code outside the adapter can read
     * or reset it.
     */
    public int selectedPosition = -1;

    public ItemMaterialListAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // A position with no JSON object yields an empty JSONObject instead of throwing.
        // initializeViews then fails at its first getString, and the rest of the row keeps what it
        // showed before.
        try {
            return objects.getJSONObject(position);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added before a row.
        return position;
    }

    /**
     * 视图缓存器
     */
    static class ViewHolder {
        @Bind(R.id.rl_material_item)
        RelativeLayout rlMaterialItem;
        @Bind(R.id.rl_article_pic)
        RelativeLayout rlArticlePic;
        @Bind(R.id.iv_article_pic)
        ImageView ivArticlePic;
        @Bind(R.id.iv_manage_material)
        ImageView ivSelc;
        @Bind(R.id.tv_title)
        LinearLayout tvTitle;
        @Bind(R.id.article_title)
        TextView articleTitle;
        @Bind(R.id.read_times)
        TextView readTimes;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout params from the item XML are not
            // applied against the list.
            convertView = layoutInflater.inflate(R.layout.item_material_list, null);
            holder = new ViewHolder(convertView);
            // The holder is stored in the view's tag, so a recycled convertView skips the view
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every call rebinds content and listeners, since a recycled row may have shown another
        // position.
        initializeViews(getItem(position), holder, position);
        return convertView;
    }

    /**
     * 初始化Views
     */
    private void initializeViews(final JSONObject object, final ViewHolder holder, final int position) {
        try {
            holder.ivSelc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise the new
                    // position is stored and notifyDataSetChanged redraws every row, and the check
                    // below resets the old row's icon to not selected.
                    if (position != selectedPosition) {
                        selectedPosition = position;
                        holder.ivSelc.setImageResource(R.mipmap.mass_voice_selected);
                        notifyDataSetChanged();
                    }
                }
            });
            if (selectedPosition == position) {
                holder.ivSelc.setImageResource(R.mipmap.mass_voice_selected);
            } else {
                holder.ivSelc.setImageResource(R.mipmap.mass_voice_not_selected);
            }

            // The <em> tags become green font tags so Html.fromHtml colors the enclosed text; for
            // example 'a<em>b</em>' renders b in #46c68b.
            final String title = object.getString("title").replace("<em>",
                    "<font color=\"#46c68b\">")
                    .replace("</em>", "</font>");
            holder.articleTitle.setText(Html.fromHtml(title));

            // update_time is passed on as the long read, without passing through float.
            holder.readTimes.setText(ToolUtil.formatDataTime(object.getLong("update_time"), "yyyy-MM-dd HH:mm:ss"));

            WebchatComponent.displayImage(this.context, holder.ivArticlePic, object.getString("cover"), R.mipmap.article_default, R.mipmap.article_default);

            final int app_id = object.getInt("app_id");
            // pos is optional and defaults to 0, while app_id is required. A missing app_id throws
            // here, which ends initializeViews before the row click handler is set.
            final int pos = object.has("pos") ? object.getInt("pos") : 0;

            // 获取当前账号信息
            final Account curAccount = WebchatComponent.getCurrentAccountInfo();

            holder.rlMaterialItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exec parses the reply where it is called and posts only the UI work to the
                    // main looper.
                    MPWeixinUtil.getMaterialArticle(
                            curAccount.getCookie(),
                            curAccount.getToken(),
                            "" + app_id,
                            pos, new MPWeixinUtil.MPWeixinCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response.body().string());

                                        JSONObject base = jsonObject.getJSONObject("base_resp");
                                        // A base_resp without ret counts as -1, so it takes the
                                        // failure branch. A reply with no base_resp throws and is
                                        // only logged, so the user sees nothing.
                                        final int ret = base.has("ret") ? base.getInt("ret") : -1;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ret == 0) {
                                                    String url = null;
                                                    try {
                                                        // If temp_url is missing, the error is only logged
                                                        // and WebActivity still starts, with a null url.
                                                        url = jsonObject.getString("temp_url");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("title", "详情");
                                                    bundle.putString("wechat_preview", "false");
                                                    bundle.putString("url", url);
                                                    // The headline is the title after the <em> rewrite,
                                                    // so it still carries the font tags.
                                                    bundle.putString("headline", title);
                                                    bundle.putString("nick_name", curAccount.getNickName());
                                                    Intent it = new Intent(context, WebActivity.class);
                                                    it.putExtras(bundle);
                                                    context.startActivity(it);
                                                } else {
                                                    // The code is appended to the message, so a missing
                                                    // ret gives '打开文章失败-1'.
                                                    Toast.makeText(context, "打开文章失败" + ret, Toast.LENGTH_SHORT).show();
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加数据
     */
    public void addAllData(JSONArray items) {
        // addAllData does not call notifyDataSetChanged, so the caller must refresh the list. An
        // entry that is not a JSON object stops the loop: the items before it are kept and the
        // rest are dropped without notice.
        try {
            for (int i = 0; i < items.length(); ++i) {
                objects.put(items.getJSONObject(i));
            }
        } catch (Exception e) {
        }
    }
}
