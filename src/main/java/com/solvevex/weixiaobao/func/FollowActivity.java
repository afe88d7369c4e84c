/*
 * Lets the user paste the address of an official-account article, look up the account behind it,
 * and then follow that account. The action-bar "获取" item calls getAccount, which queries
 * WxbHttpComponent on a worker thread and then, on the main thread, fills the name, ID and avatar
 * views, shows the account box and stores the account's numeric id as the follow button's tag.
 * Tapping the follow button reads that tag and sends the follow request on another worker thread,
 * so a lookup must succeed before a follow can. Each outcome is reported by a toast posted to the
 * main looper.
 */
package com.solvevex.weixiaobao.func;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.utils.LoadingDialog;

import org.json.JSONObject;

public class FollowActivity extends AppCompatActivity {

    private EditText etArticleUrl;        // 文章网址
    private TextView bClear;              // 清除按钮
    /**
     * Its tag carries the looked-up account id from getAccount to the follow click handler.
     */
    private ImageView bFollow;            // 关注按钮
    private LinearLayout llAccountBox;    // 公众号信息布局
    private TextView tvNickName;          // 公众号名称
    private TextView tvAlias;             // 公众号ID
    private RoundRectImageView ivHeadImg; // 公众号头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Removes the action bar's shadow, only on Lollipop (API 21) and later.
        if(actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        etArticleUrl = (EditText) this.findViewById(R.id.article_url);
        bClear = (TextView) this.findViewById(R.id.btn_clear);
        bFollow = (ImageView) this.findViewById(R.id.btn_follow);
        llAccountBox = (LinearLayout) this.findViewById(R.id.account_box);
        tvNickName = (TextView) this.findViewById(R.id.nick_name);
        tvAlias = (TextView) this.findViewById(R.id.alias);
        ivHeadImg = (RoundRectImageView) this.findViewById(R.id.headimg);

        // 清除输入文章网址
        bClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etArticleUrl.setText("");
            }
        });

        // 添加关注
        bFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 异步关注
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tag is set only by a successful getAccount lookup; while it is
                            // still unset getTag() returns null, this line throws, and the catch
                            // branch shows a toast.
                            int id = Integer.parseInt(bFollow.getTag().toString());
                            WxbHttpComponent.getInstance().follow(id);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception ex) {
                            // An exception without a message falls back to the generic failure
                            // text.
                            final String msg = ex.getMessage() != null ? ex.getMessage() : "关注失败";
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    // 获取账号详情
    private void getAccount() {
        // Trimmed so that an address of only spaces counts as empty and gets the prompt toast
        // instead of a request.
        String sUrl = etArticleUrl.getText().toString().trim();
        if(!sUrl.equals("")) {
            // The indicator is shown here on the main thread and hidden in both the success and
            // the failure callbacks.
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.showIndicator("正在获取...");
            final String url = sUrl;
            // 异步获取账号详情
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = WxbHttpComponent.getInstance().followQuery(url);
                        // getString followed by re-parsing accepts gzh_info whether the response
                        // holds it as a nested object or as a JSON-encoded string; any missing key
                        // throws and lands in the catch below.
                        JSONObject gzh_info = new JSONObject(jsonObject.getString("gzh_info"));
                        final int id = gzh_info.getInt("id");
                        final String nickName = gzh_info.getString("name");
                        final String alias = gzh_info.getString("weixin_id");
                        final String headImg = gzh_info.getString("avatar");

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                tvNickName.setText(nickName);
                                tvAlias.setText(alias);
                                // Read back by the follow button's click handler, which parses it
                                // with Integer.parseInt.
                                bFollow.setTag(id);

                                WebchatComponent.displayImage(getApplicationContext(), ivHeadImg, headImg, R.mipmap.fail, R.mipmap.fail);
                                llAccountBox.setVisibility(View.VISIBLE);
                            }
                        });

                    } catch (Exception ex) {
                        final String msg = ex.getMessage() != null ? ex.getMessage() : "数据错误";
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hideIndicator();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "请输入公众号文章网址", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is Menu.FIRST + 9, which is 10; onOptionsItemSelected does not check it.
        menu.add(Menu.NONE, Menu.FIRST + 9, 0, "获取").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // Up navigation closes the screen with RESULT_OK for the calling activity.
        if(id == android.R.id.home) {
            this.setResult(RESULT_OK);
            this.finish();
            ret = true;
        } else {
            // Any item other than Up, which in this menu is only "获取", starts the lookup.
            getAccount();
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
