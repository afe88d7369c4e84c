/*
 * Shows one scrollable, pull-to-refresh list of articles whose source is set by the "type"
 * argument that a static factory stores: ranking, hot articles, followed accounts, keyword search
 * or a collection group. onCreateView reads those arguments, binds a fresh ArticlesAdapter and
 * starts the first load. Each loader runs on a worker thread, calls WxbHttpComponent and converts
 * every JSON row into a string map with one common key set, which onItemClick later copies into
 * the extras for ArticleWebActivity. Results reach the list only through loadFinish or loadFailed,
 * which post to the main thread and read and adjust the shared page field. Broadcasts for an
 * account choice or a ranking tag reload the list from page 1.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.ArticleWebActivity;
import com.solvevex.weixiaobao.adapter.ArticlesAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.WnToastView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleArticleFragment extends Fragment implements
	AdapterView.OnItemClickListener
{
	/**
	 * One-based page number. Pull-down and broadcasts reset it to 1 and pull-up adds one.
	 * loadFinish and loadFailed step it back after an empty or failed later page, and they read
	 * its value when their posted runnable runs, not when the request started.
	 */
	int															page						= 1;
	/**
	 * Category number sent with hot-article requests; only read from the arguments when the type
	 * is 1.
	 */
	int															keyWord					= 0;
	/**
	 * Ranking category from the arguments; a RANK_HOT_TAG broadcast only acts when its "cat" extra
	 * equals this value.
	 */
	String														baidu_cat				= "";
	/**
	 * Sub-tag sent with ranking requests. It is cleared on the first load and on every pull-down,
	 * and set by a RANK_HOT_TAG broadcast.
	 */
	String														baidu_tag				= "";
	int															collect_gruopid			= 0;
	String														keywords				= "";
	/**
	 * Followed-accounts group. "-1" makes loadFollowArticles request by account id alone. A
	 * CHOOSE_ATTENTION_ACCOUNT broadcast only acts when its "group_id" equals this value.
	 */
	String														groupid					= "-1";
	/**
	 * Account id within the group; an empty string means the whole group is requested.
	 */
	String														childid					= "";
	/**
	 * Chosen once in getArgsData. It selects the loader and, in pulltoRefresh, whether pull-up
	 * paging is offered.
	 */
	int															article_type			= 0;																		// 0排行榜 1爆文 2公众号 3关键词 4收藏
	/**
	 * Only used for type 3. Any other value leaves the rows in the order the server returned them.
	 */
	int															article_sort			= 1;																		// 2按阅读数排序 3按点赞数排序
	boolean														isBottom				= false;
	/**
	 * Page size sent with ranking and hot-article requests.
	 */
	private static final int									pagesize				= 20;
	/**
	 * Holds an int when set by newInstance and a String when set by newKeyword; getArgsData reads
	 * it with the matching getter for the type.
	 */
	private static final String									KEY_WORD				= "keyWord";
	private static final String									RANK_KEY_WORD			= "baidu_cat";
	private static final String									ARTICLE_TAG				= "category";
	private static final String									ARTICLE_TYPE			= "type";
	private static final String									COLLECT_GROUP			= "collect_group";
	private static final String									GROUP_ID				= "groupid";
	PullToRefreshListView										lvArticles;
	private ArticlesAdapter										articlesAdapter;
	/**
	 * The current time minus one day, worked out once when the fragment is constructed: 1000 * 60
	 * * 60 * 24 * 1 = 86,400,000 ms.
	 */
	private long												lTempTimeMillis			= System
																								.currentTimeMillis()
																						- 1000 * 60
																						* 60
																						* 24 * 1;
	/**
	 * The day-old time is passed in seconds with the pattern yyyyMMdd. The result is the date sent
	 * with ranking and hot-article requests.
	 */
	public String												yestoday				= ToolUtil
																								.formatDataTime(
																										lTempTimeMillis / 1000,
																										"yyyyMMdd");
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each created view pairs one
	 * registration with one removal.
	 */
	private BroadcastReceiver									mBroadcastReceiver;
	private int													attent_state			= 0;
	/**
	 * Set to 1 in onCreateView. It is handed to every adapter built here and sent to the article
	 * page as the "can_mix" extra.
	 */
	private int													mix						= 0;
	/**
	 * Empty-list footer. It is inflated once and added or removed by loadFinish on page 1 results.
	 */
	View														vFoot;
	/**
	 * Hidden again by every loadFinish and loadFailed.
	 */
	private LinearLayout										footermorelayout;
	WnToastView													null_wn_toast;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		// The steps below run in order. lvArticles must exist before any load or listener uses it,
		// and the arguments must be read before article_type is tested.
		View view = inflater.inflate(R.layout.frag_single_article, container,
		        false);

		footermorelayout = (LinearLayout) view
		        .findViewById(R.id.footer_more_layout);
		initView(view);
		initFootView();
		getArgsData();
		mix = 1;
		childid = "";
		// The adapter is bound before the load starts because loadFinish writes into
		// articlesAdapter. Type 3 binds its own adapter inside loadKeywordArticles. A type outside
		// 0–4 gets no adapter and no load.
		if ((article_type == 0) || (article_type == 1)
		        || (article_type == 2) || (article_type == 4))
		{
			articlesAdapter = new ArticlesAdapter(
			        MyApplication.getMyContext(), new ArrayList<HashMap<String,
			                String>>(),
			        mix);
			lvArticles.setAdapter(articlesAdapter);
			page = 1;
			baidu_tag = "";
			loadArticleData(page);
		}
		else if (article_type == 3)
		{
			this.loadKeywordArticles(article_sort, keywords);
		}

		lvArticles
		        .setOnItemClickListener(SingleArticleFragment.this);

		// Tells the hosting activity whether the list is moving: the CHANGE_MIX_STATE broadcast
		// carries "scroll" 0 when idle and 1 while touch-scrolling or flinging.
		lvArticles.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

				Intent intent = new Intent("CHANGE_MIX_STATE");
				switch (scrollState)
				{
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					intent.putExtra("scroll", 0);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					intent.putExtra("scroll", 1);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					intent.putExtra("scroll", 1);
					break;
				}
				SingleArticleFragment.this.getActivity().sendBroadcast(intent);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			        int visibleItemCount, int totalItemCount)
			{
			}
		});
		// Must follow getArgsData, because the refresh mode and the handlers depend on
		// article_type.
		pulltoRefresh();
		// 注册广播
		mBroadcastReceiver = new MyBroadcastReceiver();
		// Of the registered actions, onReceive acts on CHOOSE_ATTENTION_ACCOUNT and RANK_HOT_TAG.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHOOSE_ATTENTION_ACCOUNT");
		intentFilter.addAction("CHOOSE_ATTENTION_GROUP");
		intentFilter.addAction("RANK_HOT_TAG");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		return view;
	}

	private void initFootView()
	{
		// Inflated without a parent so it can later be attached as a ListView footer.
		vFoot = LayoutInflater.from(getActivity()).inflate(
		        R.layout.list_null_hint, null);
		null_wn_toast = (WnToastView) vFoot
		        .findViewById(R.id.hint_null_wn_toast);
	}

	/**
	 * Adds the empty-list footer with its message and image as a non-selectable footer with no
	 * data. loadFinish removes it on each later page 1 result, so it is not stacked.
	 */
	public void addFootorData()
	{
		null_wn_toast.setWnToast("暂无相关文章");
		null_wn_toast.setWnImage(R.mipmap.icon_empty_article);
		((ListView) (lvArticles.getRefreshableView())).addFooterView(vFoot,
		        null, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 按文章类型在后台线程加载指定页
	 * 
	 * @param page
	 */
	private void loadArticleData(final int page)
	{
		// Each call starts its own thread. The type 2 branch does not use the page argument:
		// loadFollowArticles reads the page field instead.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (article_type == 0)
				{
					loadTopArticles(page);
				}
				else if (article_type == 1)
				{
					loadHotArticles(page);
				}
				else if (article_type == 2)
				{
					loadFollowArticles(groupid, childid);
				}
				else if (article_type == 4)
				{
					loadCollectArticles(page, collect_gruopid);
				}
			}
		});
		thread.start();
	}

	private void initView(View view)
	{
		lvArticles = (PullToRefreshListView) view
		        .findViewById(R.id.plv_single_article);
	}

	/**
	 * If there are no arguments, the defaults stand: type 0 with an empty category. A key that a
	 * factory did not write yields 0 from getInt or null from getString.
	 */
	private void getArgsData()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			article_type = bundle.getInt(ARTICLE_TYPE);
			switch (article_type)
			{
			case 0:
				baidu_cat = bundle.getString(RANK_KEY_WORD);
				// Reassigns the same value already read above; each non-keyword case does the
				// same.
				article_type = bundle.getInt(ARTICLE_TYPE);
				break;
			case 1:
				keyWord = bundle.getInt(KEY_WORD);
				article_type = bundle.getInt(ARTICLE_TYPE);
				break;
			case 2:
				groupid = bundle.getString(GROUP_ID);
				article_type = bundle.getInt(ARTICLE_TYPE);
				break;
			case 3:
				keywords = bundle.getString(KEY_WORD);
				// The factory's sort tag is stored under ARTICLE_TAG and becomes article_sort.
				article_sort = bundle.getInt(ARTICLE_TAG);
				break;
			case 4:
				collect_gruopid = bundle.getInt(COLLECT_GROUP);
				article_type = bundle.getInt(ARTICLE_TYPE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The type passed in decides which key getArgsData reads. For example, newRankInstance("x", 1)
	 * is read as a hot list whose keyWord key is absent, so keyWord becomes 0.
	 */
	public static SingleArticleFragment newRankInstance(String keyWord,
	        int article_type)
	{
		Bundle bundle = new Bundle();
		bundle.putString(RANK_KEY_WORD, keyWord);
		bundle.putInt(ARTICLE_TYPE, article_type);
		SingleArticleFragment articleFragment = new SingleArticleFragment();
		articleFragment.setArguments(bundle);
		return articleFragment;
	}

	public static SingleArticleFragment newInstance(int keyWord,
	        int article_type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_WORD, keyWord);
		bundle.putInt(ARTICLE_TYPE, article_type);
		SingleArticleFragment articleFragment = new SingleArticleFragment();
		articleFragment.setArguments(bundle);
		return articleFragment;
	}

	/**
	 * The id becomes groupid, which must match the "group_id" of later account-choice broadcasts.
	 */
	public static SingleArticleFragment newAttention(String id,
	        int article_type)
	{
		Bundle bundle = new Bundle();
		bundle.putString(GROUP_ID, id);
		bundle.putInt(ARTICLE_TYPE, article_type);
		SingleArticleFragment articleFragment = new SingleArticleFragment();
		articleFragment.setArguments(bundle);
		return articleFragment;
	}

	/**
	 * The tag becomes article_sort, where 2 sorts by reads and 3 sorts by likes.
	 */
	public static SingleArticleFragment newKeyword(String keyWords, int tag,
	        int article_type)
	{
		Bundle bundle = new Bundle();
		bundle.putString(KEY_WORD, keyWords);
		bundle.putInt(ARTICLE_TAG, tag);
		bundle.putInt(ARTICLE_TYPE, article_type);
		SingleArticleFragment articleFragment = new SingleArticleFragment();
		articleFragment.setArguments(bundle);
		return articleFragment;
	}

	public static SingleArticleFragment newCollect(int collect_id,
	        int article_type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(COLLECT_GROUP, collect_id);
		bundle.putInt(ARTICLE_TYPE, article_type);
		SingleArticleFragment articleFragment = new SingleArticleFragment();
		articleFragment.setArguments(bundle);
		return articleFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		// The row's data map comes from the view holder that the adapter stores as the row view's
		// tag. A row without one, such as the empty-list footer, is ignored.
		ArticlesAdapter.ViewHolder holder = (ArticlesAdapter.ViewHolder) view.getTag();
		if ((holder != null) && (holder.hmData != null))
		{
			Bundle bundle = new Bundle();
			bundle.putString("id", holder.hmData.get("id").toString());
			bundle.putString("nick_name", holder.hmData.get("nick_name")
			        .toString());
			// The article title is passed as "headline". The like count falls back to the "likes"
			// key when the row has no "like_number".
			bundle.putString("headline", holder.hmData.get("title").toString());
			bundle.putString("url", holder.hmData.get("url").toString());
			if (holder.hmData.containsKey("article_id"))
			{
				bundle.putString("article_id", holder.hmData
				        .get("article_id").toString());
			}
			if (holder.hmData.containsKey("read_number"))
			{
				bundle.putString("read_number", holder.hmData.get("read_number")
						.toString());
			}
			if (holder.hmData.containsKey("like_number"))
			{
				bundle.putString("like_number", holder.hmData.get("like_number")
				        .toString());
			}
			else if (holder.hmData.containsKey("likes"))
			{
				bundle.putString("like_number", holder.hmData.get("likes")
				        .toString());
			}
			bundle.putString("is_hot", holder.hmData.get("is_hot").toString());
			bundle.putString("is_collect", holder.hmData.get("is_collect")
			        .toString());
			bundle.putString("is_original", holder.hmData.get("is_original")
			        .toString());
			bundle.putString("push_time", holder.hmData.get("push_time")
			        .toString());
			bundle.putString("content_type", holder.hmData.get("content_type")
			        .toString());
			bundle.putString("cover", holder.hmData.get("cover").toString());
			bundle.putString("wx_origin_id", holder.hmData.get("wx_origin_id")
			        .toString());
			bundle.putString("article_category",
			        holder.hmData.get("article_category").toString());
			// Every loader's map supplies the keys read above without checking; "push_date" is not
			// forwarded.
			bundle.putString("OnlyArticlePage", "OnlyArticlePage");
			bundle.putString("can_mix", mix + "");
			Intent it = new Intent(getActivity(), ArticleWebActivity.class);
			it.putExtras(bundle);
			// Opens the article page with request code 10.
			startActivityForResult(it, 10);
		}
	}

	/**
	 * 加载排行榜文章
	 * 
	 */
	private void loadTopArticles(int page)
	{
		setLoading();
		try
		{
			// A blocking network call, which is why it runs on a worker thread. Any IOException or
			// JSONException ends in loadFailed with no rows added.
			JSONObject joBody = WxbHttpComponent.getInstance()
			        .getTopArticles(page, pagesize, yestoday, baidu_cat,
			                baidu_tag);
			JSONArray jaData = joBody.getJSONArray("data");
			ArrayList<HashMap<String, String>> alData = new ArrayList<>();
			for (int i = 0; i < jaData.length(); i++)
			{
				JSONObject row = jaData.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("id", row.has("id") ? row.getString("id") : "");
				map.put("title", row.has("title") ? row.getString("title") : "");
				// Each source names its fields differently. They are mapped onto the key set the
				// adapter and onItemClick read, and every absent optional field becomes "".
				map.put("nick_name",
				        row.has("account") ? row.getString("account") : "");
				map.put("read_number",
				        row.has("read_num") ? row.getString("read_num") : "");
				map.put("like_number",
				        row.has("like_num") ? row.getString("like_num") : "");
				map.put("url", row.has("url") ? row.getString("url") : "");
				map.put("content_type",
				        row.has("content_type") ? row.getString("content_type")
				                : "");
				map.put("is_hot", "0");
				map.put(
				        "is_collect",
				        (row.has("is_collect") ? row.getInt("is_collect") : 0)
				                + "");
				map.put("is_original",
				        row.has("is_original") ? row.getString("is_original")
				                : "");
				map.put("push_date",
						row.has("push_date") ? row.getString("push_date")
								: "");
				map.put("push_time",
						row.has("push_time") ? row.getString("push_time")
								: "");
				// A fixed label for the list kind, passed on as "article_category".
				map.put("article_category", "排行榜");
				map.put("cover",
				        row.has("cover") ? row.getString("cover") : "");
				map.put("wx_origin_id",
				        row.has("wx_origin_id") ? row.getString("wx_origin_id")
				                : "");
				alData.add(map);
			}
			loadFinish(alData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadFailed();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			loadFailed();
		}
	}

	private void loadHotArticles(int page)
	{
		setLoading();
		try
		{
			JSONObject joBody = WxbHttpComponent.getInstance()
			        .getHotArticles(page, pagesize, yestoday, keyWord);
			JSONArray jaData = joBody.getJSONArray("data");
			List<HashMap<String, String>> alData = new ArrayList<>();
			for (int i = 0; i < jaData.length(); i++)
			{
				JSONObject row = jaData.getJSONObject(i);
				// Turns the read fraction into a percentage with two decimals. For example,
				// 0.123456 × 10000 = 1234.56 rounds to 1235, and 1235 / 100 gives 12.35, stored
				// below as "12.35%".
				float dReadPercent = Math.round(row.getDouble("read_percent") * 10000) / 100f;
				HashMap<String, String> map = new HashMap<>();
				map.put("id", row.has("_id") ? row.getString("_id") : "");
				// Fields read without has() throw JSONException when absent, which sends the whole
				// page to loadFailed.
				map.put("title", row.getString("title"));
				map.put("nick_name", row.getString("weixin_name"));
				map.put("read_number", String.valueOf(dReadPercent) + "%");
				map.put("like_number", row.getString("like_num"));
				map.put("url", row.has("article_url") ? row.getString("article_url") : "");
				map.put("content_type", row.getString("content_type"));
				map.put("is_hot", "1");
				map.put(
				        "is_collect",
				        (row.has("is_collect") ? row.getInt("is_collect") : 0)
				                + "");
				// push_time is parsed as an int and stored as text, "0" when absent.
				map.put("push_time",
						(row.has("push_time") ?row.getInt("push_time") :0) + "");

				map.put("is_original", (row.getString("is_original")));
				map.put("push_date", (row.getString("push_date")));
				map.put("article_category", "爆文");
				map.put("cover",
				        row.has("cover") ? row.getString("cover") : "");
				map.put("wx_origin_id",
				        row.has("wx_origin_id") ? row.getString("wx_origin_id")
				                : "");
				alData.add(map);
			}
			loadFinish(alData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadFailed();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			loadFailed();
		}
	}

	/**
	 * Runs on the caller's thread: the loadArticleData worker or the broadcast's worker. It uses
	 * the page field and a page size of 30. A real group with an account id asks for that account,
	 * a real group with an empty id asks for the group, and "-1" always asks by account id.
	 */
	private void loadFollowArticles(String groupId, String account_id)
	{
		try
		{
			setLoading();
			JSONObject joBody;
			if (!("-1".equals(groupId)))
			{
				if (!"".equals(account_id))
				{
					joBody = WxbHttpComponent.getInstance().getFollowArticles(
					        page, 30, 0, account_id);
				}
				else
				{
					joBody = WxbHttpComponent.getInstance()
					        .getFollowGroupArticles(page, 30, 0, groupId, "");
				}
			}
			else
			{
				joBody = WxbHttpComponent.getInstance().getFollowArticles(page,
				        30, 0, account_id);
			}
			JSONArray jaData = joBody.getJSONArray("data");
			List<HashMap<String, String>> alData = new ArrayList<>();
			for (int i = 0; i < jaData.length(); i++)
			{
				JSONObject row = jaData.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("id", row.getString("id"));
				map.put("title", row.getString("article_title"));
				map.put("nick_name", row.getString("gzh_name"));
				map.put("read_number", row.getString("read_num"));
				String like_num = row.getString("like_num");
				map.put("like_number", like_num);
				map.put("url", row.getString("article_url"));
				map.put("content_type", row.getString("content_type"));
				map.put("is_hot", "0");
				map.put(
				        "is_collect",
				        (row.has("is_collect") ? row.getInt("is_collect") : 0)
				                + "");
				map.put("push_time",
						(row.has("push_time")?row.getInt("push_time"):0) + "");
				map.put("is_original", row.getString("is_original"));
				// The follow feed's publish_time is stored under push_date.
				String time = row.getString("publish_time");
				map.put("push_date", time);
				map.put("cover",
				        row.has("cover") ? row.getString("cover") : "");
				map.put("wx_origin_id",
				        row.has("wx_origin_id") ? row.getString("wx_origin_id")
				                : "");
				map.put("article_category", "公众号");
				alData.add(map);
			}
			loadFinish(alData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadFailed();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			loadFailed();
		}
	}

	/**
	 * Swaps in an empty adapter on the calling thread before the worker starts, so old rows vanish
	 * at once. The request always asks for page 1 and page stays 1 for this type, so loadFinish
	 * takes its page 1 path.
	 */
	private void loadKeywordArticles(final int sortTag,
	        final String keyword)
	{
		articlesAdapter = new ArticlesAdapter(MyApplication.getMyContext(),
		        new ArrayList<HashMap<String, String>>(),
		        mix);
		lvArticles.setAdapter(articlesAdapter);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					setLoading();
					JSONObject jobody = WxbHttpComponent.getInstance()
					        .getKeywordArticle(keyword, "", 1);
					JSONArray jaData = jobody.getJSONArray("data");
					List<HashMap<String, String>> alData = new ArrayList<>();
					for (int i = 0; i < jaData.length(); i++)
					{
						JSONObject row = jaData.getJSONObject(i);
						HashMap<String, String> map = new HashMap<>();
						map.put("id", row.getString("id"));
						map.put("title", row.getString("title"));
						map.put("nick_name", row.getString("account"));
						map.put("read_number", row.getString("read"));
						map.put("like_number", row.getString("like"));
						map.put("url", row.getString("url"));
						map.put("content_type", row.getString("content_type"));
						map.put("is_hot", "0");
						map.put(
						        "is_collect",
						        (row.has("is_collect") ? row.getInt("is_collect") : 0)
						                + "");
						map.put("push_time",
								(row.has("push_time")?row.getInt("push_time"):0) + "");
						map.put("is_original", row.getString("is_original"));
						String time = row.getString("push_date");
						map.put("push_date", time);
						map.put("cover",
						        row.has("cover") ? row.getString("cover") : "");
						map.put("wx_origin_id",
						        row.has("wx_origin_id") ? row
						                .getString("wx_origin_id") : "");
						map.put("article_category", "关键词");
						alData.add(map);
					}
					// Sorting happens on the client, after the whole response has been converted.
					if (sortTag == 2)
					{
						sortKeywordData(alData, "read_number");
					}
					else if (sortTag == 3)
					{
						sortKeywordData(alData, "like_number");
					}
					loadFinish(alData);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					loadFailed();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					loadFailed();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the loadArticleData worker. Type 4 gets pull-down only, so page is 1 here apart from
	 * a broadcast. The server's source_id becomes "id" and the row's own id becomes "article_id".
	 * Every row counts as collected.
	 */
	private void loadCollectArticles(int page, int goupId)
	{
		try
		{
			setLoading();
			JSONObject jobody = WxbHttpComponent.getInstance()
			        .getCollectArticle(page, goupId + "", "");
			JSONArray jaData = jobody.getJSONArray("data");
			List<HashMap<String, String>> alData = new ArrayList<>();
			for (int i = 0; i < jaData.length(); i++)
			{
				JSONObject row = jaData.getJSONObject(i);
				HashMap<String, String> map = new HashMap<>();
				map.put("id", row.has("source_id") ? row.getString("source_id")
				        : "");
				map.put("article_id", row.has("id") ? row.getString("id") : "");
				map.put(
				        "title",
				        row.has("article_title") ? row
				                .getString("article_title") : "");
				map.put("nick_name",
				        row.has("account") ? row.getString("account") : "");
				map.put("url",
				        row.has("article_url") ? row.getString("article_url")
				                : "");
				map.put("content_type",
				        row.has("content_type") ? row.getString("content_type")
				                : "");
				map.put("is_hot", "0");
				map.put("is_collect", "1");
				map.put("push_time",
						(row.has("push_time")?row.getInt("push_time"):0) + "");
				map.put("is_original",
				        row.has("is_original") ? row.getString("is_original")
				                : "");
				map.put("push_date",
						row.has("push_date") ? row.getString("push_date")
								: "");
				// The collection feed's thumb_image serves as the cover.
				map.put("cover",
				        row.has("thumb_image") ? row.getString("thumb_image")
				                : "");
				map.put("wx_origin_id",
				        row.has("wx_origin_id") ? row.getString("wx_origin_id")
				                : "");
				map.put("article_category", "收藏");
				alData.add(map);
			}
			loadFinish(alData);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			loadFailed();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadFailed();
		}
	}


	/**
	 * Sorts in place, highest first, by the integer value of key. For example, reads "500" and
	 * "1200" put the 1200 row first. A value that parseInt cannot read throws
	 * NumberFormatException, which is an IllegalArgumentException, so the stack trace is printed
	 * and loading continues without a completed sort.
	 */
	public void sortKeywordData(List<HashMap<String, String>> list,
	        final String key)
	{
		try
		{
			Collections.sort(list, new Comparator<HashMap<String, String>>()
			{
				@Override
				public int compare(HashMap<String, String> o1,
				        HashMap<String, String> o2)
				{
					int map1value = Integer.parseInt(o1.get(key));
					int map2value = Integer.parseInt(o2.get(key));
					return map2value - map1value;
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts an empty runnable to the main looper, so calling it has no visible effect on the list.
	 */
	private void setLoading()
	{
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});

	}

	/**
	 * Moves the rows built on a worker thread onto the main thread, the only thread here that
	 * changes the adapter and the list views.
	 */
	private void loadFinish(final List<HashMap<String, String>> data)
	{
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				footermorelayout.setVisibility(View.GONE);
				// Stops the pull indicator whether or not rows arrived.
				lvArticles.onRefreshComplete();
				// On page 1 the old rows and any empty-list footer are cleared first, so a refresh
				// or a new tag replaces the list even when it comes back empty. An empty later page
				// leaves the existing rows in place.
				if (page == 1)
				{
					articlesAdapter.clear();
					((ListView) (lvArticles.getRefreshableView())).removeFooterView(vFoot);
				}
				if ((data.size() > 0))
				{
					articlesAdapter.addAllData(data);
				}

				// An empty adapter on page 1 turns off pulling and shows the empty-list footer. An
				// empty later page shows a toast that there is no more content and steps the page
				// number back, so a further pull-up asks for the same page.
				if (page == 1 ? articlesAdapter.getCount() <= 0 : data.size() <= 0)
				{
					if (page == 1)
					{
						// pulltoRefresh only runs from onCreateView, so pulling stays off until
						// the view is created again.
						lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
						addFootorData();

					}
					else
					{
						ToastUtils.showToast(getActivity(), "已无更多内容");
						page = page - 1;
					}
				}
			}
		});
	}

	/**
	 * Ends a load that failed: the refresh indicator completes, a toast tells of it, and a failed
	 * later page is asked for again by the next pull-up.
	 */
	private void loadFailed()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				footermorelayout.setVisibility(View.GONE);
				lvArticles.onRefreshComplete();
				// A failed page 1 keeps whatever rows were already shown.
				if (page > 1)
				{
					page = page - 1;
				}
				ToastUtils.showToast(getActivity(), "加载失败");
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mBroadcastReceiver != null)
		{
			// Balances the registration made in onCreateView.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Types 0, 1 and 2 can page with pull-up; types 3 and 4 only refresh from the top.
	 */
	private void pulltoRefresh()
	{
		if ((article_type == 0) || (article_type == 1) || (article_type == 2))
		{
			lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else
		{
			lvArticles.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		lvArticles
		        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		        {
			        @Override
			        public void onPullDownToRefresh(
			                PullToRefreshBase<ListView> refreshView)
			        {
				        if ((article_type == 0) || (article_type == 1)
				                || (article_type == 2)
				                || (article_type == 4))
				        {
					        page = 1;
					        // A pull-down also drops any ranking tag chosen through a broadcast.
					        baidu_tag = "";
					        loadArticleData(page);
				        }
				        else if (article_type == 3)
				        {
					        loadKeywordArticles(article_sort, keywords);
				        }
			        }

			        @Override
			        public void onPullUpToRefresh(
			                PullToRefreshBase<ListView> refreshView)
			        {
				        if ((article_type == 0) || (article_type == 1)
				                || (article_type == 2))
				        {
					        // The page is advanced before loading. For example, page 2 becomes 3,
					        // and an empty or failed result steps it back to 2.
					        page = page + 1;
					        loadArticleData(page);
				        }
			        }
		        });
	}

	/**
	 * Runs on the main thread for the actions registered in onCreateView.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("CHOOSE_ATTENTION_ACCOUNT".equals(intent.getAction()))
			{
				final String gid = intent.getStringExtra("group_id");
				// Only the follow list for the matching group reacts. Its adapter is emptied and
				// page reset to 1 even when the new child_id is empty, and in that case no load
				// follows.
				if ((article_type == 2) && (groupid.equals(gid)))
				{
					page = 1;
					articlesAdapter = new ArticlesAdapter(
					        MyApplication.getMyContext(), new ArrayList<HashMap<
					                String, String>>(),
					        mix);
					lvArticles.setAdapter(articlesAdapter);
					childid = intent.getStringExtra("child_id");
					if (!("".equals(childid)))
					{
						// Waits 200 ms on the main thread, then loads on a worker. Passing "-1"
						// makes loadFollowArticles request by account id, and childid is read when
						// the worker runs.
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								Thread th = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										loadFollowArticles("-1", childid);
										attent_state = 1;
									}
								});
								th.start();
							}

						}, 200);
					}
				}
			}
			else if ("RANK_HOT_TAG".equals(intent.getAction()))
			{
				// Sets the tag and reloads page 1 through loadArticleData, which dispatches on
				// article_type.
				if (baidu_cat.equals(intent.getStringExtra("cat")))
				{
					baidu_tag = intent.getStringExtra("tag");
					page = 1;
					loadArticleData(page);
				}
			}
		}
	}
}
