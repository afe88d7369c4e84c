/*
 * Shows a list of Account rows with logo, nickname, user name and a check mark, so the user can
 * pick accounts. Chosen rows are kept in checkList as position strings. Positions whose useTag
 * status marks them as already in use are collected in usedList, and a click on one of those shows
 * a toast or a tips dialog instead of toggling its check. selectedPosition records the position of
 * the row matching WebchatComponent's current account. Rows with no fakeId show a not-logged-in
 * state, and rows with an empty login password show a logged-out state.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.view.ShowTipsDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalWeixinAdapter extends BaseAdapter {
    private Context mContext;
    public List<Account> mData;
    /**
     * Holds positions as strings, for example "3", so remove(position + "") removes that string
     * and not an index.
     */
    public List<String> checkList=new ArrayList<String>();
    /**
     * Each bind adds the position again, so a position can appear more than once; only contains is
     * called on it.
     */
    public List<String> usedList=new ArrayList<String>();
    /**
     * Stays -1 until a row matching the current account has been bound.
     */
    public int selectedPosition = -1;
    /**
     * Each map is keyed by an account's original username with a status of "0", "1" or "2", and
     * may also carry "desc" and "tips".
     */
    private ArrayList<Map<String ,String>> useTag;

    public LocalWeixinAdapter(List<Account> mData, Context mContext,ArrayList<Map<String ,String>> useTag){
        this.mData=mData;
        this.mContext=mContext;
        this.useTag=useTag;
    }



    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so the check tag and tip visibility always start
        // from the layout defaults.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_ads,parent,false);
        try{
        /**logo头像*/
        ImageView itemLogo=(ImageView)view.findViewById(R.id.item_logo);
        /**条目*/
        RelativeLayout item=(RelativeLayout) view.findViewById(R.id.rl_ads_item);
        /**微信号*/
        TextView itemAccount=(TextView)view.findViewById(R.id.item_account);
        /**昵称*/
        TextView itemName=(TextView)view.findViewById(R.id.item_name);
        /**选择状态*/
        final ImageView ivCheck=(ImageView)view.findViewById(R.id.iv_item_ads_check);
        /**广告被添加*/
        final TextView tvTip1=(TextView)view.findViewById(R.id.tv_advertise_has_added);

            Account row=mData.get(position);
            // A null fakeId goes to the not-logged-in branch at the end of the method.
            if(row.getFakeId()!=null){
                // The logo is read from the private file "logo_" + fakeId. If the file is missing
                // or unreadable, the default image is kept and the rest of the row is still bound.
                try {
                InputStream fis = MyApplication.getMyContext().openFileInput("logo_"+row.getFakeId());
                // available() is taken as the whole file length, and a single read fills the
                // buffer.
                int length = fis.available();
                byte [] buffer = new byte[length];
                fis.read(buffer);
                fis.close();

                itemLogo.setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
                } catch (IOException e) {
                    // keep the default logo
                }
            // The view's tag holds the account id.
            view.setTag(row.getAccountId());
            itemAccount.setText(row.getNickName());
            itemName.setText(row.getUserName());

            // Only an empty password takes the logged-out branch; a null password counts as logged
            // in, because "".equals(null) is false.
            if(!"".equals(row.getLoginPassword())){

                Account CurAccount = WebchatComponent.getCurrentAccountInfo();
                if (CurAccount != null) {
                    if (CurAccount.getAccountId() == row.getAccountId()) {
                        selectedPosition = position;
                    }
                }

                // The tag mirrors the check state, 1 for checked and 0 for not, and the click
                // listener toggles on it.
                if (checkList.contains(position + "")) {
                    ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                    ivCheck.setTag(1);
                } else {
                    ivCheck.setTag(0);
                }
                String tips="";
                // Every map is scanned, and a later map for the same username overrides the
                // visibility and text set by an earlier one. A non-numeric status makes parseInt
                // throw, which the outer catch absorbs.
                for (int i=0;i<useTag.size();i++){
                    Map<String,String> map=useTag.get(i);
                    if(map.containsKey(row.getOriginalUsername())){
                        //ISUSEING=1,ISYUNUSEING=2,ISOK=0
                        int tag=Integer.parseInt(map.get(row.getOriginalUsername()));
                        // Status 0 leaves the row selectable; 1 and 2 both mark it used, and 2
                        // also shows the map's desc and keeps its tips for the click.
                        if(tag==0){
                            ivCheck.setVisibility(View.VISIBLE);
                        }else if(tag==1){
                            usedList.add(position+"");
                            ivCheck.setVisibility(View.INVISIBLE);
                            tvTip1.setVisibility(View.VISIBLE);
                            tvTip1.setText("已添加");
                        }else if(tag==2){
                            usedList.add(position+"");
                            ivCheck.setVisibility(View.INVISIBLE);
                            tvTip1.setVisibility(View.VISIBLE);
                            tvTip1.setText(map.get("desc"));
                            tips=map.get("tips");
                        }
                    }
                }
                final String finalTips=tips;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Used rows never toggle; the check mark only flips on rows not in
                        // usedList.
                        if(!usedList.contains(position+"")) {
                            int checkTag = (int) ivCheck.getTag();

                            if (checkTag == 0) {
                                ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                                checkList.add(position + "");
                                ivCheck.setTag(1);
                            } else {
                                ivCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                                checkList.remove(position + "");
                                ivCheck.setTag(0);
                            }
                        }else {
                            // An empty tips string gives a short toast; otherwise the tips appear
                            // in a dialog whose callback does nothing.
                            if("".equals(finalTips)){
                                Toast.makeText(mContext,"该账号已添加",Toast.LENGTH_SHORT).show();
                            }else{
                                ShowTipsDialog.showNotice(mContext, "提示", finalTips, new ShowTipsDialog.Callback() {
                                    @Override
                                    public void exec() throws IOException {

                                    }
                                });
                            }
                        }

                    }
                });
            }else  {
                tvTip1.setVisibility(View.VISIBLE);
                tvTip1.setText("已退出");
                ivCheck.setVisibility(View.INVISIBLE);
            }
        }else {
                // Rows without a fakeId show only the nickname and no check mark.
                tvTip1.setVisibility(View.VISIBLE);
                tvTip1.setText("未登录");
                ivCheck.setVisibility(View.INVISIBLE);
                itemAccount.setText(row.getNickName());
                itemName.setText("");
            }
        }catch (Exception e){

        }

        return view;
    }
}
