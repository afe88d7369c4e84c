/*
 * Shows article categories as tabs, with one pager page per category, loaded from a server request
 * when the screen opens. loadTypes fetches a JSON array, then posts to the main looper to fill
 * titleList and pass it to setAdapter. setAdapter builds one SingleBreakFragment per category id
 * and links the pager to the tab strip. The loading indicator is hidden after a successful parse
 * and after a JSON or IO failure. The options menu opens a search screen, and page tracking starts
 * in onResume and ends in onPause.
 */
package com.solvevex.weixiaobao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.fragadapter.ArticleCategoryAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.ArticleCategory;
import com.solvevex.weixiaobao.fragment.SingleBreakFragment;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakArticleActivity extends BaseActivity {


    /**
     * Built in setAdapter. Its getTabView supplies each tab's custom view.
     */
    ArticleCategoryAdapter vpAdapter;
    /**
     * Filled only inside the runnable that loadTypes posts to the main thread. It stays empty if
     * the request or the parse fails.
     */
    private List<ArticleCategory> titleList;
    @Bind(R.id.tablayout)
    TabLayout tabLayout;
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_frag_article);
        // Must come after setContentView so both views are found, and before loadTypes, whose
        // callback uses them through setAdapter.
        ButterKnife.bind(this);
        loadTypes();
    }

    private void loadTypes() {
        titleList = new ArrayList<>();
        // Both callbacks capture the dialog, so it can be hidden whether or not the response
        // parses.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showIndicator();
        WxbHttpComponent.getInstance().request("https://api.appservice.example/article/violationType", new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    String jsonString = response.body().string();
                    // The array is parsed before posting, so a malformed body reaches the catch
                    // below and only hides the dialog.
                    final JSONArray array = new JSONArray(jsonString);
                    // Views may only be changed on the main thread, so the rest of the work is
                    // posted to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.hideIndicator();
                                findViewById(R.id.divide).setVisibility(View.VISIBLE);
                                // Each element needs an int code and a string name; for example
                                // code 3 and name "A" become a category with id 3 titled A. A
                                // missing key throws and the catch prints it. setAdapter is then
                                // skipped, so no tabs appear.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    ArticleCategory category = new ArticleCategory();
                                    category.setId(object.getInt("code"));
                                    category.setCategory(object.getString("name"));
                                    titleList.add(category);
                                }
                                setAdapter(titleList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // A read or parse failure only hides the indicator. No tabs and no error
                    // message are shown.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.hideIndicator();
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry i of labels becomes fragment i and tab i, so the list order is the tab order.
     */
    public void setAdapter(List<ArticleCategory> labels) {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            SingleBreakFragment frag = SingleBreakFragment.newInstance(labels.get(i).getId());
            fragments.add(frag);
        }
        vpAdapter = new ArticleCategoryAdapter(fragments, labels, getSupportFragmentManager(), this);
        viewpager.setAdapter(vpAdapter);
        // The tabs are created from the adapter here, so the custom views can only be attached
        // after this call.
        tabLayout.setupWithViewPager(viewpager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(vpAdapter.getTabView(i));
            }
        }
        viewpager.setCurrentItem(0);
        // Selecting a tab smoothly scrolls the pager to it and recolors its text. The tab being
        // left gets the other color.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.gobal_color));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv = (TextView) tab.getCustomView();
                tv.setTextColor(getResources().getColor(R.color.material_chose_ok));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one untitled icon item with id Menu.NONE, always shown in the action bar.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.mipmap.icon_arc_search).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS
        );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home closes the screen. Any other id, which here can only be the search icon, opens the
        // search screen and then also falls through to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                Intent searchIntent = new Intent(this, SearchBreakArticleActivity.class);
                startActivity(searchIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is used in onPause, so each start is paired with an end.
        MobclickAgent.onPageStart("WZSC_WGWZ");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WZSC_WGWZ");
        MobclickAgent.onPause(this);
    }
}
