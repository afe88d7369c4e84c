/*
 * Shows one paged, pull-to-refresh list whose kind comes from the integer given to newInstance: 0
 * and 2 load rows parsed into ExpandFans, 3 loads rows parsed into DocExpandData, and any other
 * value loads media rows kept as string maps. onCreateView reads the arguments, installs the
 * matching adapter and starts the first load. Each load runs on a new thread that calls
 * WxbHttpComponent, parses the JSON reply and hands the rows to a finish method, which posts the
 * adapter update to the main looper. The page field is shared by the pull listener, which sets or
 * bumps it before a load, and by the finish and failure handlers, which read it to choose between
 * replacing rows, appending them, or showing an empty or no-more hint.
 */
package com.solvevex.weixiaobao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.ItemExpandDocAdapter;
import com.solvevex.weixiaobao.adapter.ItemExpandFansAdapter;
import com.solvevex.weixiaobao.adapter.MediaAccountAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.entity.DocExpandData;
import com.solvevex.weixiaobao.entity.ExpandFans;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.view.WnToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meant to be built through newInstance so the arguments carry the kind; with no arguments it
 * falls back to kind 0 and an empty filter.
 */
public class SingleExpandAccountFragment extends Fragment {
    /**
     * ARTICLE_TYPE keys the string id and ARTICLE_TAG keys the integer kind; newInstance and
     * getArgsData must keep the same pairing.
     */
    private static final String ARTICLE_TAG="tag";
    private static final String ARTICLE_TYPE="type";
    /**
     * One-based page of the latest request: pull-down sets it to 1, pull-up adds 1, and a failed
     * later page steps it back.
     */
    int page=1;
    /**
     * Filter sent as the second argument of every list request, taken from the id given to
     * newInstance.
     */
    String article_type="";
    /**
     * Picks the request, the parser, the adapter and the finish method; all four branches must
     * agree on it.
     */
    int order_type=0;
    /**
     * Only the adapter matching order_type is created, the other two stay null, so each finish
     * method may touch only its own adapter.
     */
    private ItemExpandFansAdapter articlesAdapter;
    private ItemExpandDocAdapter expandDocAdapter;
    private MediaAccountAdapter mediaAdapter;

    /**
     * Kind values compared with order_type; MEDIA_TYPE is only handed to the media adapter, since
     * any unmatched order_type takes the media path.
     */
    private int EXPAND_TYPE=0;
    private int EXPAND_PERSONAL_TYPE=2;
    private int EXPAND_DOC_TYPE=3;
    private int MEDIA_TYPE=1;
    /**
     * Created in onCreateView before the first load starts, then used on the loader thread.
     */
    private Gson gson;

    public SingleExpandAccountFragment() {
    }

    /**
     * Set by initView; every finish path and the failure path hide it.
     */
    LinearLayout footermorelayout;
    PullToRefreshListView lvArticles;
    /**
     * Empty-list footer built once by initFootView; null_wn_toast inside it carries the hint text
     * and image.
     */
    View vFoot;
    WnToastView null_wn_toast;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_order_list,container,false);
       initView(view);
       initFootView();
       // Has to run before the adapter choice below, because it sets order_type.
       getArgsData();
       
        gson=new Gson();
        // Resets paging when the view is rebuilt for a fragment instance that keeps its fields.
        page=1;
       if(order_type==EXPAND_TYPE||order_type==EXPAND_PERSONAL_TYPE){
           articlesAdapter=new ItemExpandFansAdapter(getActivity(), new ArrayList<ExpandFans>(), order_type);
           lvArticles.setAdapter(articlesAdapter);
       }else if(order_type==EXPAND_DOC_TYPE){
           expandDocAdapter=new ItemExpandDocAdapter(getActivity(), new ArrayList<DocExpandData>(), order_type);
           lvArticles.setAdapter(expandDocAdapter);
       }else{
           mediaAdapter=new MediaAccountAdapter(getActivity(), new ArrayList<HashMap<String,String>>(), MEDIA_TYPE);
           lvArticles.setAdapter(mediaAdapter);
       }
        // The finish for this load is posted to the main looper, and onCreateView itself runs
        // there, so setMode(BOTH) below is applied first and cannot undo a DISABLED set for an
        // empty first page.
        loadArticleData(page);
        pulltoRefresh();
        return view;
    }
    /*后台线程加载列表数据*/
    private void loadArticleData(final int page){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTopArticles(page);
            }
        }).start();
    }
    /**
     * Runs on the loader thread: fetches one page for the current kind, parses it and passes the
     * rows to the finish method for that kind.
     */
    private void loadTopArticles(int page){
        ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
        List<ExpandFans> expandFansList = new ArrayList<>();
        List<DocExpandData> docExpandDataList = new ArrayList<>();
        try{
            JSONObject joBody = null;
            if(order_type==EXPAND_TYPE){
                joBody = WxbHttpComponent.getInstance().getExpandFansList(page, article_type, "", "", "gzh");
            }else if(order_type==EXPAND_PERSONAL_TYPE){
                joBody = WxbHttpComponent.getInstance().getExpandFansList(page, article_type, "", "", "grh");
            }else if(order_type==EXPAND_DOC_TYPE){
                joBody = WxbHttpComponent.getInstance().getAdsdocList(page,article_type,"","");
            }else {
                int from = 0;
                // Only the presence of this preference key is checked, not its value: present
                // gives from 0, absent gives 1.
                if(!SPUtils.contains(getActivity(), "WXB_MEDIA_PRICILEGE")) {
                    from = 1;
                }
                joBody = WxbHttpComponent.getInstance().getMediaFansList(page, article_type,from , "");
            }
            // A reply counts only with errcode 0 and a data field that is not the text "null";
            // otherwise the lists stay empty and the finish method still runs.
            if (joBody.has("errcode") && joBody.getInt("errcode") == 0&&joBody.has("data")
                    && !"null".equals(joBody.getString("data"))) {
                JSONArray jaData = joBody.getJSONArray("data");
                for (int i = 0; i < jaData.length(); i++) {
                    JSONObject joItem = jaData.getJSONObject(i);
                    // A map is made for every row, but only the media branch fills it.
                    HashMap<String, String> item = new HashMap<>();
                    if (joItem != null) {
                        if(order_type==EXPAND_TYPE||order_type==EXPAND_PERSONAL_TYPE){
                            ExpandFans expandFans = gson.fromJson(joItem.toString(), ExpandFans.class);
                            expandFansList.add(expandFans);
                        }else if(order_type==EXPAND_DOC_TYPE){
                            DocExpandData expandFans = gson.fromJson(joItem.toString(), DocExpandData.class);
                            docExpandDataList.add(expandFans);
                        }else{
                            // Required fields use getString, which throws when the key is absent;
                            // optional ones fall back to an empty string through has().
                            item.put("id", joItem.getString("id"));
                            item.put("wx_id", joItem.getString("wx_id"));
                            item.put("raw_id", joItem.getString("raw_id"));
                            item.put("qrcode_url",joItem.has("qrcode_url")?joItem.getString("qrcode_url"):"");
                            item.put("wx_name", joItem.getString("wx_name"));
                            item.put("fans_num", joItem.getString("fans_num"));
                            item.put("status", joItem.getString("status"));
                            item.put("is_locked", joItem.getString("is_locked"));
                            item.put("is_have_plan", joItem.getString("is_have_plan"));
                            item.put("status_name",joItem.has("status_name")?joItem.getString("status_name"):"");
                            item.put("last_bring_time",joItem.has("last_bring_time")?joItem.getString("last_bring_time"):"");
                            // Without check_status_info the check_status and check_reason keys are
                            // not put at all, so lookups for them give null rather than an empty
                            // string.
                            if(joItem.has("check_status_info")){
                                JSONObject check_status_info = joItem.getJSONObject("check_status_info");
                                item.put("check_status",check_status_info.has("status")?check_status_info.getString("status"):"");
                                item.put("check_reason",check_status_info.has("reason")?check_status_info.getString("reason"):"");
                            }

                            item.put("is_mine",joItem.has("is_mine")?joItem.getString("is_mine"):"");
                            item.put("own_user_id",joItem.has("own_user_id")?joItem.getString("own_user_id"):"");
                            item.put("is_updated",joItem.has("is_updated")?joItem.getString("is_updated"):"");
                            item.put("is_need_upload",joItem.has("is_need_upload")?joItem.getString("is_need_upload"):"");
                            item.put("media_status_type",joItem.has("media_status_type")?joItem.getString("media_status_type"):"");
                            // These four read-count objects are required. If any one is missing,
                            // the exception skips the rest of the page, so no finish callback runs
                            // and the catch below completes the refresh indicator with a toast.
                            JSONObject data=joItem.getJSONObject("idx1_read_num");
                            JSONObject data2=joItem.getJSONObject("idx2_read_num");
                            JSONObject data3=joItem.getJSONObject("idx3_read_num");
                            JSONObject data8=joItem.getJSONObject("idx8_read_num");
                            item.put("min1", data.getString("min"));
                            item.put("max1", data.getString("max"));
                            item.put("min2", data2.getString("min"));
                            item.put("min8", data8.getString("min"));
                            item.put("max2", data2.getString("max"));
                            item.put("max3", data3.getString("max"));
                        }
                        alData.add(item);
                    }
                }
            }
            // Example: errcode 1 on page 1 gives an empty list here, so the list shows the empty
            // hint instead of the failure toast.
            if(order_type==EXPAND_TYPE||order_type==EXPAND_PERSONAL_TYPE){
                loadFinish(expandFansList, "该状态下无相关涨粉账号");
            }else if(order_type==EXPAND_DOC_TYPE){
                loadFinishDoc(docExpandDataList,"该状态下无相关派单文案");
            }else{
                loadMediaFinish(alData, "该状态下无相关接单账号");
            }
        }catch(Exception e){
            e.printStackTrace();
            // Only exceptions reach here, such as a null reply or a missing required field; the
            // view work is posted because this runs off the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    footermorelayout.setVisibility(View.GONE);
                    lvArticles.onRefreshComplete();
                    // A failed later page is asked for again by the next pull-up.
                    if (SingleExpandAccountFragment.this.page > 1) {
                        SingleExpandAccountFragment.this.page--;
                    }
                    ToastUtils.showToast(getActivity(), "加载失败");
                }
            });
        }
    }

    /**
     * Runs on the loader thread but does all view and adapter work in a posted runnable, reading
     * page at run time rather than the page that was requested.
     */
    private void loadFinish(final List<ExpandFans> data,final String tip) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                // Rows are cleared only when new rows arrived, so a pull-down that returns nothing
                // keeps the old rows, and with the adapter still non-empty no hint or toast
                // appears.
                if(data.size()>0) {
                    if (page == 1) {
                        articlesAdapter.clear();
                    }
                    articlesAdapter.addAllData(data);
                }
                // Page 1 with no rows disables pulling in both directions and shows the empty hint
                // as a footer. A later page that returns no rows only shows a toast.
                if (articlesAdapter.getCount() <= 0 || (page != 1 && data.size() <= 0)) {
                    if (page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData(tip);
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
            }
        });
    }

    /**
     * Same rules as loadFinish, applied to the document adapter.
     */
    private void loadFinishDoc(final List<DocExpandData> data,final String tip) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                if(data.size()>0) {
                    if (page == 1) {
                        expandDocAdapter.clear();
                    }
                    expandDocAdapter.addAllData(data);
                }
                if (expandDocAdapter.getCount() <= 0 || (page != 1 && data.size() <= 0)) {
                    if (page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData(tip);
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
            }
        });
    }

    /**
     * Called on the loader thread: posts the row update, then makes a blocking second request for
     * match counts on that same thread.
     */
    private void loadMediaFinish(final List<HashMap<String,String>> data,final String tip){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                footermorelayout.setVisibility(View.GONE);
                lvArticles.onRefreshComplete();
                if(data.size()>0) {
                    if (page == 1) {
                        mediaAdapter.clear();
                    }
                    mediaAdapter.addAllData(data);
                }
                if (mediaAdapter.getCount() <= 0 || (page != 1 && data.size() <= 0)) {
                    if (page == 1) {
                        lvArticles.setMode(PullToRefreshBase.Mode.DISABLED);
                        addFootorData(tip);
                    } else {
                        ToastUtils.showToast(getActivity(), "已无更多内容");
                    }
                }
            }
        });
        // Example: raw_id values a and b give ids "a,b," with a trailing comma; with no rows ids
        // stays empty and the request is still sent.
        String ids="";
        final List<String> idList=new ArrayList<>();
        for(int i=0;i<data.size();i++){
            HashMap<String,String> map=data.get(i);
            ids=ids+map.get("raw_id")+",";
            idList.add(map.get("raw_id"));
        }
        try {
            JSONObject jsonObject = WxbHttpComponent.getInstance().adsmediaAjaxGetMatchNumAction(ids);
            // Any errcode other than 0 leaves numList empty, so the posted loop changes nothing
            // and addAdsnumData still gets the rows as they were.
            int errcode=jsonObject.getInt("errcode");
            final List<String> numList=new ArrayList<>();
            if(errcode==0){
                JSONObject object=jsonObject.getJSONObject("data");
                for(int i=0;i<idList.size();i++) {
                    String id=idList.get(i);
                    // An id missing from the reply gets "--" so that each position in numList
                    // still matches the row at the same index.
                    if(object.has(id)){
                        numList.add(""+object.getInt(id));
                    }else{
                        numList.add("--");
                    }
                }
            }
            Handler mainHandler1 = new Handler(Looper.getMainLooper());
            // Posted from the same thread to the same looper as the row update above, so it runs
            // after the rows were added.
            mainHandler1.post(new Runnable() {
                @Override
                public void run() {
                    // Index i of numList pairs with row i because numList was built in idList
                    // order, which follows data.
                    for(int i=0;i<numList.size();i++){
                        HashMap<String,String> map=data.get(i);
                        map.put("ads_num",numList.get(i));
                        data.set(i,map);
                    }
                    mediaAdapter.addAdsnumData(data);
                }
            });
        } catch (Exception e) {
            // Failures here are only logged: rows keep no ads_num, and because the exception stays
            // inside this method, loadTopArticles shows no failure toast.
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        footermorelayout = (LinearLayout) view.findViewById(R.id.footer_more_layout);
        lvArticles=(PullToRefreshListView)view.findViewById(R.id.plv_single_article);
    }
    private void initFootView() {
        // Inflated with no parent because it is attached later as a list footer.
        vFoot = LayoutInflater.from(getActivity()).inflate(R.layout.list_null_hint, null);
        null_wn_toast = (WnToastView) vFoot.findViewById(R.id.hint_null_wn_toast);
    }
    /**
     * Sets the hint text and image and adds the footer as non-selectable; it is only reached from
     * page-1 empty results, which also disable pulling.
     */
    public void addFootorData(String tip) {
        null_wn_toast.setWnToast(tip);
        null_wn_toast.setWnImage(R.mipmap.icon_empty_doc);
        lvArticles.getRefreshableView().addFooterView(vFoot, null, false);
    }
    /**
     * Stores id under ARTICLE_TYPE and type under ARTICLE_TAG; getArgsData reads them back into
     * article_type and order_type.
     */
    public static SingleExpandAccountFragment newInstance(String id,int type) {
        Bundle args = new Bundle();
        args.putString(ARTICLE_TYPE,id);
        args.putInt(ARTICLE_TAG,type);
        SingleExpandAccountFragment fragment = new SingleExpandAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Leaves the defaults, an empty filter and kind 0, when no arguments were set.
     */
    private void getArgsData(){
        Bundle args = getArguments();
        if(args!=null) {
            article_type = args.getString(ARTICLE_TYPE);
            order_type = args.getInt(ARTICLE_TAG);
        }
    }
    /**
     * Only this method sets BOTH, so once a page-1 empty result sets DISABLED, pulling stays off
     * until the view is created again.
     */
    private void pulltoRefresh(){
        lvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, which makes the finish method replace rows
                // instead of appending.
                page = 1;
                loadArticleData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up bumps page before the load; if that load throws, the failure handler
                // steps it back so the same page is requested again.
                page++;
                loadArticleData(page);

            }
        });
    }
}
