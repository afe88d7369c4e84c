/*
 * Lists the current account's WeChat voice materials 21 at a time, with a footer that shows
 * loading or empty state, and loads further pages when scrolled to the bottom. The "voice_tag"
 * extra sets the mode: 0 picks one voice and returns its file id and info, 1 is a management view
 * with an add button and a menu item that reopens this activity with tag 2, and 2 shows select-all
 * and delete controls. Each selected file is deleted on its own thread, and a successful delete
 * for the last index rebuilds the adapter and reloads. Every resume and every "DEL_WECHAT_VOICE"
 * broadcast reload the list from page 1.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信语音界面(素材)
 *
 */
public class WechatVoiceActivity extends BaseActivity {
    private ListView listView;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Page size; page 3 asks for begin = (3 - 1) * 21 = 42.
     */
    private int count = 21;
    private VoiceAdapter voiceAdapter;
    private LinearLayout llAdd;
    private View vFooterMore;
    /**
     * One-based; resetData sets it to 1.
     */
    private int page;
    /**
     * A value of 2 selects the batch-management mode, which is reached from the tag 1 menu item.
     */
    private int tag;//tag:0：集合页::已选择item．tag:1，素材管理页
    /**
     * Set by onScroll and checked against the adapter's last position when scrolling stops.
     */
    private int lastItemIndex;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Once set by select-all, pages after the first are added with mode 1; delTag clears it.
     */
    boolean chooseAll = false;
    private Intent it;
    /**
     * Deletes still running; the list is reloaded on the main thread when it reaches 0.
     */
    private int pendingDels;
    /**
     * These fields are filled by ButterKnife.bind through the view binder, so they cannot be
     * private.
     */
    @Bind(R.id.tv_manage_choose)
    TextView tvManageChoose;
    @Bind(R.id.tv_manage_del)
    TextView tvManageDel;
    @Bind(R.id.ll_manage_deal)
    LinearLayout llManageDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_voice);
        // Has to come after setContentView so the bound ids can be found in the layout.
        ButterKnife.bind(this);
        listView = (ListView) findViewById(R.id.voice_listview);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Inflated once and then added or removed on each load; it shows both the loading state
        // and the empty state.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
        llAdd = (LinearLayout) findViewById(R.id.add_material_btn);
        // Registered here and unregistered in onDestroy.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEL_WECHAT_VOICE");
        registerReceiver(mBroadcastReceiver, intentFilter);
        // voiceAdapter is created by the loadVoice call in onResume, before any scroll can reach
        // this listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == voiceAdapter.getCount() - 1) {
                    page++;
                    loadVoice(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        it = getIntent();
        // Defaults to 0, the pick-one mode, when the extra is missing.
        tag = it.getIntExtra("voice_tag", 0);
        if (tag == 1) {
            llAdd.setVisibility(View.VISIBLE);
            llAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(MyApplication.getMyContext(), "NewWeichatVoiceMaterial");
                    // The record screen is also opened with tag 1; when it closes, onResume
                    // reloads this list.
                    Intent intent = new Intent(new Intent(WechatVoiceActivity.this, VoiceRecordActivity.class));
                    intent.putExtra("voice_tag", 1);
                    startActivity(intent);
                }
            });
        } else if (tag == 2) {
            // Batch mode hides the add button and shows the select-all and delete bar.
            setTitle("批量管理语音素材");
            llAdd.setVisibility(View.GONE);
            llManageDeal.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_manage_choose, R.id.tv_manage_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_manage_choose:
                // Selects all only once; the flag stays set until a delete clears it, so repeated
                // taps do nothing.
                if (!chooseAll) {
                    chooseAll = true;
                    voiceAdapter.selectAll();
                }
                break;
            case R.id.tv_manage_del:
                if (voiceAdapter.filedList.size() > 0) {
                    // One account lookup is shared by every delete; delTag skips the request when
                    // it is null.
                    Account account = WebchatComponent.getCurrentAccountInfo();
                    pendingDels = voiceAdapter.filedList.size();
                    for (int i = 0; i < voiceAdapter.filedList.size(); i++) {
                        delTag(voiceAdapter.filedList.get(i), account);
                    }
                } else {
                    Toast.makeText(WechatVoiceActivity.this, "请选择要删除的语音素材", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, including after recording a new voice.
        resetData();
        MobclickAgent.onPageStart("WeichatVoiceMaterialPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // The player is a static field of VoiceAdapter, so it is stopped here when the activity
        // pauses.
        if (VoiceAdapter.player != null && VoiceAdapter.player.isPlaying()) {
            VoiceAdapter.player.stop();
        }
        MobclickAgent.onPageEnd("WeichatVoiceMaterialPage");
        MobclickAgent.onPause(this);
    }

    /**
     * 重置数据
     */
    public void resetData() {
        // Clears the adapter's items but keeps the adapter itself, so loadVoice appends to the
        // same instance.
        page = 1;
        if (voiceAdapter != null) {
            voiceAdapter.removeAllItem();
        }
        loadVoice(page);
    }

    /**
     * 加载音频
     */
    private void loadVoice(final int page) {
        // With no current account nothing is requested and the footer is left as it was.
        Account account = WebchatComponent.getCurrentAccountInfo();
        if (account != null) {
            // Adds the footer only if it is not already attached, so repeated loads never stack
            // footers.
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(vFooterMore);
            }
            tvLoadMore.setText(R.string.loading);
            pbLoadProgress.setVisibility(View.VISIBLE);
            // Creates the adapter only when the list has none, that is, on the first load.
            if (listView.getAdapter() == null) {
                voiceAdapter = new VoiceAdapter(WechatVoiceActivity.this, listView, tag);
                listView.setAdapter(voiceAdapter);
            }
            WechatRequest wechatRequest = new WechatRequest(
                    "https://mp.weixin.qq.com/cgi-bin/filepage?type=3&t=media/list&lang=zh_CN", account);
            // Offset in items: page 2 gives begin 21 with count 21.
            wechatRequest.setQuery("begin", String.valueOf((page - 1) * count));
            wechatRequest.setQuery("count", String.valueOf(count));
            wechatRequest.setQuery("token", account.getToken());
            wechatRequest.setQuery("f", "json");

            WechatRequestComponent.call(WechatVoiceActivity.this, wechatRequest, new WechatRequestComponent.Callback() {


                @Override
                public void exec(String reponseStr) throws IOException {
                    try {
                        JSONObject resp = new JSONObject(reponseStr);
                        // Only a ret of 0 is processed; any other response leaves the list
                        // unchanged.
                        if (resp.getJSONObject("base_resp").getInt("ret") == 0) {
                            final JSONArray items = resp.getJSONObject("page_info")
                                    .getJSONArray("file_item");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    try {
                                        // An empty first page turns the footer into a "暂无数据"
                                        // notice and hides the spinner; an empty later page just
                                        // removes the footer.
                                        if (items.length() == 0) {
                                            if (page == 1) {
                                                tvLoadMore.setText("暂无数据");
                                                pbLoadProgress.setVisibility(View.GONE);
                                            } else {
                                                listView.removeFooterView(vFooterMore);
                                            }
                                        } else {
                                            listView.removeFooterView(vFooterMore);
                                            // With select-all active, later pages arrive selected
                                            // (mode 1); the first page is always added with mode
                                            // 0.
                                            if (page > 1 && chooseAll)
                                                voiceAdapter.addItems(items, 1);
                                            else
                                                voiceAdapter.addItems(items, 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                tvLoadMore.setText("加载失败");
                                pbLoadProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Tag 0 gets a confirm item and tag 1 a batch-operation item, both with id 10; tag 2 has
        // no extra menu item.
        if (tag == 0) {
            menu.add(Menu.NONE, 10, 0, "确定").setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (tag == 1) {
            menu.add(Menu.NONE, 10, 0, "批量操作").setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (tag == 0) {
            // In pick mode any non-home item returns the selection, but only when the selected
            // file id is non-empty; otherwise the activity stays open.
            if (voiceAdapter != null && voiceAdapter.getSelectFileId() != null) {
                String fileId = voiceAdapter.getSelectFileId();
                if (!(fileId == null || "".equals(fileId))) {
                    it.putExtra("file_id", fileId);
                    try {
                        JSONObject selectFileInfo = voiceAdapter.getSelectedFileInfo();
                        // The voice info is sent as a JSON string, or as an empty string when the
                        // adapter has no info.
                        it.putExtra("voice_info", selectFileInfo == null ? "" : selectFileInfo.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        } else if (tag == 1) {
            // Opens a second instance of this activity in batch mode (tag 2).
            Intent intent = new Intent(new Intent(WechatVoiceActivity.this, WechatVoiceActivity.class));
            intent.putExtra("voice_tag", 2);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Each call starts its own network thread. When the last running delete finishes, a new
     * adapter is swapped in, which clears selections, and page 1 is reloaded.
     */
    private void delTag(final String fileid, final Account account) {
        if (account != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean failed = false;
                    try {
                        Response response = MPWeixinUtil.setDelMaterialVoice(account.getCookie(), account.getToken(), fileid);
                        // The response body is read as a string on this background thread.
                        String res = response.body().string();
                        try {
                            JSONObject result = new JSONObject(res);
                            failed = result.getJSONObject("base_resp").getInt("ret") != 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    onDelDone(failed);

                }
            }).start();

        }
        // Cleared as soon as the thread starts, not when the request finishes.
        chooseAll = false;
    }

    // The adapter swap and reload touch views, so they are posted to the main looper.
    private void onDelDone(final boolean failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (failed) {
                    Toast.makeText(WechatVoiceActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
                if (--pendingDels == 0) {
                    voiceAdapter = new VoiceAdapter(WechatVoiceActivity.this, listView, tag);
                    listView.setAdapter(voiceAdapter);
                    resetData();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's playback before the screen goes away.
        if (voiceAdapter != null)
            voiceAdapter.stopMidiaPlay();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "DEL_WECHAT_VOICE" broadcast reloads the list from page 1.
            if ("DEL_WECHAT_VOICE".equals(intent.getAction()))
                resetData();
        }
    }
}
