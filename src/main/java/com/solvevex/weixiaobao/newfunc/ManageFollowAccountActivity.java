/*
 * Lets the user manage the server-side groups that followed accounts are sorted into, or pick one
 * of those groups when following a new account. Intent extras set the mode: a non-empty
 * original_id puts the screen in choose mode, where tapping a row only marks it and the menu item
 * follows the account into the marked group. Otherwise tapping a row opens a move, rename or
 * delete dialog. Every network call runs on a new thread and posts its outcome to the main looper.
 * Each successful add, rename, delete or move goes through handleResult, which sets
 * AttentionFragment.Change_State to 1 and rebuilds the list through loadFansData.
 */
package com.solvevex.weixiaobao.newfunc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchAccountActivity;
import com.solvevex.weixiaobao.adapter.FollowGroupAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MaxLengthWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item click listener for the group list; onCreate registers it.
 */
public class ManageFollowAccountActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
	
	
    EditText etAdd;
    ImageView ivClean;
    private TextView tvAdd;

    /**
     * Rows in the order the adapter shows them. onItemClick and onOptionsItemSelected index it by
     * list position. loadFansData replaces it together with a fresh adapter.
     */
    private ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
    private FollowGroupAdapter adapter;
    private ListView lv;

    /**
     * Group id the screen was opened with, passed to the adapter as a string. moveTag updates it
     * after a successful move, and delTag and addTag reload with it.
     */
    private int group_id = 0;
    /**
     * Empty unless the intent carries original_id. A non-empty value switches the screen into
     * choose mode and is sent to the server as the account to follow.
     */
    private String original_id = "";
    /**
     * Read only when original_id is empty: a nonzero value builds the adapter with mode 2 instead
     * of 1.
     */
    private int canChoose = 0;
    /**
     * Account id from the intent extra "id"; moveTag sends it as the account to move.
     */
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initSystemBar(this, R.color.gobal_color);

        setContentView(R.layout.activity_manage_follow_account);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Flattens the action bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        etAdd = (EditText) this.findViewById(R.id.et_vertify_name);
        ivClean = (ImageView) this.findViewById(R.id.iv_vertify_name);
        tvAdd = (TextView) findViewById(R.id.tv_add_group);

        lv = (ListView)findViewById(R.id.lv_account_group);
        lv.setOnItemClickListener(this);

        // Passes 16 as the length argument for new group names typed into the add field.
        etAdd.addTextChangedListener(new MaxLengthWatcher(16, etAdd, this));

        accountId = getIntent().getStringExtra("id");
        group_id = getIntent().getIntExtra("group_id", 0);
        if(getIntent().hasExtra("original_id")) {
            original_id = getIntent().getStringExtra("original_id");
        }
        canChoose = getIntent().getIntExtra("canChoose", 0);
        // Loads the groups at once and hands the adapter the group id from the intent, or 0 when
        // the extra is absent.
        loadFansData(group_id);

        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAdd.setText("");
            }
        });

        etAdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text.
                if("".equals(etAdd.getText().toString())) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MyApplication.getMyContext(),"WDFZGL_TJFZ");
                // Empty names are ignored, so no request is sent.
                if(!TextUtils.isEmpty(etAdd.getText().toString())) {
                    addTag(etAdd.getText().toString(), 0);
                }
            }
        });
    }

    /**
     * Rebuilds the list from scratch: a new empty adapter is installed at once, then a worker
     * thread fetches the groups and fills it. Mode 2 is used only when original_id is empty and
     * canChoose is nonzero; both other cases use mode 1. The parameter shadows the field and only
     * sets which id the adapter receives.
     */
    private void loadFansData(int group_id) {
        groupData = new ArrayList<HashMap<String, String>>();
        if("".equals(original_id)) {
            if(canChoose == 0) {
                adapter = new FollowGroupAdapter(new ArrayList<HashMap<String, String>>(), group_id+"", this, 1);
            } else {
                adapter = new FollowGroupAdapter(new ArrayList<HashMap<String, String>>(), group_id+"", this, 2);
            }
        } else {
            adapter = new FollowGroupAdapter(new ArrayList<HashMap<String, String>>(), group_id+"", this, 1);
        }
        lv.setAdapter(adapter);
        // Captured so the posted result can tell whether a later call has since replaced adapter.
        final FollowGroupAdapter target = adapter;
        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject groupObj = WxbHttpComponent.getInstance().getFollowGroupList();
                    JSONArray array = groupObj.getJSONArray("data");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("group_id", data.getString("group_id"));
                            map.put("group_name", data.getString("group_name"));
                            // The server field gzh_num is stored under the key group_num.
                            map.put("group_num", data.getString("gzh_num"));
                            list.add(map);
                        }
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Stale results are dropped. If reload A starts and reload B installs
                            // its adapter before A's reply arrives, adapter no longer equals A's
                            // target and A's list is discarded. An empty reply leaves the new
                            // adapter empty and groupData as the empty list set above.
                            if(adapter == target && list.size() > 0) {
                                groupData = list;
                                adapter.setData(list);
                            }
                        }
                    });

                } catch (Exception e) {
                    // A failed fetch or parse leaves the empty adapter in place and shows no
                    // message.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item with id 10 exists only in choose mode.
        if(!"".equals(original_id)) {
            menu.add(Menu.NONE, 10, Menu.NONE, "确定")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            if(!"".equals(original_id)) {
                // The marked row indexes groupData, so the adapter and groupData must describe the
                // same loaded list.
                int pos = adapter.getChoosePosition();
                String gpid = groupData.get(pos).get("group_id");
                chooseAccountGroup(gpid);
            }
            // Falls through to the default handling after the follow request has started.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
        // In choose mode a tap only moves the marker; the menu item then acts on it.
        if(!"".equals(original_id)) {
            adapter.setChoosePosition(position);
        } else {
            Map<String, String> map = groupData.get(position);
            final String groupId = map.get("group_id");
            final String groupName = map.get("group_name");


            View view = View.inflate(this, R.layout.dialog_fans_manage, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            TextView tvEnter = (TextView) view.findViewById(R.id.tv_fans_dialog_1);
            TextView tvRename = (TextView) view.findViewById(R.id.tv_fans_dialog_rename);
            TextView tvDel = (TextView) view.findViewById(R.id.tv_fans_dialog_del);
            TextView tvCancle = (TextView) view.findViewById(R.id.tv_fans_dialog_cancle);
            View view1 = view.findViewById(R.id.view_1);
            View view2 = view.findViewById(R.id.view_2);

            tvEnter.setText("移动分组");
            tvRename.setText("重命名分组");
            tvDel.setText("删除分组");
            // The last row offers only the move action; rename, delete and their two dividers are
            // hidden.
            if (position == groupData.size() - 1) {
                tvRename.setVisibility(View.GONE);
                tvDel.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
            }

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // With both cancel paths disabled, only one of the four buttons can close this menu.
            dialog.setCancelable(false);
            dialog.show();

            tvEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action dismisses this menu right after starting its own work. Rename
                    // and delete first open a second dialog through showDialog with tags 1 and 2.
                    moveTag(groupId, position);
                    dialog.dismiss();
                }
            });
            tvRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1, groupId, position);
                    dialog.dismiss();
                }
            });
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(2, groupId, position);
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

    }

    /**
     * Follows original_id into groupId on the server while a loading indicator is shown. On
     * success it returns RESULT_OK with original_id under "id", sets
     * AttentionFragment.Change_State to 1 and finishes. On an error reply it shows the server's
     * message; on an exception it only hides the indicator.
     */
    private void chooseAccountGroup(final String groupId) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator("请稍后...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().newFollowAccount(groupId, original_id);
                    if (reply.has("errcode")
                            && reply.getInt("errcode") == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ManageFollowAccountActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                dialog.hideIndicator();

                                Intent it = new Intent(ManageFollowAccountActivity.this, SearchAccountActivity.class);
                                it.putExtra("id", original_id);
                                setResult(Activity.RESULT_OK, it);
                                AttentionFragment.Change_State = 1;
                                finish();
                            }
                        });
                    } else {
                        // If message is missing, getString throws and the catch below hides the
                        // indicator.
                        final String message = reply.getString("message");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ManageFollowAccountActivity.this, message,
                                        Toast.LENGTH_SHORT).show();
                                dialog.hideIndicator();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(dialog != null) {
                                dialog.hideIndicator();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shared confirm dialog for group edits: tag 0 creates, 1 renames and 2 deletes. For tag 2 the
     * name field is hidden and delTag does not receive its text.
     */
    private void showDialog(final int tag, final String groupid, final int position) {
        View view = View.inflate(this, R.layout.dialog_remark_fans, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        LinearLayout llet = (LinearLayout) view.findViewById(R.id.ll_remark_fans);
        Button btnRemark = (Button) view.findViewById(R.id.btn_remark_fans);
        Button btnCancle = (Button) view.findViewById(R.id.btn_remark_fans_cancle);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_fans_dialog);
        final EditText etRemark = (EditText) view.findViewById(R.id.et_remark_fans);
        etRemark.setHint("请填入分组名称");
        if (tag == 0) {
            tvTitle.setText("新建分组");
        } else if (tag == 1) {
            tvTitle.setText("重命名分组");
        } else if (tag == 2) {
            tvTitle.setText("确定要删除该分组吗？");
            llet.setVisibility(View.GONE);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on tag. The dialog closes as soon as the request thread starts,
                // before any reply arrives.
                String name = etRemark.getText().toString();
                if (tag == 0) {
                    addTag(name, position);
                } else if (tag == 1) {
                    renameTag(name, groupid, position);
                } else if (tag == 2) {
                    delTag(groupid, position);
                }
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * group_id is written on the main thread, and only after the server accepts the move.
     */
    private void moveTag(final String groupid, int position) {
        // On success, the post that sets group_id is queued before handleResult's post on the same
        // main looper, so the reload already sees the new id.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().moveFollowGroup(groupid, accountId);
                    // parseInt throws NumberFormatException for a non-numeric id. The catch then
                    // skips handleResult and shows the failure toast.
                    final int newGroupId = Integer.parseInt(groupid);
                    if (reply.has("errcode") && reply.getInt("errcode") == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                group_id = newGroupId;
                            }
                        });
                    }
                    // The target group of the move is the id handed to the reload.
                    handleResult(reply, groupid);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                }
            }
        }).start();
    }

    /**
     * Renames the group on the server and reloads with the renamed group's id.
     */
    private void renameTag(final String name, final String groupid, final int position) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().modifyGroupName(groupid, name);
                    handleResult(reply, groupid);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                }
            }
        }).start();
    }

    private void delTag(final String groupid, final int position) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().delFollowGroup(groupid);
                    // Deleting the current group makes the reload use 0; otherwise the current
                    // group_id is kept. With group_id 5, deleting "5" reloads with 0 and deleting
                    // "7" reloads with 5.
                    if (groupid.equals(group_id+"")) {
                        handleResult(reply, "0");
                    } else {
                        handleResult(reply, group_id+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                }
            }
        }).start();
    }

    /**
     * Creates a group named name. In choose mode the reload uses the group_id from the reply and
     * falls back to the current group_id. In manage mode the current group_id is kept. With
     * group_id 3 and a reply holding group_id "9", choose mode reloads with 9 and manage mode with
     * 3.
     */
    private void addTag(final String name, final int position) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject reply = WxbHttpComponent.getInstance().addFollowGroup(name);
                    String groudId = group_id+"";
                    if(reply.has("group_id")) {
                        groudId = reply.getString("group_id");
                    }
                    if(!"".equals(original_id)) {
                        handleResult(reply, groudId+"");
                    } else {
                        handleResult(reply, group_id+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                }
            }
        }).start();
    }

    /**
     * Common result path for add, rename, delete and move. On errcode 0 the main thread sets
     * AttentionFragment.Change_State to 1, reloads with groupid, hides the keyboard and clears the
     * add field. Any other errcode is appended to the failure toast, so errcode 7 shows the
     * failure text followed by 7.
     */
    private void handleResult(JSONObject reply, final String groupid) throws JSONException {
        if (reply.has("errcode") && reply.getInt("errcode") == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AttentionFragment.Change_State = 1;
                    // groupid must be a decimal integer string, since it is parsed here on the
                    // main thread.
                    loadFansData(Integer.parseInt(groupid));
                    hideKeyboard();
                    etAdd.setText("");
                }
            });

        } else {
            // getInt throws JSONException when errcode is absent. The exception reaches the
            // caller's catch, which shows the generic failure toast.
            final int err = reply.getInt("errcode");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ManageFollowAccountActivity.this, "操作失败" + err, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same page name here and in onPause, so the analytics can pair
        // the two calls.
        MobclickAgent.onPageStart("EditAttetionlistPage");
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EditAttetionlistPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Worker threads call this after exceptions. The toast is posted to the main looper because it
     * must be shown from the UI thread.
     */
    private void showFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ManageFollowAccountActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // no focused view means no keyboard to hide
        if (focus == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
