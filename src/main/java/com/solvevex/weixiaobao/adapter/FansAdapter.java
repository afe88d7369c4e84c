/*
 * Shows a list of fans from contactData, turning each fan's bracketed group-id list into tag names
 * by matching it against groupData. When cancleBlack is 1, each row shows only a button that
 * removes the fan from the blacklist. Otherwise each row shows a tag-edit button and a blacklist
 * button. Both blacklist actions first ask for confirmation in a dialog. The request then goes out
 * through WechatRequestComponent. When the response's base_resp.ret is 0, the fan is removed from
 * contactData on the main thread. remarkFans sends a remark name and, on success, updates the
 * matching stored Message and broadcasts "MessageFragment".
 */
package com.solvevex.weixiaobao.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.fragment.FansFragment;
import com.solvevex.weixiaobao.func.AddFansTagActivity;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter
{
    
    /**
     * Fan rows. Keys read per row: user_name, user_remark, user_group_id, user_openid, and the
     * optional user_create_time.
     */
    private JSONArray contactData;

    /**
     * Tag list with group_id and group_name. It is read at bind time and passed as a string to the
     * tag editor; resetGroups replaces it.
     */
    private JSONArray groupData;

    private Context mContext;
    
    /**
     * 1 selects blacklist mode. Any other value selects normal mode.
     */
    private int cancleBlack;

    /**
     * Child views of a row. hmData is rebuilt on every bind with the row's id, nick name and group
     * ids.
     */
    public static class ViewHolder implements Cloneable
    {
        public TextView tvFansNickname;

        public TextView tvFansGroupName;

        public TextView tvFansAttendTime;

        public TextView tvMove;

        public TextView tvBlack;

        public ImageView ivFansHead;
        
        public HashMap<String, String> hmData;
        
        private LinearLayout cancleScreen;
        private LinearLayout canScreen;
    }

    public FansAdapter(JSONArray contactData, JSONArray groupData, Context mContext,int cancleBlack)
    {
        this.contactData = contactData;
        this.groupData = groupData;
        this.mContext = mContext;
        this.cancleBlack = cancleBlack;
    }

    @Override
    public int getCount()
    {
        return contactData.length();
    }

    @Override
    public Object getItem(int position)
    {

        // Always returns null. The row data reaches callers through the holder's hmData in the
        // view's tag instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        try
        {
            JSONObject row = contactData.getJSONObject(position);

            // The nick name is HTML-decoded. A non-empty remark shows as "remark（nick）".
            final String nickName = ToolUtil.htmlspecialcharsDecode(row.getString("user_name"));
            String remarkName = row.getString("user_remark");
            String name = nickName;
            if (!"".equals(remarkName))
            {
                name = remarkName + "（" + nickName + "）";
            }
            String userGroupId = row.getString("user_group_id");
            
            final String id = row.getString("user_openid");
            // Takes the text between the first '[' and the first ']', for example "[2,101]" gives
            // "2,101". Without a ']' the end index is -1 and substring throws, which the outer
            // catch takes, leaving the row unbound.
            final String groupId = userGroupId.substring(userGroupId.indexOf("[") + 1, userGroupId.indexOf("]"));
            
            StringBuilder sbGroupName= new StringBuilder(); 
            if(!"".equals(groupId)){
                String[] groupIds = groupId.split(",");
                // The outer loop runs over groupData, so names come in groupData order and not id
                // order. For example, ids "101,2" with groupData holding 2 before 101 gives
                // "name2,name101". A duplicated id appends its name twice.
                for (int i = 0; i < groupData.length(); i++)
                {
                    for (int j = 0; j < groupIds.length; j++)
                    {
                        JSONObject item = groupData.getJSONObject(i);
                        if (item.getString("group_id").equals(groupIds[j]))
                        {
                            sbGroupName.append(item.getString("group_name").toString()+",");
                        }
                    }
                }
            }
            String groupName;
            if("".equals(groupId)){
                groupName = "无标签";
            }else{
                // This drops the trailing comma. If no id matches groupData, sbGroupName is empty
                // and the row is shown without a tag.
                groupName = sbGroupName.length() > 0
                        ? sbGroupName.substring(0,sbGroupName.length()-1) : "无标签";
            }
            // With no current account the token is empty, so the row is still inflated and bound.
            Account account = WebchatComponent.getCurrentAccountInfo();
            String fansHeadUrl = MPWeixinUtil
                    .fansHeadUrl(id, account == null ? "" : account.getToken());

            // 复用 convertView
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_item, parent,
                        false);

                // init view
                viewHolder = new ViewHolder();
                viewHolder.tvFansNickname = ((TextView)convertView
                        .findViewById(R.id.fans_nickname));
                viewHolder.tvFansGroupName = ((TextView)convertView
                        .findViewById(R.id.fans_groupname));
                viewHolder.tvFansAttendTime = ((TextView)convertView
                        .findViewById(R.id.tv_fans_attend_time));
                viewHolder.tvMove = ((TextView)convertView.findViewById(R.id.tv_fans_move));
                viewHolder.tvBlack = ((TextView)convertView.findViewById(R.id.tv_fans_black));
                viewHolder.ivFansHead = ((ImageView)convertView.findViewById(R.id.fans_head));
                viewHolder.cancleScreen = (LinearLayout) convertView.findViewById(R.id.ll_fans_cancle_black);
                viewHolder.canScreen = (LinearLayout) convertView.findViewById(R.id.ll_fans_can_black);

            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            HashMap<String, String> hmData = new HashMap<String,String>();
            hmData.put("id", id);
            hmData.put("nick_name", nickName);
            hmData.put("group_id", groupId);
            viewHolder.hmData = hmData;
            // The tag is set on every bind, so a recycled row carries the current fan's hmData.
            convertView.setTag(viewHolder);

            viewHolder.tvFansNickname.setText(name);
            viewHolder.tvFansGroupName.setText(groupName);
            int userAttendTime;
            // A missing user_create_time falls back to 0 before formatting.
            if(row.has("user_create_time")){
                userAttendTime = row.getInt("user_create_time");
            }else{
                userAttendTime = 0;
            }
            viewHolder.tvFansAttendTime.setVisibility(View.VISIBLE);
            viewHolder.tvFansAttendTime.setText("关注于"
                    + ToolUtil.formatDataTime(userAttendTime, "yyyy-MM-dd HH:mm"));

            // The head URL is kept as the image view's tag, and the placeholder is set first so a
            // recycled row does not show the previous fan's head while displayFansHead runs.
            viewHolder.ivFansHead.setTag(fansHeadUrl);
            viewHolder.ivFansHead.setImageResource(R.mipmap.icon_user);
            WebchatComponent.displayFansHead(mContext, viewHolder.ivFansHead,
                    id);
            // Only the buttons of the active mode get listeners; the other block is hidden.
            if(cancleBlack == 1){
                viewHolder.cancleScreen.setVisibility(View.VISIBLE);
                viewHolder.canScreen.setVisibility(View.GONE);
                viewHolder.cancleScreen.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The fan is removed from the list by id once the request succeeds.
                        showBlackDialog(id, position,1);
                    }
                });
            }else{
                viewHolder.cancleScreen.setVisibility(View.GONE);
                viewHolder.canScreen.setVisibility(View.VISIBLE);
                viewHolder.tvMove.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, AddFansTagActivity.class);
                        MobclickAgent.onEvent(MyApplication.getMyContext(), "FS_biaoqian");
                        intent.putExtra("open_id", id);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("name",nickName);
                        intent.putExtra("group",groupData.toString());
                        mContext.startActivity(intent);
                    }
                    
                });
                viewHolder.tvBlack.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showBlackDialog(id,position,0);
                        MobclickAgent.onEvent(MyApplication.getMyContext(), "FS_pingbi");
                    }
                });
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * tag 0 means add to the blacklist and any other value means remove, which also picks the
     * confirmation text. takeBlackGroup runs only from the dialog's confirm callback.
     */
    private void showBlackDialog(final String id,final int position,final int tag) {
        String text;
        if(tag == 0){
            text = "加入黑名单后，你将无法接收粉丝发来的消息，且该粉丝无法接收到群发消息。确认加入黑名单？";
        }else{
            text = "确定移出黑名单？";
        }
        dialogUtil.showNotice(mContext,"提示",text, new dialogUtil.Callback() {
            
            @Override
            public void exec() throws IOException {
                takeBlackGroup(id,tag,position);
            }
        });
        
    }

    /**
     * Does not notify, so visible rows show the new tag names only when they are next bound.
     */
    public void resetGroups(JSONArray groups){
        groupData = groups;
    }
    
    /**
     * Empty input returns true without notifying. On a JSONException it returns false, keeps the
     * items added before the failure, and skips the notify.
     */
    public boolean add(JSONArray data)
    {
        if (data.length() > 0)
        {
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    contactData.put(item);
                }
                notifyDataSetChanged();
            } catch (JSONException e) {
                return false;
            }

        }
        return true;
    }

    /**
     * Replaces the array and always returns true.
     */
    public boolean clear()
    {
        contactData = new JSONArray();
        notifyDataSetChanged();
        return true;
    }
    /**
     * @Description: 加入或移出黑名单
     */
    private void takeBlackGroup(final String fakeid,final int delTag,final int position){
        // A current account is required, because account.getToken() below is called without a null
        // check.
        Account account = WebchatComponent.getCurrentAccountInfo();//当前公众号

        MPWeixinRequestConfig.Config putIntoGroup;
        // delTag 0 uses the add-to-blacklist config and any other value the remove config.
        if(delTag == 0){
            putIntoGroup = MPWeixinRequestConfig.getInstance().putIntoBlack;
        }else{
            putIntoGroup = MPWeixinRequestConfig.getInstance().delBlack;
        }

        WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url, account);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", account.getToken());
        map.put("lang", "zh_CN");
        map.put("f", "json");
        map.put("ajax", "1");
        map.put("random", "0.20991147286258638");
        // Sends exactly one openid per request.
        map.put("user_openid_list", fakeid);
        wechatRequest.setPostData(map);

        WechatRequestComponent.call(mContext, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws  IOException {

                try{
                    JSONObject jsObject = new JSONObject(reponseStr);
                    JSONObject base_resp = jsObject.getJSONObject("base_resp");

                    // Only ret 0 changes the list. Other ret values and unparsable responses leave
                    // it untouched.
                    if(base_resp.getInt("ret") ==0){
                        //操作成功后 从列表中移除该粉丝
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The list change and notify are posted to the main looper so they run on
                        // the UI thread whichever thread exec runs on.
                        handler.post(new Runnable() {

                            @TargetApi(19)
                            @Override
                            public void run() {
                                // Sets the shared FansFragment.FANS_STATE flag to 1 before the
                                // removal.
                                FansFragment.FANS_STATE = 1;
                                for (int i = 0; i < contactData.length(); i++) {
                                    JSONObject item = contactData.optJSONObject(i);
                                    if (item != null && fakeid.equals(item.optString("user_openid"))) {
                                        // Only the first fan with a matching openid is removed.
                                        // JSONArray.remove needs API 19, hence the @TargetApi(19)
                                        // above.
                                        contactData.remove(i);
                                        break;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });

                    }

                }catch(JSONException ex){
                    ex.printStackTrace();
                }

            }
        });
    }
    
    /**
     * @Description: 给粉丝设置备注
     * @param fakeid
     * @param remark 备注名
     */
    private void remarkFans(final String fakeid,final String remark) {
        // Like takeBlackGroup, this needs a current account, since getToken() is called without a
        // check.
        Account account = WebchatComponent.getCurrentAccountInfo();//当前公众号

        MPWeixinRequestConfig.Config putIntoGroup = MPWeixinRequestConfig.getInstance().remarkFans;

        WechatRequest wechatRequest = new WechatRequest(putIntoGroup.url, account);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", account.getToken());
        map.put("lang", "zh_CN");
        map.put("f", "json");
        map.put("ajax", "1");
        map.put("random", "0.20991147286258638");
        map.put("mark_name", remark);
        map.put("user_openid", fakeid);
        wechatRequest.setPostData(map);

        WechatRequestComponent.call(mContext, wechatRequest, new WechatRequestComponent.Callback() {
            @Override
            public void exec(String reponseStr) throws  IOException {

                try{
                    JSONObject jsObject = new JSONObject(reponseStr);
                    JSONObject base_resp = jsObject.getJSONObject("base_resp");

                    // Only ret 0 updates the stored message and sends the broadcast.
                    if(base_resp.getInt("ret") ==0){
                        //备注成功后 通知消息列表更新
                        Handler handler = new Handler(Looper.getMainLooper());

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                changeMessageDao(fakeid, remark);// 因为要在消息列表显示对粉丝的标记，所以要将数据库中的好友名称显示置换为标记名字
                                // Broadcast with action "MessageFragment" so the receiver can
                                // reload the renamed fan.
                                mContext.sendBroadcast(new Intent("MessageFragment"));
                            }
                        });

                    }

                }catch(JSONException ex){
                    ex.printStackTrace();
                }

            }
        });
    }
    
    /**
     * Finds the first Message whose fake_id is the fan and whose to_uin is the current account's,
     * sets its remark name and saves it. When no message matches, nothing is written. Any
     * exception, including a missing account, is swallowed without a log.
     */
    private void changeMessageDao(String fakeid, String remark) {
        Account account = WebchatComponent.getCurrentAccountInfo();
        try{
            Message message = DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().queryBuilder()
                    .where().eq("fake_id", fakeid).and().eq("to_uin", account.getToUin()).queryForFirst();
            if(message != null){
                message.setRemarkName(remark);
                DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao().createOrUpdate(message);
            }
        }catch(Exception e){

        }
    }
}
