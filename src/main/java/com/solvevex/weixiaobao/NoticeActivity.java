/*
 * Shows the signed-in user's system messages in a paged list and opens each one as a dialog.
 * onCreate sets up the list, a footer row used as the loading indicator, and the listeners.
 * loadData fetches a page on a worker thread and posts the result to the main thread, where the
 * adapter grows and the footer is shown or removed. The page counter, isLoading and lastItemIndex
 * are shared by the scroll listener and loadData, and are only changed on the main thread. Tapping
 * a row, or opening the screen with a data extra, passes the message JSON to parseItemOption,
 * which picks a dialog by type and then marks the message read in the background.
 */
package com.solvevex.weixiaobao;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.NoticeAdapter;
import com.solvevex.weixiaobao.component.AutoUpdateComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	private ListView lvNotices;
	/**
	 * Footer row holding the loading text and spinner. It serves as the load-more indicator and is
	 * removed once the adapter holds any items.
	 */
	private View vFooterMore;
	private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
	/**
	 * Number of the page to request next. It starts at 1 and only grows, by one for each load the
	 * scroll listener triggers.
	 */
	private int page = 1;
	private int pageSize = 10;
    /**
     * True while a request is in flight, so the scroll listener can't start a second one. It is
     * set before the worker starts and cleared on the main thread.
     */
    private boolean isLoading = false;
    /**
     * Adapter position of the last visible row, updated on every scroll. While the footer is
     * attached, it counts as a position too.
     */
    private int lastItemIndex;
    private NoticeAdapter noticeAdapter;
    private AutoUpdateComponent autoUpdateComponent;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
        
    	// Removes the action bar shadow on Lollipop and later, where elevation is supported.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		actionBar.setElevation(0);
		}
    	

        this.lvNotices = (ListView) this.findViewById(R.id.notices);
        // Inflated without a parent so it can be added to and removed from the list as a footer.
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        this.pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        // The footer is added before setAdapter because older platform versions only show footers
        // that were added before the adapter was set.
        this.lvNotices.addFooterView(vFooterMore);
        // The adapter starts empty, and loadData appends each fetched page to it.
        noticeAdapter = new NoticeAdapter(getApplicationContext(), new JSONArray());

        this.lvNotices.setAdapter(noticeAdapter); 

        this.loadData(page);

        this.lvNotices.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling stops with the last adapter item as the
                // last visible row. While the footer is attached it takes the extra position.
                // Example: with 10 items, first visible 5 and 5 rows visible, lastItemIndex is 9,
                // which equals 10-1 once the footer is gone.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastItemIndex == noticeAdapter.getCount()-1 && !isLoading){

                    // The shared counter advances before loading, so the next trigger asks for the
                    // following page.
                    page++;
                    loadData(page);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastItemIndex = firstVisibleItem + visibleItemCount -1;
            }
        });
        
        this.lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag is expected to be a NoticeAdapter.ViewHolder, whose hmData field
				// holds that row's message JSON.
				NoticeAdapter.ViewHolder viewHolder = (NoticeAdapter.ViewHolder) view.getTag();


				// Failures while reading or handling the message are caught and printed, so one
				// bad row doesn't close the screen.
				try {
					JSONObject jsonObject = viewHolder.hmData;

					parseItemOption(jsonObject);
				}catch (Exception ex){
					ex.getMessage();
					ex.printStackTrace();
				}



			}

		});
        
        // A message JSON string passed under the extra key data is opened right away, as if its
        // row had been tapped.
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			String strJson = bundle.getString("data");
			if (strJson != null) {
				try {
					JSONObject jsonObject = new JSONObject(strJson);

					parseItemOption(jsonObject);
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
			}
		}
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("SystemMessagePage"); // 统计页面
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("SystemMessagePage"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this); // 友盟
	}
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one item with id 10, in group 0 at order 0. onOptionsItemSelected treats every id
		// other than home as this clear action.
		menu.add(0, 10, 0, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSucceed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isSucceed = true;
			break;
		default:
			// Clears the messages on the server from a worker thread, then posts the success toast
			// to the main thread. Failures are only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WxbHttpComponent.getInstance().flushMessages();

						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(getApplicationContext(), "清空成功", Toast.LENGTH_SHORT).show();
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// The result comes from the superclass, because the clear work runs asynchronously.
			isSucceed = super.onOptionsItemSelected(item);
			break;
		}
		return isSucceed;
	}
	
	
    /**
     * Requests one page on a worker thread. When the user isn't logged in, only the login reminder
     * runs and isLoading stays false, so the next scroll stop can try again.
     */
    private void loadData(final int page) {

    	if (!WxbHttpComponent.getInstance().isLoggedIn()) {
			WxbHttpComponent.loginRemind(NoticeActivity.this);
		} else {
			// Re-attaches the footer, which an earlier successful load removed, so the loading
			// text and spinner are visible.
			if (this.lvNotices.getFooterViewsCount() == 0) {
	            this.lvNotices.addFooterView(vFooterMore);
	        }

	        tvLoadMore.setText(R.string.loading);
	        pbLoadProgress.setVisibility(View.VISIBLE);
	        // Set before the worker starts, so scroll events during the request are ignored.
	        isLoading = true;
	        
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObj = WxbHttpComponent.getInstance().getMessages(page);
						// An absent errcode counts as -1, so only an explicit 0 is treated as
						// success.
						int iErrCode = -1;
						if (jsonObj.has("errcode")) {
							iErrCode = jsonObj.getInt("errcode");
						}

						if (iErrCode == 0) {
							final JSONArray data = jsonObj.getJSONArray("data");

							// List and adapter changes are posted to the main thread, since views
							// may only be touched there.
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									pbLoadProgress.setVisibility(View.GONE);
									if (data.length() > 0) {
										tvLoadMore.setText(R.string.load_finish);

										noticeAdapter.add(data);

									} else {
										tvLoadMore.setText(R.string.load_no_data);

									}

									// If the list has any items, the footer is removed. If it has
									// none, the footer stays and its text set above is replaced
									// with a no-data message.
									if (noticeAdapter.getCount() > 0) {
										lvNotices.removeFooterView(vFooterMore);
									} else {
										tvLoadMore.setText("暂无数据.");
									}

									// Cleared last, after the adapter has grown, so the next
									// scroll stop compares against the new count.
									isLoading = false;
								}

							});

						} else {
							// A non-zero code is passed to the re-login helper, then the loading
							// state is reset.
							ToolUtil.reLoginWxbAccount(NoticeActivity.this, iErrCode);
							resetLoadState();
						}
					} catch (Exception e) {
						e.printStackTrace();
						resetLoadState();
					}
				}
			}).start();
		}
    }

    /**
     * Called from the worker thread. It posts to the main thread to hide the spinner and clear
     * isLoading, and leaves the footer text as it was.
     */
    private void resetLoadState() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pbLoadProgress.setVisibility(View.GONE);
                isLoading = false;
            }
        });
    }

    /**
     * Reads type and opens a dialog for types 1, 2, 3 and 9; any other type shows nothing.
     * Afterwards the message id is read and marked read, so a JSONException from an earlier read
     * skips that step and goes to the caller.
     */
    private void parseItemOption(final JSONObject jsonObject) throws JSONException, PackageManager.NameNotFoundException {
    	switch (jsonObject.getInt("type")) {
			case 1: // APP版本更新
				final JSONObject sm = jsonObject.getJSONObject("sm");


				AlertDialog.Builder dialog = new AlertDialog.Builder(NoticeActivity.this);
				dialog.setMessage(jsonObject.getString("content"));
				dialog.setTitle(jsonObject.getString("title"));

				// The installed versionName comes from the package manager, and
				// NameNotFoundException is declared for this lookup.
				PackageManager pm = MyApplication.getMyContext()
						.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(MyApplication.getMyContext()
						.getPackageName(), 0);
				String strVersionName = pi.versionName;

				// Both version strings are turned into longs by ToolUtil.formatWeixiaobaoVersion.
				// The update buttons appear only when the version in sm is greater than the
				// installed one. With no version, or an equal or lower one, only a close button is
				// shown.
				if (sm.has("version")) {
					long lClientVersion = ToolUtil.formatWeixiaobaoVersion(sm
							.getString("version"));
					long lServerVersion = ToolUtil.formatWeixiaobaoVersion(strVersionName);


					if (lClientVersion > lServerVersion) { // 版本号比较
						// 是否进行软件更新
						dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();

								try {
									// The download starts only when url_android is non-empty. The
									// component is kept in a field.
									String updateUrl = jsonObject.getJSONObject("sm").getString("url_android");
									if (!(updateUrl.equals(""))) {

										// 下载包路径
										autoUpdateComponent = new AutoUpdateComponent(
												NoticeActivity.this,
												updateUrl);
										autoUpdateComponent.setMessage("正在下载新版本...");
										autoUpdateComponent.setUnit("kb");
										autoUpdateComponent.start();

									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
						// 取消更新
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								dialog.dismiss();
								// 只这一次不更
							}
						});
					} else {
						dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}

						});
					}
				} else {
					dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}

					});
				}
				// 显示对话框
				dialog.create().show();

				break;
			case 2: // 普通消息
			case 3: // 公告
				// This analytics event is logged for types 2, 3 and 9 alike.
				MobclickAgent.onEvent(MyApplication.getMyContext(),"XTXX_dianjichakanXXNR");

				AlertDialog.Builder dialog1 = new AlertDialog.Builder(NoticeActivity.this);
				dialog1.setMessage(jsonObject.getString("content"));
				dialog1.setTitle(jsonObject.getString("title"));

				dialog1.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}

				});

				dialog1.create().show();

				break;
			case 9:
				MobclickAgent.onEvent(MyApplication.getMyContext(),"XTXX_dianjichakanXXNR");

				AlertDialog.Builder dialog9 = new AlertDialog.Builder(NoticeActivity.this);

				// Type 9 content is rendered as HTML in a custom layout with every link kind made
				// clickable, unlike the plain-text dialogs of types 2 and 3.
				View noticeView = View.inflate(this, R.layout.dialog_notice, null);
				TextView tv_msg = (TextView) noticeView.findViewById(R.id.notice_msg);
				tv_msg.setAutoLinkMask(Linkify.ALL);
				tv_msg.setText(Html.fromHtml(jsonObject.getString("content")));

				dialog9.setView(noticeView).setPositiveButton("", null);

				dialog9.setTitle(jsonObject.getString("title"));

				dialog9.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}

				});

				dialog9.create().show();

				break;

			default:
				break;
		}

		// 标记消息已读
		final int id = jsonObject.getInt("id");

		// Marking read runs on a worker thread for every type that gets this far, including
		// unknown ones, and its errors are ignored.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					WxbHttpComponent.getInstance().read(id);

				} catch (Exception e) {
				}
			}

		}).start();
	}


}
