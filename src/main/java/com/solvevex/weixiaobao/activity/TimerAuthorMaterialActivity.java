/*
 * Lists material articles for the auth_id passed in the intent in a paged ListView and lets the
 * user pick one with a radio-style marker. Pages of ten are fetched from offset (page - 1) * 10
 * whenever scrolling stops on the last row. Each onResume clears the adapter and starts again from
 * page 1, so the list is rebuilt rather than appended to. A footer shows either
 * the loading state or "暂无数据". The confirm action returns the adapter's newAppId, title,
 * total_count and item data as result extras.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.TimerAuthorMaterialAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerAuthorMaterialActivity extends BaseActivity {

	private ListView listView;
	private TimerAuthorMaterialAdapter mAdapter;
    // 当前最后一个可见条目的index
    private int lastItemIndex;

    // 当前页
    public int page = 1;
    // 每页大小
    private int count = 10;
    // 加载更多的Footer
    private View vFooterMore;
    private TextView tvLoadMore;
	private ProgressBar pbLoadProgress;
    
    /**
     * Item id from the intent, passed to the adapter's constructor when the first load creates it.
     */
    private String oldItemId;
    private String auth_id="";

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_timer_material);
		// The footer is inflated once and added on every load unless already attached. A
		// successful load or an empty later page removes it, while an empty first page or a failed
		// load keeps it showing the no-data text.
		vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
		tvLoadMore = (TextView)vFooterMore.findViewById(R.id.tv_load_more);
		pbLoadProgress = (ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);

        auth_id=getIntent().getStringExtra("auth_id");
		if(getIntent().hasExtra("chat")){
			setTitle("选择图文");
		}


		listView = (ListView) findViewById(R.id.FLM_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItemIndex comes from onScroll. A page is requested only once scrolling stops
				// with the adapter's last row visible: for example, with 10 rows loaded and rows
				// 5–9 on screen, 9 == 10 - 1, so page 2 loads.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mAdapter.getCount()-1){
						page++;
						loadPage(page);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					ImageView iv = (ImageView)view.findViewById(R.id.radio_btn);
					iv.setImageResource(R.mipmap.mass_voice_selected);
					int oldSelectedPos = mAdapter.getSelectedPos();
					// The previous row's marker is reset only when another row was already
					// selected; -1 means nothing is selected yet.
					if(oldSelectedPos!=-1&&position!=oldSelectedPos){
						iv = (ImageView)getViewByPosition(oldSelectedPos).findViewById(R.id.radio_btn);
						iv.setImageResource(R.mipmap.mass_voice_not_selected);
					}
					mAdapter.setSelectedPos(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		oldItemId = getIntent().getStringExtra("itemId");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume clears the adapter and reloads from page 1, so
		// returning to this screen refills the list from scratch.
		page = 1;
		if(mAdapter!=null) {
			mAdapter.clear();
		}
		loadPage(page);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        if(mAdapter!=null) {
            mAdapter.clear();
        }
	}
	public void loadPage(int page){

		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(vFooterMore);
		}
		tvLoadMore.setText(R.string.loading);
		pbLoadProgress.setVisibility(View.VISIBLE);
        // The adapter is created only on the first load, seeded with an empty array.
        if (listView.getAdapter() == null) {
            mAdapter = new TimerAuthorMaterialAdapter(new JSONArray(),oldItemId, TimerAuthorMaterialActivity.this);
            listView.setAdapter(mAdapter);
        }
        // Page 3 with count 10 gives offset 20.
        int offset = (page - 1) * count;
		
        WxbHttpComponent.getInstance().batchgetMaterialAction(offset,auth_id,new WxbHttpComponent.HttpCallback(){
            @Override
            public void exec(Response response)
                    throws IOException {
				try {
					JSONObject resp = new JSONObject(response.body().string());
					// A non-zero errcode goes to ToolUtil.reLoginWxbAccount and nothing is
					// appended; parse failures are logged. Either way the footer stops loading.
					if(resp.getInt("errcode")!=0){
						ToolUtil.reLoginWxbAccount(TimerAuthorMaterialActivity.this,resp.getInt("errcode"));
						showLoadFailed();
					}else{
						JSONObject jdata = resp.getJSONObject("data");
						final JSONArray items = jdata.getJSONArray("item");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {

								// An empty page means there is no more data. On page 1 the footer
								// stays as a no-data notice; on later pages it is removed.
								if(items.length() == 0){
                                        if (page == 1) {
                                            tvLoadMore.setText("暂无数据");
                                    		pbLoadProgress.setVisibility(View.GONE);
                                        } else {
                                        	listView.removeFooterView(vFooterMore);
                                        }
								}else{
									listView.removeFooterView(vFooterMore);
	                                // Items are appended, so earlier pages stay in the list.
	                                mAdapter.addAllData(items);
	                                mAdapter.notifyDataSetChanged();
								}} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});									
                    } 
				} catch (Exception e1) {
					e1.printStackTrace();
					showLoadFailed();
				}              	
            }
        });
	
	}
		
	

	private void showLoadFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				tvLoadMore.setText("暂无数据");
				pbLoadProgress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_timer_material, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_sure:
				Intent it = getIntent();
                // With an adapter and a non-empty newAppId, the extras are set with RESULT_OK.
                // With an adapter but no id, no result is set here. With no adapter, the result is
                // RESULT_CANCELED. The launching intent is reused, so its own extras go back along
                // with the new ones.
                if(mAdapter!=null){
                    String appId = mAdapter.getNewAppId();
                    if(appId!=null && !appId.equals("")) {
                        it.putExtra("newAppId", appId);
                        it.putExtra("title",mAdapter.getTitle());
						it.putExtra("total_count",mAdapter.getTotal_count());
						it.putExtra("news",mAdapter.getItemData());
                        setResult(RESULT_OK, it);

                    }
                } else {
                    setResult(RESULT_CANCELED, it);
                }
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Rows on screen are taken from the list's children: for example, first visible 5 and pos 7
	 * gives child 2. Rows off screen get a new view built by the adapter with no recycled view.
	 */
	public View getViewByPosition(int pos) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition +
		listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
		return listView.getAdapter().getView(pos, null, listView);
		} else {
		final int childIndex = pos - firstListItemPosition;
		return listView.getChildAt(childIndex);
		}
	}
		
}
