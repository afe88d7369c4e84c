/*
 * Shows a paged list of remote templates, lets the user tick one and returns its style string as
 * the activity result. onCreate calls initView, which picks the title and request id from the
 * "type" extra, then loads page 1, and stopping a scroll at the bottom loads the next page. Each
 * response is parsed in the HTTP callback into style strings, which are appended to data right
 * away and posted to the adapter on the main looper. The confirm item reads data at the adapter's
 * selected position, so it relies on both lists growing in the same order.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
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
import android.widget.Toast;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListActivity extends BaseActivity {

    private ListView lv;
    private TemplateAdapter adapter;
    private View vFooterMore;
    private TextView tvLoadMore;
    private ProgressBar pbLoadProgress;
    /**
     * Page to request next. It starts at 1, the scroll listener increments it before each further
     * load, and it is never reset.
     */
    private int page = 1;
    /**
     * Read from the "type" extra in initView and compared with the three constants below.
     */
    private int type;
    private int id;
    private int ATTENTION_GUIDE = 1;
    private int SIGN = 2;
    private int READ_GUIDE = 3;
    /**
     * Mirrors the adapter's rows: each page is appended here before the same list is posted to the
     * adapter, so chooseTemplate can index it by adapter position.
     */
    private List<String> data = new ArrayList<>();
    /**
     * Set by onScroll on every scroll callback and consumed when scrolling goes idle.
     */
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}
        initView();
        loadPage(page);

    }

    private void loadPage(int page) {
        // A successful load removes the footer, so it is added back only when absent before
        // showing the loading state.
        if(lv.getFooterViewsCount() == 0) {
            lv.addFooterView(vFooterMore);
        }
        tvLoadMore.setText(R.string.loading);
        pbLoadProgress.setVisibility(View.VISIBLE);

        // The adapter is created on the first call only, and later pages append to it.
        if(lv.getAdapter() == null) {

            adapter = new TemplateAdapter(new ArrayList<String>(), this);
            lv.setAdapter(adapter);
        }

        try {
            // The callback does not touch views directly; every UI change is posted to a Handler
            // bound to the main looper.
            WxbHttpComponent.getInstance().getTemplateList(id, page, new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) throws IOException {
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        String respStr = response.body().string();
                        final JSONObject respJson = new JSONObject(respStr);
                        final int err = respJson.getInt("errcode");
                        // errcode 0 means success. Each element of "data" must carry a "style"
                        // string, or getString throws and the catch branch below runs.
                        if (err == 0) {
                            final List<String> list=new ArrayList<String>();
                            JSONArray array = respJson.getJSONArray("data");
                            for (int i=0; i<array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                String style=item.getString("style");
                                list.add(style);
                            }
                            // data is filled here, before the post, and the adapter gets the same
                            // list inside the Runnable, keeping both in the same order.
                            data.addAll(list);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addAllData(list);
                                    // Once any row exists the footer is dropped. An empty first
                                    // page keeps the footer, showing the no-data text.
                                    if (adapter.getCount() > 0) {
                                        lv.removeFooterView(vFooterMore);
                                    } else {
                                        tvLoadMore.setText("暂无数据.");
                                    }
                                }
                            });


                        }
                        else {
                            // A nonzero errcode removes the footer and shows the code in a toast.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lv.removeFooterView(vFooterMore);
                                    Toast.makeText(TemplateListActivity.this, "errcode"+err, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a read or parse failure the progress bar is hidden, and the footer
                        // stays with a message only while the list is empty.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadProgress.setVisibility(View.GONE);
                                tvLoadMore.setText(R.string.load_no_data);
                                if(adapter.getCount() > 0) {
                                    lv.removeFooterView(vFooterMore);
                                }else {
                                    tvLoadMore.setText("暂无数据.");
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Failures while issuing the request are only printed, so the footer keeps its loading
            // state.
            e.printStackTrace();
        }
    }

    private void initView(){
        setContentView(R.layout.activity_template_list);
        lv = (ListView) findViewById(R.id.lv_template);
        vFooterMore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_more, null);
        tvLoadMore = (TextView) vFooterMore.findViewById(R.id.tv_load_more);
        pbLoadProgress = (ProgressBar) vFooterMore.findViewById(R.id.pb_load_progress);

        // Falls back to type 1 when the extra is missing, and any value other than 1 or 2 takes
        // the last branch.
        type=getIntent().getIntExtra("type",1);
        if (type==ATTENTION_GUIDE){
            setTitle("常用关注引导模板");
            // This id is sent with every page request made by loadPage.
            id=4148;
        }else if (type==SIGN){
            setTitle("常用签名模板");
            id=4188;
        }else {
            setTitle("常用阅读原文引导模板");
            id=4189;
        }


        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING: //手指点击拖动一下舍手

                        break;
                    case SCROLL_STATE_IDLE:
                        // Load the next page once scrolling stops at the bottom
                        if (isBottom) {
                            // Example: after page 1 fills the list and the user stops at its end,
                            // page becomes 2 and is requested. Clearing isBottom stops a second
                            // idle event from loading again until onScroll sets it.
                            page++;
                            isBottom = false;
                            loadPage(page);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer while it is attached. Example: 10 items, first
                // visible 4, 6 visible gives 4+6=10, so isBottom is true.
                isBottom = totalItemCount == firstVisibleItem + visibleItemCount;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The clicked row's icon is changed at once, the old row's icon is cleared,
                    // and setSelectedPos then redraws every visible row anyway.
                    ImageView ivCheck=(ImageView)view.findViewById(R.id.iv_template);
                    ivCheck.setImageResource(R.mipmap.mass_voice_selected);
                    int oldSelectedPos=adapter.getSelectedPos();

                    if(oldSelectedPos!=-1&&position!=oldSelectedPos){
                        // If the old position is off screen, getViewByPosition builds a detached
                        // view, so this change reaches no shown row.
                        ImageView ivOldCheck=(ImageView)getViewByPosition(oldSelectedPos).findViewById(R.id.iv_template);
                        ivOldCheck.setImageResource(R.mipmap.mass_voice_not_selected);
                    }

                    adapter.setSelectedPos(position);


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is handled by the default branch of onOptionsItemSelected.
        menu.add(0,10,0,"确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean rst ;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                rst = true;
                break;

            default:
                // Every item other than home tries to confirm the choice before the superclass
                // handles it.
                chooseTemplate();
                rst = super.onOptionsItemSelected(item);
                break;
        }
        return rst;
    }

    private void chooseTemplate(){
        if(adapter.getSelectedPos()>-1){
            // The adapter position indexes data directly, which holds because both lists receive
            // each page in the same order.
            String choosedStyle=data.get(adapter.getSelectedPos());
            // The launching intent is reused, so its extras, such as "type", come back alongside
            // "style".
            Intent intent = getIntent();
            intent.putExtra("style", choosedStyle);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Toast.makeText(TemplateListActivity.this, "请选择模板", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Example: first visible 5 with 4 children gives range 5..8, so pos 7 maps to child 2. Outside
     * that range a new view is built through the adapter with no convertView.
     */
    public View getViewByPosition(int pos) {
        int firstListItemPosition = lv.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + lv.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return lv.getAdapter().getView(pos, null, lv);
        } else {
            int childIndex = pos - firstListItemPosition;
            return lv.getChildAt(childIndex);
        }
    }

    /**
     * Wraps body in the same page shell as the adapter's preview but links "style.css" instead.
     */
    private String getHtmlString(String body) {
		String htmlPage = "<!DOCTYPE html>\n" +
				"<html>\n" +
				"\n" +
				"<head>\n" +
				"    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n" +
				"    <link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />\n" +
				"</head>\n\n" +
				"" + body + "</html>";
		return htmlPage;
	}

}
