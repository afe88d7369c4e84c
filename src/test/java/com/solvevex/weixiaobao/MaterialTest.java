/*
 * Drives the app's material screens under Robolectric against a local HTTP server, covering WeChat
 * materials, the rich article editor, voice recordings, local materials in the app database,
 * syncing them to an authorized account and the cloud store. setUp starts a new server, points the
 * app at it through the weixiaobao.server system property, grants runtime permissions and logs an
 * MP account in, clearing database tables and backend login state that earlier tests left behind.
 * Each test reaches its screen from the Function tab as a user would. It then reads the outcome
 * back from the server through mpCall or from the DBHelper DAOs. Activities built by hand through
 * Robolectric controllers are kept in editors so tearDown can take them down before the server
 * stops.
 */
package com.solvevex.weixiaobao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.solvevex.weixiaobao.activity.FunctionActivity;
import com.solvevex.weixiaobao.activity.WechatActivity;
import com.solvevex.weixiaobao.activity.LocalNewsArticlesActivity;
import com.solvevex.weixiaobao.activity.SearchMaterialActivity;
import com.solvevex.weixiaobao.activity.SearchWeAppActivity;
import com.solvevex.weixiaobao.activity.SyncAuthorAccountActivity;
import com.solvevex.weixiaobao.component.WxbHttpComponent;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.func.CloudMaterialActivity;
import com.solvevex.weixiaobao.newfunc.CloudManageActivity;
import com.solvevex.weixiaobao.activity.WeappAddActivity;
import com.solvevex.weixiaobao.fragment.FragEditMoreFragment;
import com.solvevex.weixiaobao.fragment.FragEditMulivedioFragment;
import com.solvevex.weixiaobao.func.LocalMaterialActivity;
import com.solvevex.weixiaobao.func.PreviewMaterialActivity;
import com.solvevex.weixiaobao.func.WechatMaterialAddActivity;
import com.solvevex.weixiaobao.func.WechatMaterialContentActivity;
import com.solvevex.weixiaobao.func.WechatMaterialEditActivity;
import com.solvevex.weixiaobao.func.mass.VoiceRecordActivity;
import com.solvevex.weixiaobao.newfunc.WechatManageActivity;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.newfunc.AddQQMusicActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Mp;
import standin.StandInServer;

import static com.solvevex.weixiaobao.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Materials and the article editor, each started from the Function tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    /**
     * Login name of the MP account created in login(); loginBackend also sends it to the authorize
     * route so the backend user is linked to this account.
     */
    private static final String USER = "material@example.com";
    /**
     * Created again in every setUp and stopped in tearDown, so no test sees another test's
     * materials, users or seeded data.
     */
    private StandInServer srv;
    /**
     * Server-side record of the logged-in MP account; its originalUsername keys local News rows
     * and its fakeId builds cover image addresses.
     */
    private Mp.Account mp;
    /**
     * App-side account returned by loginMp; its token and cookie go on every mpCall, so server
     * reads are made as this account even after another account logs in.
     */
    private Account acc;
    /** The material editors opened; destroyed after the test so their draft timers stop. */
    private final List<ActivityController<?>> editors = new ArrayList<>();

    /**
     * Runs before each test: the server must exist and the property must be set before login(), or
     * the login request would go to the wrong address.
     */
    @Before
    public void setUp() throws Exception {
        armClicks();
        srv = StandInServer.start(0);
        // The app takes its server address from this property; cloudPageThatFailedIsAskedForAgain
        // changes it mid-test to cut the network and restores it afterwards.
        System.setProperty("weixiaobao.server", srv.baseUrl());
        // Granted up front because the recorder writes under external storage and records audio,
        // and the screens can then open without a permission prompt in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        login();
    }

    /**
     * Controllers are taken down first, while the server is still up, so any request they make on
     * the way out does not hit a closed port.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : editors) c.pause().stop().destroy();
        srv.stop();
    }

    // ------------------------------------------------------------------ WeChat materials

    @Test
    public void wechatMaterialsAreListedAndOneIsDeleted() throws Exception {
        createMaterial("春季新品");
        long gone = createMaterial("旧活动");
        WechatActivity wechat = wechatMaterials();
        ListView list = (ListView) wechat.findViewById(R.id.FLM_list);
        // The adapter count covers both materials, and the child count ensures the list has been
        // laid out before its rows are read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 && list.getChildCount() > 0);
        // Builds a fresh row for position 0 instead of reading an on-screen child. The newest
        // material, created second, is expected at the top.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("旧活动", ((android.widget.TextView) first.findViewById(R.id.article_title_1_public)).getText().toString());
        // The row's fifth action deletes; confirmDialog accepts the confirmation that follows.
        first.findViewById(R.id.ll_material_item5_public).performClick();
        confirmDialog();
        waitUntil(() -> materials().length() == 1);
        // Only one material is left, and its app_id differs from the deleted one, so the click
        // removed the row it was shown on.
        assertTrue(materials().getJSONObject(0).getLong("app_id") != gone);
    }

    /**
     * Checks that a recycled row deletes the material it is now bound to, not the one it showed
     * before. Example: items are [kept, bare]. getView(0) binds a view to kept, and passing that
     * view as convertView to getView(1) rebinds it to bare, so delete must remove bare's app_id
     * and leave kept.
     */
    @Test
    public void aRowWithoutArticlesDeletesItsOwnMaterialInARecycledView() throws Exception {
        createMaterial("春季新品");
        createMaterial("旧活动");
        WechatActivity wechat = wechatMaterials();
        ListView list = (ListView) wechat.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        JSONObject kept = (JSONObject) list.getAdapter().getItem(1);
        // Parsed from the row's string form, so removing multi_item changes this copy and leaves
        // the adapter's original object untouched.
        JSONObject bare = new JSONObject(list.getAdapter().getItem(0).toString());
        bare.remove("multi_item");
        com.solvevex.weixiaobao.adapter.WechatMaterialAdapter adapter = new com.solvevex.weixiaobao.adapter.WechatMaterialAdapter(
                new JSONArray().put(kept).put(bare), wechat, 0, new ArrayList<String>());
        // Position 1 is the row without multi_item, which is the case the recycled view must
        // handle.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);   // the first row's view, scrolled to the second
        row.findViewById(R.id.ll_material_item5_public).performClick();
        confirmDialog();
        waitUntil(() -> materials().length() == 1);
        // The server keeps only the material held by kept, so the deleted one is the material bare
        // was copied from.
        assertEquals(kept.getLong("app_id"), materials().getJSONObject(0).getLong("app_id"));
    }

    @Test
    public void bulkManageListKeepsItsRowsAfterAPauseAndResume() throws Exception {
        createMaterial("春季新品");
        createMaterial("旧活动");
        // tv_guanli opens bulk management; the activity it starts is rebuilt below from the
        // recorded intent.
        wechatMaterials().findViewById(R.id.tv_guanli).performClick();
        // Built through a controller instead of open() so the test can drive pause and resume
        // itself; setup takes it to the resumed state.
        ActivityController<WechatManageActivity> manage =
                Robolectric.buildActivity(WechatManageActivity.class, startedOf(WechatManageActivity.class)).setup();
        editors.add(manage);
        ListView list = (ListView) manage.get().findViewById(R.id.FLM_list);
        // A zero footer count is read as the end of loading, since the list shows a footer while a
        // page is loading.
        waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 2);
        manage.pause().resume();                                                   // e.g. a dialog over it
        // The resume may start another load, so the test waits for its footer to go before
        // counting.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        settle();
        // Still two rows after pause and resume: a reload that appended instead of replacing would
        // show four.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void bulkDeleteWithoutNetworkEndsTheLoading() throws Exception {
        createMaterial("春季新品");
        wechatMaterials().findViewById(R.id.tv_guanli).performClick();
        WechatManageActivity manage = open(WechatManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 1);
        // Selects the single material for bulk deletion.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_manage_material).performClick();
        // The server stops only after the list has loaded, so the delete request is the only one
        // that fails. tearDown stops it again.
        srv.stop();   // the network goes away
        manage.findViewById(R.id.tv_manage_del).performClick();
        confirmDialog();
        // The latest dialog must be the loading dialog and must be dismissed, so a failed request
        // does not leave the spinner up.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.solvevex.weixiaobao.utils.LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void previewGoesOnlyToAFollower() throws Exception {
        createMaterial("预览一下");
        ListView list = (ListView) wechatMaterials().findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The third row action opens the preview screen for this material.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_material_item3_public).performClick();
        PreviewMaterialActivity preview = open(PreviewMaterialActivity.class);
        ((EditText) preview.findViewById(R.id.et_preview)).setText("stranger_01");
        shadowOf(preview).clickMenuItem(10);
        // The confirmation dialog appears asynchronously; the wait also requires its first option
        // to exist before it is clicked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_1).performClick();
        // The name typed is not a follower of the server's account, so the expected toast starts
        // with that name followed by the refusal reason.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("stranger_01预览发送失败：未关注该公众号"));
    }

    @Test
    public void massSendGoesOutOnTheListedAccountAfterASwitch() throws Exception {
        createMaterial("群发素材");
        ListView list = (ListView) wechatMaterials().findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Opens the mass-send confirmation, which stays open while the current account changes
        // below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_material_item4_public).performClick();   // 群发
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_sure) != null);
        // Logging a second account in while the dialog is open makes it the current account. The
        // send must still use the account whose list the material came from.
        Mp.Account other = srv.mp.addMpAccount("other@example.com", "secret456", "另一个号");
        other.scan = false;
        loginMp(srv, other, "other@example.com", "secret456");                                               // now the current account
        confirmDialog();
        // mpCall uses acc, the first account, so a send made on the second account would leave
        // this sent_list empty and the wait would not pass.
        waitUntil(() -> mpCall("/mp/cgi-bin/newmasssendpage?begin=0&count=10&f=json", null).getJSONArray("sent_list").length() == 1);
        assertEquals("群发素材", mpCall("/mp/cgi-bin/newmasssendpage?begin=0&count=10&f=json", null).getJSONArray("sent_list")
                .getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getString("title"));
    }

    @Test
    public void longPressToDeleteAPastRecipientLeavesTheInputAlone() throws Exception {
        createMaterial("预览历史");
        // The history is a comma-separated list with a trailing comma; two names give the two rows
        // waited for below.
        com.solvevex.weixiaobao.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "preview_history", "b_user,a_user,");
        ListView list = (ListView) wechatMaterials().findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_material_item3_public).performClick();
        PreviewMaterialActivity preview = open(PreviewMaterialActivity.class);
        ListView past = (ListView) preview.findViewById(R.id.lv_preview_history);
        waitUntil(() -> past.getChildCount() == 2);
        // Long-presses the second row, not the first.
        View row = past.getChildAt(1);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        // A raw touch sequence is used so the list's own long-press detection runs: down, a
        // one-second hold past the long-press delay, then up at the same point.
        past.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // held: 是否删除该微信号？
        past.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
        // The input still reads b_user after the long press on the other row, so deleting from the
        // history did not overwrite the field.
        assertEquals("b_user", ((EditText) preview.findViewById(R.id.et_preview)).getText().toString());
    }

    @Test
    public void wechatMaterialIsFoundBySearch() throws Exception {
        createMaterial("春季新品");
        createMaterial("旧活动");
        wechatMaterials().findViewById(R.id.rl_search).performClick();
        SearchMaterialActivity search = open(SearchMaterialActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_article_search);
        key.setText("春季");
        // Sends the keyboard's search action instead of a button click, as the search screen
        // listens for it.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_result);
        // Only the material whose title contains the key is listed, and the footer must be gone so
        // the count is final.
        waitUntil(() -> found.getAdapter().getCount() == 1 && found.getFooterViewsCount() == 0);
    }

    // ------------------------------------------------------------------ create a material

    @Test
    public void newMaterialIsGrabbedFromAnArticleLinkAndSaved() throws Exception {
        // The grabbed article carries the published title. The saved one has a suffix added in the
        // editor, which proves the user's edit, not the grab, reached the server.
        grabAndSave("夏日特辑", "夏日特辑（转）");
        assertEquals("夏日特辑（转）", materials().getJSONObject(0).getJSONArray("multi_item").getJSONObject(0).getString("title"));
    }

    @Test
    public void savedMaterialIsEditedWithOriginalOff() throws Exception {
        grabAndSave("秋季上新", "秋季上新");
        ListView list = (ListView) wechatMaterials().findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first row action opens the edit screen for the saved material.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_material_item1_public).performClick();   // 编辑
        WechatMaterialEditActivity material = open(WechatMaterialEditActivity.class);
        ListView articles = (ListView) material.findViewById(R.id.lv_news_article);
        waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 1);
        // Opening and cancelling the add-article popup must close it and leave the article list
        // unchanged for the steps that follow.
        material.findViewById(R.id.btn_add_article).performClick();                                   // 添加, then 取消
        android.widget.PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.tv_share_cancle).performClick();
        assertFalse(types.isShowing());
        // Clicking the existing article starts the article editor. It is rebuilt from the started
        // intent and tracked so tearDown stops its draft timer.
        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        editors.add(Robolectric.buildActivity(WechatMaterialAddActivity.class, startedOf(WechatMaterialAddActivity.class)).setup());
        settle();
        WechatMaterialAddActivity edit = (WechatMaterialAddActivity) editors.get(editors.size() - 1).get();
        EditText title = (EditText) edit.findViewById(R.id.et_meta_edit_title);
        // The title is filled in asynchronously from the saved material; the wait also shows the
        // editor loaded the right article.
        waitUntil(() -> "秋季上新".equals(title.getText().toString()));
        assertFalse(((CompoundButton) edit.findViewById(R.id.sw_meta_edit_original)).isChecked());   // 原创 off
        title.setText("秋季上新（修订）");
        shadowOf(edit).clickMenuItem(10);                                                              // 保存
        waitUntil(() -> "秋季上新（修订）".equals(materials().getJSONObject(0).getJSONArray("multi_item").getJSONObject(0).getString("title")));
        // With original off, the saved article has no original_article_type key at all, not an
        // empty value.
        assertFalse(materials().getJSONObject(0).getJSONArray("multi_item").getJSONObject(0).has("original_article_type"));
    }

    @Test
    public void materialWithoutContentIsNotSaved() throws Exception {
        // A new material whose title alone is set; the body stays empty.
        WechatMaterialAddActivity add = newMaterial();
        ((EditText) add.findViewById(R.id.et_meta_edit_title)).setText("只有标题");
        shadowOf(add).clickMenuItem(10);
        settle();
        // Saving is refused with the empty-body toast and the server's list stays empty.
        assertEquals("正文内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, materials().length());
    }

    @Test
    public void coverPickerOfAnAccountWithoutImagesStopsLoading() throws Exception {
        WechatMaterialAddActivity add = newMaterial();
        add.findViewById(R.id.iv_meda_edit_cover).performClick();
        // Picks the option that opens the WeChat image library instead of a local image.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fans_dialog_del).performClick();   // 从微信素材库选择
        open(WechatImageActivity.class);
        // The account has no images, so the loading dialog must be dismissed even though nothing
        // is listed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ the rich editor

    @Test
    public void editorInsertsAMiniProgramFoundBySearch() throws Exception {
        // Puts one mini program on the server under a known appid, name and page so the search has
        // a single match whose fields can be checked.
        seed("/debug/mp/weapp", "appid=wx5566aabb&nickname=" + enc("投票助手") + "&main_page=pages/vote/index");
        WechatMaterialContentActivity editor = editor();
        more(editor).getView().findViewById(R.id.tv_more_weapp).performClick();
        SearchWeAppActivity search = open(SearchWeAppActivity.class);
        ((EditText) search.findViewById(R.id.et_weapp_key)).setText("投票");
        search.findViewById(R.id.tv_weapp_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.lv_weapp);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // The chosen result must start WeappAddActivity with the seeded appid and main page as its
        // id and page extras.
        found.getAdapter().getView(0, null, found).findViewById(R.id.rl_item).performClick();
        Intent add = startedOf(WeappAddActivity.class);
        assertEquals("wx5566aabb", add.getStringExtra("id"));
        assertEquals("pages/vote/index", add.getStringExtra("page"));
    }

    @Test
    public void editorFindsMusicByANameWithAnAmpersand() throws Exception {
        // The singer name is encoded with enc so its ampersand stays inside one form value instead
        // of splitting the field.
        seed("/debug/mp/music", "songname=" + enc("千里之外") + "&singername=" + enc("周杰伦&费玉清"));
        // This song's singer is the text before the ampersand, so a key cut at the ampersand would
        // match both seeded songs and give two rows instead of one.
        seed("/debug/mp/music", "songname=" + enc("晴天") + "&singername=" + enc("周杰伦"));
        WechatMaterialContentActivity editor = editor();
        editor.findViewById(R.id.iv_edit_vedio).performClick();
        // Advances the main looper 300 ms so work the click posted with a delay runs before the
        // fragments are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        settle();
        for (android.support.v4.app.Fragment f : editor.getSupportFragmentManager().getFragments())
            if (f instanceof FragEditMulivedioFragment) f.getView().findViewById(R.id.ll_music).performClick();
        AddQQMusicActivity search = open(AddQQMusicActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_search_account);
        key.setText("周杰伦&费玉清");
        // The search screen reads the key from the focused field, so focus is set before the
        // search action is sent.
        shadowOf(search).setCurrentFocus(key);                              // the keyboard's search key
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search_music);
        // The footer goes away once the search answer has been applied to the list.
        waitUntil(() -> found.getFooterViewsCount() == 0);
        assertEquals(1, found.getAdapter().getCount());
        // The single row is the song whose singer contains the whole key, ampersand included.
        assertEquals("千里之外", ((android.widget.TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_music_song)).getText().toString());
    }

    @Test
    public void readOriginalLinkMustBeAWebAddress() throws Exception {
        WechatMaterialContentActivity editor = editor();
        View panel = more(editor).getView();
        ((EditText) panel.findViewById(R.id.et_more_article_link)).setText("ftp://example.com/a");
        // An ftp address is refused and leaves articleLink empty; the https address that follows
        // is stored exactly as typed.
        panel.findViewById(R.id.tv_more_link_ok).performClick();
        assertEquals("", editor.articleLink);
        ((EditText) panel.findViewById(R.id.et_more_article_link)).setText("https://example.com/a");
        panel.findViewById(R.id.tv_more_link_ok).performClick();
        assertEquals("https://example.com/a", editor.articleLink);
    }

    // ------------------------------------------------------------------ voice materials

    @Test
    public void recordedVoiceIsUploadedUnderItsName() throws Exception {
        VoiceRecordActivity rec = recorder();
        // Starting a recording creates its file in the sounds directory of external storage; that
        // file is sounds[0] below.
        rec.findViewById(R.id.btn_opreate).performClick();        // 开始录音
        File[] sounds = new File(Environment.getExternalStorageDirectory(), "sounds").listFiles();
        // Fills the file with 6000 zero bytes so the upload has a non-empty recording to send.
        Files.write(sounds[0].toPath(), new byte[6000]);          // what the microphone wrote
        rec.findViewById(R.id.btn_opreate).performClick();        // 结束录音
        // Confirming the finished recording opens a dialog asking for its name.
        shadowOf(rec).clickMenuItem(R.id.action_sure);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.views_dialog_edit) != null);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.views_dialog_edit)).setText("开场白");
        name.findViewById(R.id.views_dialog_sure).performClick();
        // The server's voice list must gain exactly one item, titled with the name typed in the
        // dialog.
        waitUntil(() -> voices().length() == 1);
        assertEquals("开场白", voices().getJSONObject(0).getString("title"));
    }

    @Test
    public void unfinishedRecordingIsNotUploaded() throws Exception {
        VoiceRecordActivity rec = recorder();
        rec.findViewById(R.id.btn_opreate).performClick();
        // Confirming while still recording is refused with a toast and uploads nothing.
        shadowOf(rec).clickMenuItem(R.id.action_sure);
        assertEquals("录音尚未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, voices().length());
    }

    // ------------------------------------------------------------------ local materials

    @Test
    public void localMaterialIsCreatedFromAnArticleLink() throws Exception {
        // The link of a real sent article, so grabbing has something on the server to fetch.
        String url = publish("本地存档");
        LocalNewsArticlesActivity edit = newLocalArticle();
        // Focus goes to the link field first, as when the user taps it, before the text is set.
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.et_meta_edit_article_url));   // the user taps the field
        ((EditText) edit.findViewById(R.id.et_meta_edit_article_url)).setText(url);
        edit.findViewById(R.id.btn_meta_edit_grab).performClick();
        // The grab fills the title from the published article; saving only starts once that has
        // happened.
        waitUntil(() -> "本地存档".equals(((EditText) edit.findViewById(R.id.et_meta_edit_title)).getText().toString()));
        shadowOf(edit).clickMenuItem(10);
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        waitUntil(() -> db.getNewsArticleDao().queryForAll().size() == 1);
        assertEquals("本地存档", db.getNewsArticleDao().queryForAll().get(0).getTitle());
        // Saving creates one News row owned by the logged-in account, besides the article row
        // checked above.
        assertEquals(1, db.getNewsDao().queryForEq("original_username", mp.originalUsername).size());
    }

    @Test
    public void localArticleWithoutTitleIsNotSaved() throws Exception {
        LocalNewsArticlesActivity edit = newLocalArticle();
        shadowOf(edit).clickMenuItem(10);
        // An untitled save is refused with a toast and writes no News row.
        waitUntil(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DBHelper.getHelper(RuntimeEnvironment.getApplication()).getNewsDao().queryForAll().size());
    }

    @Test
    public void localArticleBodyTypedJustBeforeBackIsSaved() throws Exception {
        // Opens the body tab of a new local article; the body editor is rebuilt below from the
        // intent it started.
        newLocalArticle().findViewById(R.id.tv_tab_content).performClick();
        ActivityController<com.solvevex.weixiaobao.func.LocalNewsEditArticleContentActivity> c = Robolectric.buildActivity(
                com.solvevex.weixiaobao.func.LocalNewsEditArticleContentActivity.class,
                startedOf(com.solvevex.weixiaobao.func.LocalNewsEditArticleContentActivity.class)).setup();
        editors.add(c);
        com.solvevex.weixiaobao.func.LocalNewsEditArticleContentActivity body = c.get();
        org.robolectric.shadows.ShadowWebView page = shadowOf(body.mEditor);
        // Reporting progress 100 tells the activity its editor page has loaded, after which it
        // asks the page for its content.
        page.getWebChromeClient().onProgressChanged(body.mEditor, 100);          // the editor page has loaded
        // The request made on load; the loop below answers only requests made after this one.
        android.webkit.ValueCallback<String> asked = page.getLastEvaluatedJavascriptCallback();
        body.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // the page answers each request for its body with what was typed just before
        for (android.webkit.ValueCallback<String> cb; (cb = page.getLastEvaluatedJavascriptCallback()) != asked; ) {
            // Each new callback is a fresh request for the body, answered with a JSON-quoted
            // string as WebView returns script results. The loop ends once back handling stops
            // asking.
            asked = cb;
            cb.onReceiveValue("\"<p>刚写的正文</p>\"");
        }
        // Back finishes the screen only after the answered content has been saved.
        assertTrue(body.isFinishing());
        // Exactly one article holds the unquoted body, so the text typed just before back was
        // stored once.
        assertEquals(1, DBHelper.getHelper(RuntimeEnvironment.getApplication()).getNewsArticleDao().queryForAll().stream()
                .filter(a -> "<p>刚写的正文</p>".equals(a.getContent())).count());
    }

    // ------------------------------------------------------------------ sync a local material

    @Test
    public void localMaterialIsSyncedToAnAuthorizedAccount() throws Exception {
        // Logs into the backend with the MP account authorized, which the sync screen needs to
        // list it.
        loginBackend(true);
        localMaterial("同步的文章");
        SyncAuthorAccountActivity sync = syncScreen();
        ListView accounts = (ListView) sync.findViewById(R.id.lv_weixin_ads);
        waitUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
        // Selects the only authorized account; without a selection, sync is refused, as in
        // syncNeedsAChosenAccount.
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.rl_ads_item).performClick();
        shadowOf(sync).clickMenuItem(10);
        waitUntil(() -> materials().length() == 1);
        JSONObject art = materials().getJSONObject(0).getJSONArray("multi_item").getJSONObject(0);
        assertEquals("同步的文章", art.getString("title"));
        // The synced article must carry a cover, taken from the local article's image address.
        assertTrue(art.getString("cover").length() > 0);
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());    // the article's link points at the saved relation
        // The link between the local article and the synced copy is stored as a NewsRelation for
        // the account and a NewsArticleRelation for the article.
        int article = db.getNewsArticleDao().queryForEq("title", "同步的文章").get(0).get_id();
        waitUntil(() -> db.getNewsRelationDao().queryForEq("origin_id", mp.originalUsername).size() == 1
                && db.getNewsArticleRelationDao().queryForEq("news_article_id", article).size() == 1);
        // The article's relation row must point at the account's relation row by id.
        assertEquals(db.getNewsRelationDao().queryForEq("origin_id", mp.originalUsername).get(0).get_id(),
                db.getNewsArticleRelationDao().queryForEq("news_article_id", article).get(0).getNewsRelationId());
    }

    @Test
    public void syncNeedsAChosenAccount() throws Exception {
        loginBackend(true);
        localMaterial("没选公众号");
        SyncAuthorAccountActivity sync = syncScreen();
        shadowOf(sync).clickMenuItem(10);
        // Syncing without choosing an account is refused with a toast and creates nothing on the
        // server.
        assertEquals("请选择要同步的公众号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, materials().length());
    }

    // ------------------------------------------------------------------ cloud materials

    @Test
    public void localMaterialGoesToTheCloudAndComesBack() throws Exception {
        // Cloud storage needs the backend login but not an authorized MP account.
        loginBackend(false);
        localMaterial("云端备份");
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        NewsArticle withVoice = db.getNewsArticleDao().queryForAll().get(0);           // it holds a voice
        // Appends a voice tag so the upload has content that cannot go to the cloud.
        withVoice.setContent(withVoice.getContent() + "<mpvoice voice_encode_fileid=\"v1\" name=\"录音\"></mpvoice>");
        db.getNewsArticleDao().update(withVoice);
        LocalMaterialActivity local = localMaterials();
        row(local, 0).findViewById(R.id.ll_material_item2).performClick();          // 存到云端
        // The confirmation says the voice will be left out; accepting it continues the upload.
        confirmDialog();                                                           // the voice is left out
        // A cloud id on the News row marks the upload as done.
        waitUntil(() -> db.getNewsDao().queryForAll().get(0).getCloudId() != null);
        // Deleting both tables locally means the later article can only have come from the cloud
        // download.
        db.getNewsArticleDao().deleteBuilder().delete();                           // the phone loses it
        db.getNewsDao().deleteBuilder().delete();
        function().findViewById(R.id.ll_cloud_material).performClick();
        CloudMaterialActivity cloud = open(CloudMaterialActivity.class);
        ListView list = (ListView) cloud.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_material_item1).performClick();   // 下载
        waitUntil(() -> db.getNewsArticleDao().queryForAll().size() == 1);
        assertEquals("云端备份", db.getNewsArticleDao().queryForAll().get(0).getTitle());
        // The restored body equals the original without the voice tag, so the voice was dropped on
        // upload.
        assertEquals("<p>正文：云端备份</p>", db.getNewsArticleDao().queryForAll().get(0).getContent());
    }

    @Test
    public void cloudPageThatFailedIsAskedForAgain() throws Exception {
        loginBackend(false);
        // Twelve materials are created straight through the backend API with the user's token. At
        // ten per page, the first load shows 10 and the second page holds 2.
        for (int i = 1; i <= 12; i++)                                               // two pages: 10 and 2
            call(srv.baseUrl() + "/wxb/createCloudMaterial", "token=" + srv.wxb.tokenFor("13900002222")
                    + "&articles=" + enc("[{\"title\":\"云端" + i + "\"}]"), null);
        function().findViewById(R.id.ll_cloud_material).performClick();
        CloudMaterialActivity cloud = open(CloudMaterialActivity.class);
        ListView list = (ListView) cloud.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 10);
        // Starting and at once stopping another server gives an address nobody listens on, so the
        // next page request fails.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        System.setProperty("weixiaobao.server", gone.baseUrl());                   // the network goes away
        scrollToTheEnd(list);
        // After the failed page the footer must go away, not stay as an endless loading row.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        System.setProperty("weixiaobao.server", srv.baseUrl());                    // and comes back
        // Scrolling again must request the failed page once more: 10 rows plus 2 gives 12, while a
        // skipped page would leave 10 and a doubled one 14.
        scrollToTheEnd(list);
        waitUntil(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() > 10);
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void emptyCloudShowsItsNoticeOnceAfterAReturn() throws Exception {
        loginBackend(false);
        function().findViewById(R.id.ll_cloud_material).performClick();
        // This menu item opens bulk management; the activity is rebuilt below so its lifecycle can
        // be driven.
        shadowOf(open(CloudMaterialActivity.class)).clickMenuItem(10);                  // 批量管理
        ActivityController<CloudManageActivity> manage = Robolectric.buildActivity(CloudManageActivity.class, startedOf(CloudManageActivity.class)).setup();
        editors.add(manage);
        ListView list = (ListView) manage.get().findViewById(R.id.FLM_list);
        android.widget.TextView notice = (android.widget.TextView) manage.get().findViewById(R.id.tv_load_more);
        waitUntil(() -> "您还未在云端保存过素材".equals(notice.getText().toString()));
        // Leaving and returning runs the load again on restart.
        manage.pause().stop().restart().start().resume();                              // away and back
        waitUntil(() -> "您还未在云端保存过素材".equals(notice.getText().toString()));
        // The empty notice is shown in a single footer, so a second load did not add another.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void cloudMaterialsNeedTheBackendLogin() throws Exception {
        function().findViewById(R.id.ll_cloud_material).performClick();
        settle();
        // Without a backend login, the cloud tile starts no activity and shows an alert asking the
        // user to log in.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        android.app.AlertDialog remind = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该功能需要登录微小宝账号，请先登录", shadowOf(remind).getMessage().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** The user scrolls the list to its last row and lets go. */
    private static void scrollToTheEnd(ListView list) throws Exception {
        // Selects the last index, e.g. 9 for ten rows, which puts the end of the list on screen.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // Sends the idle scroll state directly, as when the user lets go, which is what prompts
        // the list to load its next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A user of the app's backend (logged in), optionally having authorized the MP account. */
    private void loginBackend(boolean authorize) throws Exception {
        // Creates the backend user on the server and logs the app in with it.
        srv.wxb.addUser("13900002222", "secret123", "素材用户");
        WxbHttpComponent.getInstance().login("13900002222", "secret123");
        // Links the backend user to USER, so that account appears as authorized.
        if (authorize) seed("/debug/wxb/authorize", "mobile=13900002222&username=" + enc(USER));
    }

    /** A local material with one article, made on the phone earlier. */
    private void localMaterial(String title) throws Exception {
        // Writes the rows directly through the DAOs, as if made on the phone earlier, without
        // going through any screen.
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        News news = new News();
        news.setOriginalUsername(mp.originalUsername);
        news.setCreateTime(System.currentTimeMillis());
        // Creating the News row fills its _id, which the article then uses as its newsId.
        db.getNewsDao().create(news);
        NewsArticle a = new NewsArticle();
        a.setNewsId(news.get_id());
        a.setTitle(title);
        a.setAuthor("编辑部");
        a.setDigest("摘要");
        // The body form matches what the cloud test expects back after download.
        a.setContent("<p>正文：" + title + "</p>");
        // A cover address built from the account's fakeId, so the sync has an image to upload.
        a.setCdnUrl("https://mp.weixin.qq.com/misc/getheadimg?fakeid=" + mp.fakeId);
        a.setIndex(0);
        a.setCreateTime(System.currentTimeMillis());
        db.getNewsArticleDao().create(a);
    }

    private LocalMaterialActivity localMaterials() throws Exception {
        function().findViewById(R.id.ll_local_material).performClick();
        return open(LocalMaterialActivity.class);
    }

    /**
     * Waits until the list holds more than i rows, then builds a fresh view for row i.
     */
    private static View row(Activity screen, int i) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.FLM_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    private SyncAuthorAccountActivity syncScreen() throws Exception {
        // The fourth action on the first local row opens the sync screen for that material.
        row(localMaterials(), 0).findViewById(R.id.ll_material_item4).performClick();   // 同步
        return open(SyncAuthorAccountActivity.class);
    }

    private LocalNewsArticlesActivity newLocalArticle() throws Exception {
        function().findViewById(R.id.ll_local_material).performClick();
        LocalMaterialActivity local = open(LocalMaterialActivity.class);
        // The add button of the local list opens the local article editor.
        local.findViewById(R.id.add_material_btn).performClick();
        return open(LocalNewsArticlesActivity.class);
    }

    /** The recorder, opened from the 语音 tab of the WeChat materials. */
    private VoiceRecordActivity recorder() throws Exception {
        WechatActivity wechat = wechatMaterials();
        // Switches the WeChat materials screen to its voice tab before the tab's fragment is
        // looked up.
        wechat.findViewById(R.id.message_bar_fans).performClick();
        settle();
        View add = ((android.support.v4.app.Fragment) ((com.solvevex.weixiaobao.fragment.WechatVoiceFragment)
                voiceTab(wechat))).getView().findViewById(R.id.add_material_btn);
        add.performClick();
        return open(VoiceRecordActivity.class);
    }

    private static Object voiceTab(WechatActivity wechat) {
        // Returns the first WechatVoiceFragment among the fragments present and fails the test if
        // there is none.
        for (android.support.v4.app.Fragment f : wechat.getSupportFragmentManager().getFragments())
            if (f instanceof com.solvevex.weixiaobao.fragment.WechatVoiceFragment) return f;
        throw new AssertionError("no voice tab");
    }

    private JSONArray voices() throws Exception {
        // Voice files on the server, type 3, first 20.
        return mpCall("/mp/cgi-bin/filepage?type=3&begin=0&count=20&f=json", null).getJSONObject("page_info").getJSONArray("file_item");
    }

    /** The body editor of a new WeChat material. */
    private WechatMaterialContentActivity editor() throws Exception {
        WechatMaterialAddActivity add = newMaterial();
        // The body tab of a new material opens the rich editor activity.
        add.findViewById(R.id.tv_tab_content).performClick();
        return open(WechatMaterialContentActivity.class);
    }

    /** The editor's "更多" panel, opened from its tool bar. */
    private FragEditMoreFragment more(WechatMaterialContentActivity editor) throws Exception {
        // This toolbar button opens the panel; the delayed work it posts needs the 300 ms idle
        // before the fragment exists.
        editor.findViewById(R.id.iv_edit_templete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        settle();
        for (android.support.v4.app.Fragment f : editor.getSupportFragmentManager().getFragments())
            if (f instanceof FragEditMoreFragment) return (FragEditMoreFragment) f;
        throw new AssertionError("no 更多 panel");
    }

    private WechatMaterialAddActivity newMaterial() throws Exception {
        WechatActivity wechat = wechatMaterials();
        // The add button must be shown, not merely present, before it is clicked.
        waitUntil(() -> wechat.findViewById(R.id.add_material_btn) != null && wechat.findViewById(R.id.add_material_btn).isShown());
        wechat.findViewById(R.id.add_material_btn).performClick();
        // Built from the intent the click started and tracked in editors, so tearDown stops its
        // draft timer after the test.
        editors.add(Robolectric.buildActivity(WechatMaterialAddActivity.class, startedOf(WechatMaterialAddActivity.class)).setup());
        settle();
        return (WechatMaterialAddActivity) editors.get(editors.size() - 1).get();
    }

    /** Grabs a published article into a new material, titles it and saves it through the editor. */
    private void grabAndSave(String published, String saved) throws Exception {
        String url = publish(published);
        WechatMaterialAddActivity add = newMaterial();
        ((EditText) add.findViewById(R.id.et_meta_edit_article_url)).setText(url);
        // Grabbing fetches the article behind the link and fills the title and cover
        // asynchronously.
        add.findViewById(R.id.btn_meta_edit_grab).performClick();
        EditText title = (EditText) add.findViewById(R.id.et_meta_edit_title);
        // Waiting for the grabbed title keeps the later setText from being overwritten by the
        // grab.
        waitUntil(() -> published.equals(title.getText().toString()));
        title.setText(saved);
        waitUntil(() -> {
            // Save is clicked again on each poll, as it is refused until the grabbed cover is in;
            // the wait ends once the server lists a material.
            shadowOf(add).clickMenuItem(10);           // refused (封面不能为空) until the grabbed cover is in
            settle();
            return materials().length() > 0;
        });
    }

    /** A material with a cover, sent to the fans; returns the link of its article. */
    private String publish(String title) throws Exception {
        // The cover points at the server's head image for this account, so grabbing finds an image
        // to load.
        String cover = srv.baseUrl() + "/mp/misc/getheadimg?fakeid=" + mp.fakeId;
        long id = mpCall("/mp/cgi-bin/operate_appmsg?sub=create", "count=1&title0=" + enc(title) + "&content0="
                + enc("<p>正文：" + title + "</p>") + "&author0=" + enc("编辑部") + "&cdn_url0=" + enc(cover)).getLong("appMsgId");
        // Mass-sending the material gives it a published article with a content_url.
        mpCall("/mp/cgi-bin/masssend", "type=10&appmsgid=" + id);
        // Deleting the draft leaves the material list empty, so later checks of materials() count
        // only what the app saves.
        mpCall("/mp/cgi-bin/operate_appmsg?sub=del", "AppMsgId=" + id);
        // The newest sent item's first article link, which the grab tests paste into the editor.
        return mpCall("/mp/cgi-bin/newmasssendpage?begin=0&count=10&f=json", null).getJSONArray("sent_list")
                .getJSONObject(0).getJSONArray("appmsg_info").getJSONObject(0).getString("content_url");
    }

    private void login() throws Exception {
        mp = srv.mp.addMpAccount(USER, "secret123", "素材测试号");
        // Login of this account goes ahead without a scan step.
        mp.scan = false;
        acc = loginMp(srv, mp, USER, "secret123");
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // The database outlives a test, so News rows from earlier tests are removed.
        db.getNewsDao().deleteBuilder().delete();   // the database outlives a test
        db.getNewsArticleDao().deleteBuilder().delete();
        db.getMaterialArticleDao().deleteBuilder().delete();   // drafts the editor kept
        // Resets the backend login, so tests that skip loginBackend see a logged-out user.
        WxbHttpComponent.getInstance().setLoginInfo(new JSONObject());   // the app's statics outlive a test
    }

    /** The Function tab of the home screen. */
    private FunctionActivity function() throws Exception {
        // The home screen's func tab, reached the way the user would.
        return (FunctionActivity) tab("func");
    }

    private WechatActivity wechatMaterials() throws Exception {
        function().findViewById(R.id.ll_weixin_material).performClick();
        return open(WechatActivity.class);
    }

    private JSONArray materials() throws Exception {
        // The server's material list, first 20 cards, read as acc so it shows the first account's
        // materials.
        return mpCall("/mp/cgi-bin/appmsg?type=10&action=list_card&begin=0&count=20&f=json", null)
                .getJSONObject("app_msg_info").getJSONArray("item");
    }

    private long createMaterial(String title) throws Exception {
        // One-article material with a body and author, created on the server without the app;
        // returns its appMsgId.
        return mpCall("/mp/cgi-bin/operate_appmsg?sub=create", "count=1&title0=" + enc(title) + "&content0="
                + enc("<p>正文：" + title + "</p>") + "&author0=" + enc("编辑部")).getLong("appMsgId");
    }

    /** An outside-world change on the stand-in (a /debug route). */
    private JSONObject seed(String path, String form) throws Exception {
        // Posts the form to the server route as given, with no account cookie.
        return call(srv.baseUrl() + path, form, null);
    }

    private JSONObject mpCall(String path, String form) throws Exception {
        // Adds the token as a new query or an extra parameter. Example: "/mp/cgi-bin/masssend"
        // gets "?token=…", while "...appmsg?type=10..." gets "&token=…".
        String url = srv.baseUrl() + path + (path.contains("?") ? "&" : "?") + "token=" + acc.getToken();
        // The account cookie goes with every call, so each read or write is made as acc.
        return call(url, form, acc.getCookie());
    }
}
