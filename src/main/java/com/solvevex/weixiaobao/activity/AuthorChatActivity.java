/*
 * Runs a chat screen between one account and one fan. It loads that fan's messages page by page
 * through WxbHttpComponent into an AuthorChatMsgAdapter, and it polls for the newest page every 20
 * seconds. It sends text, gallery pictures, camera shots, recorded voice, image-text items and
 * stored phrases. One click listener switches the input bar between keyboard, hold-to-record
 * button, emoji pager and an extension panel. Network callbacks post their UI work to the main
 * looper. The chatData and min_id fields carry the shown messages and the paging cursor between
 * loads, and every successful send resets the cursor and reloads the newest page.
 */
package com.solvevex.weixiaobao.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.AuthorChatMsgAdapter;
import com.solvevex.weixiaobao.adapter.FaceAdapter;
import com.solvevex.weixiaobao.adapter.ViewPagerAdapter;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.func.ChatEmoji;
import com.solvevex.weixiaobao.utils.FaceConversionUtil;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.AudioRecordButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the item-click listener for every emoji grid page built in Init_viewPager,
 * so onItemClick receives taps from all pages and uses current to tell which page was tapped.
 */
public class AuthorChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView ivExtBtn;
    private TextView ivSendBtn;
    private LinearLayout llExtLayOut;
    private LinearLayout llFaceChoose;
    private AudioRecordButton tvSendVoice;
    private ImageView ivPopKeyboard;
    private ImageView ivPopVoice;
    private EditText etSendMessage;
    private ImageView btnFace;
    private ViewPager vp_face;
    /**
     * Holds one adapter per emoji page, in page order. It is indexed by current, which is the
     * pager position minus one because of the blank leading page.
     */
    private List<FaceAdapter> faceAdapters;
    /**
     * Holds the emoji pages taken from the FaceConversionUtil singleton in initEvent.
     * Init_viewPager builds one grid per inner list, so it must be set before that call.
     */
    private List<List<ChatEmoji>> emojis;
    /**
     * Holds the pager pages: a blank view, one grid per emoji page, then another blank view. Its
     * size is emojis.size() + 2.
     */
    private ArrayList<View> pageViews;
    /**
     * This stays null unless setOnCorpusSelectedListener is called. While it is null, an emoji tap
     * only appends text to the input field.
     */
    private OnCorpusSelectedListener mListener;
    /**
     * Holds one indicator dot per pager page, including the hidden first and last dots, so its
     * size equals pageViews.size().
     */
    private ArrayList<ImageView> pointViews;
    /**
     * Holds the send-button text colours for non-empty and empty input. initEvent sets them and
     * textWatcher applies them.
     */
    private int sendColor;
    private int noSendColor;
    /**
     * Holds the MediaStore row created just before the camera is launched. The camera writes its
     * picture there, onActivityResult reads the path from it, and the row is deleted again if no
     * camera activity exists.
     */
    private Uri imageFilePath;
    /**
     * Holds the fan's id from the "id" extra. Every request uses it, and it is published as
     * MyApplication.currentChatFakeId while the screen is resumed.
     */
    private String fansId;
    private AuthorChatMsgAdapter chatMsgViewAdapter;
    private ImageButton bPhotoBtn;
    private ImageButton bCameraBtn;
    private ImageButton bPhrase;
    private ImageButton bImageTextBtn;
    private LinearLayout layout_point;
    private PullToRefreshListView lvMessages;
    private LinearLayout lvMessagesOut;
    /**
     * Supplies the original username that every WxbHttpComponent call in this class sends. It
     * comes from the "account" parcelable extra.
     */
    private Account account;
    /**
     * Comes from the "auth_id" extra when one is present. Otherwise the background lookup in
     * onCreate fills it in. Until then it is null, and that null is what the material screen
     * receives.
     */
    private String auth_id;
    private JSONObject lastMsgItem;

    private boolean isAutoScroll = true;

    /**
     * These request codes tell onActivityResult which launched screen is returning: photo picker,
     * camera, material chooser or phrase list.
     */
    private final int REQUEST_PHOTO_CODE = 0;
    private final int REQUEST_CAPTURE_CODE = 1;
    private final int REQUEST_IMAGE_TEXT_CODE = 2;
    private final int REQUEST_PHRASE_CODE = 3;
    /**
     * Indexes faceAdapters and always equals the selected pager position minus one. Position 1,
     * the first emoji page, maps to 0.
     */
    private int current = 0;
    /**
     * Schedules the 20-second polling runnable started in onCreate. onDestroy sets it to null.
     */
    private Handler hd = new Handler();
    /**
     * The polling runnable reschedules itself only while this is true. onDestroy clears it.
     */
    private boolean isLoop = true;
    /**
     * Holds the paging cursor sent to getFansMessageAction. "0" asks for the newest page. After
     * every non-timed load it is replaced by the server's min_time, or by an empty string when the
     * response has none.
     */
    String min_id = "0";
    private String new_id = "";
    /**
     * Holds the messages loaded so far. Paged loads skip any item whose msg_id is already here,
     * and the timed refresh compares msg_create_time against it to decide whether anything new
     * arrived.
     */
    private List<JSONObject> chatData = new ArrayList<JSONObject>();
    /**
     * Handles clicks from the input bar and extension buttons, choosing the action by view id.
     * Most cases also reset the visibility of the neighbouring panels so only one input mode shows
     * at a time.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_send:
                    sendMessage();
                    break;
                // Opening the extension panel closes the emoji panel. Either way the bar returns
                // to text mode with the voice button hidden and the keyboard dismissed.
                case R.id.iv_ext_btn:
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
                // The text did not change here, so textWatcher does not run. That is why non-empty
                // text must bring the send button back by hand.
                case R.id.iv_pop_keyboard:
                    if (etSendMessage.getText().toString() != null && !etSendMessage.getText().toString().equals("")) {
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
                    // With no flags, toggleSoftInput opens the keyboard because the view hides it
                    // when leaving text mode.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                // Recording first needs writable external storage. Without it,
                // ToolUtil.getReadFilePermission is called and nothing else happens. The bar
                // switches to the hold-to-record button only when getRecordVoicePermission returns
                // false.
                case R.id.iv_pop_voice:
                    File sdCard = Environment.getExternalStorageDirectory();
                    if (!sdCard.canWrite()) {
                        ToolUtil.getReadFilePermission(AuthorChatActivity.this);
                        break;
                    } else if (ToolUtil.getRecordVoicePermission(AuthorChatActivity.this)) {
                    } else {
                        llExtLayOut.setVisibility(View.GONE);
                        llFaceChoose.setVisibility(View.GONE);
                        ivPopVoice.setVisibility(View.GONE);
                        ivPopKeyboard.setVisibility(View.VISIBLE);
                        etSendMessage.setVisibility(View.GONE);
                        tvSendVoice.setVisibility(View.VISIBLE);
                        // The text field is hidden in voice mode, so the send button gives way to
                        // the extension button.
                        ivSendBtn.setVisibility(View.GONE);
                        ivExtBtn.setVisibility(View.VISIBLE);
                        hideKeyboard();
                    }
                    break;
                // Toggles the emoji panel and always closes the extension panel. Focusing the text
                // field first keeps the cursor where emoji will be appended.
                case R.id.btn_face:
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
                // Asks the system for any image through ACTION_GET_CONTENT. The choice comes back
                // in onActivityResult under REQUEST_PHOTO_CODE.
                case R.id.b_photo_btn:
                    File sdCard1 = Environment.getExternalStorageDirectory();
                    if (!sdCard1.canWrite()) {
                        ToolUtil.getReadFilePermission(AuthorChatActivity.this);
                        break;
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            // Intent Type with MIME Type
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_PHOTO_CODE);
                            llExtLayOut.setVisibility(View.GONE);
                        } catch (ActivityNotFoundException e) {
                            //Handle any errors
                            Toast toast = Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    break;
                // The camera path needs the same storage check as the picker. It opens the camera
                // only when getTakePhotoPermission returns false.
                case R.id.b_camera_btn:
                    File sdCard2 = Environment.getExternalStorageDirectory();
                    if (!sdCard2.canWrite()) {
                        ToolUtil.getReadFilePermission(AuthorChatActivity.this);
                        break;
                    } else {
                        try {
                            if (ToolUtil.getTakePhotoPermission(AuthorChatActivity.this)) {

                            } else {
                                // An empty external image row is inserted first, and its URI is
                                // passed as EXTRA_OUTPUT. The camera saves the full picture into
                                // that row instead of returning a thumbnail.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // metadata for the picture to be taken
                                ContentValues cvContentValues = new ContentValues(3);
                                cvContentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "testing");
                                cvContentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "this is description");
                                cvContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cvContentValues);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
                                startActivityForResult(intent, REQUEST_CAPTURE_CODE);
                                llExtLayOut.setVisibility(View.GONE);
                            }
                        } catch (ActivityNotFoundException e) {
                            //Handle any errors
                            if (imageFilePath != null) {
                                // When no activity handles the capture intent, the empty
                                // MediaStore row inserted above is removed so no blank image is
                                // left behind.
                                getContentResolver().delete(imageFilePath, null, null);
                            }
                            Toast toast = Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    break;
                // Opens the material chooser with auth_id and a "chat" flag. The chosen item
                // returns under REQUEST_IMAGE_TEXT_CODE.
                case R.id.image_text:
                    MobclickAgent.onEvent(AuthorChatActivity.this, "Material");
                    Intent it = new Intent(AuthorChatActivity.this, TimerAuthorMaterialActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("auth_id", auth_id);
                    bundle.putString("chat", "chat");
                    it.putExtras(bundle);
                    startActivityForResult(it, REQUEST_IMAGE_TEXT_CODE);
                    llExtLayOut.setVisibility(View.GONE);
                    break;
                case R.id.phrase:
                    MobclickAgent.onEvent(AuthorChatActivity.this, "Phrase");
                    // Phrases need a logged-in session. Without one, a login reminder is posted to
                    // the main looper and the extension panel stays open.
                    if (!WxbHttpComponent.getInstance().isLoggedIn()){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                WxbHttpComponent.loginRemind(AuthorChatActivity.this);
                            }
                        });
                    }else{
                        Intent it1 = new Intent(AuthorChatActivity.this, PhraseActivity.class);
                        startActivityForResult(it1, REQUEST_PHRASE_CODE);
                        llExtLayOut.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initEvent must run before the setup calls that follow. Init_viewPager reads emojis,
        // Init_Point reads pageViews and layout_point, and Init_Data needs both pageViews and
        // pointViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_chat);
        MobclickAgent.onEvent(AuthorChatActivity.this, "Dialog");
        initEvent();
        // The cursor stays hidden until the user taps the field or opens the keyboard or emoji
        // panel.
        etSendMessage.setCursorVisible(false);
        Init_viewPager();
        Init_Point();
        Init_Data();

        Bundle lastBundle = getIntent().getExtras();
        // getExtras() is used without a null check, so this screen must be started with extras
        // carrying id, nick_name and headimgurl.
        fansId = lastBundle.getString("id");
        String nick_name = lastBundle.getString("nick_name");
        String headimgurl = lastBundle.getString("headimgurl");
        account = (Account) getIntent().getParcelableExtra("account");
        getSupportActionBar().setTitle(nick_name);

        // The adapter starts empty and receives the list view and the fan and account details.
        // initData fills it later through clean and addAllData.
        chatMsgViewAdapter = new AuthorChatMsgAdapter(AuthorChatActivity.this, new ArrayList<JSONObject>(), lvMessages, fansId, nick_name, headimgurl, account);
        lvMessages.setAdapter(chatMsgViewAdapter);
        // The first load uses min_id "0" with isTimeRefresh false. This resets chatData and asks
        // for the newest page.
        initData(min_id, false);
        pulltoRefresh();

        // Polls the newest page every 20000 ms, starting 20 seconds after creation. The runnable
        // reposts itself on hd, so polling is a chain of single delayed posts.
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData("0", true);
                // Checking isLoop before reposting is what ends the chain. After onDestroy, a
                // runnable that is already queued runs one last time and then stops, so the nulled
                // hd is never touched.
                if (isLoop) {
                    hd.postDelayed(this, 20000);
                }
            }
        }, 20000);

        if (getIntent().hasExtra("auth_id")) {
            auth_id = getIntent().getStringExtra("auth_id");
        } else {
            // getMpWechatAuthor returns its JSON body directly, so the call runs on a new thread.
            // Only the decision based on it is posted to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject joBody = WxbHttpComponent.getInstance().getMpWechatAuthor(account.getOriginalUsername());
                        final Object data = joBody.get("account");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When "account" is a JSON array, an authorization dialog is
                                    // shown. When it is an object, a reauth value of 1 also shows
                                    // the dialog. Any other object supplies auth_id from its "id".
                                    if (data.toString().startsWith("[")) {
                                        ToolUtil.showAuthorChooseDialog(AuthorChatActivity.this, "授权后支持多账号同步素材，实时获取粉丝新消息通知，已认证过的公众号可支持定时群发", account);
                                    } else {
                                        JSONObject jsonObject = joBody.getJSONObject("account");
                                        int reauth = 0;
                                        if (jsonObject.has("reauth")) {
                                            reauth = jsonObject.getInt("reauth");
                                        }
                                        if (reauth == 1) {
                                            ToolUtil.showAuthorChooseDialog(AuthorChatActivity.this, getResources().getString(R.string.account_author_tip), account);
                                        } else {
                                            auth_id = joBody.getJSONObject("account").getString("id");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Pulling from the top loads the next older page using the current min_id cursor. initData
     * then appends that page and moves the cursor again.
     */
    private void pulltoRefresh() {
        lvMessages.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(min_id, false);
            }
        });
    }

    /**
     * Publishing fansId while resumed marks this fan's chat as the open one. onPause clears it.
     */
    protected void onResume() {
        super.onResume();
        MyApplication.currentChatFakeId = fansId;
        MobclickAgent.onPageStart("LTchuangkou");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MyApplication.currentChatFakeId = null;
        // The adapter's static MediaPlayer is stopped on pause so a voice message does not keep
        // playing after the screen is left.
        if (AuthorChatMsgAdapter.mediaPlayer != null && AuthorChatMsgAdapter.mediaPlayer.isPlaying()) {
            AuthorChatMsgAdapter.mediaPlayer.stop();
        }
        MobclickAgent.onPageEnd("LTchuangkou");
        MobclickAgent.onPause(this);
    }

    /**
     * Finds every view, wires the click, text, scroll, focus, key and recorder listeners, and
     * loads the emoji lists. onCreate calls it first because the later setup methods read the
     * fields it sets.
     */
    public void initEvent() {
        lvMessages = (PullToRefreshListView) findViewById(R.id.lv_messages);
        llExtLayOut = (LinearLayout) findViewById(R.id.ll_ext_layout);
        llFaceChoose = (LinearLayout) findViewById(R.id.layout_facechoose);
        ivSendBtn = (TextView) findViewById(R.id.iv_send);
        tvSendVoice = (AudioRecordButton) findViewById(R.id.tv_set_voice);
        ivExtBtn = (ImageView) findViewById(R.id.iv_ext_btn);
        ivPopKeyboard = (ImageView) findViewById(R.id.iv_pop_keyboard);
        ivPopVoice = (ImageView) findViewById(R.id.iv_pop_voice);
        etSendMessage = (EditText) findViewById(R.id.et_sendmessage);
        bPhotoBtn = (ImageButton) findViewById(R.id.b_photo_btn);
        bCameraBtn = (ImageButton) findViewById(R.id.b_camera_btn);
        bImageTextBtn = (ImageButton) findViewById(R.id.image_text);
        bPhrase = (ImageButton) findViewById(R.id.phrase);
        btnFace = (ImageView) findViewById(R.id.btn_face);
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        emojis = FaceConversionUtil.getInstace().emojiLists;
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        ivSendBtn.setOnClickListener(itemsOnClick);
        ivExtBtn.setOnClickListener(itemsOnClick);
        bImageTextBtn.setOnClickListener(itemsOnClick);
        bPhrase.setOnClickListener(itemsOnClick);
        ivPopVoice.setOnClickListener(itemsOnClick);
        ivPopKeyboard.setOnClickListener(itemsOnClick);
        bPhotoBtn.setOnClickListener(itemsOnClick);
        bCameraBtn.setOnClickListener(itemsOnClick);
        FaceConversionUtil.getInstace().getFileText(getApplication());
        btnFace.setOnClickListener(itemsOnClick);
        // The Resources.getColor(int, Theme) overload exists from API 23, so older devices fall
        // back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sendColor = getResources().getColor(R.color.white, null);
            noSendColor = getResources().getColor(R.color.history_voice_length, null);
        } else {
            sendColor = getResources().getColor(R.color.white);
            noSendColor = getResources().getColor(R.color.history_voice_length);
        }
        etSendMessage.addTextChangedListener(textWatcher);
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change of scroll state closes both panels and the keyboard, so dragging the
                // list frees the screen.
                llFaceChoose.setVisibility(View.GONE);
                llExtLayOut.setVisibility(View.GONE);
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (chatMsgViewAdapter != null) {
                    // visibleItemCount + firstVisibleItem == totalItemCount means the last row is
                    // visible; for example, first 10 plus 5 visible equals 15 total. Only then do
                    // new messages auto-scroll to the bottom.
                    if (visibleItemCount + firstVisibleItem == totalItemCount) {
                        chatMsgViewAdapter.isAutoScroll = true;
                    } else {
                        chatMsgViewAdapter.isAutoScroll = false;
                    }
                }
            }
        });
        // Tapping the text field closes both panels so they do not sit next to the keyboard.
        etSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                llFaceChoose.setVisibility(View.GONE);
                llExtLayOut.setVisibility(View.GONE);
                etSendMessage.requestFocus();
                etSendMessage.setCursorVisible(true);
            }
        });
        etSendMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    llFaceChoose.setVisibility(View.GONE);
                    llExtLayOut.setVisibility(View.GONE);
                }
            }
        });
        // Enter sends on key-up and consumes the event, so no newline is inserted. Every other key
        // returns false and types normally.
        etSendMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        // When a recording finishes, the file path is sent as a voice message. The recorded length
        // is not used here.
        tvSendVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {

            @Override
            public void onFinished(float seconds, String filePath) {
                sendVoice(filePath);
                MobclickAgent.onEvent(MyApplication.getMyContext(), "XXLTCK_anzhushuohua");
            }
        });
    }

    /**
     * hideSoftInputFromWindow needs a window token, taken here from the focused view. When nothing
     * has focus, the call is skipped.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only RESULT_OK is handled, so cancelled picks, captures and choices do nothing. A null data
     * intent on the picker path is caught and shown as an error toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_CODE) {
                try {
                    final Uri originalUri = data.getData();
                    String path = ToolUtil.getMediaPicturePath(originalUri, this);
                    File sourceFile = new File(path);
                    // Pictures over 512500 bytes are compressed before upload; smaller files are
                    // sent as they are. Any failure here, including a null result intent or path,
                    // shows an error toast.
                    if (sourceFile.length() > 512500) {
                        ToolUtil.compressBitmap(path, 0.5f, 0.5f, 500);
                    }
                    sendPic(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_CAPTURE_CODE) {
                // The camera path compresses the picture every time, unlike gallery pictures. It
                // reads the file path back from imageFilePath, which was set when the camera was
                // launched.
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    String path = ToolUtil.getRealFilePath(getApplicationContext(), imageFilePath);
                    ToolUtil.compressBitmap(path, 0.5f, 0.5f, 500);
                    sendPic(path);
                } else {
                    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                }
            } else if (requestCode == REQUEST_IMAGE_TEXT_CODE) {
                // The material chooser returns newAppId and news, and both are sent straight on as
                // an image-text message.
                String app_id = data.getStringExtra("newAppId");
                String news = data.getStringExtra("news");
                sendImageText(app_id, news);
            } else if (requestCode == REQUEST_PHRASE_CODE) {
                // A chosen phrase only fills the text field and is not sent. setText fires
                // textWatcher, which switches the bar to the send button.
                Bundle bdl = data.getExtras();
                String phrase_content = bdl.getString("phrase_content");
                etSendMessage.setText(phrase_content);
            }
        }
    }

    /**
     * Uploads the file at path as an "image" media message. On errcode 0 the callback clears the
     * input, resets min_id to "0" and reloads the newest page. Otherwise it toasts the server's
     * msg, which is empty when the response has none.
     */
    public void sendPic(String path) {
        Toast.makeText(getApplicationContext(), "正在发送...", Toast.LENGTH_LONG).show();
        try {
            WxbHttpComponent.getInstance().sendMediaMsgAction(account.getOriginalUsername(), fansId, path, "image", new WxbHttpComponent.HttpCallback() {
                @Override
                public void exec(Response response) {
                    try {
                        JSONObject bodyJson = new JSONObject(response.body().string());
                        final int ret = bodyJson.getInt("errcode");
                        String msg = "";
                        if (bodyJson.has("msg")) {
                            msg = bodyJson.getString("msg");
                        }
                        if (ret == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    etSendMessage.setText("");
                                    min_id = "0";
                                    initData(min_id, false);
                                    Toast.makeText(MyApplication.getMyContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            final String finalMsg = msg;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getMyContext(), finalMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as sendPic but with the "voice" media type. It is called from the
     * recorder's finish listener.
     */
    public void sendVoice(String path) {
        Toast.makeText(getApplicationContext(), "正在发送...", Toast.LENGTH_LONG).show();
        WxbHttpComponent.getInstance().sendMediaMsgAction(account.getOriginalUsername(), fansId, path, "voice", new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) {
                try {
                    JSONObject bodyJson = new JSONObject(response.body().string());
                    final int ret = bodyJson.getInt("errcode");
                    String msg = "";
                    if (bodyJson.has("msg")) {
                        msg = bodyJson.getString("msg");
                    }
                    if (ret == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                etSendMessage.setText("");
                                min_id = "0";
                                initData(min_id, false);
                                Toast.makeText(MyApplication.getMyContext(), "发送成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        final String finalMsg = msg;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(), finalMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a chosen material item through sendMpnewsMsgAction. On success it clears the input and
     * reloads the newest page, the same way the other send methods do.
     */
    public void sendImageText(String app_id, String news) {
        Toast.makeText(getApplicationContext(), "正在发送...", Toast.LENGTH_LONG).show();
        WxbHttpComponent.getInstance().sendMpnewsMsgAction(account.getOriginalUsername(), fansId, app_id, news, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) {
                try {
                    JSONObject bodyJson = new JSONObject(response.body().string());
                    final int ret = bodyJson.getInt("errcode");
                    String msg = "";
                    if (bodyJson.has("msg")) {
                        msg = bodyJson.getString("msg");
                    }
                    if (ret == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                etSendMessage.setText("");
                                min_id = "0";
                                initData(min_id, false);
                                Toast.makeText(MyApplication.getMyContext(), "发送成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        final String finalMsg = msg;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApplication.getMyContext(), finalMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of the fan's messages. The min_id parameter shadows the field, so the cursor
     * is written through AuthorChatActivity.this.min_id. When isTimeRefresh is true the call is
     * the polling check, which may replace the whole list. Otherwise it is a paged load that
     * appends to the adapter.
     */
    public void initData(final String min_id, final boolean isTimeRefresh) {
        // A non-timed load from "0" starts a fresh chatData, so duplicate checks do not match
        // messages from an earlier, replaced list.
        if ("0".equals(min_id) && !isTimeRefresh) {
            chatData = new ArrayList<JSONObject>();
        }
        WxbHttpComponent.getInstance().getFansMessageAction(account.getOriginalUsername(), min_id, fansId, new WxbHttpComponent.HttpCallback() {
            @Override
            public void exec(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    final int ret = jsonObject.getInt("errcode");
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }
                    if (ret == 0) {
                        JSONArray msgItems = jsonObject.getJSONArray("data");
                        // Only paged loads move the cursor, so polling never disturbs
                        // pull-to-refresh paging. For example, a load from "0" that returns
                        // min_time T makes the next pull request page T.
                        if (!isTimeRefresh) {
                            AuthorChatActivity.this.min_id = jsonObject.has("min_time") ?  jsonObject.getString("min_time") : "";
                        }
                        if (msgItems.length() > 0) {
                            JSONObject item;
                            final List<JSONObject> lDataArrays = new ArrayList<JSONObject>();
                            for (int i = 0; i < msgItems.length(); i++) {
                                item = msgItems.getJSONObject(i);
                                String type = "";
                                if (item.has("msg_type")) {
                                    type = item.getString("msg_type");
                                }
                                // Only text, image, shortvideo, voice and mpnews items are kept.
                                // Any other msg_type, including a missing one, is dropped.
                                if (type.equals("text") || type.equals("image") || type.equals("shortvideo") || type.equals("voice") || type.equals("mpnews")) {
                                    boolean hasRep = false;
                                    // The msg_id duplicate check runs only on paged loads. A timed
                                    // refresh keeps every item of the kinds listed above.
                                    if (chatData.size() > 0 && !isTimeRefresh) {
                                        JSONObject jo;
                                        for (int j = 0; j < chatData.size(); j++) {
                                            jo = chatData.get(j);
                                            if (jo.getString("msg_id").equals(item.getString("msg_id"))) {
                                                hasRep = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!hasRep) {
                                        lDataArrays.add(item);
                                    }
                                }
                            }
                            // A timed refresh counts as new only if the first kept item, in server
                            // order before sorting, has a msg_create_time not found in chatData.
                            // If that time is already present, the refresh changes nothing.
                            boolean hasNewMessage = true;
                            if (isTimeRefresh && lDataArrays.size() > 0) {
                                JSONObject jsonObject1 = lDataArrays.get(0);
                                String msg_create_time = jsonObject1.getString("msg_create_time");
                                for (int i = 0; i < chatData.size(); i++) {
                                    JSONObject jsonObject2 = chatData.get(i);
                                    if (msg_create_time.equals(jsonObject2.getString("msg_create_time"))) {
                                        hasNewMessage = false;
                                        break;
                                    }
                                }
                            }
                            // chatData grows only on paged loads, and it is extended before the
                            // batch is sorted. Its order therefore follows the server, not the
                            // comparator.
                            if (lDataArrays.size() > 0 && !isTimeRefresh) {
                                chatData.addAll(lDataArrays);
                            }
                            Comparator comparator = new MessagesComparator();
                            // Only the new batch is sorted, oldest first. Each page is ordered
                            // within itself and then added to the adapter as a block.
                            Collections.sort(lDataArrays, comparator);
                            final boolean finalHasNewMessage = hasNewMessage;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isTimeRefresh) {
                                        // Here min_id is the parameter, so the adapter is cleared
                                        // only when this call loaded the newest page.
                                        if("0".equals(min_id)) {
                                            chatMsgViewAdapter.clean();
                                        }
                                        if (lDataArrays.size() > 0) {
                                            chatMsgViewAdapter.addAllData(lDataArrays);
                                        }
                                        // The list jumps to the bottom only on newest-page loads
                                        // and only while the user was already at the last row, as
                                        // the scroll listener records.
                                        if (chatMsgViewAdapter.isAutoScroll && "0".equals(min_id)) {
                                            ((AuthorChatActivity.this.lvMessages.getRefreshableView())).setSelection(lvMessages.getBottom());
                                        }
                                    } else {
                                        // A timed refresh that finds a new message replaces
                                        // chatData and the adapter contents with the newest page
                                        // and resets the cursor to "0". Pulling afterwards starts
                                        // paging again from that page.
                                        if (finalHasNewMessage) {
                                            if (lDataArrays.size() > 0) {
                                                AuthorChatActivity.this.min_id = "0";
                                                chatData = new ArrayList<JSONObject>();
                                                chatData.addAll(lDataArrays);
                                                chatMsgViewAdapter.clean();
                                                chatMsgViewAdapter.addAllData(chatData);
                                                if (chatMsgViewAdapter.isAutoScroll) {
                                                    ((AuthorChatActivity.this.lvMessages.getRefreshableView())).setSelection(AuthorChatActivity.this.lvMessages.getBottom());
                                                }
                                            }
                                        }
                                    }
                                    // Ends the pull-to-refresh spinner on every successful
                                    // response. The error paths below end it as well.
                                    lvMessages.onRefreshComplete();
                                }
                            });
                        } else {
                            // An empty data array still ends the refresh spinner, so pulling past
                            // the oldest page does not leave it spinning.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    lvMessages.onRefreshComplete();
                                }
                            });
                        }
                    } else {
                        // A non-zero errcode shows the server's msg and ends the spinner. Nothing
                        // else changes.
                        final String finalMsg = msg;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(AuthorChatActivity.this, finalMsg);
                                lvMessages.onRefreshComplete();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            lvMessages.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the field's text as a text message. Empty input shows a prompt instead. On success,
     * the field is cleared and the newest page is reloaded, which shows the sent message.
     */
    public void sendMessage() {
        String content = etSendMessage.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            try {
                WxbHttpComponent.getInstance().sendTextMsgAction(account.getOriginalUsername(), fansId, content, new WxbHttpComponent.HttpCallback() {
                    @Override
                    public void exec(Response response) {
                        try {
                            JSONObject bodyJson = new JSONObject(response.body().string());
                            final int ret = bodyJson.getInt("errcode");
                            String msg = "";
                            if (bodyJson.has("msg")) {
                                msg = bodyJson.getString("msg");
                            }
                            if (ret == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        etSendMessage.setText("");
                                        min_id = "0";
                                        initData(min_id, false);
                                        Toast.makeText(MyApplication.getMyContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                final String finalMsg = msg;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyApplication.getMyContext(), finalMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the pager pages with a blank page at each end and one 7-column grid per emoji page
     * between them. Every grid reports taps to this activity.
     */
    private void Init_viewPager() {
        pageViews = new ArrayList<View>();
        // leftpage
        View nullView1 = new View(this);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        // middlepage
        faceAdapters = new ArrayList<FaceAdapter>();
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
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        // rightpage
        View nullView2 = new View(this);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    // Init face data
    private void Init_Data() {
        // Starts on position 1, the first emoji page, with current set to 0 to match it.
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));
        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The pager position minus one selects the matching entry in faceAdapters.
                current = arg0 - 1;
                // points
                draw_Point(arg0);

                // cycling view
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        vp_face.setCurrentItem(arg0 + 1);
                        pointViews.get(1).setBackgroundResource(R.mipmap.d2);
                    } else {
                        vp_face.setCurrentItem(arg0 - 1);
                        pointViews.get(arg0 - 1).setBackgroundResource(
                                R.mipmap.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped emoji is read from the adapter of the page that is currently shown, because
        // every grid shares this one listener.
        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        // The delete key removes one character before the cursor. When the character before the
        // cursor is "]" and a "[" stands before it, it removes from that "[" up to the cursor as one
        // emoji code.
        if (emoji.getId() == R.drawable.face_del_icon) {
            // When the cursor is at position 0, nothing is deleted.
            int selection = etSendMessage.getSelectionStart();
            String text = etSendMessage.getText().toString();
            if (selection > 0) {
                String text2 = text.substring(selection - 1, selection);
                // lastIndexOf searches backward from the "]" itself. For "ab[x]" with the cursor
                // at 5, the "[" is found at 2, and characters 2 to 5 are removed together.
                if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    etSendMessage.getText().delete(start, end);
                    return;
                }
                etSendMessage.getText().delete(selection - 1, selection);
            }
        }
        // Whenever the emoji's character is non-empty, mListener is notified if it is set. The
        // emoji is then appended as the span built by FaceConversionUtil for its drawable id and
        // character.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            if (mListener != null)
                mListener.onCorpusSelected(emoji);
            SpannableString spannableString = FaceConversionUtil.getInstace().addFace(this, emoji.getId(), emoji.getCharacter());
            etSendMessage.append(spannableString);
        }
    }

    /**
     * Swaps the extension button for an enabled, highlighted send button while the field has text.
     * It swaps back, disabled and dimmed, when the field is empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (etSendMessage.getText().toString() == null || etSendMessage.getText().toString().equals("")) {
                ivSendBtn.setVisibility(View.GONE);
                ivExtBtn.setVisibility(View.VISIBLE);
                ivSendBtn.setClickable(false);
                ivSendBtn.setTextColor(noSendColor);
                ivSendBtn.setBackground(getResources().getDrawable(R.drawable.msg_send_bg));
            } else {
                ivSendBtn.setVisibility(View.VISIBLE);
                ivExtBtn.setVisibility(View.GONE);
                ivSendBtn.setClickable(true);
                ivSendBtn.setTextColor(sendColor);
                ivSendBtn.setBackground(getResources().getDrawable(R.drawable.msg_send_bg_ok));
            }
        }
    };

    private String getDate() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH));
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
        return sbBuffer.toString();
    }

    /**
     * Adds a single always-shown action item with id 0. onOptionsItemSelected routes it through
     * its default branch.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "个人信息").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Home finishes with RESULT_OK. Any other item opens AuthorFansInfoActivity for this fan and
     * then takes the result of the superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                flag = true;
                break;
            default:
                Intent it = new Intent(this, AuthorFansInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", fansId);
                it.putExtras(bundle);
                startActivity(it);
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * The first Back press finishes with RESULT_OK. Repeated key events from a held key go to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Receives emoji picks. onItemClick calls onCorpusSelected whenever a listener has been set.
     */
    public interface OnCorpusSelectedListener {
        void onCorpusSelected(ChatEmoji emoji);
        void onCorpusDeleted();
    }

    /**
     * Highlights the dot at index and dims every other dot from index 1 up. Dot 0 is never
     * updated, and it stays hidden anyway.
     */
    public void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.mipmap.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.mipmap.d1);
            }
        }
    }

    /**
     * Creates one 8 by 8 dot with 10-pixel side margins for each pager page. The edge dots are
     * hidden, and dot 1 starts highlighted to match the starting page.
     */
    private void Init_Point() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            imageView.setBackgroundResource(R.mipmap.d1);
            LayoutParams layoutParams = new LayoutParams(
                    new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.d2);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * Orders messages oldest first by msg_create_time; messages of the same second (a question and
     * its quick reply) go by their id, so an answer never shows above what it answers.
     */
    public class MessagesComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject item1, JSONObject item2) {
            // A missing or non-numeric msg_create_time is caught and leaves i at 0, so those items
            // fall back to the id comparison. optLong returns 0 when id is absent. For example,
            // equal times 100 and 100 with ids 7 and 5 give a positive result, so id 5 comes
            // first.
            int i = 0;
            try {
                // orders messages by creation time, oldest first
                long time1 = item1.getLong("msg_create_time");
                long time2 = item2.getLong("msg_create_time");
                if (time1 > time2) {
                    i = 1;
                } else if (time1 < time2) {
                    i = -1;
                }
            } catch (JSONException e) {
            }
            return i != 0 ? i : Long.compare(item1.optLong("id"), item2.optLong("id"));
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing isLoop stops the polling chain. A runnable that is already queued runs once
        // more but does not repost, so the nulled hd is never dereferenced.
        isLoop = false;
        hd = null;
    }
}
