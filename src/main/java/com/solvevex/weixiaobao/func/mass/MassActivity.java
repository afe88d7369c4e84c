/*
 * Hosts five material tabs (image-text, text, image, voice, video) in a swipeable pager and shows
 * how many mass sends remain today. initView builds the tab views and fragments in the same order,
 * so a view's tag, its fragment index and its underline all share one position. Taps go through
 * onTabClick and swipes through the pager listener, and both recolor the tabs by resetting the old
 * one and selecting the new one. A Timer ticks every two seconds on its own thread and messages
 * the handler, which calls getMassSendLeft only when no request is pending. The timer stops when
 * the remaining count reaches zero or the activity is destroyed.
 */
package com.solvevex.weixiaobao.func.mass;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.SearchMaterialActivity;
import com.solvevex.weixiaobao.adapter.WechatMaterialAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.CustomViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MassActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private FragmentPagerAdapter mAdapter;
	private CustomViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<>();
	private RelativeLayout massImgtxt,massText,massImage,massVoice,massVideo;
	private TextView tab1,tab2,tab3,tab4,tab5,sendLeftTextView;
	private View underline1,underline2,underline3,underline4,underline5;

	/**
	 * Selected position, 0 to 4, matching the order of mFragments and the view tags.
	 */
	private int currentTab;
	private int selectedColor;
	private int notSelectedColor;
	private int notSelectedUnderlineColor;
	/**
	 * Read from the launching intent with default 0, and forwarded to the search screen.
	 */
	private int message_tag;

	private Handler handler;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Gate between timer ticks and requests: cleared when a send-left request starts and set again
	 * in its callback, so ticks do not stack requests.
	 */
	private boolean isAllowedToGet=true;
	
	public static int IMGTXT_SEND_TYPR = 10;
	public static int TEXT_SEND_TYPR = 1;
	public static int IMAGE_SEND_TYPR = 2;
	public static int VOICE_SEND_TYPR = 3;
	public static int VEDIO_SEND_TYPR = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mass);

		mViewPager = (CustomViewPager) findViewById(R.id.mass_viewpager);
		initView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// 去掉 ActionBar 的阴影
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setElevation(0);
		}

		// Defaults to 0 when the intent carries no "message_tag" extra.
		message_tag = getIntent().getIntExtra("message_tag",0);
		
		// The adapter serves fragments straight from mFragments, so initView must have filled that
		// list before the pager is given this adapter.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0)
			{
				return mFragments.get(arg0);
			}
		};
		
		mViewPager.setCanScroll(true);
		mViewPager.setAdapter(mAdapter);
		// The activity's own listener methods are empty; the anonymous listener added below does
		// the tab recoloring.
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Old tab first, then new tab, so exactly one tab shows the selected color.
				resetTab(currentTab);
				currentTab = pos;
				selectTab(currentTab);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		// Created in onCreate, so messages are handled on the main thread even though the timer
		// sends them from its own thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					if (isAllowedToGet) {
						getMassSendLeft();
					}
				}
			};
		};
		
		timer=new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				// Checked on the timer thread too, so no message is queued while a request is
				// still pending.
				if (isAllowedToGet) {
					Message message=new Message();
					message.what=1;
					Handler h = handler;
					if (h != null) {
						h.sendMessage(message);
					}
				}
			}
		};
		// First tick after 2000 ms, then one every 2000 ms.
		timer.schedule(timerTask, 2000, 2000);

		final Account account =  WebchatComponent.getCurrentAccountInfo();
		WechatRequest masssendpage = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", account);
		masssendpage.setQuery("token", account.getToken());
		WechatRequestComponent.call(this, masssendpage, new WechatRequestComponent.Callback() {
			@Override
			public void exec(String reponseStr) throws IOException {
				// A reply that starts with "<" is markup rather than JSON, and in that case
				// WechatMaterialAdapter.agreeVertifyClick is called with this activity.
				if (reponseStr.startsWith("<")) {
					WechatMaterialAdapter.agreeVertifyClick(MassActivity.this);
				}
			}
		});
	}

	/**
	 * 关闭定时器
	 */
	private void stopTimer(){
		// Both are cancelled and nulled, so a second call, from onDestroy after a zero count, does
		// nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches at once on resume instead of waiting up to two seconds for the first tick.
		getMassSendLeft();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		handler=null;
	}

	private void getMassSendLeft(){
		// If there is no current account, no request is made and the flag stays false, so later
		// ticks post no messages.
		isAllowedToGet=false;
		Account curAccount = WebchatComponent.getCurrentAccountInfo();
		if (curAccount!=null) {
			WechatRequest wechatRequest = new WechatRequest("https://mp.weixin.qq.com/cgi-bin/masssendpage?t=mass/send&lang=zh_CN&f=json", curAccount);
			wechatRequest.setQuery("token", curAccount.getToken());
			WechatRequestComponent.call(this, wechatRequest, new WechatRequestComponent.Callback() {
				@Override
				public void exec(String reponseStr) throws IOException {
					try
					{
						isAllowedToGet=true;
						JSONObject resp= new JSONObject(reponseStr);
						if (resp.getJSONObject("base_resp").getInt("ret")==0){
							// Defaults to 1 when the key is absent, which keeps the timer running;
							// a value of 0 stops it, and the view still shows 0.
							int massSendLeft = 1;
							if (resp.has("time_send_today_left")) {
								massSendLeft = resp.getInt("time_send_today_left");
							}
							if (Integer.valueOf(massSendLeft)==0) {
								stopTimer();
							}
							final int i = massSendLeft;
							// The text update is posted to the main looper, so the view is only
							// touched on the UI thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									MassActivity.this.sendLeftTextView.setText(""+i);
								}
							});
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	protected void onTabClick(View v){
		// The tag is the 0–4 position set in initView; tapping the tab that is already selected
		// does nothing.
		int pos = (Integer) v.getTag();
		if (pos != currentTab) {
			// Hides the soft keyboard from the focused view, if it has a window token, before
			// switching pages.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive())
			{
				View focus = getCurrentFocus();
				if (focus != null)
					if (focus.getWindowToken() != null)
						imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			resetTab(currentTab);
			currentTab = pos;
			selectTab(currentTab);
			// Moving the pager also fires the anonymous onPageSelected, which resets and reselects
			// the same position and leaves it selected.
			mViewPager.setCurrentItem(currentTab);
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	protected void selectTab(int pos) {
		// Positions outside 0–4 change nothing, here and in resetTab.
		switch (pos) {
		case 0:
			tab1.setTextColor(selectedColor);
			underline1.setBackgroundColor(selectedColor);
			break;
		case 1:
			tab2.setTextColor(selectedColor);
			underline2.setBackgroundColor(selectedColor);
			break;
		case 2:
			tab3.setTextColor(selectedColor);
			underline3.setBackgroundColor(selectedColor);
			break;
		case 3:
			tab4.setTextColor(selectedColor);
			underline4.setBackgroundColor(selectedColor);
			break;
		case 4:
			tab5.setTextColor(selectedColor);
			underline5.setBackgroundColor(selectedColor);
			break;
		default:
			break;
		}
	}

	protected void resetTab(int pos) {
		switch (pos) {
		case 0:
			tab1.setTextColor(notSelectedColor);
			underline1.setBackgroundColor(notSelectedUnderlineColor);
			break;
		case 1:
			tab2.setTextColor(notSelectedColor);
			underline2.setBackgroundColor(notSelectedUnderlineColor);
			break;
		case 2:
			tab3.setTextColor(notSelectedColor);
			underline3.setBackgroundColor(notSelectedUnderlineColor);
			break;
		case 3:
			tab4.setTextColor(notSelectedColor);
			underline4.setBackgroundColor(notSelectedUnderlineColor);
			break;
		case 4:
			tab5.setTextColor(notSelectedColor);
			underline5.setBackgroundColor(notSelectedUnderlineColor);
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		massImgtxt=(RelativeLayout)findViewById(R.id.mass_imgtxt);
		massText=(RelativeLayout)findViewById(R.id.mass_text);
		massImage=(RelativeLayout)findViewById(R.id.mass_image);
		massVoice=(RelativeLayout)findViewById(R.id.mass_voice);
		massVideo=(RelativeLayout)findViewById(R.id.mass_video);
		
		tab1=(TextView)findViewById(R.id.mass_tab1);
		tab2=(TextView)findViewById(R.id.mass_tab2);
		tab3=(TextView)findViewById(R.id.mass_tab3);
		tab4=(TextView)findViewById(R.id.mass_tab4);
		tab5=(TextView)findViewById(R.id.mass_tab5);
		
		underline1=findViewById(R.id.mass_underline_1);
		underline2=findViewById(R.id.mass_underline_2);
		underline3=findViewById(R.id.mass_underline_3);
		underline4=findViewById(R.id.mass_underline_4);
		underline5=findViewById(R.id.mass_underline_5);
		
		massImgtxt.setTag(0);
		massText.setTag(1);
		massImage.setTag(2);
		massVoice.setTag(3);
		massVideo.setTag(4);
		
		View.OnClickListener tabClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onTabClick(v);
			}
		};
		
		massImgtxt.setOnClickListener(tabClick);
		massText.setOnClickListener(tabClick);
		massImage.setOnClickListener(tabClick);
		massVoice.setOnClickListener(tabClick);
		massVideo.setOnClickListener(tabClick);
		
		// From Android M onward, colors are read with the theme-aware overload; older versions use
		// the one-argument form.
		selectedColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? this.getResources().getColor(R.color.timer_word, null) : this.getResources().getColor(R.color.timer_word);
		notSelectedColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? this.getResources().getColor(R.color.mass_tab_text_default, null) : this.getResources().getColor(R.color.mass_tab_text_default);
		notSelectedUnderlineColor = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? this.getResources().getColor(R.color.timer_underline_not_selected, null) : this.getResources().getColor(R.color.timer_underline_not_selected);
		
		// The order of these adds defines each fragment's pager position and must match the tags
		// 0–4 set above.
		ImgtxtFragment imgtxtFragment=new ImgtxtFragment();
		TextFragment textFragment = new TextFragment();
		ImageFragment imageFragment = new ImageFragment();
		VoiceFragment voiceFragment = new VoiceFragment();
		VideoFragment videoFragment = new VideoFragment();
		
		mFragments.add(imgtxtFragment);
		mFragments.add(textFragment);
		mFragments.add(imageFragment);
		mFragments.add(voiceFragment);
		mFragments.add(videoFragment);
		
		sendLeftTextView=(TextView)findViewById(R.id.mass_send_left);
	}
	
	
	//增加菜单项
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		// Item id 10 is the search action handled in onOptionsItemSelected.
		MenuItem actionItem = menu.add(0, 10, 0, null).setIcon(R.mipmap.icon_arc_search);
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		case 10:
			// Opens search with the forwarded message_tag and type 10, the same value as
			// IMGTXT_SEND_TYPR.
			Intent intent = new Intent(this, SearchMaterialActivity.class);
			intent.putExtra("message_tag",message_tag);
			intent.putExtra("type", 10);
			startActivity(intent);
		break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return true;
	}
}
