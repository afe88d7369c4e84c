/*
 * Shows the user's cloud-stored material in a paged list and lets them select all, delete the
 * selected items from the cloud, or download them into the local database. loadPage requests one
 * page asynchronously, appends the raw items to the adapter on the main thread, and records each
 * item's cloud id in wechatList. The delete and download actions run on a worker thread and call
 * the server once per selected position. They then post back to the main looper to hide the dialog
 * and, for delete, reset and reload from page 1. page, hasMore, wechatList and chooseAll are
 * shared between the UI thread, the HTTP callback and these worker threads.
 */
package com.solvevex.weixiaobao.newfunc;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.CloudManageAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is created lazily in loadPage, so every listener that touches mAdapter relies on
 * onResume having run loadPage first.
 */
public class CloudManageActivity extends BaseActivity {
	private CloudManageAdapter mAdapter;
	private TextView  tvLoadMore;// 加载更多
	private TextView tvChos, tvDel, tvLoad;
	private View vFooterMore;
	private ProgressBar pbLoadProgress;// 加载更多时候的进度

	/**
	 * Set by onScroll to firstVisibleItem + visibleItemCount - 1 and compared with the adapter's
	 * last index to decide when to fetch the next page.
	 */
	private int lastItemIndex;// 当前ListView中最后一个Item的索引

	/**
	 * Raised by one on each scroll to the bottom, and put back to 1 by onResume and after a
	 * delete.
	 */
	public int page = 1;
	private int count = 10;
	private ListView listView;
	/**
	 * Becomes false when the server reports no items or the current page is the last one; loadPage
	 * then only removes the footer and sends no request.
	 */
	private boolean hasMore = true;
	/**
	 * One map per recorded item, holding only "cloud_id"; its index k is matched against the
	 * adapter's selected positions in the delete and download loops.
	 */
	private List<HashMap<String, String>> wechatList = new ArrayList<HashMap<String,String>>();
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	int tag = 0;
	int LOCAL_TAG = 1;
	int CLOUD_TAG = 2;
	/**
	 * Sent as the page size, while the totalPage arithmetic in loadPage uses the literal 10.
	 */
	private int pageSize = 10;
	/**
	 * Set by the select-all button and cleared when a download or delete finishes; while true,
	 * later pages go to addAllData with 1 instead of 0.
	 */
	private boolean chooseAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_material);
		// Inflated once; loadPage adds this footer at the start of every load, and the response
		// handlers remove it again.
		vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);
		tvChos = (TextView) findViewById(R.id.tv_manage_choose);
		tvDel = (TextView) findViewById(R.id.tv_manage_del);
		tvLoad = (TextView) findViewById(R.id.tv_manage_load);
		
		listView = (ListView) findViewById(R.id.FLM_list);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: 10 items, firstVisibleItem 3 and visibleItemCount 7 give lastItemIndex
				// 9, which equals 10 - 1, so page 2 is requested. The page is raised even when
				// hasMore is false, and loadPage then only drops the footer.
				if (scrollState == SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount() - 1) {
						page += 1;
						loadPage(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}

		});
		
		tvChos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selecting all happens only once until a download or delete finishes and resets
				// the flag.
				if (!chooseAll) {
					
					chooseAll = true;
					mAdapter.selectAll();
				}
			}
		});
		
		tvDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens without a selection; otherwise the user confirms before
				// DelMaterial runs.
				if (mAdapter.selectPositions.size() > 0) {
					dialogUtil.showNotice(CloudManageActivity.this, "提示", "删除后不可恢复，确认删除吗？", new dialogUtil.Callback() {
						
						@Override
						public void exec() throws IOException {
							DelMaterial();
						}
					});
				}
			}
		});
		
		tvLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAdapter.selectPositions.size() > 0) {
					loadMaterial();
				}
			}
		});
	}
	
	/**
	 * For each selected position, downloads that cloud item and saves its news row and articles in
	 * one database transaction.
	 */
	private void loadMaterial(){
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showIndicator("正在下载...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This is the adapter's own list, read from the worker thread while it runs.
				List<String> list = mAdapter.selectPositions;
				final boolean[] failed = new boolean[1];
				
				for (int k = 0; k < wechatList.size() || k == 0; k++) {
					// Selected positions are stored as strings, so the index is turned into a
					// string before the lookup.
					if (k < wechatList.size() && list.contains(k + "")) {
						
						String cloudId = wechatList.get(k).get("cloud_id");
						
						try {
							// A synchronous call, allowed because it runs off the main thread; a
							// null response skips the item.
							Response response = WxbHttpComponent.getInstance().downloadCloudMatertial(cloudId);
							if (response != null) {
								String resp = response.body().string();
								JSONObject respJson = new JSONObject(resp);
								if (respJson.getInt("errcode") == 0) {
									SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
									// This throw lands in the outer catch, so the item is skipped
									// without touching the database.
									if (!db.isOpen()) {
										throw new Exception("数据库打开失败");
									}
										JSONArray data = respJson.getJSONArray("data");
										try {
											// If anything below throws, setTransactionSuccessful
											// is never reached, and endTransaction in finally ends
											// the transaction without marking it successful.
											db.beginTransaction();
											Account curAccount = WebchatComponent.getCurrentAccountInfo();
											String originalUsername = null;
											if (curAccount != null) {
												originalUsername = curAccount.getOriginalUsername();
											}
											Dao<News,Integer> newsDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao();
											// The existing row is matched on the current account's
											// original username (an empty string if there is no
											// account) together with the cloud id. A match only
											// gets a new update time; otherwise a new row is
											// built.
											List<News> newss = newsDao.queryBuilder().where().eq("original_username", originalUsername != null ? originalUsername : "").and().eq("cloud_id", cloudId).query();
											News news;
											if (newss.size() > 0) {
												news = newss.get(0);
												news.setUpdateTime(System.currentTimeMillis());
											}else {
												//不存在,插入
												news = new News();
												news.setOriginalUsername(originalUsername != null ? originalUsername : "");
												news.setCreateTime(System.currentTimeMillis());
												news.setCloudId(cloudId);
												
											}
											// The stored user_id is parsed with Integer.valueOf; a
											// non-numeric value throws and leaves the transaction
											// unmarked.
											List<Setting> settings = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao().queryForEq("key", "user_id");
											if (settings.size() > 0) {
												news.setUserId(Integer.valueOf(settings.get(0).getValue()));
											}
											
											// Saving the news row first gives it the id that the
											// article rows below reference through get_id().
											newsDao.createOrUpdate(news);
											List<NewsArticle> localData = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().queryForEq("news_id", news.get_id());
											// Local articles are matched to cloud articles by
											// position: with no local rows every cloud article is
											// inserted.
											if (localData.size() == 0) {
												for (int j = 0; j < data.length(); j++) {
													JSONObject row = data.getJSONObject(j);
													NewsArticle newsArticle = new NewsArticle();
													
														newsArticle.setNewsId(news.get_id());
														newsArticle.setCloudArticleId(row.getString("id"));
														newsArticle.setTitle(row.getString("title"));
														newsArticle.setAuthor(row.getString("author"));
														newsArticle.setShowCoverpic(row.getInt("show_cover_pic"));
														newsArticle.setCdnUrl(row.getString("fileid"));
														newsArticle.setDigest(row.getString("digest"));
														newsArticle.setContent(row.getString("content"));
														newsArticle.setSourceUrl(row.getString("sourceurl"));
														newsArticle.setIndex(j);
														newsArticle.setCreateTime(System.currentTimeMillis());
														DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
														
													
												}
											}else {
												// Example: 2 local rows and 4 cloud articles reuse
												// rows 0 and 1 in place and create new rows for
												// indices 2 and 3.
												if (data.length() >= localData.size()) {
													for (int j = 0; j < data.length(); j++) {
														
														JSONObject row = data.getJSONObject(j);
														NewsArticle newsArticle;
														// Positions past the local rows get a fresh article
														// object.
														if (j < localData.size()) {
															newsArticle = localData.get(j);
														}else {
															newsArticle = new NewsArticle();
														}
														newsArticle.setNewsId(news.get_id());
														newsArticle.setCloudArticleId(row.getString("id"));
														newsArticle.setTitle(row.getString("title"));
														newsArticle.setAuthor(row.getString("author"));
														newsArticle.setShowCoverpic(row.getInt("show_cover_pic"));
														newsArticle.setCdnUrl(row.getString("fileid"));
														newsArticle.setDigest(row.getString("digest"));
														newsArticle.setContent(row.getString("content"));
														newsArticle.setSourceUrl(row.getString("sourceurl"));
														// The position in the cloud array is stored as the
														// index, which keeps the cloud order.
														newsArticle.setIndex(j);
														newsArticle.setCreateTime(System.currentTimeMillis());
														DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
													}
												}else if (data.length() < localData.size()) {
													
													// Example: 3 local rows and 2 cloud articles update
													// rows 0 and 1 and delete row 2.
													for (int j = 0; j < localData.size(); j++) {
														
														NewsArticle newsArticle = localData.get(j);
														if (j >= data.length()) {
															DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().delete(newsArticle);
														}else {
															JSONObject row = data.getJSONObject(j);
															newsArticle.setNewsId(news.get_id());
															newsArticle.setCloudArticleId(row.getString("id"));
															newsArticle.setTitle(row.getString("title"));
															newsArticle.setAuthor(row.getString("author"));
															newsArticle.setShowCoverpic(row.getInt("show_cover_pic"));
															newsArticle.setCdnUrl(row.getString("fileid"));
															newsArticle.setDigest(row.getString("digest"));
															newsArticle.setContent(row.getString("content"));
															newsArticle.setSourceUrl(row.getString("sourceurl"));
															newsArticle.setIndex(j);
															newsArticle.setCreateTime(System.currentTimeMillis());
															DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao().createOrUpdate(newsArticle);
														}
														
													}
												}
											}
										
											db.setTransactionSuccessful();
										} catch (Exception e) {
											// The failure is recorded, and the loop goes on to
											// the next position.
											failed[0] = true;
											e.getMessage();
										}finally {
											db.endTransaction();
										}
									
								}
							}
							
						} catch (Exception e) {
							failed[0] = true;
							e.getMessage();
						}
					}
					// Runs on the last index (or once when there is none) whether or not that item
					// was selected; the posted runnable is the only place the download dialog is hidden.
					if (k >= wechatList.size() - 1) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {

								try {
									dialog.hideIndicator();
									Toast.makeText(CloudManageActivity.this, failed[0] ? "下载失败" : "下载完成", Toast.LENGTH_SHORT).show();
									// Only the flag is reset here; the adapter's selected
									// positions are left as they are.
									chooseAll = false;
									
								} catch (Exception e) {
								}
							}
						});
					}
				}
				
			}
		}).start();
	}
	
	/**
	 * For each selected position, asks the server to delete the item and then unlinks local
	 * copies. Matching news rows get a new update time and their articles' cloud article ids are
	 * blanked; the rows themselves are kept.
	 */
	private void DelMaterial(){
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showIndicator("正在删除...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> list = mAdapter.selectPositions;
				for (int k = 0; k < wechatList.size() || k == 0; k++) {
					if (k < wechatList.size() && list.contains(k + "")) {
						try {
							String cloudId = wechatList.get(k).get("cloud_id");
							// Like the download, this is a blocking call on the worker thread; a
							// null response or a non-zero errcode leaves the local data unchanged.
							Response response = WxbHttpComponent.getInstance().deleteCloudMaterial(cloudId);
							if (response != null) {
								String resp = response.body().string();
								final JSONObject respJson = new JSONObject(resp);
								if (respJson.getInt("errcode") == 0) {
									SQLiteDatabase db = DBHelper.getHelper(MyApplication.getMyContext()).getWritableDatabase();
									if(db.isOpen()){
										db.beginTransaction();
										
										try {
											Dao<News,Integer> newsDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsDao();
											// Unlike the download lookup, this query matches on
											// cloud_id alone, across every account.
											List<News> newss = newsDao.queryForEq("cloud_id", cloudId);
											if (newss.size() > 0) {
												for (int i = 0; i < newss.size(); i++) {
													News news = newss.get(i);
													news.setUpdateTime(System.currentTimeMillis());
													newsDao.createOrUpdate(news);
													
													Dao<NewsArticle,Integer> newsArticleDao = DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao();
													List<NewsArticle> newsArticles = newsArticleDao.queryForEq("news_id", news.get_id());
													for (int j = 0; j < newsArticles.size(); j++) {
														NewsArticle newsArticle = newsArticles.get(j);
														// An empty string marks the article as no longer
														// tied to a cloud article.
														newsArticle.setCloudArticleId("");
														newsArticleDao.createOrUpdate(newsArticle);
													}
												}
												
											}
											
										// Any exception before this line leaves the transaction
										// unmarked, and it is then ended in finally.
										db.setTransactionSuccessful();
										} catch (Exception e) {
										}
										finally {
											db.endTransaction();
										}
										
									}
									
								}
							}
							
						}  catch (Exception e) {
							e.getMessage();
						}
					}
					// After the last index, the main thread clears the list and reloads page 1 so
					// that deleted items disappear.
					if (k >= wechatList.size() - 1) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								try {
									dialog.hideIndicator();
									if (mAdapter != null) {
										mAdapter.clear();
										// Detaching the adapter makes loadPage build a new one,
										// because it checks getAdapter() for null.
										listView.setAdapter(null);
									}
									
									// New lists replace the ones the worker loop was reading,
									// which has already finished by the time this runs.
									datas = new ArrayList<JSONObject>();
									wechatList = new ArrayList<HashMap<String,String>>();
									page = 1;
									hasMore = true;
									loadPage(page);
									chooseAll = false;
									Toast.makeText(CloudManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			}
		}).start();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return to the screen, so the list is always rebuilt
		// from page 1; this is where the adapter is first created.
		if (mAdapter != null) {
			mAdapter.clear();
			listView.setAdapter(null);
		}
		
		datas = new ArrayList<JSONObject>();
		wechatList = new ArrayList<HashMap<String,String>>();
		page = 1;
		hasMore = true;
		loadPage(page);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onResume runs right after this and resets the list anyway.
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}


	/**
	 * Loads one page of cloud material; the request is asynchronous, so all view changes in its
	 * callback go through a main-looper Handler.
	 */
	private void loadPage(final int page){
		
			// Detached first so it is attached only once, then added on every call and removed
			// again only by the response handlers or the hasMore check below.
			listView.removeFooterView(vFooterMore);
			listView.addFooterView(vFooterMore);
			tvLoadMore.setText(R.string.loading);
			pbLoadProgress.setVisibility(View.VISIBLE);
			
			// A new adapter is made only on the first load or after a reset has detached the old
			// one.
			if (listView.getAdapter() == null) {
				mAdapter = new CloudManageAdapter(new ArrayList<JSONObject>(), this);
				listView.setAdapter(mAdapter);
			}
			final CloudManageAdapter targetAdapter = mAdapter;
			final List<HashMap<String, String>> targetList = wechatList;
			final List<JSONObject> targetDatas = datas;
			if (!hasMore) {
				listView.removeFooterView(vFooterMore);
				
			}else {
					
					// The empty string and 0 are passed to the request exactly as shown.
					WxbHttpComponent.getInstance().getCloudMaterial(page, pageSize, "", 0, new WxbHttpComponent.HttpCallback() {
						
						@Override
						public void exec(Response response) throws IOException {
							 final Handler handler = new Handler(Looper.getMainLooper());
							try {
								String respStr = response.body().string();
								JSONObject respJson = new JSONObject(respStr);
									final JSONArray data = respJson.getJSONArray("data");
									int pager = respJson.getInt("totalCount");
									
									// Integer division: a totalCount of 25 gives 25 / 10 + 1 = 3
									// pages, and a totalCount of 20 also gives 3.
									int totalPage = pager / 10 + 1;
									
									// && binds tighter than ||, so this reads pager == 0 || (page
									// == 1 && data is empty); in that case the footer stays up
									// showing the empty message.
									if (pager == 0 || page == 1 && data.length() == 0){
										hasMore = false;
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												tvLoadMore.setText("您还未在云端保存过素材");
												pbLoadProgress.setVisibility(View.GONE);
											}
										});
									}else {
										// Example with totalPage 3: after page 2, 3 <= 3 keeps
										// hasMore true; after page 3, 4 <= 3 sets it false.
										hasMore = page + 1 <= totalPage? true : false;
										
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												
												listView.removeFooterView(vFooterMore);
										
													// Later pages that arrive while select-all is on are
													// added in the other mode.
													if (page > 1 && chooseAll) {
														targetAdapter.addAllData(data, 1);
													}else {
														targetAdapter.addAllData(data, 0);
													}
												
											}
										});
										// Built on the callback thread, while the adapter gets the
										// whole data array on the main thread. Only items whose
										// "article" array is non-empty add an entry, the same items
										// the adapter keeps, so the indices match its positions.
										for (int i = 0; i < data.length(); i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject jsonObject = data.getJSONObject(i);
											if (jsonObject.has("article")) {
												JSONArray article = jsonObject.getJSONArray("article");
												if (article.length() > 0) {
													JSONObject o = jsonObject.getJSONObject("news");
													map.put("cloud_id", o.getString("id"));
													targetDatas.add(o);
													targetList.add(map);
												}
											}
											
										}
									}
										
										
							} catch (Exception e) {
								// On a bad or unreadable response the footer is removed and
								// hasMore is left unchanged, so the next scroll to the bottom
								// tries again.
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										listView.removeFooterView(vFooterMore);
										if (targetList == wechatList && CloudManageActivity.this.page == page) {
											CloudManageActivity.this.page = page - 1;
										}
									}
								});
							}
						}
					});
				
			
			}
		
	}
	//创建
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true no matter what the base class put into the menu.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	//点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The toolbar home button closes the screen; every other item is also reported as
			// handled.
			case android.R.id.home:
				this.finish();
				break;
		}
		return true;
	}
}
