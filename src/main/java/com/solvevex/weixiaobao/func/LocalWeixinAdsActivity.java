/*
 * Shows a paged list of ad accounts fetched from the server and lets the user open one for price
 * details. Each resume calls showListView, which starts over at page 1 with a fresh list and
 * adapter, then fetches on a worker thread. The worker posts the result back to the main thread,
 * where it is appended to data and the adapter is notified. When the list stops scrolling at its
 * bottom, the next page is fetched the same way until page reaches maxPage, which loadData updates
 * from each response. An options-menu popup opens the add-account and batch-setting screens.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWeixinAdsActivity extends BaseActivity {

    private ListView lv;
    private TextView tvTip;
    private View view;
    /**
     * 1-based page number that loadData sends to the server; showListView resets it to 1 and each
     * scroll-triggered load increments it first.
     */
    private int page=1;
    private ProgressBar pbLoadProgress;
    /**
     * Recomputed on every onScroll and read when scrolling goes idle, so a load fires only if the
     * last row was visible at the moment scrolling stopped.
     */
    private boolean isBottom=false;
    private TextView tvLoadMore;
    private View vFooterMore;
    private WeixinAdsAdapter weixinAdapter;
    /**
     * Page count reported by the last successful response; it stays 1 until one arrives, which
     * blocks further paging.
     */
    private int maxPage=1;
    /**
     * Backing list shared with the adapter; it is only mutated inside main-thread posts, and
     * showListView replaces it on every resume.
     */
    private List<HashMap<String,String>> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
        setContentView(R.layout.activity_local_weixin_ads);
        initView();
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE) {
                    // Clearing isBottom first stops a second idle event from starting another load
                    // before onScroll recomputes it. For example, with maxPage 3, pages 2 and 3
                    // load on two separate bottom stops, then paging ends.
                    if(isBottom&&page<maxPage) {
                        isBottom=false;
						page++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread because loadData blocks on the network;
                                // it reads page and may overwrite maxPage.
                                final List<HashMap<String,String>> more = loadData();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        data.addAll(more);
                                        // The footer is only added by showListView, so after the
                                        // first load this call usually finds nothing to remove.
                                        lv.removeFooterView(vFooterMore);
                                        if(weixinAdapter!=null) {
                                            weixinAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares against totalItemCount, which includes any footer row. For example,
                // first 5 plus visible 5 against total 10 counts as bottom.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long eId) {
				Intent intent = new Intent(LocalWeixinAdsActivity.this, AdsPriceDetialActivity.class);
				// A position past the data, such as the footer row, is ignored, so data.get never
				// goes out of range.
				if(position>=data.size()) return;
				HashMap<String, String> map = data.get(position);
				// Passes both the full row map and its id; request code 100 comes back to
				// onActivityResult, which only calls super.
				intent.putExtra("map", map);
				intent.putExtra("id", map.get("id"));
				startActivityForResult(intent, 100);
			}
		});
    }

    /**
     * Adds the loading footer, swaps in a new empty list and adapter, and fetches page 1 in the
     * background; the footer is removed once results are posted.
     */
    private void showListView() {
        lv.addFooterView(vFooterMore);
        data = new ArrayList<>();
        page=1;
        weixinAdapter=new WeixinAdsAdapter(data,this,0);
        lv.setAdapter(weixinAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HashMap<String,String>> loaded = loadData();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while appending or notifying is swallowed, so a failure
                        // leaves the list as it was.
                        try {
                            data.addAll(loaded);
                            lv.removeFooterView(vFooterMore);
                            if(weixinAdapter!=null) {
                                weixinAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means returning from the detail or settings screens always shows page 1
        // again with fresh data.
        showListView();
        MobclickAgent.onPageStart("AdAccountListPage");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AdAccountListPage");
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the current page and flattens each account into a string map. It returns an empty
     * list when errcode is missing or nonzero, or on an IO error. On a JSON error it returns only
     * the rows parsed before the failing field, since each map is added only after all its fields
     * are read.
     */
    private List<HashMap<String,String>> loadData() {
        List<HashMap<String,String>> list = new ArrayList<>();
        try {
            JSONObject joBody = WxbHttpComponent.getInstance().haveAdsList(page);
            if(joBody.has("errcode")&&joBody.getInt("errcode")==0) {
                JSONObject pager = joBody.getJSONObject("pager");
				// Total page count is taken from pager.page and is shared with the scroll listener
				// through the field.
				maxPage = pager.getInt("page");
                JSONArray array = joBody.getJSONArray("data");
                for(int i=0;i<array.length();i++) {
                    JSONObject accountJson = array.getJSONObject(i);
                    HashMap<String,String> map=new HashMap<>();
                    map.put("id",accountJson.getString("id"));
                    map.put("head_image",accountJson.getString("head_image"));
                    map.put("weixin_name",accountJson.getString("weixin_name"));
                    map.put("weixin_id",accountJson.getString("weixin_id"));
                    map.put("weixin_origin_id",accountJson.getString("weixin_origin_id"));
                    map.put("single_price",accountJson.getString("single_price"));
                    map.put("multi_first_price",accountJson.getString("multi_first_price"));
                    map.put("multi_second_price",accountJson.getString("multi_second_price"));
                    map.put("multi_other_price",accountJson.getString("multi_other_price"));
                    map.put("single_price2",accountJson.getString("single_price2"));
                    map.put("multi_first_price2",accountJson.getString("multi_first_price2"));
                    map.put("multi_second_price2",accountJson.getString("multi_second_price2"));
                    map.put("multi_other_price2",accountJson.getString("multi_other_price2"));
                    map.put("is_onsale",accountJson.getString("is_onsale"));
                    map.put("fans_num",accountJson.getString("fans_num"));

					// Tags are joined with a trailing space after each one, so ["a","b"] becomes
					// "a b " and an empty array becomes "".
					StringBuilder acceptSb = new StringBuilder();
					JSONArray accept_tags = accountJson.getJSONArray("accept_tags");
					for (int j = 0; j < accept_tags.length(); j++) {
						String tag = accept_tags.getString(j);
						acceptSb.append(tag + " ");
					}
					String accept = acceptSb.toString();
					map.put("accept", accept);

					StringBuilder rejectSb = new StringBuilder();
					JSONArray reject_tags = accountJson.getJSONArray("reject_tags");
					for (int j = 0; j < reject_tags.length(); j++) {
						String tag = reject_tags.getString(j);
						rejectSb.append(tag + " ");
					}
					String reject = rejectSb.toString();
					map.put("reject", reject);
                    list.add(map);
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_weixin_ads);
		tvTip = (TextView) findViewById(R.id.tv_local_ads_top);
		view = findViewById(R.id.view_ads);
        // Inflated without a parent so it can be attached later as the list footer.
        vFooterMore= LayoutInflater.from(this).inflate(R.layout.footer_more,null);
        tvLoadMore = (TextView)vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one icon-only action with item id 1; every item other than home is handled by
		// showing the popup.
		menu.add(0, 1, 0, null).setIcon(R.mipmap.icon_ads_manu)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The home (up) button closes the screen; any other item opens the popup and then falls
		// through to the default handling for its return value.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			// menu item selected logic
			showWindow();
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds a new popup each time it is called, with two rows that each dismiss the popup before
	 * starting their screen.
	 */
	private void showWindow() {
		final PopupWindow pop = new PopupWindow();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = layoutInflater.inflate(R.layout.menu_ads_pop, null);
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();

		pop.setContentView(conentView);
		// Width is half the display width plus 50 pixels, for example 1080 / 2 + 50 = 590.
		pop.setWidth(w / 2 + 50);
		// 设置弹出窗体的高
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// Focusable plus outside-touchable lets a touch outside the popup, or the back key, close
		// it.
		pop.setOutsideTouchable(true);

		pop.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		pop.setBackgroundDrawable(dw);

		LinearLayout addTaskLayout = (LinearLayout) conentView.findViewById(R.id.add_task_layout);
		LinearLayout teamMemberLayout = (LinearLayout) conentView.findViewById(R.id.team_member_layout);

		// 设置按钮的点击事件
		addTaskLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				pop.dismiss();
				// Logs an analytics event before opening the add-account screen; the batch-setting
				// row logs nothing.
				MobclickAgent.onEvent(LocalWeixinAdsActivity.this,"AddAdAccount");

				startActivity(new Intent(LocalWeixinAdsActivity.this, LocalWeixinAccountActivity.class));
			}
		});

		teamMemberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

				startActivity(new Intent(LocalWeixinAdsActivity.this, AdsBatchSetActivity.class));
			}

		});

		// The popup is anchored below view, shifted right by half of view's layout-params width
		// and up by 1 pixel.
		if (!pop.isShowing()) {
			// 在 view 下方弹出窗体
			pop.showAsDropDown(view, view.getLayoutParams().width / 2, -1);
		} else {
			pop.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
