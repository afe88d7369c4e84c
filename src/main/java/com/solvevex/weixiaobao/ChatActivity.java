/*
 * Shows a one-to-one chat with a single follower, whose id comes from the launching intent, and
 * sends that follower text, picture, voice and article messages through MPWeixinUtil callbacks.
 * History is loaded once by initData. After that, syncData polls every 5 seconds and uses
 * lastMsgItem as its cursor. Both paths sort the kept items by id and post them to
 * ChatMsgViewAdapter on the main looper. One click listener switches the input bar between
 * keyboard, voice recording, the emoji pager and the extension menu. On resume and pause, the
 * follower's unread rows in the local database are cleared.
 */
package com.solvevex.weixiaobao;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.activity.PhraseActivity;
import com.solvevex.weixiaobao.adapter.ChatMsgViewAdapter;
import com.solvevex.weixiaobao.adapter.FaceAdapter;
import com.solvevex.weixiaobao.adapter.ViewPagerAdapter;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.component.WechatRequestComponent;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.FakeMessage;
import com.solvevex.weixiaobao.db.Message;
import com.solvevex.weixiaobao.func.ChatEmoji;
import com.solvevex.weixiaobao.func.WechatMaterialActivity;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.MPWeixinRequestConfig;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.WechatRequest;
import com.solvevex.weixiaobao.view.AudioRecordButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the item-click listener of every emoji grid page built in Init_viewPager,
 * so onItemClick receives taps from all of those pages.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lvMessages;
	private ChatMsgViewAdapter chatMsgViewAdapter;
	private EditText etSendMessage;
	private ImageButton bPhotoBtn, bCameraBtn, bImageTextBtn, bPhrase;
	private ImageView btnFace;
	private LinearLayout lvMessagesOut;
	private LinearLayout llExtLayOut;
	private LinearLayout llFaceChoose;
	private TextView ivSendBtn;
	private ImageView ivExtBtn, ivPopKeyboard, ivPopVoice;
	private AudioRecordButton tvSendVoice;
	/**
	 * Follower id taken from the intent extra "id". It is the recipient of every send, the key for
	 * the history and sync queries, and the filter used in setRead.
	 */
	private String fansId;
	private boolean isAutoScroll = true;
	private String TAG = "sync";
	/**
	 * Sync cursor: the first element of the most recently fetched raw msg_item array. syncData
	 * sends its to_uin, id and date_time, and drops items whose id is not greater than its id.
	 */
	private JSONObject lastMsgItem;
	/**
	 * Read once in onCreate. While it is null, initData, syncData, sendMessage, sendPic, sendVoice
	 * and sendImageText all do nothing.
	 */
	private Account account;
	/**
	 * Send-button text colours for non-empty and empty input, resolved in initEvent and applied by
	 * textWatcher.
	 */
	private int sendColor, noSendColor;

	/**
	 * These request codes tell the four picker results apart in onActivityResult, so they must
	 * stay distinct.
	 */
	private final int REQUEST_PHOTO_CODE = 0;
	private final int REQUEST_CAPTURE_CODE = 1;
	private final int REQUEST_IMAGE_TEXT_CODE = 2;
	private final int REQUEST_PHRASE_CODE = 3;
	/**
	 * MediaStore URI the camera writes into. It is saved in onSaveInstanceState so the capture
	 * result can still be located if the activity is recreated while the camera is open.
	 */
	private Uri imageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Restores the pending camera URI before any result can arrive.
		if (savedInstanceState != null) {
			imageFilePath = savedInstanceState.getParcelable("imageFilePath");
		}

		MobclickAgent.onEvent(this, "Dialog");

		// Order matters: initEvent fills vp_face, emojis and layout_point. Init_viewPager builds
		// pageViews from emojis, Init_Point makes one dot per page, and Init_Data attaches the
		// pager adapter.
		initEvent();
		etSendMessage.setCursorVisible(false);
		Init_viewPager();
		Init_Point();
		Init_Data();

		// Must be set before initData, which returns early while account is null.
		account = WebchatComponent.getCurrentAccountInfo();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras; without them bundle is null and this line
		// throws.
		fansId = bundle.getString("id");
		String nickName = bundle.getString("nick_name");
		getSupportActionBar().setTitle(nickName);
		// The adapter starts empty, and initData fills it asynchronously.
		chatMsgViewAdapter = new ChatMsgViewAdapter(this,
				new ArrayList<JSONObject>(), lvMessages, fansId);
		lvMessages.setAdapter(chatMsgViewAdapter);
		initData();

		// 设置handler，每5秒执行一次，进行数据更新
		syncHandler.postDelayed(new Runnable() {
			public void run() {
				syncData();
				if (isLoop) {
					syncHandler.postDelayed(this, 5000);
				}
			}
		}, 5 * 1000);

		// Lets another screen send an article by broadcasting "SELECT_SEND_MATERIAL"; the receiver
		// is unregistered in onDestroy.
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SELECT_SEND_MATERIAL");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageFilePath", imageFilePath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.currentChatFakeId = fansId;
		setRead();

		MobclickAgent.onPageStart("LTchuangkou"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.currentChatFakeId = null;
		setRead();
		// 停止播放音频
		if (ChatMsgViewAdapter.mediaPlayer != null && ChatMsgViewAdapter.mediaPlayer.isPlaying()) {
			ChatMsgViewAdapter.mediaPlayer.stop();
		}

		MobclickAgent.onPageEnd("LTchuangkou");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds every view and wires all input listeners. It must run before Init_viewPager and
	 * Init_Point because it assigns emojis, vp_face and layout_point.
	 */
	public void initEvent() {
		lvMessages = (ListView) findViewById(R.id.lv_messages);// 对话列表
		llExtLayOut = (LinearLayout) findViewById(R.id.ll_ext_layout);// 图片文本栏布局
		llFaceChoose = (LinearLayout) findViewById(R.id.layout_facechoose);// 表情布局

		ivSendBtn = (TextView) findViewById(R.id.iv_send);// 发送文本按钮
		tvSendVoice = (AudioRecordButton) findViewById(R.id.tv_set_voice);// 录音按钮

		ivExtBtn = (ImageView) findViewById(R.id.iv_ext_btn);// 可扩展按钮，展开图片文本菜单
		ivPopKeyboard = (ImageView) findViewById(R.id.iv_pop_keyboard);// 键盘按钮
		ivPopVoice = (ImageView) findViewById(R.id.iv_pop_voice);// 声音按钮
		etSendMessage = (EditText) findViewById(R.id.et_sendmessage);// 输入框

		bPhotoBtn = (ImageButton) findViewById(R.id.b_photo_btn);// 添加图片按钮
		bCameraBtn = (ImageButton) findViewById(R.id.b_camera_btn);// 添加相机照片按钮
		bImageTextBtn = (ImageButton) findViewById(R.id.image_text);// 添加图文链接按钮
		bPhrase = (ImageButton) findViewById(R.id.phrase);// 短语按钮
		btnFace = (ImageView) findViewById(R.id.btn_face);// 添加表情按钮

		/*--------------表情---------------*/
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		// Each inner list of emojis becomes one GridView page in Init_viewPager.
		emojis = FaceConversionUtil.getInstace().emojiLists;
		layout_point = (LinearLayout) findViewById(R.id.iv_image);

		ivSendBtn.setOnClickListener(itemsOnClick);// 发送文本
		ivExtBtn.setOnClickListener(itemsOnClick);// 展开图片文本菜单
		bImageTextBtn.setOnClickListener(itemsOnClick);// 发送图文库的图片文本
		bPhrase.setOnClickListener(itemsOnClick);// 获取短语
		ivPopKeyboard.setOnClickListener(itemsOnClick);// 启动键盘
		ivPopVoice.setOnClickListener(itemsOnClick);// 启动声音
		bPhotoBtn.setOnClickListener(itemsOnClick);// 发送图库图片
		bCameraBtn.setOnClickListener(itemsOnClick);// 发送拍照图片

		FaceConversionUtil.getInstace().getFileText(getApplication());
		btnFace.setOnClickListener(itemsOnClick);// 启动表情

		// The getColor(int, Theme) overload exists from API 23 (M); older devices use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			sendColor = this.getResources()
					.getColor(R.color.white, null);
			noSendColor = this.getResources().getColor(
					R.color.history_voice_length, null);
		} else {
			sendColor = this.getResources()
					.getColor(R.color.white);
			noSendColor = this.getResources().getColor(
					R.color.history_voice_length);
		}

		// textWatcher keeps the send and extension buttons in step with whether the box holds
		// text.
		etSendMessage.addTextChangedListener(textWatcher);

		// Any scroll closes the emoji panel, the extension menu and the keyboard. onScroll also
		// tracks whether the list is at the bottom, which decides auto-scrolling.
		lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当listview滚动时，隐藏各种菜单
				llFaceChoose.setVisibility(View.GONE);
				llExtLayOut.setVisibility(View.GONE);
				hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (chatMsgViewAdapter != null) {
					// 判断是否滚动到底部，到底部之后新消息来了可自动滚动到新消息
					if (visibleItemCount + firstVisibleItem == totalItemCount) {
						chatMsgViewAdapter.isAutoScroll = true;
					} else {
						chatMsgViewAdapter.isAutoScroll = false;
					}
				}
			}
		});

		// Tapping the box closes both panels and shows the cursor, which onCreate had hidden.
		etSendMessage.setOnClickListener(new View.OnClickListener() { // 点击文本框调用键盘
					@Override
					public void onClick(View v) {
						llFaceChoose.setVisibility(View.GONE);
						llExtLayOut.setVisibility(View.GONE);
						etSendMessage.requestFocus();
						etSendMessage.setCursorVisible(true);
					}
				});

		etSendMessage
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// 点击键盘之后，隐藏各种菜单
						if (hasFocus) {
							llFaceChoose.setVisibility(View.GONE);
							llExtLayOut.setVisibility(View.GONE);
						}
					}
				});

		// 监听enter键，发送信息
		etSendMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		// 监听录音完成事件
		tvSendVoice
				.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
					@Override
					public void onFinished(float seconds, String filePath) {
						sendVoice(filePath);
						MobclickAgent.onEvent(MyApplication.getMyContext(),
								"XXLTCK_anzhushuohua");
					}

				});
	}

	// 点击各种事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles the emoji panel, always closes the extension menu, returns the bar to text
			// mode and hides the keyboard so the panel takes its place.
			case R.id.btn_face:
				// 展开添加表情面板
				llExtLayOut.setVisibility(View.GONE);
				if (llFaceChoose.getVisibility() == View.GONE) {
					etSendMessage.requestFocus();
					etSendMessage.setCursorVisible(true);
					llFaceChoose.setVisibility(View.VISIBLE);
				} else {
					llFaceChoose.setVisibility(View.GONE);
				}
				ivPopKeyboard.setVisibility(View.GONE);
				ivPopVoice.setVisibility(View.VISIBLE);
				tvSendVoice.setVisibility(View.GONE);
				etSendMessage.setVisibility(View.VISIBLE);
				hideKeyboard();
				break;

			case R.id.iv_pop_keyboard:
				// 使用键盘输入信息
				if (etSendMessage.getText().toString() != null
						&& !etSendMessage.getText().toString().equals("")) {
					ivSendBtn.setVisibility(View.VISIBLE);
					ivExtBtn.setVisibility(View.GONE);
				}
				llExtLayOut.setVisibility(View.GONE);
				ivPopKeyboard.setVisibility(View.GONE);
				ivPopVoice.setVisibility(View.VISIBLE);
				tvSendVoice.setVisibility(View.GONE);
				etSendMessage.setVisibility(View.VISIBLE);
				etSendMessage.requestFocus();
				etSendMessage.setCursorVisible(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard so it opens after switching back from voice mode.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			case R.id.iv_pop_voice:
				// 使用语音输入信息
				File sdDir = Environment
						.getExternalStorageDirectory(); // 验证是否有sd卡可写权限
				if (!sdDir.canWrite()) {
					ToolUtil.getReadFilePermission(ChatActivity.this);
				} else { // 有sd卡写权限，继续操作
					boolean permitAll = ToolUtil
							.getRecordVoicePermission(ChatActivity.this);
					// The switch to voice mode happens only when getRecordVoicePermission returns
					// false. It hides the text box, panels, send button and keyboard, and shows
					// the record button and the keyboard toggle.
					if (!permitAll) {
						llExtLayOut.setVisibility(View.GONE);
						llFaceChoose.setVisibility(View.GONE);
						ivPopVoice.setVisibility(View.GONE);
						ivPopKeyboard.setVisibility(View.VISIBLE);
						etSendMessage.setVisibility(View.GONE);
						tvSendVoice.setVisibility(View.VISIBLE);
						ivSendBtn.setVisibility(View.GONE);
						ivExtBtn.setVisibility(View.VISIBLE);
						hideKeyboard();
					}
				}
				break;

			case R.id.iv_ext_btn:
				// 展开添加扩展菜单
				if (llExtLayOut.getVisibility() == View.GONE) {
					llExtLayOut.setVisibility(View.VISIBLE);
					llFaceChoose.setVisibility(View.GONE);
					etSendMessage.clearFocus();
				} else {
					llExtLayOut.setVisibility(View.GONE);
				}
				ivPopKeyboard.setVisibility(View.GONE);
				ivPopVoice.setVisibility(View.VISIBLE);
				tvSendVoice.setVisibility(View.GONE);
				etSendMessage.setVisibility(View.VISIBLE);
				hideKeyboard();
				break;

			case R.id.iv_send:
				// 发送文本信息
				sendMessage();
				break;

			case R.id.b_photo_btn:
				// 发送图片
				File sdDir1 = Environment
						.getExternalStorageDirectory(); // 验证是否有sd卡可写权限
				if (!sdDir1.canWrite()) {
					ToolUtil.getReadFilePermission(ChatActivity.this);
				} else { // 有sd卡写权限，继续操作
					try {
						Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
						i.setType("image/*");
						startActivityForResult(i, REQUEST_PHOTO_CODE);
						llExtLayOut.setVisibility(View.GONE);
					} catch (ActivityNotFoundException e) {
						Toast toast = Toast.makeText(
								getApplicationContext(), "error",
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
			case R.id.b_camera_btn:
				// 启动相机拍照发图
				File sdDir2 = Environment
						.getExternalStorageDirectory(); // 验证是否有sd卡可写权限
				if (!sdDir2.canWrite()) {
					ToolUtil.getReadFilePermission(ChatActivity.this);
				} else { // 有sd卡写权限，继续操作
					try {
						boolean permitAll = ToolUtil
								.getTakePhotoPermission(ChatActivity.this);
						if (!permitAll) {
							Intent i = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							ContentValues values = new ContentValues(3);
							values.put(MediaStore.Images.Media.DISPLAY_NAME,
									"testing");
							values.put(MediaStore.Images.Media.DESCRIPTION,
									"this is description");
							values.put(MediaStore.Images.Media.MIME_TYPE,
									"image/jpeg");
							imageFilePath = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
							i.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
							startActivityForResult(i, REQUEST_CAPTURE_CODE);
							llExtLayOut.setVisibility(View.GONE);
						}
					} catch (ActivityNotFoundException e) {
						Toast toast = Toast.makeText(
								getApplicationContext(), "error",
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;

			case R.id.phrase:
				// 发送短语
				MobclickAgent.onEvent(ChatActivity.this, "Phrase");
				// Phrases need a WxbHttpComponent login. Without one, a login reminder is posted
				// to the main looper instead of opening PhraseActivity.
				if (!WxbHttpComponent.getInstance().isLoggedIn()) {
					//顶层ui操作
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							WxbHttpComponent.loginRemind(ChatActivity.this);
						}
					});
				} else {
					Intent it = new Intent(ChatActivity.this,
							PhraseActivity.class);
					ChatActivity.this.startActivityForResult(it,
							REQUEST_PHRASE_CODE);
					llExtLayOut.setVisibility(View.GONE);
					
				}
				break;
			case R.id.image_text:
				// 发送图文
				MobclickAgent.onEvent(ChatActivity.this, "Material");
				// Opens the material picker with get_special_material=1. The chosen item returns
				// under REQUEST_IMAGE_TEXT_CODE.
				Intent it = new Intent(ChatActivity.this,
						WechatMaterialActivity.class);
				Bundle aBundle = new Bundle();
				aBundle.putInt("get_special_material", 1);
				it.putExtras(aBundle);
				ChatActivity.this.startActivityForResult(it,
						REQUEST_IMAGE_TEXT_CODE);
				llExtLayOut.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/*--------------------表情--------------------*/
	private ViewPager vp_face;
	/**
	 * Holds a blank page, then one grid per emoji page, then a blank page, so its size is
	 * emojis.size() + 2.
	 */
	private ArrayList<View> pageViews;
	/**
	 * One dot per entry in pageViews, with matching indexes.
	 */
	private ArrayList<ImageView> pointViews;
	private List<List<ChatEmoji>> emojis;
	/**
	 * The adapter at index i belongs to pager page i + 1, because page 0 is blank.
	 */
	private List<FaceAdapter> faceAdapters;
	/**
	 * Index into faceAdapters for the visible page: the pager position minus 1.
	 */
	private int current = 0;
	private LinearLayout layout_point;
	/**
	 * Created while the activity is constructed on the main thread, so the 5-second polling
	 * runnable runs on the main looper.
	 */
	private Handler syncHandler = new Handler();
	private BroadcastReceiver mBroadcastReceiver;// 广播接收者

	private void hideKeyboard() {
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the text box's window token, which works even when the box is
		// not focused.
		mInputMethodManager.hideSoftInputFromWindow(
				etSendMessage.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 监听编辑输入框文字变化
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (etSendMessage.getText().toString() != null
					&& !etSendMessage.getText().toString().equals("")) {
				ivSendBtn.setVisibility(View.VISIBLE);
				ivExtBtn.setVisibility(View.GONE);

				ivSendBtn.setClickable(true);
				ivSendBtn.setTextColor(sendColor);
				ivSendBtn.setBackground(getResources().getDrawable(
						R.drawable.msg_send_bg_ok));

			} else {
				ivSendBtn.setVisibility(View.GONE);
				ivExtBtn.setVisibility(View.VISIBLE);

				ivSendBtn.setClickable(false);
				ivSendBtn.setTextColor(noSendColor);
				ivSendBtn.setBackground(getResources().getDrawable(
						R.drawable.msg_send_bg));
			}
		}
	}; // end textWatcher

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PHOTO_CODE) {// PHOTO request code
				try {
					// Files larger than 512500 bytes are compressed in place before sending. An
					// 800 KB photo is compressed, while a 400 KB one is sent as picked. Any
					// failure, such as an unresolvable URI, shows an "error" toast.
					Uri originalUri = data.getData();
					String picPath = ToolUtil.getMediaPicturePath(originalUri, this);
					File checkSize = new File(picPath);
					if(checkSize.length() > 512500L){
						ToolUtil.compressBitmap(picPath, 0.5f, 0.5f, 500);
					}
					sendPic(picPath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "error",
							Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == REQUEST_CAPTURE_CODE) {// CAMERA request
																// code
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile",
							"SD card is not avaiable/writeable right now.");
				} else {
					String newPath = ToolUtil.getRealFilePath(getApplicationContext(), imageFilePath);
					ToolUtil.compressBitmap(newPath, 0.5f, 0.5f, 500);
					sendPic(newPath);
				}
			} else if (requestCode == REQUEST_IMAGE_TEXT_CODE) {
				// The picker returns item_content as a JSON string, and only its app_id is used to
				// send.
				String item_get = data.getExtras().getString("item_content");
				try {
					JSONObject item_content = new JSONObject(item_get);
					String app_id = item_content.getString("app_id");
					sendImageText(app_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_PHRASE_CODE) {
				// The phrase is converted to a spannable with emoji images and replaces the input
				// text. It is not sent until the user presses send.
				String phrase_content = data.getExtras().getString(
						"phrase_content");
				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(ChatActivity.this,
								phrase_content);
				etSendMessage.setText(spannableString,
						TextView.BufferType.SPANNABLE);
			}
		}
	}

	/**
	 * 发送一张图片
	 */
	public void sendPic(final String path) {
		if (account != null) {
			Toast.makeText(getApplicationContext(), "正在发送...",
					Toast.LENGTH_LONG).show();
			Thread newThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 上传文件
					Account account = WebchatComponent.getCurrentAccountInfo();
					MPWeixinUtil.uploadMaterial(account.getCookie(),
							account.getToken(), account.getOriginalUsername(),
							path, new MPWeixinUtil.MPWeixinCallback() {
								@Override
								public void exec(Response response)
										throws IOException {
									final String responseStr = response.body()
											.string();
									JSONObject respObj;
									try {
										respObj = new JSONObject(responseStr);
										final int ret = respObj.getJSONObject(
												"base_resp").getInt("ret");
										// A non-zero ret from the upload is shown with its code,
										// and the image is not sent.
										if (ret != 0) {
											// 上传失败
											Handler aHandler = new Handler(
													Looper.getMainLooper());
											aHandler.post(new Runnable() {
												public void run() {
													Toast.makeText(
															MyApplication
																	.getMyContext(),
															"上传图片失败" + ret,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										} else {
											// 上传成功,单点发送
											String fileId = respObj
													.getString("content");
											MPWeixinUtil
													.singleSendImage(
															account.getCookie(),
															account.getToken(),
															fansId, fileId, "",
															new MPWeixinUtil.MPWeixinCallback() {
																@Override
																public void exec(
																		Response response)
																		throws IOException {
																	JSONObject respObj;
																	try {
																		respObj = new JSONObject(
																				response.body()
																						.string());
																		final int ret = respObj
																				.getJSONObject(
																						"base_resp")
																				.getInt("ret");
																		if (ret == 0) {
																			// 成功
																			Handler aHandler = new Handler(
																					Looper.getMainLooper());
																			aHandler.post(new Runnable() {
																				public void run() {
																					// Success clears the text box, just as the text,
																					// voice and article senders do.
																					etSendMessage
																							.setText("");
																					Toast.makeText(
																							MyApplication
																									.getMyContext(),
																							"发送成功",
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			});
																		} else {
																			// 失败
																			Handler aHandler = new Handler(
																					Looper.getMainLooper());
																			aHandler.post(new Runnable() {
																				public void run() {
																					showFailToast(ret);
																				}
																			});
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															});
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			});
			newThread.start();
		}
	}

	/**
	 * 发送一条录音
	 */
	public void sendVoice(final String path) {
		if (account != null) {
			Toast.makeText(getApplicationContext(), "正在发送...",
					Toast.LENGTH_LONG).show();
			Thread newThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 上传文件
					Account account = WebchatComponent.getCurrentAccountInfo();
					MPWeixinUtil.uploadMediaMaterial(account.getCookie(),
							account.getToken(), account.getOriginalUsername(),
							path, new MPWeixinUtil.MPWeixinCallback() {
								@Override
								public void exec(Response response)
										throws IOException {
									final String responseStr = response.body()
											.string();
									JSONObject respObj;
									try {
										respObj = new JSONObject(responseStr);
										final int ret = respObj.getJSONObject(
												"base_resp").getInt("ret");
										if (ret != 0) {
											// 上传失败
											Handler aHandler = new Handler(
													Looper.getMainLooper());
											aHandler.post(new Runnable() {
												public void run() {
													Toast.makeText(
															MyApplication
																	.getMyContext(),
															"上传语音失败" + ret,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										} else {
											// If a successful upload reply has no "content", the
											// chain stops without any message to the user.
											if (respObj.has("content")) {
												// 上传成功
												String content = respObj
														.getString("content");
												// 请求file_id
												MPWeixinUtil
														.getVoiceFileid(
																account.getCookie(),
																account.getToken(),
																content,
																System.currentTimeMillis()
																		+ "",
																new MPWeixinUtil.MPWeixinCallback() {
																	@Override
																	public void exec(
																			Response response)
																			throws IOException {
																		final String responseStr = response
																				.body()
																				.string();
																		JSONObject respObj;
																		try {
																			respObj = new JSONObject(
																					responseStr);
																			final int ret = respObj
																					.getJSONObject(
																							"base_resp")
																					.getInt("ret");
																			if (ret != 0) {
																				// 获取fileid失败
																				Handler aHandler = new Handler(
																						Looper.getMainLooper());
																				aHandler.post(new Runnable() {
																					public void run() {
																						Toast.makeText(
																								MyApplication
																										.getMyContext(),
																								"上传语音失败 "
																										+ ret,
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																				});
																			} else if (respObj
																					.has("file_id")) {
																				final String file_id = respObj
																						.getString("file_id");
																				final String encode_file_id = respObj
																						.getString("encode_file_id");
																				// Runs synchronously inside this callback, so the
																				// callback's thread is blocked for the whole polling
																				// loop.
																				judgeCanSendVoice(
																						file_id,
																						encode_file_id,
																						account);
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}
																});
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			});
			newThread.start();
		}
	}

	// 判断音频能否使用
	private void judgeCanSendVoice(final String file_id,
			final String encode_file_id, final Account account) {
		final int MAX_TIMES = 30; // 最大重试次数时间是6s
		try {
			// -1 means no successful state reply has arrived yet.
			int transState = -1;
			for (int i = 0; i < MAX_TIMES; ++i) {
				Thread.sleep(200); // 每隔200ms发起一次请求
				// 发起转换是否完成请求
				JSONObject getRespObj = MPWeixinUtil.getVoiceState(
						account.getCookie(), account.getToken(), file_id);
				try {
					if (getRespObj.getJSONObject("base_resp").getInt("ret") == 0) {
						if (getRespObj.has("can_use_voice")) {
							transState = getRespObj.getInt("can_use_voice");
						} else {
							transState = 0;
						}
						if (transState == 1) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}

			// If the voice was still not usable after all polls, the thrown exception is caught
			// just below, so the failure is only logged and no toast appears.
			if (transState != 1) {
				// 转码失败
				throw new Exception("转码失败");
			} else {
				sendUseableVoice(account, file_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sends the usable voice file to the follower. Success clears the input and toasts "发送成功";
	 * failures are routed through showFailToast on the main looper.
	 */
	private void sendUseableVoice(final Account account, final String file_id) {
		// 转码成功，做发送
		MPWeixinUtil.singleSendVoice(account.getCookie(), account.getToken(),
				fansId, file_id, "", "", new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						JSONObject respObj;
						try {
							respObj = new JSONObject(response.body().string());
							final int ret = respObj
									.getJSONObject("base_resp").getInt("ret");
							if (ret == 0) {
								// 发送成功
								Handler aHandler = new Handler(
										Looper.getMainLooper());
								aHandler.post(new Runnable() {
									public void run() {
										etSendMessage.setText("");
										Toast.makeText(
												MyApplication.getMyContext(),
												"发送成功", Toast.LENGTH_SHORT)
												.show();
									}
								});
							} else {
								// 发送失败
								Handler aHandler = new Handler(
										Looper.getMainLooper());
								aHandler.post(new Runnable() {
									public void run() {
										showFailToast(ret);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 消息发送失败提示
	private void showFailToast(int ret) {
		if (ret == 10706 || ret == 45015) {
			// 长时间未互动，无法发送消息给对方
			Toast.makeText(MyApplication.getMyContext(),
					"长时间未互动，无法发送消息给对方", Toast.LENGTH_LONG).show();
		} else  if (ret == 10700) {
			//对方已取消关注
			Toast.makeText(MyApplication.getMyContext(),
					"对方已取消关注", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(MyApplication.getMyContext(), "发送失败" + ret,
					Toast.LENGTH_LONG).show();
		}

	}

	// 从图文库中发图文
	public void sendImageText(final String app_id) {
		if (account != null) {
			Toast.makeText(getApplicationContext(), "正在发送...",
					Toast.LENGTH_LONG).show();
			MPWeixinUtil.singleSendImageText(account.getCookie(),
					account.getToken(), fansId, app_id, "",
					new MPWeixinUtil.MPWeixinCallback() {
						@Override
						public void exec(Response response) throws IOException {
							JSONObject respObj;
							try {
								respObj = new JSONObject(response.body()
										.string());
								final int ret = respObj
										.getJSONObject("base_resp").getInt(
												"ret");
								if (ret == 0) {
									// 发送成功
									Handler aHandler = new Handler(
											Looper.getMainLooper());
									aHandler.post(new Runnable() {
										public void run() {
											etSendMessage.setText("");
											Toast.makeText(
													MyApplication.getMyContext(),
													"发送成功", Toast.LENGTH_SHORT)
													.show();
										}
									});
								} else {
									// 发送失败
									Handler aHandler = new Handler(
											Looper.getMainLooper());
									aHandler.post(new Runnable() {
										public void run() {
											showFailToast(ret);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * One-shot history load. It requests the getFakeMessages URL with tofakeid set to fansId,
	 * keeps the displayable types, sorts them and appends them to the adapter. It also seeds
	 * lastMsgItem for syncData.
	 */
	public void initData() {
		if (account == null) {
			return;
		}

		MPWeixinRequestConfig.Config getFakeMessage = MPWeixinRequestConfig
				.getInstance().getFakeMessages;
		WechatRequest wechatRequest = new WechatRequest(getFakeMessage.url,
				account);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("tofakeid", fansId);
		wechatRequest.setQuery(query);

		WechatRequestComponent.call(this, wechatRequest,
				new WechatRequestComponent.Callback() {
					@Override
					public void exec(String reponseStr) throws IOException {
						try {
							final JSONObject respObj = new JSONObject(
									reponseStr);
							// Each level is optional; if page_info, msg_items or msg_item is
							// missing, nothing is added and the cursor stays unset.
							if (respObj.has("page_info")) {
								JSONObject page_info = respObj
										.getJSONObject("page_info");
								if (page_info.has("msg_items")) {
									JSONObject msg_items = page_info
											.getJSONObject("msg_items");
									if (msg_items.has("msg_item")) {
										String str = msg_items
												.getString("msg_item");
										JSONArray msgItems = new JSONArray();
                                        // msg_item may be an array or a single object.
                                        // ToolUtil.getJSONType decides which, and a single object
                                        // is wrapped in a one-element array so the loop handles
                                        // both.
                                        if(ToolUtil.getJSONType(str)){
                                            msgItems = msg_items
                                                    .getJSONArray("msg_item");
                                        }else{
                                            JSONObject jsonObject = msg_items.getJSONObject("msg_item");
                                            msgItems.put(jsonObject);
                                        }

										if (msgItems.length() > 0) {
											final List<JSONObject> lDataArrays = new ArrayList<JSONObject>();

											for (int i = 0; i < msgItems
													.length(); ++i) {
												JSONObject item = msgItems
														.getJSONObject(i);
												int type = item.getInt("type");
                                                // Only types 1, 2, 3, 4, 6 and 62 are kept for
                                                // display.
                                                if (type == 1 || type == 2
                                                        || type == 3
														|| type == 6
														|| type == 62
														|| type == 4) {
                                                    lDataArrays.add(item);
												}
											}

											// The cursor is the first element of the raw array,
											// whether or not its type was kept.
											lastMsgItem = msgItems
													.getJSONObject(0);
											// Sorted by ascending id, so the adapter receives
											// messages oldest id first.
											Comparator<JSONObject> comparator = new MessagesComparator();
											Collections.sort(lDataArrays,
													comparator);

											// 顶层ui操作
											Handler mainHandler = new Handler(
													Looper.getMainLooper());
											// Adapter and list changes must happen on the main
											// thread, so the callback posts them to the main
											// looper.
											mainHandler.post(new Runnable() {
												public void run() {
													chatMsgViewAdapter
															.addAllData(lDataArrays);
													if (chatMsgViewAdapter.isAutoScroll) {
														lvMessages.setSelection(lvMessages
																.getBottom());
													}
												}
											});
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 定时刷新信息 1.当滚动条在最底部位置时，每隔5秒刷新数据并更新滚动条到最底部 2.当滚动条不在最底部时，只更新数据，不改变滚动条位置
	 */
	public void syncData() {
		if (account == null) {
			return;
		}
		// With no cursor yet, all three parameters are sent as empty strings.
		String lastmsgfromfakeid = "";
		String lastmsgid = "";
		String createtime = "";
		// A cursor missing one of these keys is ignored; values read before the failure are still
		// sent.
		try {
			if (lastMsgItem != null) {
				lastmsgfromfakeid = lastMsgItem.getString("to_uin").toString();
				lastmsgid = lastMsgItem.getString("id").toString();
				createtime = lastMsgItem.getString("date_time").toString();
			}
		} catch (JSONException e) {
		}
		MPWeixinUtil.getFakeSyncMessages(account.getCookie(),
				account.getToken(), fansId, lastmsgfromfakeid, lastmsgid,
				createtime, new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						try {
							final JSONObject respObj = new JSONObject(response
									.body().string());
							JSONObject page_info = respObj
									.getJSONObject("page_info");
							JSONObject msg_items = page_info
									.getJSONObject("msg_items");
							// optJSONArray returns null when msg_item is a single object, so that
							// object is wrapped. If msg_item is absent, getJSONObject throws, and
							// the exception is caught below.
							JSONArray msgItems = msg_items
									.optJSONArray("msg_item");
							if (msgItems == null) {
								msgItems = new JSONArray();
								msgItems.put(msg_items.getJSONObject("msg_item"));
							}
							if (msgItems.length() > 0) {
								// 0 means there is no cursor, so every item passes the id test.
								long lastMsgId = 0;
								if (lastMsgItem != null) {
									lastMsgId = lastMsgItem.getLong("id");
								}

								final List<JSONObject> lDataArrays = new ArrayList<JSONObject>();
								for (int i = 0; i < msgItems.length(); ++i) {
									JSONObject item = msgItems.getJSONObject(i);
									int type = item.getInt("type");
									int id = item.getInt("id");
									// Only types 1, 2, 3 and 6 are kept, a narrower set than
									// initData uses, and the id must be strictly above the cursor.
									// Example: with cursor 1005 and ids 1007, 1006, 1005, the
									// first two are added and 1005 is dropped as already shown.
									if ((type == 1 || type == 2 || type == 3 || type == 6)
											&& (lastMsgId == 0 || id > lastMsgId)) {
										lDataArrays.add(item);
									}
								}

								// The cursor moves to the first raw element before the UI update
								// is posted, so the next poll starts from there.
								lastMsgItem = msgItems.getJSONObject(0);
								Comparator<JSONObject> comparator = new MessagesComparator();
								Collections.sort(lDataArrays, comparator);

								// 顶层更新ui操作
								Handler updateMainHandler = new Handler(
										Looper.getMainLooper());
								updateMainHandler.post(new Runnable() {
									public void run() {
										chatMsgViewAdapter
												.addAllData(lDataArrays);
										if (chatMsgViewAdapter.isAutoScroll) {
											lvMessages.setSelection(lvMessages
													.getBottom());
										}
									}
								});
							}
						} catch (Exception e) {
							e.getMessage().toString();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends the box text with singleSendText. Empty text gets a prompt instead. The input is
	 * cleared only when ret is 0, so failed text stays for a retry. The sent message reaches the
	 * list only through a later syncData.
	 */
	public void sendMessage() {
		if (account == null) {
			return;
		}

		String content = etSendMessage.getText().toString();
		if (!TextUtils.isEmpty(content)) {// 消息不为空
		} else {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}

		MPWeixinUtil.singleSendText(account.getCookie(), account.getToken(),
				fansId, content, "", new MPWeixinUtil.MPWeixinCallback() {
					@Override
					public void exec(Response response) throws IOException {
						JSONObject respObj;
						try {
							respObj = new JSONObject(response.body().string());
							final int ret = respObj
									.getJSONObject("base_resp").getInt("ret");
							if (ret == 0) {
								// 成功 发送成功后，消息列表会自动刷新
								Handler aHandler = new Handler(
										Looper.getMainLooper());
								aHandler.post(new Runnable() {
									public void run() {
										etSendMessage.setText("");
										Toast.makeText(
												MyApplication.getMyContext(),
												"发送成功", Toast.LENGTH_SHORT)
												.show();
									}
								});
							} else {
								// 失败
								Handler aHandler = new Handler(
										Looper.getMainLooper());
								aHandler.post(new Runnable() {
									public void run() {
										showFailToast(ret);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Orders items by ascending numeric id. If either item lacks a numeric id, the pair counts as
	 * equal. Example: ids 12 and 10 return 1, so 10 sorts first.
	 */
	public class MessagesComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject item1, JSONObject item2) {
			int iRet = 0;
			try {
				long tv1 = item1.getLong("id");
				long tv2 = item2.getLong("id");
				if (tv1 > tv2) {
					iRet = 1;
				} else if (tv2 > tv1) {
					iRet = -1;
				}
			} catch (JSONException e) {
			}
			return iRet;
		}
	}

	/**
	 * 初始化viewPager
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(this);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		// 中央添加表情页
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页
		View nullView2 = new View(this);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * 绘制每一页的点
	 */
	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));

		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// current follows the page so onItemClick picks the right adapter. Landing on blank
			// page 0 jumps to page 1, and landing on the last blank page jumps back one. Each jump
			// fires this callback again, which recomputes current and the dots. Example: with five
			// pages, swiping to 4 jumps to 3, and current becomes 2.
			public void onPageSelected(int position) {
				current = position - 1;
				// 描绘分页点
				draw_Point(position);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(
								R.mipmap.d2);
					} else {
						vp_face.setCurrentItem(position - 1);// 倒数第二屏
						pointViews.get(position - 1).setBackgroundResource(
								R.mipmap.d2);
					}
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = etSendMessage.getSelectionStart();
			String text = etSendMessage.getText().toString();
			if (selection > 0) {
				String charBefore = text.substring(selection - 1, selection);
				if ("]".equals(charBefore) && text.lastIndexOf("[", selection - 1) >= 0) {
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					etSendMessage.getText().delete(start, end);
					return;
				}
				etSendMessage.getText().delete(selection - 1, selection);
			}
		}
		// An emoji with a non-empty character is added as an image span at the end of the text,
		// not at the cursor. Any registered listener is notified first.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(this, emoji.getId(),
							emoji.getCharacter());
			etSendMessage.append(spannableString);
		}
	}

	// 获取当前时间
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}

	/**
	 * Callback notified by onItemClick when an emoji with text is chosen.
	 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	/**
	 * Set only through setOnCorpusSelectedListener; while it is null, emoji picks notify no one.
	 */
	private OnCorpusSelectedListener mListener;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "个人信息").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean toRtn = true;

		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			Intent it = new Intent(this, FansInfoActivity.class);
			Bundle aBundle = new Bundle();
			aBundle.putString("id", fansId);
			it.putExtras(aBundle);
			startActivity(it);
			toRtn = super.onOptionsItemSelected(item);
			break;
		}

		return toRtn;
	}

	/**
	 * Sets is_read to 1 on every unread FakeMessage row for this follower and account, and sets
	 * new_number to 0 on the first Message row that has a non-zero count. All exceptions are
	 * swallowed, including the one raised when account is null.
	 */
	private void setRead() {
		try {
			// 设置已读
			QueryBuilder<FakeMessage, Integer> builder1 = DBHelper
					.getHelper(MyApplication.getMyContext())
					.getFakeMessageDao().queryBuilder();
			Where<FakeMessage, Integer> where1 = builder1.where();
			List<FakeMessage> data = where1.eq("fake_id", fansId).and()
					.eq("to_uin", account.getToUin()).and().eq("is_read", 0)
					.query();
			for (int i = 0; i < data.size(); ++i) {
				FakeMessage fakeMessage = data.get(i);
				fakeMessage.setIsRead(1);
				DBHelper.getHelper(MyApplication.getMyContext()).getFakeMessageDao()
						.createOrUpdate(fakeMessage);
			}

			// 清除Message表的未读消息数
			QueryBuilder<Message, Integer> builder = DBHelper
					.getHelper(MyApplication.getMyContext()).getMessageDao()
					.queryBuilder();
			Where<Message, Integer> where = builder.where();
			// queryForFirst updates only one Message row, even if several match.
			Message message = where.eq("fake_id", fansId).and()
					.eq("to_uin", account.getToUin()).and().ge("new_number", 1)
					.queryForFirst();
			if (message != null) {
				message.setNewNumber(0);
				DBHelper.getHelper(MyApplication.getMyContext()).getMessageDao()
						.createOrUpdate(message);
			}
		} catch (Exception e) {
		}
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	// 绘制小圆点
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i)
						.setBackgroundResource(
								R.mipmap.d2);
			} else {
				pointViews.get(i)
						.setBackgroundResource(
								R.mipmap.d1);
			}
		}
	}

	/**
	 * 初始化每一页的点
	 */
	private void Init_Point() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.mipmap.d1);
			LayoutParams layoutParams = new LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(
						R.mipmap.d2);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * Keeps the 5-second sync loop running; onDestroy clears it.
	 */
	private boolean isLoop = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoop = false;
		syncHandler = null;
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Handles "SELECT_SEND_MATERIAL" broadcasts by parsing item_content the same way as the
	 * REQUEST_IMAGE_TEXT_CODE result and sending its app_id.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("SELECT_SEND_MATERIAL".equals(action)) {
				String item_get = intent.getExtras().getString("item_content");
				try {
					JSONObject item_content = new JSONObject(item_get);
					String app_id = item_content.getString("app_id");
					sendImageText(app_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
