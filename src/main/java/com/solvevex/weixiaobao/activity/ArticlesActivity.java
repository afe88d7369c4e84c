/*
 * Hosts five article-list fragments inside show_layout and switches between them from a bottom
 * radio group, keeping index, the bar title and the mixer entry RlMix in step with the selected
 * tab. onCreate creates every fragment once and shows the one chosen by the "pos" extra. It then
 * registers a broadcast receiver, which onDestroy unregisters, and wires the click and tab
 * listeners. The mixer badge tvMix is recounted from the temporary article table on each resume
 * and bumped locally on ARTICLE_MIX broadcasts. The activity closes when a screen started with
 * request code 20 returns RESULT_OK, or when MIX_SUCCEED is broadcast.
 */
package com.solvevex.weixiaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.fragment.AttentionFragment;
import com.solvevex.weixiaobao.fragment.BlastingArticleFragment;
import com.solvevex.weixiaobao.fragment.CollectsFragment;
import com.solvevex.weixiaobao.fragment.KeywordFragment;
import com.solvevex.weixiaobao.fragment.RankArticleFragment;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.sql.SQLException;

/**
 * 文章界面
 */
public class ArticlesActivity extends FragmentActivity {

    @Bind(R.id.tv_bar_title)
    TextView tvTitle;
    @Bind(R.id.ic_back)
    ImageView tvBack;
    @Bind(R.id.iv_msg_more)
    ImageView ivMore;
    @Bind(R.id.main_search_data)
    RadioButton mainSearchData;
    @Bind(R.id.main_search_func)
    RadioButton mainSearchFunc;
    @Bind(R.id.main_search_msg)
    RadioButton mainSearchMsg;
    @Bind(R.id.main_search_article)
    RadioButton mainSearchArticle;
    @Bind(R.id.main_search_me)
    RadioButton mainSearchMe;
    @Bind(R.id.bottom_rg)
    RadioGroup bottomRg;
    @Bind(R.id.show_layout)
    FrameLayout showLayout;
    @Bind(R.id.iv_msg_search)
    ImageView ivSearch;
    @Bind(R.id.rl_arc_mix)
    RelativeLayout RlMix;
    @Bind(R.id.iv_arc_mix)
    ImageView ivArcMix;
    @Bind(R.id.tv_arc_mix)
    TextView tvMix;

    /**
     * Row count of the temporary article table from the latest query, refreshed on each resume and
     * each mixer click.
     */
    private long mixCounts;
    private BroadcastReceiver mBroadcastReceiver;
    private RankArticleFragment rankingListFragment;
    private BlastingArticleFragment blastingFragment;
    private AttentionFragment attentionFragment;
    private KeywordFragment keywordFragment;
    private CollectsFragment collectsFragment;
    /**
     * The fragment currently visible in show_layout. switchContent compares against it and then
     * hides it.
     */
    private Fragment currentFragment;
    /**
     * Tab position from 0 to 4, in the order ranking, hot articles, attention, keywords, collects.
     * The search click and onResume branch on it.
     */
    private int index = 0;
    /**
     * Set to 1 in onCreate. When it is 1, onResume shows the mixer entry and badge and the
     * receiver increments the badge; any other value hides both.
     */
    private int canMix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.initSystemBar(this, R.color.gobal_color);
        setContentView(R.layout.articles);
        // Must run before initFragment, which reads bottomRg and tvTitle.
        ButterKnife.bind(this);

        canMix = 1;
        rankingListFragment = new RankArticleFragment();
        blastingFragment = new BlastingArticleFragment();
        attentionFragment = new AttentionFragment();
        keywordFragment = new KeywordFragment();
        collectsFragment = new CollectsFragment();

        // The initial check() inside initFragment happens before bindView registers the change
        // listener. This means the first fragment is added only here and never goes through
        // switchContent.
        initFragment();

        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FOLLOW_ACCOUNT");
        intentFilter.addAction("ARTICLE_MIX");
        intentFilter.addAction("MIX_SUCCEED");
        intentFilter.addAction("CHANGE_MIX_STATE");
        registerReceiver(mBroadcastReceiver, intentFilter);

        bindView();

    }

    private void initFragment(){
        // The value defaults to 1, the ranking tab. For example, pos 3 adds the attention
        // fragment, checks main_search_msg, sets index to 2 and shows ivMore. A value outside 1 to
        // 5 adds nothing and leaves currentFragment null and index at 0.
        int pos = getIntent().getIntExtra("pos",1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (pos){
            case 1:
                currentFragment=rankingListFragment;
                transaction.add(R.id.show_layout,rankingListFragment).commit();
                bottomRg.check(R.id.main_search_data);
                tvTitle.setText("排行榜");
                index = 0;
                break;
            case 2:
                currentFragment=blastingFragment;
                transaction.add(R.id.show_layout,blastingFragment).commit();
                bottomRg.check(R.id.main_search_func);
                tvTitle.setText("爆文");
                index = 1;
                break;
            case 3:
                currentFragment=attentionFragment;
                transaction.add(R.id.show_layout,attentionFragment).commit();
                bottomRg.check(R.id.main_search_msg);
                tvTitle.setText("关注");
                // Only the attention tab shows ivMore; the tab listener hides it again on every
                // change.
                ivMore.setVisibility(View.VISIBLE);
                index = 2;
                break;
            case 4:
                currentFragment=keywordFragment;
                transaction.add(R.id.show_layout,keywordFragment).commit();
                bottomRg.check(R.id.main_search_article);
                tvTitle.setText("关键词");
                index = 3;
                break;
            case 5:
                currentFragment=collectsFragment;
                transaction.add(R.id.show_layout,collectsFragment).commit();
                bottomRg.check(R.id.main_search_me);
                tvTitle.setText("收藏");
                index = 4;
                break;
            default:
                break;
        }
    }

    private void bindView(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening account search requires a login; otherwise the user is prompted to log
                // in.
                if (WxbHttpComponent.getInstance().isLoggedIn()) {
                    Intent it = new Intent(ArticlesActivity.this, SearchAccountActivity.class);
                    startActivity(it);
                } else {
                    WxbHttpComponent.getInstance().loginRemind(ArticlesActivity.this);
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticlesActivity.this, SearchArticleActivity.class);
                // The "tag" extra always equals index, and "title" repeats the tab's bar title. If
                // index were outside 0 to 4, only an empty title would be sent.
                String title = "";
                //排行榜
                if (index == 0){
                    intent.putExtra("tag",0);
                    title = "排行榜";
                }
                //爆文
                else if (index == 1){
                    intent.putExtra("tag",1);
                    title = "爆文";
                }
                //关注
                else if (index == 2){
                    intent.putExtra("tag",2);
                    title = "关注";
                }
                //关键词
                else if (index == 3){
                    intent.putExtra("tag",3);
                    title = "关键词";
                }
                //收藏
                else if (index == 4){
                    intent.putExtra("tag",4);
                    title = "收藏";
                }
                intent.putExtra("title",title);

                // The attention, keywords and collects tabs need a login before searching. Request
                // code 20 ties the result to onActivityResult, which closes this activity on
                // RESULT_OK.
                if (index == 2 || index == 3 || index == 4) {
                    if (WxbHttpComponent.getInstance().isLoggedIn()) {
                        startActivityForResult(intent,20);
                    } else {
                        WxbHttpComponent.getInstance().loginRemind(ArticlesActivity.this);
                    }
                } else {
                    startActivityForResult(intent,20);
                }

            }
        });

        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String title = "";
                Fragment fragment = null;
                // ivMore is reset first so that only the attention case turns it back on.
                ivMore.setVisibility(View.GONE);

                switch (checkedId) {
                    case R.id.main_search_data:
                        fragment = rankingListFragment;
                        title = "排行榜";
                        index = 0;
                        // The ranking and hot-article tabs always show the mixer entry, while the
                        // other three tabs leave it to the login check in showMixbox.
                        RlMix.setVisibility(View.VISIBLE);
                        break;
                    case R.id.main_search_func:
                        fragment = blastingFragment;
                        title = "爆文";
                        index = 1;
                        RlMix.setVisibility(View.VISIBLE);
                        break;
                    case R.id.main_search_msg:
                        fragment = attentionFragment;
                        title = "关注";
                        ivMore.setVisibility(View.VISIBLE);
                        index = 2;
                        showMixbox();
                        break;
                    case R.id.main_search_article:
                        fragment = keywordFragment;
                        title = "关键词";
                        index = 3;
                        showMixbox();
                        break;
                    case R.id.main_search_me:
                        fragment = collectsFragment;
                        title = "收藏";
                        index = 4;
                        showMixbox();
                        break;
                    default:break;
                }
                switchContent(currentFragment, fragment);
                tvTitle.setText(title);
            }
        });
        RlMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The table is counted fresh on every click rather than read from the badge
                    // text. A count of zero shows a toast instead of opening the mixer. An
                    // SQLException is only printed, and nothing opens.
                    mixCounts = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();
                    if (mixCounts > 0) {
                        Intent it = new Intent(ArticlesActivity.this, MixNewsActivity.class);
                        startActivityForResult(it,20);
                    } else {
                        ToastUtils.showToast(ArticlesActivity.this, "还未添加合成器文章");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // For example, 3 temporary rows show the badge "3", while 0 rows clear the text and
            // hide the badge.
            if (canMix == 1) {
                RlMix.setVisibility(View.VISIBLE);
                mixCounts = DBHelper.getHelper(MyApplication.getMyContext()).getTempArticleDao().countOf();

                if (mixCounts > 0) {
                    tvMix.setText(String.valueOf(mixCounts));
                    tvMix.setVisibility(View.VISIBLE);
                } else {
                    tvMix.setText("");
                    tvMix.setVisibility(View.GONE);
                }
            } else {
                tvMix.setVisibility(View.GONE);
                RlMix.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This runs after the block above, so on the attention, keywords and collects tabs the
        // login state can hide the entry again. That way a logout made elsewhere takes effect when
        // the user returns here.
        if (index == 2 || index == 3 || index == 4) {
            showMixbox();
        }

        // Pairs with MobclickAgent.onPause in onPause for the analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //合成器入口显示
    private void showMixbox(){
        // Shows the mixer entry only to a logged-in user.
        if (!WxbHttpComponent.getInstance().isLoggedIn()) {
            RlMix.setVisibility(View.GONE);
        } else {
            RlMix.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the target is already current. A fragment is added to the container the
     * first time it is shown and only unhidden afterwards, so each fragment is added once and kept
     * alive while hidden. currentFragment is updated before the transaction, and any exception
     * from the transaction is swallowed.
     */
    public void switchContent(Fragment from,  Fragment to){
        if (currentFragment != to ) {
            currentFragment = to;
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!to.isAdded()) { // 先判断是否被add过
                    transaction.hide(from).add(R.id.show_layout,
                            to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(from).show(to).commit();
                }
            }catch (Exception E){
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is shared by the article search and the mixer, so a successful return
        // from either one closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A completed mix closes this screen.
            if ("MIX_SUCCEED".equals(intent.getAction())) {
                finish();
            }
            if ("CHANGE_MIX_STATE".equals(intent.getAction())) {
                // The "scroll" extra defaults to 0. A value of 1 switches the icon and badge
                // background to their scroll variants, and any other value restores the normal
                // ones.
                int scroll = intent.getIntExtra("scroll", 0);
                if (scroll == 1) {
                    ivArcMix.setImageDrawable(ToolUtil.getDrawable(ArticlesActivity.this,R.mipmap.icon_arc_mixscroll));
                    tvMix.setBackground(ToolUtil.getDrawable(ArticlesActivity.this,R.drawable.bg_circle_2));
                } else {
                    ivArcMix.setImageDrawable(ToolUtil.getDrawable(ArticlesActivity.this,R.mipmap.icon_arc_mix));
                    tvMix.setBackground(ToolUtil.getDrawable(ArticlesActivity.this,R.drawable.bg_circle));
                }
            }
            // Increments the badge from its own text without querying the database. For example,
            // "3" becomes "4", and non-numeric text such as "" becomes "1". The next onResume
            // replaces this value with the real row count.
            if ("ARTICLE_MIX".equals(intent.getAction())
                    && canMix == 1) {
                String val = tvMix.getText().toString();
                if (ToolUtil.isNumeric(val)) {
                    tvMix.setText(String.valueOf(Integer.parseInt(val) + 1));
                } else {
                    tvMix.setText("1");
                }
                // Makes the badge visible again, since a count of zero in onResume would have
                // hidden it.
                if (tvMix.getVisibility() != View.VISIBLE) {
                    tvMix.setVisibility(View.VISIBLE);
                }
                tvMix.invalidate();
            }
        }
    }
}
