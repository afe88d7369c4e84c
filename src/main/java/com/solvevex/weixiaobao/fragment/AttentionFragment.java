/*
 * Shows the followed accounts as tabs of article lists, with one tab for all accounts plus one tab
 * per follow group. getKeywordList fetches the groups on a worker thread, parses them on the main
 * thread into groupData, childData and followAccounts, and then initData builds the tab titles
 * while setAdapter fills the ViewPager with one SingleArticleFragment per tab. The same reload
 * runs when the view is first created, when a SETTING_ARTICLE_ACCOUNT broadcast arrives, and in
 * onResume when a static flag is set. When the user is logged out or has no groups, an empty panel
 * replaces the tabs, and its button leads to login or to account search.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.LoginActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.AttentionManageActivity;
import com.solvevex.weixiaobao.activity.SearchAccountActivity;
import com.solvevex.weixiaobao.adapter.ArticleCategorysAdapter;
import com.solvevex.weixiaobao.adapter.FollowedAccountAdapter;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFragment extends Fragment {
    private ImageView ivPop ;
    private LinearLayout llContent ;
    private LinearLayout llNo ;
    TabLayout tabLayout;
    ViewPager viewpager ;
    private RelativeLayout rlSort ;
    private TextView tvSort ;
    private ArticleCategorysAdapter categoryAdapter ;
    private FollowedAccountAdapter keywordAdapter ;
    private int keywordChoose = 1 ;
    /**
     * Public static so code outside this instance can request a reload; onResume checks it
     * together with the two flags below and clears all three.
     */
    public static int needChangeData = 0 ;
    /** Set to 1 when a follow changes elsewhere or after a backend logout: the same reload. */
    public static int Change_State = 0, Login_State = 0;
    /**
     * Every followed account across all groups in one flat list; its maps are the same objects
     * held in childData, so a change made through either list shows in both.
     */
    public List<HashMap<String,String>> followAccounts ;
    /**
     * One map per group with keys name, id and num (the account count as a string); index i here
     * lines up with index i in childData.
     */
    private ArrayList<HashMap<String,String>> groupData ;
    private ArrayList<List<HashMap<String,String>>> childData ;
    /**
     * Set in onAttach and cleared in onDetach; setNoView reads it for the empty-state icon, so
     * that method must run while the fragment is attached.
     */
    Context mContext;
    private String group_id = "-1";
    private int choosePos = -1 ;
    private View view ;
    private BroadcastReceiver mBroadcastReceiver ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_article,container,false);
        initView(view) ;
        // The first load shows the loading dialog; later reloads run silently.
        getKeywordList(true);
        // A new receiver is registered each time the view is created and is unregistered in
        // onDestroyView, so registrations stay paired with views.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("SETTING_ARTICLE_ACCOUNT");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        return view ;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }
    @Override
    public void onResume(){
        super.onResume();
        // Any one flag triggers a silent reload, and then all three are reset so the next resume
        // does not reload unless one is set again.
        if (needChangeData == 1 || Change_State == 1 || Login_State == 1){
            getKeywordList(false);
            needChangeData = Change_State = Login_State = 0 ;
        }
        // onPageStart here and onPageEnd in onPause bracket the visible time for one analytics
        // page name, which must match in both calls.
        MobclickAgent.onPageStart("AttetionlistPage");
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("AttetionlistPage");
    }
    private void initView(View view) {
        ivPop = (ImageView) view.findViewById(R.id.iv_arc_up);
        llContent = (LinearLayout) view.findViewById(R.id.ll_article_content);
        llNo = (LinearLayout) view.findViewById(R.id.ll_article_nocontent);
        tabLayout = (TabLayout)view.findViewById(R.id.tablayout_discover);
        viewpager = (ViewPager)view.findViewById(R.id.vp_discover);
        rlSort = (RelativeLayout) view.findViewById(R.id.rl_keyword_sort);
        tvSort = (TextView)view.findViewById(R.id.read_index_sort) ;

    }
    private void getKeywordList(final boolean isFirst) {
        // When logged out, no request is made and the empty panel shows the login prompt.
        if (!WxbHttpComponent.getInstance().isLoggedIn()){
            llContent.setVisibility(View.GONE);
            llNo.setVisibility(View.VISIBLE);
            setNoView();
        }else {
            // The dialog is created on every call but shown only when isFirst is true;
            // hideIndicator is still called on every outcome.
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            if (isFirst){
                dialog.showIndicator("正在加载...");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Network call runs off the main thread; any exception here is printed
                        // and hides the dialog with a failure toast.
                        final JSONObject accounts = WxbHttpComponent.getInstance().followAccountsGroup();
                        // Parsing and view updates run on the main thread; the network result
                        // reaches it through this posted runnable.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Lists are built new and replace the old ones only after a whole
                                // successful parse, so they always match the tabs that are shown.
                                final ArrayList<HashMap<String,String>> newGroupData = new ArrayList<>();
                                final ArrayList<List<HashMap<String,String>>> newChildData = new ArrayList<>();
                                final List<HashMap<String,String>> newFollowAccounts = new ArrayList<>();
                                int num = 0 ;
                                try {
                                    // Only errcode 0 together with a data field counts as success;
                                    // any other reply just hides the dialog and leaves the current
                                    // tabs and lists as they are.
                                    if (accounts.has("errcode") && accounts.getInt("errcode") == 0 && accounts.has("data") ){
                                        final JSONArray data = accounts.getJSONArray("data");
                                        if (data.length() > 0 ){
                                            for (int i = 0 ; i < data.length() ; i++) {
                                                JSONObject group = data.getJSONObject(i);
                                                //获得一级菜单（分组）
                                                HashMap<String,String> map = new HashMap<>();
                                                map.put("name",group.getString("group_name"));
                                                map.put("id",group.getString("group_id"));
                                                JSONArray array = group.getJSONArray("accounts");
                                                // Example: a group with three accounts stores num
                                                // "3" and adds three maps to both its childList and
                                                // newFollowAccounts.
                                                map.put("num",""+array.length());
                                                newGroupData.add(map);
                                                num += array.length();
                                                //获得二级菜单
                                                ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject child = array.getJSONObject(j);
                                                    HashMap<String, String> cmap = new HashMap<String, String>();
                                                    // name, avatar and wx_origin_id default to an empty
                                                    // string when absent, but a missing id throws
                                                    // JSONException, which ends the parse in the catch
                                                    // below.
                                                    cmap.put("name", (child.has("name")) ? child.getString("name") : "");
                                                    cmap.put("id",child.getString("id"));
                                                    cmap.put("avatar", (child.has("avatar")) ? child.getString("avatar") : "");
                                                    // Every account starts with is_checked set to "0".
                                                    cmap.put("is_checked","0");
                                                    cmap.put("wx_origin_id", (child.has("wx_origin_id")) ? child.getString("wx_origin_id") : "");
                                                    newFollowAccounts.add(cmap);
                                                    childList.add(cmap);
                                                }
                                                newChildData.add(childList);

                                            }
                                        }
                                        groupData = newGroupData;
                                        childData = newChildData;
                                        followAccounts = newFollowAccounts;
                                        // Posted again, so the view switch runs only after this
                                        // runnable has finished and the three fields above have
                                        // been replaced.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty data array still replaces the lists with
                                                // empty ones and shows the empty panel, which now
                                                // gets the follow-accounts prompt because the user
                                                // is logged in.
                                                if (data.length() > 0){
                                                    llContent.setVisibility(View.VISIBLE);
                                                    llNo.setVisibility(View.GONE);
                                                    initData(groupData);
                                                }else {
                                                    llContent.setVisibility(View.GONE);
                                                    llNo.setVisibility(View.VISIBLE);
                                                    setNoView();
                                                }

                                                dialog.hideIndicator();
                                            }
                                        });
                                    }else {
                                        new Handler(Looper.myLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.hideIndicator();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();;
                                    dialog.hideIndicator();
                                    ToastUtils.showToast(getActivity(), "加载失败");
                                }
                            }
                        });
                    }catch  (Exception e){
                        // Reached when the request itself throws; the dialog is hidden through the
                        // main looper because this catch runs on the worker thread.
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                ToastUtils.showToast(getActivity(), "加载失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }
    private void setNoView(){
        // The empty panel's views are looked up from the inflated root on each call.
        ImageView ivNo = (ImageView) view.findViewById(R.id.iv_no_result);
        TextView tvNO =  (TextView) view.findViewById(R.id.tv_arc_tip2);
        TextView tvLogin = (TextView) view.findViewById(R.id.btn_arc_attention);
        // Two states: a logged-out user is asked to log in, and a logged-in user with no groups is
        // asked to follow accounts.
        if (!WxbHttpComponent.getInstance().isLoggedIn()){
            tvNO.setText("该功能需要登录微小宝账号");
            tvLogin.setText("登录微小宝");
            ivNo.setImageDrawable(ToolUtil.getDrawable(mContext,R.mipmap.icon_empty_accounts));
        }else {
            tvNO.setText("关注一下，图文即刻呈现");
            tvLogin.setText("关注公众号");
            ivNo.setImageDrawable(ToolUtil.getDrawable(mContext,R.mipmap.icon_empty_article));
        }

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again at click time, since it may have changed after the
                // panel was set up.
                if (!WxbHttpComponent.getInstance().isLoggedIn()) {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                }else {
                    startActivity(new Intent(getActivity(),SearchAccountActivity.class));
                }
            }
        });

    }
    ArticleCategoryAdapter vpAdapter ;

    private List<Fragment> fragments    ;
    private List<ArticleCategory> titleList ;

    private void initData(List<HashMap<String,String>> keywordList) {
        // Tab 0 is always a synthetic All entry with id -1, so group i in keywordList becomes tab
        // i + 1.
        titleList = new ArrayList<ArticleCategory>() ;
        fragments = new ArrayList<>() ;
        List<ArticleCategory> categoryList = new ArrayList<>();
        ArticleCategory allCategory = new ArticleCategory() ;
        allCategory.setCategory("全部");
        allCategory.setId(-1);
        titleList.add(allCategory);
        for (int i = 0 ; i < keywordList.size() ; i++){
            ArticleCategory articleCategory = new ArticleCategory();
            String id = keywordList.get(i).get("id");
            // Group id "0" is shown with the fixed Ungrouped title instead of its own name.
            if ("0".equals(id)){
                articleCategory.setCategory("未分组");
            }else {
                articleCategory.setCategory(keywordList.get(i).get("name"));
            }
            // The id must be a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise.
            articleCategory.setId(Integer.parseInt(keywordList.get(i).get("id")));
            titleList.add(articleCategory);
            categoryList.add(articleCategory);
        }
        setAdapter(titleList,fragments);

        // categoryList holds only the real groups, without the All entry.
        categoryAdapter = new ArticleCategorysAdapter(categoryList,getActivity()) ;

        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AttentionManageActivity.class);
                Bundle bundle = new Bundle() ;
                // The current group and child lists go to the manage screen as ArrayList extras;
                // request code 101 is matched in onActivityResult.
                bundle.putParcelableArrayList("group",(ArrayList) groupData);
                bundle.putParcelableArrayList("child",(ArrayList) childData);
                intent.putExtras(bundle);
                startActivityForResult(intent,101);
            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
    public void setAdapter(List<ArticleCategory> labels, List<Fragment> fragments) {
        for (int i = 0; i < labels.size(); i++) {
            // Each tab gets its own article fragment keyed by the category id as a string, so the
            // All tab passes "-1"; the second argument 2 is passed as it stands.
            SingleArticleFragment fragment = SingleArticleFragment.newAttention("" + labels.get(i).getId(), 2);
            fragments.add(fragment);
        }
        // The adapter is built only while attached, since it needs the activity and the child
        // fragment manager.
        if (getActivity() != null) {
            vpAdapter = new ArticleCategoryAdapter(fragments, labels, getChildFragmentManager(), getActivity());
            viewpager.setAdapter(vpAdapter);
            // setupWithViewPager缺少这一句，UI界面中的tab选项，根本就没有与viewPager关联在一起;
            tabLayout.setupWithViewPager(viewpager);
        }
        //设置tab的自定义布局控件
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Custom views are set after setupWithViewPager, which creates the tabs from the
            // adapter, so each tab index here matches an adapter position.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab!=null)
                tab.setCustomView(vpAdapter.getTabView(i));
        }
        // Starts on the All tab.
        viewpager.setCurrentItem(0);
        // 设置TabLayout选择监听
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) { // 选中Tab
                keywordChoose = 1 ;
                // The selected tab's text takes the global color, and onTabUnselected restores the
                // other color on the tab that was left.
                viewpager.setCurrentItem(tab.getPosition());
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { //未选中Tab
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {  //已选中Tab，重新点击
                int tabPosition = tab.getPosition();
                Log.e("===onTabReselected===",tabPosition+"");
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // pos is the group index returned by the manage screen, and adding 1 skips the All
                // tab, so pos 0 selects the first group tab; a missing extra defaults to 0.
                if (getActivity().RESULT_OK == resultCode) {
                    int pos = data.getIntExtra("pos", 0) ;
                    tabLayout.getTabAt(pos + 1).select();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView before the view goes away.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();

    }
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads without the loading dialog whenever follow settings change elsewhere.
            if ("SETTING_ARTICLE_ACCOUNT".equals(intent.getAction())){//关注账号设置改变后刷新
                getKeywordList(false);
            }
        }
    }

}
