/*
 * Shows the user's followed accounts sorted into groups in an expandable list. The user can add a
 * group, move an account to another group, unfollow an account, or open a screen to reorder
 * groups. The data is two parallel lists: groupData holds name, id and num for each group, and
 * childData at the same index holds that group's accounts. Each server call runs on a new thread
 * through WxbHttpComponent and posts its result to the main looper. On success the screen either
 * reloads everything through loadData or edits the lists in place, then broadcasts
 * SETTING_ARTICLE_ACCOUNT.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AttentionGroupAdapter;
import com.solvevex.weixiaobao.adapter.ItemDialogRoupAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ViewToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionManageActivity extends BaseActivity {
    @Bind(R.id.tv_add_group)
    TextView tvAddGroup;
    @Bind(R.id.et_add_group)
    EditText etAddGroup;
    @Bind(R.id.expand_set_attention)
    ExpandableListView expandSetAttention;
    @Bind(R.id.iv_clean)
    ImageView ivClean;

    /**
     * Built once in onCreate and then reused. loadData swaps in new lists through setData instead
     * of creating another adapter.
     */
    private AttentionGroupAdapter adapter;
    /**
     * childData.get(i) holds the accounts of group groupData.get(i). Each account map has name,
     * id, avatar, is_checked and wx_origin_id keys.
     */
    private ArrayList<List<HashMap<String,String>>> childData;
    /**
     * Each entry has name, id and num. num is the account count stored as a decimal string, so it
     * must be parsed before arithmetic.
     */
    private ArrayList<HashMap<String, String>> groupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.attention_manage);
        ButterKnife.bind(this);
        Bundle bundle=getIntent().getExtras();
        // The starting lists come from the launching Intent, so the first display needs no network
        // call.
        childData = (ArrayList) bundle.getParcelableArrayList("child");
        groupData = (ArrayList) bundle.getParcelableArrayList("group");
        adapter=new AttentionGroupAdapter(this,childData,groupData);
        expandSetAttention.setAdapter(adapter);
        // The adapter reports the group and child positions of a long-pressed account. The
        // groupData check stops an empty list from being indexed.
        adapter.setOnItemLongClickLinstener(new AttentionGroupAdapter.OnItemLongClickLinstener() {
            @Override
            public void onItemLongClick(View view, int groupPos, int childPos) {
                if(groupData!=null && groupData.size()>0){
                    showActDialog(groupPos,childData.get(groupPos).get(childPos));
                }

            }
        });
        bindView();
    }

    private void bindView(){
        this.etAddGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the clear icon can follow the current text.
                ViewToolUtils.showEditTextClean(etAddGroup,ivClean);
            }
        });
        tvAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored without any message.
                if(!TextUtils.isEmpty(etAddGroup.getText().toString())){
                    // Names whose length, as measured by ViewToolUtils.getEditTextLength, is over
                    // 16 are rejected with a toast. Anything else is sent to the server.
                    if(ViewToolUtils.getEditTextLength(etAddGroup.getText().toString())>16){
                        Toast.makeText(AttentionManageActivity.this,"分组名不超过8个汉字或16个字符",Toast.LENGTH_LONG).show();
                    }else{
                        addTag(etAddGroup.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Reads positions stored as view tags. A child position of -1 means the view is not an account
     * row, so no dialog opens.
     */
    private void setGroupLongClick(View view) {
        int groupPos=(Integer)view.getTag(R.id.account_key);
        int childPos=(Integer)view.getTag(R.id.account);
        if(childPos!=-1){
            showActDialog(groupPos,childData.get(groupPos).get(childPos));
        }
    }

    /*
     *选择分组对话框
     */
    private void chooseGroupDialog(String id){
        // 获取自定义Dialog布局中的控件
        View dialog_choose_group = View.inflate(this, R.layout.dialog_choose_group, null);
        // 对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_choose_group);
        TextView tvEnter=(TextView)dialog_choose_group.findViewById(R.id.tv_sure);
        TextView tvCancle=(TextView)dialog_choose_group.findViewById(R.id.tv_cancle);
        ListView listView=(ListView)dialog_choose_group.findViewById(R.id.lv_dialog);
        // Lists every group. The selection stays inside the adapter until the confirm button reads
        // it.
        final ItemDialogRoupAdapter groupAdapter = new ItemDialogRoupAdapter(this,groupData,"");
        listView.setAdapter(groupAdapter);
        /**
         *设置弹出对话框的宽和高
         */
        final AlertDialog dialog = builder.create();
        // With both settings off, the dialog closes only through its confirm or cancel buttons.
        dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        dialog.setCancelable(false);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The size is a fraction of the display, for example 0.6 × 1920 = 1152 px high and 0.8 ×
        // 1080 = 864 px wide.
        lp.height = (int) (display.getHeight() * 0.6); // 高度设置为屏幕的0.6
        lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        // Setting the attributes after show() keeps the window setup from resetting this size.
        dialogWindow.setAttributes(lp);

        //分组选择
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the tapped row; nothing is sent until confirm is pressed.
                groupAdapter.setSelect(position);
            }
        });
        //确认选择分组
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelcted returns -1 until a row has been tapped, so confirming with no choice
                // shows a toast and leaves the dialog open.
                if(groupAdapter!=null && groupAdapter.getSelcted()!=-1){
                    String groupId=groupData.get(groupAdapter.getSelcted()).get("id");
                    // The target group id comes first and the account id second, which is the
                    // order moveTag takes.
                    moveTag(groupId,id);
                    dialog.dismiss();
                }else{
                    ToastUtils.showToast(AttentionManageActivity.this,"请选择分组");
                }
            }
        });
        //取消
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    /*
    *创建标签
     */
    private void addTag(final String name){
        new Thread(new Runnable() {
            public void run() {

                try {
                    // The network call must stay off the main thread. Exceptions are printed
                    // and reported with a failure toast.
                    JSONObject accounts = WxbHttpComponent.getInstance().addFollowGroup(name);
                    // The same result handling serves both group creation and account moves.
                    handleResult(accounts);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailToast("操作失败");
                }

            }
        }).start();
    }

    private void showFailToast(final String text){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AttentionManageActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleResult(JSONObject accounts) throws JSONException{
        // A missing message becomes an empty string. A missing errcode becomes -1, so it counts as
        // a failure.
        String msg = accounts.has("message")? accounts.getString("message"):"";
        int ret = accounts.has("errcode")? accounts.getInt("errcode") : -1;
        if (ret == 0){
            // handleResult runs on a worker thread, so every view change is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    // Clearing the field after success also fires the text watcher, which updates
                    // the clear icon.
                    etAddGroup.setText("");
                    // Reloads the whole tree from the server instead of patching the lists, so a
                    // new group or a moved account appears in place.
                    loadData();
                    sendBroadcast(new Intent("SETTING_ARTICLE_ACCOUNT"));
                }
            });
        }else{
            final String message=msg;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The server message is appended right after the failure text. If it is empty,
                    // only the failure text shows.
                    Toast.makeText(AttentionManageActivity.this,"操作失败"+message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /*
     *长按账号显示对话框
     */
    private void showActDialog(final int groupPos,final HashMap<String,String> map ) {
        // Reuses a generic dialog layout. The first option becomes "move group", the second
        // becomes "unfollow", and the delete row and its divider are hidden.
        View contentView = View.inflate(this, R.layout.dialog_fans_manage, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(AttentionManageActivity.this);
        builder.setView(contentView);

        TextView tvEnter = (TextView) contentView.findViewById(R.id.tv_fans_dialog_1);
        TextView rename = (TextView) contentView.findViewById(R.id.tv_fans_dialog_rename);
        TextView del = (TextView) contentView.findViewById(R.id.tv_fans_dialog_del);
        TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_fans_dialog_cancle);
        contentView.findViewById(R.id.view_1);
        View view2 = contentView.findViewById(R.id.view_2);
        tvEnter.setText("移动分组");
        rename.setText("取消关注");
        del.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        dialog.setCancelable(false);
        dialog.show();
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the account id so the group picker can move that account.
                chooseGroupDialog(map.get("id"));
                dialog.dismiss();
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the group position so the success path knows which lists to update in
                // place.
                cancelFollow(groupPos,map);
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    /*
    *移动分组
     */
    private void moveTag(final String groupid , final String accountId){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Runs off the main thread like addTag. The response goes through
                    // handleResult, which reloads the list on success.
                    JSONObject accounts = WxbHttpComponent.getInstance().moveFollowGroup(groupid,accountId);
                    handleResult(accounts);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailToast("操作失败");
                }

            }
        }).start();
    }

    /*
    *取消关注
     */
    private void cancelFollow(final int groupPos , final HashMap<String,String> map){
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject object = WxbHttpComponent.getInstance().unFollow(map.get("id"));
                    // A missing errcode throws JSONException. The catch below reports it with a
                    // failure toast.
                    final int ret = object.getInt("errcode");
                    if(object.getInt("errcode")==0){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //成功修改数据集合
                                List<HashMap<String, String>> list= childData.get(groupPos);
                                // Here map is still the account passed in, because the local map
                                // is only declared two lines below. The call removes the first
                                // entry equal to it from that group's list.
                                list.remove(map);
                                childData.set(groupPos,list);
                                HashMap<String, String> map =groupData.get(groupPos);
                                // Decrements the stored count in place, for example "5" becomes
                                // "4". This keeps the group header in step without a reload.
                                int num=Integer.parseInt(map.get("num"));
                                map.put("num",num-1+"");
                                groupData.set(groupPos,map);
                                // The views are refreshed from the lists already edited in place,
                                // with no network call.
                                adapter.notifyDataSetChanged();
                            sendBroadcast(new Intent("SETTING_ARTICLE_ACCOUNT"));
                            }
                        });
                    }else{
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AttentionManageActivity.this,"取消关注失败"+ret, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    showFailToast("取消关注失败");
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is the only added item, so any selection other than home falls to the default
        // branch.
        menu.add(0, 10, 0, "编辑")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Needs more than one group. When the group list has one group or fewer, a toast
                // reports that no groups have been added yet.
                if (groupData.size() > 1) {
                    List<HashMap<String, String>> list = new ArrayList();
                    for(int i=0 ; i< groupData.size() ;i ++){
                        // The group whose id is "0" is left out, so the sort screen gets every
                        // other group.
                        if(!"0".equals(groupData.get(i).get("id"))){
                            list.add(groupData.get(i));
                        }
                    }

                    Intent intent = new Intent(AttentionManageActivity.this, AttentGroupSortActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", (ArrayList) list);
                    intent.putExtras(bundle);
                    // Request code 100 is matched in onActivityResult to reload after sorting.
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtils.showToast(this, "尚未添加分组");
                }
                // For the edit item, the return value comes from the superclass instead of the
                // default true.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the sort screen broadcasts the change and reloads the
        // groups.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("SETTING_ARTICLE_ACCOUNT"));
            loadData();
        }
    }

    private void loadData() {
        // Nothing is fetched or shown when the user is not logged in.
        if (WxbHttpComponent.getInstance().isLoggedIn()){
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在加载...");

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Runs on the worker thread. Parsing and all field updates happen on the
                        // main thread below, so the UI-thread code never sees half-built lists.
                        JSONObject accounts = WxbHttpComponent.getInstance().followAccountsGroup();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                    // Both fields are replaced before parsing, so the old lists
                                    // are dropped even if the response has no data.
                                    groupData= new ArrayList<>();
                                    childData= new ArrayList<>();
                                try {
                                    if(accounts.has("data")) {
                                        int num=0;
                                        JSONArray data = accounts.getJSONArray("data");
                                        if (data.length() > 0) {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject group = data.getJSONObject(i);
                                                //保存分组信息
                                                HashMap<String,String> map=new HashMap<>();
                                                map.put("name",group.getString("group_name"));
                                                map.put("id",group.getString("group_id"));
                                                JSONArray array = group.getJSONArray("accounts");
                                                // The count comes from the length of the accounts
                                                // array and is stored as a string, which
                                                // cancelFollow later parses.
                                                map.put("num",array.length()+"");
                                                groupData.add(map);
                                                num=num+array.length();
                                                //保存子类信息
                                                ArrayList list=new ArrayList<HashMap<String,String>>();
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject child = array.getJSONObject(j);
                                                    HashMap<String,String> childM=new HashMap<>();
                                                    childM.put("name",child.getString("name"));
                                                    childM.put("id",child.getString("id"));
                                                    childM.put("avatar",child.getString("avatar"));
                                                    // Every account starts with is_checked set to "0".
                                                    childM.put("is_checked","0");
                                                    childM.put("wx_origin_id",child.getString("wx_origin_id"));
                                                    list.add(childM);
                                                }
                                                childData.add(list);
                                            }
                                        }
                                        // The adapter gets the new lists whenever the response
                                        // has data, even an empty array.
                                        adapter.setData(childData,groupData);
                                        if(data.length()>0){
                                            // The listener is registered again with the same
                                            // behaviour as in onCreate.
                                            adapter.setOnItemLongClickLinstener(new AttentionGroupAdapter.OnItemLongClickLinstener() {
                                                @Override
                                                public void onItemLongClick(View view, int groupPos, int childPos) {
                                                    if(groupData!=null && groupData.size()>0){
                                                        showActDialog(groupPos,childData.get(groupPos).get(childPos));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Reached only when parsing succeeds; a JSONException skips
                                    // it.
                                    dialog.hideIndicator();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.hideIndicator();
                                    Toast.makeText(AttentionManageActivity.this,"加载失败", Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(AttentionManageActivity.this,"加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }
    /*
     *收起键盘
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard with, so the call
        // is skipped.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
