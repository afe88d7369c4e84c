/*
 * Shows a ranked table of keywords and their counts for the current account, over a chosen
 * trailing period and keyword type, and lets the user change those filters or hand the data to a
 * search screen. showView reads the current account and asks MPWeixinUtil for keywords from
 * chooseDay days back through offset -1, filtered by chooseType. It stores the returned array in
 * list and, when the array is non-empty, has showDataView rebuild detailTable. The period buttons
 * go through changeState and the type popup is built by initWindow; both update their field before
 * calling showView, so each request reads the new value. The options menu passes list and
 * chooseDay to SearchKeywordActivity, and onScroll swaps two copies of the filter bar once its
 * size is known.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.CustomScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgKeywordActivity extends BaseActivity implements CustomScrollView.OnScrollListener {


    private LinearLayout llContent;

    private TextView textView;

    @Bind(R.id.my_scrollView)
    CustomScrollView myScrollView;
    /**
     * Filled by the global layout listener in onCreate, together with buyLayoutTop. While it is
     * still zero, onScroll does nothing, so scrolling before the first layout pass leaves both
     * bars alone.
     */
    private int buyLayoutHeight = 0;
    @Bind(R.id.ll_select_article0)
    LinearLayout llSelectArticle0;
    @Bind(R.id.ll_select_article)
    LinearLayout llSelectArticle;
    private int buyLayoutTop;
    @Bind(R.id.percent_table_keyword)
    TableLayout detailTable;
    /**
     * Length of the reporting window in days. Only changeState alters it, to 7, 14, 30 or 180.
     */
    int chooseDay = 7;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.tv_two_week)
    TextView tvTwoWeek;
    @Bind(R.id.tv_week)
    TextView tvWeek;
    @Bind(R.id.tv_month)
    TextView tvMonth;
    @Bind(R.id.tv_more_day)
    TextView tvMoreDay;
    @Bind(R.id.rl_type)
    RelativeLayout rlType;

    /**
     * Keyword type filter sent with each request: -1 pairs with TYPE0, 1 with TYPE1 and 0 with
     * TYPE2. The popup sets it and also reads it to highlight the current entry.
     */
    int chooseType = -1;


    /**
     * Last keyword rows received. A response with a non-zero ret, or a JSON error inside the
     * success callback, replaces it with an empty array. showDataView and the search menu item
     * both read it.
     */
    private JSONArray list;

    /**
     * Labels shown in tvType and in the popup entries, paired with chooseType values -1, 1 and 0
     * in that order.
     */
    String TYPE0 = "全部";
    String TYPE1 = "自定义";
    String TYPE2 = "非自定义";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_msg_keyword);

        // Binding must come after setContentView so the annotated views exist. It must also come
        // before initView and showView, which use tvType, detailTable and the other bound fields.
        ButterKnife.bind(this);

        initView();
        // The first load uses the field defaults: a 7-day window and chooseType -1.
        showView(true);
        myScrollView.setOnScrollListener(this);
        // A view's size and position are only known after layout, so they are captured here. The
        // listener is never removed, so every later layout pass refreshes buyLayoutHeight and
        // buyLayoutTop.
        llSelectArticle.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        buyLayoutHeight = llSelectArticle.getHeight();
                        buyLayoutTop = llSelectArticle.getTop();
                    }
                });
    }

    private void initView() {

        // These two views are looked up by hand, not bound. showView switches between them to show
        // either the keyword list or the empty-state text.
        textView = (TextView) findViewById(R.id.tv_load_more);

        llContent = (LinearLayout) findViewById(R.id.ll_keyword_list);
        tvType.setText(TYPE0);

    }

    /**
     * When there is no current account, no request is made and no indicator is shown, so the
     * screen keeps whatever it showed before.
     */
    private void showView(final boolean isFirst) {
        final LoadingDialog dialog = new LoadingDialog(this);
        Account curAccount = WebchatComponent
                .getCurrentAccountInfo();
        if (curAccount != null) {
            dialog.showIndicator();
            // The range starts at offset -chooseDay and ends at offset -1. With chooseDay 14, the
            // request covers offsets -14 through -1.
            String begin_date = ToolUtil.getOtherDateTime(-chooseDay);
            String end_date = ToolUtil.getOtherDateTime(-1);
            MPWeixinUtil.getMessageKeyword(curAccount.getCookie(), curAccount.getToken(), begin_date, end_date, chooseType, new MPWeixinUtil.MPWeixinCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    try {
                        // The body is read once as a string. If the body is not JSON, the outer
                        // catch hides the indicator and leaves list as it was.
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        // DealNetResponse chooses between the success and failure callbacks for
                        // the parsed object. The failure path only hides the indicator.
                        DealNetResponse.dealWeixinResponse(MsgKeywordActivity.this, jsonObject, "", new DealNetResponse.SucceedCallback() {
                            @Override
                            public void exec() throws JSONException {
                                try {
                                    // A non-zero base_resp.ret is treated as no data: list becomes
                                    // empty, while the table and the two list views keep their
                                    // current state.
                                    if (jsonObject.getJSONObject("base_resp").getInt("ret") != 0) {
                                        list = new JSONArray();
                                    } else {
                                        list = jsonObject.getJSONArray("list");
                                        // An empty list hides ll_keyword_list and shows
                                        // tv_load_more instead.
                                        if (list.length() > 0) {
                                            llContent.setVisibility(View.VISIBLE);
                                            textView.setVisibility(View.GONE);
                                            showDataView(0);
                                        } else {
                                            llContent.setVisibility(View.GONE);
                                            textView.setVisibility(View.VISIBLE);
                                        }
                                        // Posted to the main looper, the indicator hides half a
                                        // second after the table and views are updated.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                            }
                                        }, 500);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Resetting list here means the search menu item reports that
                                    // there is no data.
                                    list = new JSONArray();
                                    dialog.hideIndicator();
                                }
                            }
                        }, new DealNetResponse.FailureCallback() {
                            @Override
                            public void exec() {
                                dialog.hideIndicator();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The dialog is hidden through runOnUiThread, so this path does not assume
                        // the callback runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears detailTable and adds one row per entry of list: a 1-based rank, the keyword and its
     * exp_count, with a missing field shown as an empty string. For example, entry 0 holding
     * keyword "a" and exp_count "5" becomes the row "1", "a", "5". Any exception stops the
     * rebuild, leaving the rows added up to that point.
     */
    public void showDataView(int page) {
        try {
            // A null or empty list returns without clearing, so the previous rows stay in the
            // table.
            if (list != null && list.length() > 0) {
                detailTable.removeAllViews();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = list.getJSONObject(i);
                    List<String> dataList = new ArrayList<>();
                    dataList.add(i + 1 + "");
                    dataList.add(row.has("keyword") ? row.getString("keyword") : "");
                    dataList.add(row.has("exp_count") ? row.getString("exp_count") : "");
                    ViewToolUtils.showDataFormDifferColor(this, detailTable, i, dataList, 1);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private PopupWindow pop;

    /**
     * Each call creates a new PopupWindow and replaces pop, then shows it below the clicked view.
     */
    private void initWindow(View view) {
        pop = new PopupWindow();
        View conentView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_choose_type, null);

        final Display display = getWindowManager().getDefaultDisplay();
        int h = display.getHeight();
        int w = display.getWidth();

        pop.setContentView(conentView);
        // Half the display width plus 50 pixels; on a display 1440 pixels wide this gives 770.
        pop.setWidth(w / 2 + 50);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a background drawable together let a tap outside the popup, or
        // Back, dismiss it.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        // The activity window is dimmed to alpha 0.8 while the popup is open and restored to 1.0
        // on dismiss. Both changes reuse this one params object and are applied after a 200 ms
        // delay.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params
                .alpha = 0.8f;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow()
                        .setAttributes(params);
            }
        }, 200);
        pop.setOnDismissListener(new PopupWindow
                .OnDismissListener() {
            @Override
            public void onDismiss() {

                params.alpha = 1.0f;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow()
                                .setAttributes(params);
                    }
                }, 200);
            }
        });

        TextView llSend = (TextView) conentView.findViewById(R.id.ll_msg_allsend);
        TextView llHistory = (TextView) conentView.findViewById(R.id.ll_msg_history);
        TextView llRead = (TextView) conentView.findViewById(R.id.ll_msg_read);
        llSend.setText(TYPE0);
        llHistory.setText(TYPE1);
        llRead.setText(TYPE2);
        // Only the entry matching chooseType gets the highlight colour; the other entries keep
        // their layout colour.
        if (chooseType == -1) {
            llSend.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if (chooseType == 1) {
            llHistory.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }
        if (chooseType == 0) {
            llRead.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }

        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the type that is already active does nothing and leaves the popup open.
                // Otherwise chooseType is set before showView, so the new request uses it, and
                // tvType is relabelled.
                if (chooseType != -1) {
                    chooseType = -1;
                    pop.dismiss();
                    chooseType = -1;
                    showView(false);
                    tvType.setText(TYPE0);
                }

            }
        });

        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow for TYPE1, with chooseType 1.
                if (chooseType != 1) {
                    chooseType = 1;
                    pop.dismiss();
                    chooseType = 1;
                    showView(false);
                    tvType.setText(TYPE1);
                }
            }
        });

        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for TYPE2, with chooseType 0.
                if (chooseType != 0) {
                    chooseType = 0;
                    pop.dismiss();
                    chooseType = 0;
                    showView(false);
                    tvType.setText(TYPE2);
                }
            }
        });


        // The popup drops below the view passed in, which is rl_type when called from onClick.
        pop.showAsDropDown(view);
    }

    /**
     * rl_type opens the type popup. The four period labels select windows of 7, 14, 30 and 180
     * days.
     */
    @OnClick({R.id.rl_type, R.id.tv_week, R.id.tv_two_week, R.id.tv_month, R.id.tv_more_day})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_type:
                initWindow(view);
                break;
            case R.id.tv_week:
                changeState(tvWeek, 7);

                break;
            case R.id.tv_two_week:
                changeState(tvTwoWeek, 14);

                break;
            case R.id.tv_month:
                changeState(tvMonth, 30);

                break;
            case R.id.tv_more_day:
                changeState(tvMoreDay, 180);

                break;
        }

    }

    /**
     * Does nothing when day is already chosen. Otherwise it sets chooseDay, reloads, resets all
     * four period labels to the normal colour and highlights the one passed in. The highlight
     * changes at once, before the response arrives.
     */
    private void changeState(TextView textView, int day) {
        if (chooseDay != day) {
            chooseDay = day;
            showView(false);
            tvWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvTwoWeek.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMonth.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            tvMoreDay.setTextColor(ToolUtil.getResourceColor(this, R.color.history_voice_text));
            textView.setTextColor(ToolUtil.getResourceColor(this, R.color.gobal_color));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu id 10 is the value onOptionsItemSelected checks to open the search screen.
        menu.add(Menu.NONE, 10, 0, "搜索").setIcon(R.mipmap.icon_arc_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Search opens only when there is data, passing list as its JSON string together with
        // chooseDay. Otherwise a short toast is shown. Either way the call then falls through to
        // the superclass.
        if (id == 10) {
            Intent intent = new Intent(this, SearchKeywordActivity.class);
            if (list != null && list.length() > 0) {
                intent.putExtra("data", list.toString());
                intent.putExtra("day", chooseDay);
                startActivity(intent);
            } else {
                Toast.makeText(this, "暂无可搜索数据", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls are paired across onResume and onPause, so the recorded
        // page time covers only the span when this screen is in front.
        MobclickAgent.onPageStart("MessageKeywordPage"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageKeywordPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Once scrollY reaches the bar's top, the in-scroll bar llSelectArticle is hidden and its copy
     * llSelectArticle0 is shown; any smaller scrollY swaps them back. With buyLayoutTop 300,
     * scrollY 300 shows llSelectArticle0 and scrollY 299 restores llSelectArticle.
     */
    @Override
    public void onScroll(int scrollY) {
        if (buyLayoutHeight > 0) {
            if (scrollY >= buyLayoutTop) {
                // Checking visibility first means a run of scroll events in the same region
                // changes the views only once.
                if (llSelectArticle.getVisibility() == View.VISIBLE) {
                    llSelectArticle0.setVisibility(View.VISIBLE);
                    llSelectArticle.setVisibility(View.GONE);
                }
            } else if (scrollY <= buyLayoutTop + buyLayoutHeight) {
                if (llSelectArticle.getVisibility() == View.GONE) {
                    llSelectArticle0.setVisibility(View.GONE);
                    llSelectArticle.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
