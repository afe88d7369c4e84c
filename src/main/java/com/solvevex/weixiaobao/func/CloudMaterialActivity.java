/*
 * Shows the user's cloud-stored materials as a paged list that grows when the user stops scrolling
 * at the last row. Each onResume empties the list, resets paging and loads page 1, and reaching
 * the bottom loads the next page through loadPage. loadPage attaches a loading footer and requests
 * one page; the reply is parsed in the callback and every UI change is posted to the main looper.
 * A generation counter drops replies that belong to a list that has since been reset. A menu
 * action opens batch management.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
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

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.adapter.CloudMaterialAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.newfunc.CloudManageActivity;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudMaterialActivity extends BaseActivity {

    private ListView listView;
    private TextView tvLoadMore;
    private CloudMaterialAdapter mAdapter;
    private ProgressBar pbLoadProgress;
    /**
     * Position of the bottom visible row, counting header and footer rows, written on every scroll
     * and compared with the adapter's last index when scrolling stops.
     */
    private int lastItemIndex;
    private View vFooterMore;


    /**
     * One-based number of the last requested page; the scroll listener raises it, onResume resets
     * it and a failed reply steps it back.
     */
    private int page =1;
    /**
     * Sent as the page size with each request.
     */
    private int pageSize=10;
    /**
     * Cleared when a reply reports the last page or no data; while false, loadPage adds and
     * removes the footer without making a request.
     */
    private boolean hasMore =true ;
    /**
     * Raised on each onResume and captured by each request, so a page-1 reply started under
     * generation 1 returns early once onResume has raised it to 2.
     */
    private int loadGeneration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_local_material);

        listView=(ListView) findViewById(R.id.FLM_list);

        // While the footer is visible at the bottom, the last visible position is the footer's,
        // one past mAdapter.getCount()-1, so stopping there does not match.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        &&lastItemIndex== mAdapter.getCount()-1  ) {
                    // 判断是否滚到最后一行
                    // 加载更多功能的代码
                    page++;
                    // The page counter advances before the request is made. A page that fails
                    // puts it back, so the next idle scroll asks for that page again; one that
                    // comes back empty is not retried.
                    loadPage(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row of 5 with 8 rows visible gives 12.
                lastItemIndex = firstVisibleItem+visibleItemCount-1;
            }
        });

        // Inflated once and reused: loadPage attaches it to show a loading state and the reply
        // handlers take it off.
        vFooterMore = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress=(ProgressBar)vFooterMore.findViewById(R.id.pb_load_progress);




    }




    @Override
    protected void onResume() {
        super.onResume();
        //加载页面时,如果有数据先清空
        // The footer is taken off first: while it is attached, setAdapter(null) keeps a wrapper
        // and loadPage would not attach a new adapter.
        loadGeneration++;
        listView.removeFooterView(vFooterMore);
        if (mAdapter!=null){
            mAdapter.clear();
            listView.setAdapter(null);
        }
        page=1;
        hasMore=true;
        loadPage(page);
        MobclickAgent.onPageStart("CloudMaterialPage");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CloudMaterialPage");
        MobclickAgent.onPause(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is what onOptionsItemSelected matches to open batch management.
        menu.add(0, 10, 0, "批量管理")
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 10:
                MobclickAgent.onEvent(MyApplication.getMyContext(),"CloudMaterial_BulkManage");
                //点击批量管理
                Intent intent=new Intent(this,CloudManageActivity.class);
                startActivity(intent);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the footer as loading and makes sure an adapter exists, then requests the page if
     * hasMore allows. The page parameter is kept separately from the field so the failure handlers
     * can step the counter back from this request's own number.
     */
    private void loadPage(final int page) {
        final int generation = loadGeneration;

        listView.addFooterView(vFooterMore);
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        //当列表为空时创建adapter 并设置之
        if (listView.getAdapter()==null){
            // Created only when the list has no adapter, so later pages are appended to the same
            // adapter.
            mAdapter = new CloudMaterialAdapter(new ArrayList<>(), this);
            listView.setAdapter(mAdapter);
        }

        if(!hasMore){
            listView.removeFooterView(vFooterMore);
        }else {
            WxbHttpComponent.getInstance().getCloudMaterial(page, pageSize, "", 0, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    // The callback is not assumed to run on the UI thread, so every view and field
                    // update goes through this main-looper handler.
                    final Handler handler = new Handler(Looper.getMainLooper());

                    try {
                        final String respStr = response.body().string();
                        JSONObject respJson = new JSONObject(respStr);
                        int ret;
                        // A reply without errcode is given -1, which takes the error branch.
                        if (respJson.has("errcode")) {
                            ret = respJson.getInt("errcode");
                        } else {
                            ret = -1;
                        }
                        if (ret == 0) {

                            final JSONArray data = respJson.getJSONArray("data");
                            int pager = respJson.getInt("totalCount");
                            // For example, a totalCount of 25 gives 25 / 10 + 1 = 3 pages; page 2
                            // checks 3 > 3, which is false, and keeps loading, while page 3 checks
                            // 4 > 3 and stops.
                            int totalPage = (pager / 10) + 1;
                            // A total of zero, or an empty first page, leaves the footer attached
                            // as a message with the spinner hidden and stops further loads.
                            if (pager == 0 || (page == 1 && data.length() == 0)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (generation != loadGeneration) {
                                            return;
                                        }
                                        hasMore=false;
                                        tvLoadMore.setText("您还未在云端保存过素材");
                                        pbLoadProgress.setVisibility(View.GONE);

                                    }
                                });
                            } else {
                                final boolean more;
                                if (page + 1 > totalPage) {
                                    more=false;
                                }else {
                                    more=true;
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (generation != loadGeneration) {
                                            return;
                                        }
                                        hasMore=more;
                                        // Taking the footer off after a good page lets the scroll
                                        // listener's last-row check match again.
                                        listView.removeFooterView(vFooterMore);
                                        mAdapter.addAllData(data);
                                    }
                                });

                            }

                        } else {
                            // Any nonzero errcode is handed to the re-login routine, the
                            // footer is taken off and the page counter goes back to the page
                            // before this one.
                            ToolUtil.reLoginWxbAccount(CloudMaterialActivity.this, ret);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (generation != loadGeneration) {
                                        return;
                                    }
                                    CloudMaterialActivity.this.page = page - 1;
                                    listView.removeFooterView(vFooterMore);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a parse or network exception, the footer is removed and the
                                // page counter goes back to the page before this one; hasMore
                                // keeps its previous value.
                                if (generation != loadGeneration) {
                                    return;
                                }
                                CloudMaterialActivity.this.page = page - 1;
                                listView.removeFooterView(vFooterMore);

                            }
                        });
                    }

                }
            });
        }


    }

}
