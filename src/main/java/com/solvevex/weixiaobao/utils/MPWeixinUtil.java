/*
 * Sends HTTP requests to the server at baseUrl and returns what comes back. Each request carries a
 * session cookie and, in most calls, a token in the query string or the form. Most public helpers
 * build a URL by joining baseUrl, a path constant or literal path, and concatenated parameters;
 * for POSTs they also fill a HashMap of form fields. They then call one of the request overloads.
 * The synchronous overloads return the Response, or null for a failed GET. The asynchronous
 * overloads pass only 2xx replies to MPWeixinCallback and can report failures through
 * MPWeixinNowebCallback. Both buildRequest methods start from the shared static headers and then
 * add a Cookie header, and every POST body is a multipart form whose file parts are typed by
 * guessMimeType. Callers get results as raw Responses, as parsed JSONObjects, or as the boolean
 * from saveResponse, which streams a body into a local file.
 */
package com.solvevex.weixiaobao.utils;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no per-instance state, since every member is static. The only non-final field is headers,
 * which the static initializer assigns once and both buildRequest methods read for every request.
 */
public class MPWeixinUtil {
    /**
     * Called only with a response whose status code was checked to be 2xx. The body arrives
     * unclosed, so the implementation must read it and close it. An IOException thrown from exec
     * propagates out of the enclosing onResponse.
     */
    public interface MPWeixinCallback {
        public void exec(Response response) throws IOException;
    }
    /**
     * Takes no arguments, so it learns that a request failed but not why. The four-argument
     * request calls it both on transport failures and on non-2xx replies.
     */
    public interface MPWeixinNowebCallback {
        public void exec();
    }

    /** For the callers that are told nothing on a failure, as request(url, cookie, callback) does. */
    private static final MPWeixinNowebCallback NO_FAILURE_HOOK = new MPWeixinNowebCallback() {
        @Override
        public void exec() {
        }
    };

    //weixin
    public static final String baseUrl = "https://mp.weixin.qq.com";
    /**
     * The path constants from here on are joined to baseUrl by plain string concatenation, and
     * nothing is URL-encoded along the way. Many already hold a query string, so callers continue
     * with '&'. Those ending in '?', '=' or 'token=' take the next value directly, for example
     * baseUrl + isUserInfoURL + token.
     */
    public static final String loginURL = "/cgi-bin/loginpage?mod=wap#wechat_redirect"; //登陆
    /**
     * These three paths end in '?', so getAllMaterial, getMenuAnalysis and getGetUserProperty
     * start their parameters with no leading '&'.
     */
    public static final String getAllMaterialUri = "/misc/appmsganalysis?";
    public static final String getMenuAnalysisUri = "/misc/menuanalysis?";
    public static final String getUserPropertyUri = "/misc/useranalysis?";
    //单图文数据
    public static final String getAllArticleUri = "/misc/appmsganalysis?action=all";
    /**
     * Already holds order_direction=2. The getAllReadDataAction overload that takes an order
     * direction appends a second order_direction after this one.
     */
    public static final String getAllReadDataURL = "/misc/appmsganalysis?action=all&order_direction=2";
    //详细页
    public static final String getDetailpageArticleUri = "/misc/appmsganalysis?action=detailpage";
    //获取所有图文数据信息
    public static final String getAllImgtexUri = "/misc/appmsganalysis?action=report";
    //获取粉丝信息
    public static final String fansInfoUri = "/cgi-bin/getcontactinfo?t=ajax-getcontactinfo&lang=zh_CN&f=json";
    public static final String fansUri = "/cgi-bin/user_tag?action=get_user_list&lang=zh_CN&f=json";
    //分组
    //添加分组
    public static final String createFansGroupUri = "/cgi-bin/user_tag?action=create_group";
    //编辑分组
    public static final String renameFansGroupUri = "/cgi-bin/user_tag?action=rename_group";
    //删除分组
    public static final String delFansGroupUri = "/cgi-bin/user_tag?action=del_group";
    //给粉丝备注
    public static final String remarkFansUri = "/cgi-bin/user_tag?action=add_mark";
    //移入分组
    public static final String putIntoGroupUri = "/cgi-bin/user_tag?action=batch_set_tag";
    //加入黑名单
    public static final String putIntoBlackUri = "/cgi-bin/user_tag?action=set_black";
    //取消黑名单
    public static final String delBlackUri = "/cgi-bin/user_tag?action=cancle_black";
    //搜索粉丝
    public static final String searchFansUri = "/cgi-bin/user_tag?action=search";
    //搜索收藏
    public static final String searchCollectedFansUri = "/cgi-bin/message?t=message/list&action=search&keyword=";
    //删除标签
    public static final String delGroupUri = "/cgi-bin/user_tag?action=del_tag";
    //获取全部粉丝数据
    public static final String allFansDataUri = "/cgi-bin/user_tag?action=get_all_data&lang=zh_CN&f=json";
    public static final String getallFansDataUri = "/cgi-bin/contactmanage?t=user/index&pageidx=0&type=0&lang=zh_CN";
    //留言与消息
    //获取未读消息数量
    public static final String getMsgNum = "/cgi-bin/getnewmsgnum?f=json&t=ajax-getmsgnum&lang=zh_CN";
    //消息
    public static final String messagesUri = "/cgi-bin/message?t=message/list&day=7&lang=zh_CN&f=json";
    //保存留言
    public static final String saveMessageUri = "/cgi-bin/setstarmessage?t=ajax-setstarmessage&only_cdn=0&token=&lang=zh_CN";
    //获取保存留言
    public static final String saveMessageListUri = "/cgi-bin/message?t=message/list&count=20&action=star&lang=zh_CN&filterivrmsg=1";
    //获取验证码
    public static final String getPhoneCodeUri = "/cgi-bin/mmbizverifysms?action=get_code_default";
    //同意账号申诉协议
    public static final String getAgreeVertifyUri = "/cgi-bin/setprotocolsign?cgi=setprotocolsign&lang=zh_CN";
    //验证申诉手机号码正确
    public static final String getCheckCodeUri = "/cgi-bin/mmbizverifysms?action=check_code_default";
    //验证申诉信息正确
    public static final String getSafePersonalUri = "/misc/safeassistant?action=check_id";
    //获取申诉uuin
    public static final String getSafeConnect = "/safe/safeqrconnect?1=1&token=&lang=zh_CN";
    //获取申诉ticket
    public static final String getLoginTicketUrl = "/misc/safeassistant?1=1&token=&lang=zh_CN";
    //获取二维码扫取状态
    public static final String getSafeAskQrcode = "/cgi-bin/safeqrcode?action=ask&qrcheck_ticket=";
    //获取二维码图片
    public static final String getqrcodeQrcode = "/cgi-bin/safeqrcode?action=getqrcode&qrcheck_ticket=";
    //高级功能
    //自动回复
    public static final String getKeywordUri = "/advanced/autoreply?t=ivr/keywords&action=smartreply";
    public static final String getAccountFansSex = "/misc/useranalysis?&lang=zh_CN&f=json";
    //设置
    public static final String settingPageUri = "/cgi-bin/settingpage?t=setting/index&action=index&lang=zh_CN&f=json";
    /**
     * Ends in rd=, and getLoginQrcodeAction puts its value directly after it.
     */
    public static final String getLoginQrcodeUrl = "/cgi-bin/loginqrcode?action=getqrcode&param=4300&rd=";
    public static final String askLoginQrcodeUrl = "/cgi-bin/loginqrcode?action=ask&token=&lang=zh_CN&token=&lang=zh_CN&f=json&ajax=1&random=";//查询二维码是否扫瞄
    public static final String bizloginUrl = "/cgi-bin/bizlogin?action=login&token=&lang=zh_CN";
    public static final String startLoginUri = "/cgi-bin/bizlogin?action=startlogin";
    public static final String check_adURL = "/cgi-bin/masssend?action=check_ad";//检测是否可以加载广告
    public static final String masssendmodifyUri = "/cgi-bin/masssendmodify?action=edit";
    public static final String cancel_time_sendURL = "/cgi-bin/masssendpage?action=cancel_time_send";//取消定时发送
    public static final String deleteHistoryArticleUri = "/cgi-bin/masssendpage?action=delete";//删除历史纪录
    public static final String check_send_timeURL = "/cgi-bin/masssend?action=check_send_time";//检查发送时间
    /**
     * Ends in token=, so time_sendAction and time_send_qrcodeAction place the token right after it
     * and then add &lang=zh_CN.
     */
    public static final String time_sendURL = "/cgi-bin/masssend?action=time_send&t=ajax-response&token=";
    public static final String getSendAllHistoryUri = "/cgi-bin/masssendpage?t=mass/list&action=history&f=json&lang=zh_CN";
    public static final String getHistoryVoiceUri = "/cgi-bin/getvoicedata?fileid=&lang=zh_CN&source=mass";
    public static final String getMaterialList_cardUri = "/cgi-bin/appmsg?type=10&action=list_card";
    public static final String get_ad_settingURL = "/merchant/ad_seller_manager?action=get_ad_setting&token=";
    public static final String post_ad_settingURL = "/merchant/ad_seller_manager?action=set_ad_setting";
    public static final String getMessageListUri = "/misc/appmsgcomment?action=list_latest_comment&lang=zh_CN&f=json";
    public static final String getMsgAnalysisUri = "/misc/messageanalysis?type=daily&t=statistics/msg&lang=zh_CN&f=json";
    public static final String getMessageAnslyUri = "/misc/messageanalysis?";
    public static final String getGoodCommentUri = "/misc/appmsgcomment?action=list_comment&lang=zh_CN&f=json";//精选评论
    public static final String getSimpleCommentUri = "/misc/appmsgcomment?action=list_comment";//留言管理
    public static final String getMaterialUri = "/cgi-bin/appmsg?t=media/appmsg_list2&type=10&action=list_card&lang=zh_CN&f=json";
    public static final String getArticleListUri = "/misc/appmsgcomment?action=list_app_msg";
    public static final String getUserAnalysisUri = "/misc/useranalysis?lang=zh_CN&f=json";
    public static final String sendArticleUri = "/cgi-bin/masssendpage?";
    public static final String singleSendPageUri = "/cgi-bin/singlesendpage?t=message/send&action=index&lang=zh_CN&f=json";
    public static final String getSingleSendPageSyncUri = "/cgi-bin/singlesendpage?action=sync&lang=zh_CN&f=json";
    public static final String singleSendUri = "/cgi-bin/singlesend?t=ajax-response&lang=zh_CN&f=json";

    public static final String uploadMaterialUri = "/cgi-bin/filetransfer?action=upload_material&f=json&writetype=doublewrite&groupid=1&lang=zh_CN";
    public static final String uploadMedialUri = "/cgi-bin/filetransfer?action=bizmedia&lang=zh_CN";
    public static final String loginAccountUri = "/safe/safeuuid?timespam=1469081348409&token=&lang=zh_CN";//登陆账号
    public static final String reSendMasssendURL = "/cgi-bin/masssend?t=ajax-response&req_need_vidsn=1&add_tx_video=1";//重新发送
    public static final String delMaterialVoiceUri = "/cgi-bin/operate_voice?oper=delvoice";
    public static final String getNewDataUri = "/cgi-bin/user_tag?action=get_user_list&groupid=-2&begin_openid=oU&offset=0&backfoward=0&lang=zh_CN&f=json&ajax=1&random=0.6377240477595478";
    /**
     * A complete URL on another host, never joined to baseUrl. saveVoiceFile appends a voice id to
     * it and fetches the result with an empty cookie.
     */
    public static final String getVoiceUri = "https://res.wx.qq.com/voice/getvoice?mediaid=";//语音
    public static final String  getMaterialEidtUrl = "/cgi-bin/appmsg?t=media/appmsg_edit&action=edit&lang=zh_CN&type=10&isMul=1&f=json";//获取信息Url
    public static final String isPublisherURL = "/promotion/publisher/publisher_mgr?token="; //主推公众号
    public static final String isPublisherDataURL = "/promotion/publisher/publisher_stat?action=overview";//主推公众号数据
    public static final String isPublisherincomeURL = "/promotion/publisher/publisher_stat?action=income";//广告详情
    /**
     * Ends in token= and is shared by getisUserInfoURL, getisUserInfoURL0, getCommentUrl,
     * getUserInfo and, through getisUserInfoURL, getMediaTicket. Each of them appends the token
     * directly and then adds &lang=zh_CN&f=json.
     */
    public static final String isUserInfoURL = "/cgi-bin/user_tag?action=get_all_data&token=";//授权信息
    //搜索公众号
    public static final String searchAccountURL = "/cgi-bin/searchbiz?action=search_biz&token=";
    public static final String voiceSendUri = "/cgi-bin/operate_voice?oper=create";
    /**
     * The base header set for every request, built once in the static block below. buildRequest
     * calls headers(headers), which replaces whatever the builder held before, so this set is the
     * starting point and Cookie is the only header added afterwards.
     */
    private static Headers headers;

    public static final String searchAccountArticleURL = "/cgi-bin/appmsg?action=list_ex&token=";
    public static final String writermgrSearchURL = "/acct/writermgr?action=search";
    public static final String loginUri = "/cgi-bin/login";
    /**
     * Shared by sendMsgAction and sendMsgActionYuanchuan. Each appends the token and lang itself
     * and sends everything else as form fields.
     */
    public static final String msg_sendURL = "/cgi-bin/masssend?t=ajax-response";
    public static final String search_musicURL = "/cgi-bin/searchmpmusic?";
    public static final String getQQMusicId = "/cgi-bin/registertopic?";
    public static final String changeCommentStatusUri = "/misc/appmsgcomment?action=set_can_comment";
    public static final String getNotificationListUri = "/cgi-bin/sysnotify";
    public static final String getCommentInfoUri = "/misc/appmsgcomment?action=poll_biz_new_comment_cnt";
    /**
     * Carries no action. moveComment, moveReplyComment and setTopComment send the action as a form
     * field instead of in the URL.
     */
    public static final String moveCommentUri = "/misc/appmsgcomment";
    public static final String getVoiceStateUri = "/cgi-bin/operate_voice?oper=voice_get";
    public static final String updateMaterialVoiceUri = "/cgi-bin/operate_voice?oper=update";
    public static final String getImgDataUri = "/cgi-bin/getimgdata?";
    public static final String getImgListUri = "/cgi-bin/filepage?type=2&begin=0&count=12&t=media/img_list&lang=zh_CN&f=json";
    public static final String getVoiceDataUri = "/cgi-bin/getvoicedata?fileid=&lang=zh_CN";
    public static final String getMyVoiceDataUri = "/cgi-bin/getvoicedata?fileid=&source=biz&lang=zh_CN";
    public static final String getMyMediaDataUri = "/cgi-bin/getvideodata?";
    public static final String getAllHistoryUri = "/cgi-bin/newmasssendpage?";
    public static final String searchMaterialArticleUri = "/cgi-bin/appmsg?";
    public static final String getArticleVidUri = "/cgi-bin/video_mgr?action=get_vid_list";
    public static final String video_mgrURL = "/cgi-bin/video_mgr?type=15&action=get_video_list";
    public static final String getvideockeyUri = "/mp/videoplayer?action=get_mp_video_play_url&__biz=&mid=&idx=&lang=zh_CN";
    public static final String getvideocCoverUri = "/mp/videoplayer?action=get_mp_video_cover&lang=zh_CN";
    public static final String checkAppmsgCopyrightstatUri = "/cgi-bin/operate_appmsg?sub=check_appmsg_copyright_stat";

    public static final String copywxapathUri = "/cgi-bin/copywxapath?action=sendmsg_of_copywxapath";
    public static final String previewUri = "/cgi-bin/operate_appmsg?sub=preview&t=ajax-appmsg-preview&type=10&lang=zh_CN";
    public static final String uploadWeappImageUri = "/cgi-bin/filetransfer?action=upload_cdn&f=json&&lang=zh_CN";

    /**
     * Ends in action=. replyComment builds its own URL of the same shape, with the caller's action
     * and the token concatenated.
     */
    public static final String replyCommentUri = "/misc/appmsgcomment?action=";
    public static final String deleteReplyUri = "/misc/appmsgcomment?action=delete_reply";
    public static final String deleteCommentUri = "/misc/appmsgcomment?action=batch_delete_comment";
    public static final String searchacctReprintUri = "/cgi-bin/appmsgcopyright?action=searchacct";


    public static final String operateAppMsg = "/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN";
    public static final String delAppMsg = "/cgi-bin/operate_appmsg?sub=del&t=ajax-response&lang=zh_CN";
    public static final String weappQrcodeURL = "/cgi-bin/operate_appmsg?sub=weapp_qrcode";
    public static final String search_weappURL = "/cgi-bin/operate_appmsg?sub=search_weapp";
    public static final String common_weappURL = "/cgi-bin/operate_appmsg?sub=common_weapp&lang=zh_CN&f=json&ajax=1&token=";

    public static final String ad_seller_managerURL = "/merchant/ad_seller_manager?action=get_agreetment_ad&token=";
    public static final String getHomeInfoUri = "/cgi-bin/home?t=home/index&lang=zh_CN&f=json";
    public static final String componentUnauthorizeUri = "/cgi-bin/component_unauthorize?action=list&lang=zh_CN&f=json";

    /**
     * Type codes sent as the type form field. sendMsgAction, time_sendAction and
     * time_send_qrcodeAction branch on 1, 2, 3 and 10, plus the literal 15. Any other value, such
     * as 4, 6 or 62, sets type but adds no content field.
     */
    public static final int messageTypeText = 1;
    public static final int messageTypeImage = 2;
    public static final int messageTypeVoice = 3;
    public static final int messageTypeMedia = 4;
    public static final int messageTypeImageText = 6;
    public static final int messageTypeVideo = 62;
    public static final int messageTypeNews = 10;


    static {
        // Runs once, when the class is first used, and fills headers. Because the User-Agent comes
        // from ToolUtil.getUserAgent with MyApplication.getMyContext(), that context has to be
        // obtainable at class initialization, and the value then stays fixed for as long as the
        // class is loaded.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        hashMap.put("Accept-Language", "zh-CN,zh;q=0.8");
        hashMap.put("Cache-Control", "no-cache");
        hashMap.put("Connection", "keep-alive");
        // The form Content-Type sits in the shared set, so GET requests from the two-argument
        // buildRequest carry it even though they have no body.
        hashMap.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        hashMap.put("Origin", "https://mp.weixin.qq.com");
        hashMap.put("Pragma", "no-cache");
        hashMap.put("Referer", "https://mp.weixin.qq.com/");
        // The only header whose value is computed rather than written out. Every other entry is a
        // literal.
        hashMap.put("User-Agent", ToolUtil.getUserAgent(MyApplication.getMyContext()));
        hashMap.put("X-Requested-With", "XMLHttpRequest");
        hashMap.put("Upgrade-Insecure-Requests", "1");
        headers = Headers.of(hashMap);
    }

    /**
     * Returns whatever OkhttpUtil.execute gives back. No status check is made, so a non-2xx reply
     * comes back as an ordinary Response whose body the caller must read and close. IOException
     * from execute propagates to the caller.
     */
    public static Response request(String url, String cookie, HashMap<String, String> data, HashMap<String, String> file) throws IOException {
        Request request = buildRequest(url, cookie, data, file);
        return OkhttpUtil.execute(request);
    }

    /**
     * Builds the multipart request on the calling thread and hands it to OkhttpUtil.enqueue. Any
     * exception while building, such as a null data or file map, is caught at the bottom and only
     * printed, and callback is then never invoked.
     */
    public static void request(String url, String cookie, HashMap<String, String> data, HashMap<String, String> file, final MPWeixinCallback callback) {

        try {
            Request request = buildRequest(url, cookie, data, file);
            OkhttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A transport failure is only printed. Callers of this overload get no signal
                    // at all, which is why the overload taking an MPWeixinNowebCallback exists for
                    // GETs.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // isSuccessful means a code from 200 to 299. For any other code the body is
                    // closed first, because no one else will read it, and then an IOException is
                    // thrown out of onResponse.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // The body is left open for callback.exec, which owns it from here on.
                        callback.exec(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing: any exception from building or executing is printed and
     * swallowed. Callers that dereference the result directly, such as getVoiceState, getUserInfo
     * and the JSON helpers, turn a failed call into an exception of their own. saveResponse turns
     * it into a false result.
     */
    public static Response request(String url, String cookie) {
        Response response = null;
        try {
            Request request = buildRequest(url, cookie);
            response = OkhttpUtil.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * GET counterpart of the asynchronous multipart overload, with the same rules: failures are
     * only printed, and non-2xx replies close the body and throw, so callback.exec only ever sees
     * 2xx responses.
     */
    public static void request(String url, String cookie, final MPWeixinCallback callback) {
        try {
            Request request = buildRequest(url, cookie);
            OkhttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        callback.exec(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds failcallback to the GET path. It is invoked without a null check, so callers with
     * nothing to do pass a no-op such as NO_FAILURE_HOOK, as getMsgAnalysis and getAllImgTexData
     * do. A failure while building the request is still only printed and reaches neither callback.
     */
    public static void request(String url, String cookie, final MPWeixinCallback callback, final MPWeixinNowebCallback failcallback) {
        try {
            Request request = buildRequest(url, cookie);
            OkhttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Runs before the stack trace is printed, for any transport-level IOException
                    // delivered by OkhttpUtil.enqueue.
                    failcallback.exec();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // Fires before the body is closed and before the throw, so failcallback is
                        // told about a non-2xx reply even though onResponse then leaves with an
                        // exception.
                        failcallback.exec();
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        callback.exec(response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every POST in this class goes through here, so each body is multipart/form-data even when it
     * holds only text fields. Both maps must be non-null because they are dereferenced without
     * checks. Parts are added in HashMap iteration order, so the order of fields in the body does
     * not follow the order of the put calls.
     */
    private static Request buildRequest(String url, String cookie, HashMap<String, String> data, HashMap<String, String> file) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

        // Logs only the field names at error level, never their values.
        Log.e("request_data", data.keySet().toString());
        if (data.size() > 0) {
            for (String key: data.keySet()) {
                // Each name is placed unescaped between the quotes of the Content-Disposition
                // name, so names must not contain a double quote. With a null media type, OkHttp
                // encodes the string as UTF-8 and gives the part no Content-Type of its own.
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, data.get(key))
                );
            }
        }

        // Each file entry maps a form field name to a local path, and the part's filename is the
        // last path segment. For example, key file with value dir/sub/b.png gives name="file";
        // filename="b.png".
        if (file.size() > 0) {
            for (String key: file.keySet()) {
                File sourceFile = new File(file.get(key));
                String fileName = sourceFile.getName();
                // The file is not read here. RequestBody.create(MediaType, File) streams it when
                // the request body is written, so a missing or unreadable file makes the send fail
                // rather than this method.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), sourceFile);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody
                );
            }
        }

        RequestBody formBody = builder.build();

        Request.Builder rBuilder = new Request.Builder()
                .url(url)
                .post(formBody)
                .headers(headers);
        // headers(headers) above replaces every header on the builder, so Cookie must be added
        // after it; adding Cookie before that call would lose it. An empty cookie string still
        // produces a Cookie header with an empty value.
        rBuilder.addHeader("Cookie", cookie);

        return rBuilder.build();
    }

    /**
     * Builds a GET with no body, the same shared headers and the Cookie header added last. Every
     * GET helper puts all of its parameters into url.
     */
    private static Request buildRequest(String url, String cookie) {
        Request.Builder rBuilder = new Request.Builder()
                .url(url)
                .headers(headers);

        rBuilder.addHeader("Cookie", cookie);

        return rBuilder.build();
    }

    /**
     * Judges the type by the name alone, through the platform's file name map, and never opens the
     * file. A name the map does not recognise, such as one without an extension, falls back to
     * application/octet-stream.
     */
    private static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * A negative groupid leaves out the group_id parameter, so the server's default list is
     * requested. Zero and positive ids are sent as they are. page is 1-based, 20 fans a page, so
     * page 2 gives offset 20.
     */
    public static void getFans(String cookie, String token, int groupid, int page, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/user_tag?action=get_user_list&lang=zh_CN&f=json&token=" + token;
        if (groupid >= 0) {
            url += "&group_id=" + groupid;
        }
        // Page 1 gives offset 0. A page of 0 or less gives a negative offset, for example page 0
        // gives -20, and that value is sent as it is.
        url += "&limit=20&offset=" + (page - 1) * 20;
        request(url, cookie, callback);
    }

    /**
     * Builds a URL without making any request. fakeid and token are inserted unencoded.
     */
    public static String fansHeadUrl(String fakeid, String token) {
        return baseUrl + "/misc/getheadimg?fakeid=" + fakeid + "&token=" + token + "&lang=zh_CN";
    }

    /**
     * Builds a URL without fetching it. The query starts with an empty parameter after '?&', and
     * fileId is left empty, so msgid, mode and source identify the image.
     */
    public static String getImgDataUrl(String token, String msgid, String mode, String source) {
        return baseUrl + "/cgi-bin/getimgdata?&token=" + token + "&msgid=" +
                msgid + "&mode=" + mode + "&source=" + source + "&fileId=";
    }

    /**
     * This and the following three builders only return strings. The three voice URLs differ only
     * in the source parameter (none, biz or mass), and all four leave fileid empty and identify
     * the item by msgid.
     */
    public static String getVoiceDataUrl(String token, String msgid) {
        return baseUrl + "/cgi-bin/getvoicedata?fileid=&lang=zh_CN&token=" + token + "&msgid=" + msgid;
    }

    public static String getMyVoiceDataUrl(String token, String msgid) {
        return baseUrl + "/cgi-bin/getvoicedata?fileid=&source=biz&lang=zh_CN&token=" + token + "&msgid=" + msgid;
    }

    public static String getMyMedioDataUrl(String token, String msgid) {
        return baseUrl + "/cgi-bin/getvideodata?&msgid=" + msgid + "&fileid=&token=" + token;
    }

    public static String getHistoryVoiceDataUrl(String token, String msgid) {
        return baseUrl + "/cgi-bin/getvoicedata?fileid=&lang=zh_CN&source=mass&token=" + token + "&msgid=" + msgid;
    }

    /**
     * A plain GET with a fixed random value, so repeated calls produce the same URL.
     * getInviteAuthor below uses the same value.
     */
    public static void getAddInviteAuthor(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/appmsgcopyright?action=get_recently_add&token=" +
                token + "&ajax=1&lang=zh_CN&f=json&random=0.43835423222759196";
        request(url, cookie, callback);
    }

    public static void getInviteAuthor(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/acct/writermgr?action=page&token=" +
                token + "&ajax=1&lang=zh_CN&f=json&random=0.43835423222759196";
        request(url, cookie, callback);
    }

    /**
     * writerids goes into the URL unencoded, while author is percent-encoded as UTF-8, so author a
     * b becomes a+b. An empty author leaves author= with no value at the end. author must not be
     * null, because "".equals(null) is false and URLEncoder.encode then throws a
     * NullPointerException that this method does not catch.
     */
    public static void writermgrSearchAction(String cookie, String token, String writerids, String author, final MPWeixinCallback callback) {
        String url = baseUrl + "/acct/writermgr?action=search&token=" +
                token + "&lang=zh_CN&f=json&random=0.13237166652953003&writerids=" +
                writerids + "&author=";
        if (!"".equals(author)) {
            try {
                url += URLEncoder.encode(author, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        request(url, cookie, callback);
    }

    /**
     * offset comes from a 1-based page, so page 3 with pagesize 20 gives offset 40. The first page
     * is asked for by offset alone, and later pages also carry frommsgid. The result is the
     * possibly-null Response of request(url, cookie).
     */
    public static Response getMessages(String cookie, String token, int page, int pagesize, String frommsgid) {
        int offset = (page - 1) * pagesize;
        String url;
        // The page-1 branch differs only in leaving out frommsgid, so a caller can pass null or an
        // empty string for it on the first page without that value being concatenated.
        if (page == 1) {
            url = baseUrl + messagesUri + "&token=" + token + "&count=" + pagesize + "&offset=" + offset;
        } else {
            url = baseUrl + messagesUri + "&token=" + token + "&count=" + pagesize + "&offset=" + offset + "&frommsgid=" + frommsgid;
        }

        return request(url, cookie);
    }

    /**
     * A GET of the single-send page with tofakeid and token concatenated unencoded. The result
     * goes to callback only on a 2xx reply.
     */
    public static void getFakeMessages(String cookie, String token, String tofakeid, final MPWeixinCallback callback) {
        String url = baseUrl + singleSendPageUri + "&tofakeid=" + tofakeid + "&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * Sends the sender, id and createtime of the last seen message as query parameters. Every
     * value is a string concatenated unencoded, in the order written here.
     */
    public static void getFakeSyncMessages(String cookie, String token, String tofakeid, String lastmsgfromfakeid, String lastmsgid, String createtime, final MPWeixinCallback callback) {
        String url = baseUrl + getSingleSendPageSyncUri + "&tofakeid=" + tofakeid + "&lastmsgfromfakeid=" + lastmsgfromfakeid + "&lastmsgid=" + lastmsgid + "&createtime=" + createtime + "&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * A type 1 form posted to singleSendUri. For text the token goes only in the query, while the
     * image and voice sends also repeat it in the form. The random field is a fixed value on every
     * call.
     */
    public static void singleSendText(String cookie, String token, String tofakeid, String content, String imgcode, final MPWeixinCallback callback) {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "1");
        data.put("content", content);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Sends the same form as the callback version, but returns the raw Response, which may be
     * non-2xx, and lets IOException propagate to the caller.
     */
    public static Response singleSendText(String cookie, String token, String tofakeid, String content, String imgcode) throws IOException {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "1");
        data.put("content", content);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        return request(url, cookie, data, new HashMap<String, String>());
    }


    /**
     * Type 2. The same fileid is sent under both file_id and fileid, and the token appears in both
     * the query and the form.
     */
    public static void singleSendImage(String cookie, String token, String tofakeid, String fileid, String imgcode, final MPWeixinCallback callback) {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "2");
        data.put("file_id", fileid);
        data.put("fileid", fileid);
        data.put("token", token);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Synchronous twin of the method above, with an identical form. The caller owns the body of
     * the returned Response.
     */
    public static Response singleSendImage(String cookie, String token, String tofakeid, String fileid, String imgcode) throws IOException {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "2");
        data.put("file_id", fileid);
        data.put("fileid", fileid);
        data.put("token", token);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * Type 10, the same value as messageTypeNews. app_id is sent under both app_id and appmsgid.
     * Unlike the text, image and voice sends, no random field is added.
     */
    public static void singleSendImageText(String cookie, String token, String tofakeid, String app_id, String imgcode, final MPWeixinCallback callback) {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "10");
        data.put("app_id", app_id);
        data.put("appmsgid", app_id);
        data.put("token", token);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);

        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Same form as singleSendImageText, returned synchronously. No status check is made before
     * returning.
     */
    public static Response singleSendImageText2(String cookie, String token, String tofakeid, String app_id, String imgcode) throws IOException {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "10");
        data.put("app_id", app_id);
        data.put("appmsgid", app_id);
        data.put("token", token);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);

        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * Type 3, with the same fields as singleSendImage: fileid under two keys, the token in the
     * query and the form, and the fixed random value.
     */
    public static void singleSendVoice(String cookie, String token, String tofakeid, String fileid, String imgcode, String  quickReplyId, final MPWeixinCallback callback) {
        String url = baseUrl + singleSendUri + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "3");
        data.put("file_id", fileid);
        data.put("fileid", fileid);
        data.put("token", token);
        data.put("tofakeid", tofakeid);
        data.put("imgcode", imgcode);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * Posts tmpencodeid and title with category 1 to the operate_voice create path. The path is
     * written out here and matches voiceSendUri.
     */
    public static void getVoiceFileid(String cookie, String token, String tmpencodeid,String title, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/operate_voice?oper=create&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("tmpencodeid", tmpencodeid);
        data.put("random", "0.83817785885185");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        data.put("category", "1");
        data.put("title", title);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Reads the whole body with string(), which also closes it, and parses it as a JSON object. A
     * null Response from request, an unreadable body or non-JSON text all reach the caller as
     * thrown exceptions.
     */
    public static JSONObject getVoiceState(String cookie, String token, String fileid) throws Exception {
        String url = baseUrl + getVoiceStateUri + "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.3029824835248291&fileid=" + fileid;
        Response response = request(url, cookie);
        // string() reads the whole body into memory and closes it, so the body cannot be read a
        // second time after this line.
        String json = response.body().string();
        return new JSONObject(json);
    }

    /**
     * A POST whose target fakeid travels in the query string, while the token goes in both the
     * query and the form.
     */
    public static void getFansInfo(String cookie, String token, String fakeid, final MPWeixinCallback callback) {
        String url = baseUrl + fansInfoUri + "&fakeid=" + fakeid + "&token=" + token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * Uses the batch delete form for a single entry: count 1 together with the keys suffixed _0.
     * The token is sent only in the form, not in the URL.
     */
    public static void deleteComment(String cookie, String token, String comment_id, String userId, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/appmsgcomment?action=batch_delete_comment";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("count", "1");
        data.put("comment_id_0", comment_id);
        data.put("user_comment_id_0", userId);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * The reply is identified by three ids from the caller, and the token is sent in both the URL
     * and the form.
     */
    public static void deleteReply(String cookie, String token, String comment_id,String content_id,String replyId, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/appmsgcomment?action=delete_reply&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("reply_id", replyId);
        data.put("comment_id", comment_id);
        data.put("content_id", content_id);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * Sends the caller's username as a form field, so the multipart body carries it without URL
     * encoding.
     */
    public static void searchacctReprint(String cookie, String token, String username, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/appmsgcopyright?action=searchacct&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("username", username);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * action is concatenated into the URL unencoded and also decides the form: only
     * reply_and_set_good_comment adds user_comment_id from id, and any other action leaves id out.
     * action must be non-null because equals is called on it.
     */
    public static void replyComment(String cookie, String token, String comment_id,String content_id,String content,String action,String id, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/appmsgcomment?action="+action+"&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("comment_id", comment_id);
        data.put("content_id", content_id);
        // The action string is compared exactly, so a value that differs only in case does not add
        // user_comment_id.
        if (action.equals("reply_and_set_good_comment")){
            data.put("user_comment_id", id);
        }
        data.put("content", content);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * enabled is passed through as a string. The URL has no query parameters, so the token travels
     * only in the form.
     */
    public static void setChangeCommentStatus(String cookie, String token, String enabled,String comment_id,String app_msg_id,String app_msg_item_idx, final MPWeixinCallback callback) {
        String url = baseUrl + changeCommentStatusUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("enabled", enabled);
        data.put("comment_id", comment_id);
        data.put("app_msg_id", app_msg_id);
        data.put("app_msg_item_idx", app_msg_item_idx);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * The action travels in the form, not the URL. One user comment id is sent using
     * user_comment_id_count 1 and the _0 suffix. No random field is included.
     */
    public static void moveComment(String cookie, String token, String comment_id, String action, String id,final MPWeixinCallback callback) {
        String url = baseUrl + moveCommentUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("comment_id", comment_id);
        data.put("action", action);
        data.put("user_comment_id_count", "1");
        data.put("user_comment_id_0", id);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * Unlike moveComment, the user id goes under a plain user_comment_id with no count, and
     * reply_id is added. Like moveComment, it sends no random field.
     */
    public static void moveReplyComment(String cookie, String token, String comment_id, String action, String id,String reply_id, final MPWeixinCallback callback) {
        String url = baseUrl + moveCommentUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("comment_id", comment_id);
        data.put("action", action);
        data.put("reply_id", reply_id);
        // The literal is on the left of equals, so a null action is accepted and simply skips
        // is_elect_comment.
        if ("set_good_comment_reply".equals(action)) {
            data.put("is_elect_comment", "1");
        }

        data.put("user_comment_id", id);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Same target as moveComment, but sends a single user_comment_id without a count and adds the
     * fixed random field.
     */
    public static void setTopComment(String cookie, String token, String comment_id, String action, String id,final MPWeixinCallback callback) {
        String url = baseUrl + moveCommentUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("comment_id", comment_id);
        data.put("action", action);
        data.put("user_comment_id", id);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Makes two calls in order. getMediaTicket runs on the calling thread and returns before the
     * upload is enqueued, because the ticket has to be part of the upload URL.
     */
    public static void uploadMaterial (String cookie, String token, String ticketid, String filePath, final MPWeixinCallback callback) {
        // If the ticket lookup fails, mediaTicket is an empty string and the upload is still sent
        // with ticket= empty.
        String mediaTicket = getMediaTicket(cookie, token);
        String url = baseUrl + "/cgi-bin/filetransfer?action=upload_material&f=json&writetype=doublewrite&groupid=1&lang=zh_CN&ticket_id="
                + ticketid + "&ticket=" + mediaTicket;
        // The token is appended only when it is non-null and non-empty. The synchronous overload
        // below appends it unconditionally.
        if (token != null && !token.equals("")) {
            url += "&token=" + token;
        }
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        request(url, cookie, new HashMap<String, String>(), file, callback);
    }

    /**
     * Synchronous form of the upload, with the same ticket lookup first. It also sends svr_time
     * and a fixed seq of 1, and returns the Response without checking its status.
     */
    public static Response uploadMaterial (String cookie, String token, String ticketid, String filePath) throws IOException {
        String mediaTicket = getMediaTicket(cookie, token);
        // svr_time is whole seconds from integer division, so 12,345,678 ms gives 12345.
        String url = baseUrl + "/cgi-bin/filetransfer?action=upload_material&f=json&writetype=doublewrite&groupid=1&lang=zh_CN&ticket_id="
                + ticketid + "&ticket=" + mediaTicket + "&token=" + token + "&svr_time=" + (System.currentTimeMillis() / 1000) + "&seq=1";
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        return request(url, cookie, new HashMap<String, String>(), file);
    }

    /**
     * Same flow as the synchronous uploadMaterial but to the upload_cdn path, with a seq chosen by
     * the caller; for example, seq 3 adds &seq=3. The file is sent under the form field file.
     */
    public static Response uploadWeappImage(String cookie, String token, String ticketid, String filePath, final int seq) throws IOException {
        String mediaTicket = getMediaTicket(cookie, token);
        String url = baseUrl + uploadWeappImageUri
                + "&ticket_id=" + ticketid + "&ticket=" + mediaTicket + "&token=" + token + "&svr_time=" + (System.currentTimeMillis() / 1000) +  "&seq=" + seq;
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        return request(url, cookie, new HashMap<String, String>(), file);
    }

    /**
     * Fetches the user-info JSON synchronously and returns base_resp.media_ticket. Every upload
     * that calls this makes one extra round trip first.
     */
    public static String getMediaTicket (String cookie, String token) {
        String media_ticket = "";
        Response response = getisUserInfoURL(cookie, token);
        try {
            String json = response.body().string();
            JSONObject retJson = new JSONObject(json);
            // The empty catch covers a null Response, an unreadable body, non-JSON text and a
            // missing key alike. All of them yield an empty string, which callers cannot tell
            // apart from an empty ticket.
            media_ticket = retJson.getJSONObject("base_resp").getString("media_ticket");
        } catch (Exception e) {
        }
        return media_ticket;
    }


    /**
     * Same two-step flow as the asynchronous uploadMaterial: a ticket lookup on the calling
     * thread, then an enqueued upload to the bizmedia path, whose URL has no f=json.
     */
    public static void uploadMediaMaterial (String cookie, String token, String ticketid, String filePath, final MPWeixinCallback callback) {
        String mediaTicket = getMediaTicket(cookie, token);
        String url = baseUrl + "/cgi-bin/filetransfer?action=bizmedia&lang=zh_CN&ticket_id="
                + ticketid + "&ticket=" + mediaTicket;
        if (token != null && !token.equals("")) {
            url += "&token=" + token;
        }
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        request(url, cookie, new HashMap<String, String>(), file, callback);
    }

    /**
     * Takes the media ticket from the caller and makes no getMediaTicket call, so a caller
     * uploading several files can look the ticket up once and pass it to each upload.
     */
    public static Response uploadMaterialBymediaTicket(String cookie, String token, String ticketid, String media_ticket, String filePath) throws IOException {
        String url = baseUrl + "/cgi-bin/filetransfer?action=upload_material&f=json&writetype=doublewrite&groupid=1&lang=zh_CN&ticket_id="
                + ticketid + "&ticket=" + media_ticket + "&token=" + token;
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        return request(url, cookie, new HashMap<String, String>(), file);
    }
    /**
     * A bizmedia upload using the caller's ticket, with svr_time in whole seconds but no seq
     * parameter.
     */
    public static Response uploadVoiceBymediaTicket(String cookie, String token, String ticketid, String media_ticket, String filePath) throws IOException {
        String url = baseUrl + uploadMedialUri +
                 "&ticket_id=" + ticketid + "&ticket=" + media_ticket + "&token=" + token + "&svr_time=" + (System.currentTimeMillis() / 1000);
        HashMap<String, String> file = new HashMap<String, String>();
        file.put("file", filePath);
        return request(url, cookie, new HashMap<String, String>(), file);
    }

    /**
     * Appends &token= directly, so url must already contain a query string. A failed GET gives
     * saveResponse a null Response, and saveResponse then returns false.
     */
    public static boolean saveRemoteFile(String url, File localFile, String cookie, String token) {
        return saveResponse(request(url + "&token=" + token, cookie), localFile);
    }

    /**
     * The download loop of the save methods: the body goes to localFile, and the file and the
     * body are closed whatever happens.
     */
    private static boolean saveResponse(Response response, File localFile) {
        FileOutputStream fos = null;
        try {
            // getParentFile() is null for a bare file name, which throws inside the try and makes
            // the method return false. If mkdirs fails, opening the stream then throws and gives
            // the same false.
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            // The body stream is obtained before the file is opened, so a null Response throws
            // here and any existing file at localFile is left untouched.
            InputStream is = response.body().byteStream();
            fos = new FileOutputStream(localFile);
            // Copies in 2048-byte chunks. read returns -1 only at end of stream, and each write
            // copies exactly len bytes, so the last partial chunk is not padded.
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            // true is returned only after the stream reached its end and the flush succeeded.
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure after the file was opened leaves the partly written file on disk. Only
            // the return value tells the caller that it is incomplete.
            return false;
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(response != null ? response.body() : null);
        }
    }

    /**
     * Fetches url exactly as given, with an empty cookie and no token appended.
     */
    public static boolean saveWxbRemoteFile(String url, File localFile){
        return saveResponse(request(url, ""), localFile);
    }

    public static Response getSetting(String cookie, String token) {
        String url = baseUrl + settingPageUri + "&token=" + token;
        return request(url, cookie);
    }
    public static Response getUnauthorizeData(String cookie,String token) {
        String url = baseUrl + componentUnauthorizeUri +"&token=" + token;
        return request(url,cookie);
    }

    /**
     * The token follows isUserInfoURL directly because that constant ends in token=.
     * getMediaTicket reads base_resp.media_ticket from this response.
     */
    public static Response getisUserInfoURL(String cookie,String token) {
        String url = baseUrl + isUserInfoURL + token + "&lang=zh_CN&f=json";
        return request(url, cookie);
    }

    /**
     * Callback form of the same request. getCommentUrl below sends an identical URL.
     */
    public static void getisUserInfoURL0(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + isUserInfoURL + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * A plain GET of the home page data. Failures are only printed because this overload has no
     * failure callback.
     */
    public static void getHomeInfo(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + getHomeInfoUri + "&token=" + token;
        request(url, cookie, callback);
    }
    /**
     * Same URL as the overload above, with nowebCallback told about transport failures and non-2xx
     * replies.
     */
    public static void getHomeInfo(String cookie,String token,final MPWeixinCallback callback,final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getHomeInfoUri + "&token=" + token;
        request(url, cookie, callback, nowebCallback);
    }
    /**
     * Sends the same URL as getisUserInfoURL0, built from isUserInfoURL and the token.
     */
    public static void getCommentUrl(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + isUserInfoURL + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * Writes out the same path and parameters as the getallFansDataUri constant, with the token
     * appended.
     */
    public static void getAllFansData(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/contactmanage?t=user/index&pageidx=0&type=0&lang=zh_CN&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * fakeid comes first in the parameter list, ahead of cookie, unlike the other helpers.
     */
    public static void getQrcode(String fakeid, String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/getqrcode?fakeid=" + fakeid + "&style=1&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * One of five getUserAnalysis overloads built on getUserAnalysisUri: with or without a failure
     * hook, with a date range and source, and a synchronous one that returns the Response.
     */
    public static void getUserAnalysis(String cookie, String token, final MPWeixinCallback callback, final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getUserAnalysisUri + "&token=" + token;
        request(url, cookie, callback, nowebCallback);
    }

    public static void getUserAnalysis(String cookie, String token, final MPWeixinCallback callback) {
        request(baseUrl + getUserAnalysisUri + "&token=" + token, cookie, callback);
    }

    /**
     * Dates and source are concatenated unencoded, so they must already be in the form the server
     * expects, with no '&' or '#'.
     */
    public static void getUserAnalysis(String cookie, String token, String begin_date, String end_date, String source, final MPWeixinCallback callback, final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getUserAnalysisUri + "&begin_date=" + begin_date + "&end_date=" + end_date + "&source=" + source + "&token=" + token;
        request(url, cookie, callback, nowebCallback);
    }
    /**
     * The _ parameter carries the current time in milliseconds, so consecutive calls produce
     * different URLs. appid and spid are sent empty. Failures are only printed.
     */
    public static void getPublisherData(String cookie, String token, String beginDate,String endDate, final MPWeixinCallback callback){
        String url = baseUrl + isPublisherDataURL + "&start_date=" + beginDate + "&end_date="+endDate+ "&result_type=1&token=" + token + "&appid=&spid=&_=" + System.currentTimeMillis();
        request(url, cookie, callback);
    }
    /**
     * Asks only for the first page, with page_size 10 and page 1 fixed. cont_type is an int
     * written as a decimal number. failcallback fires on a transport failure or a non-2xx reply.
     */
    public static void isPublisherincomeData(String cookie, String token, String beginDate,String endDate,int cont_type, final MPWeixinCallback callback, final MPWeixinNowebCallback failcallback){
        String url = baseUrl + isPublisherincomeURL + "&start_date=" + beginDate + "&end_date="+endDate+ "&cont_type="+cont_type+"&page_size=10&page=1&token=" + token + "&appid=&_=" + System.currentTimeMillis();
        request(url, cookie, callback, failcallback);
    }

    /**
     * Synchronous form of the plain getUserAnalysis request, returning null when the call fails.
     */
    public static Response getUserAnalysis(String cookie, String token) {
        String url = baseUrl + getUserAnalysisUri + "&token=" + token;
        return request(url, cookie);
    }
    /**
     * Appends action=attr and the date range to the analysis path. Returns null when the call
     * fails.
     */
    public static Response getUserAttrAnalysis(String cookie, String token, String beginDate, String endDate) {
        String url = baseUrl + getUserAnalysisUri + "&action=attr&begin_date=" + beginDate + "&end_date=" + endDate + "&token=" + token;
        return request(url, cookie);
    }

    /**
     * If URL encoding throws, requestUrl stays null and is handed to request. That exception is caught
     * there and only printed, so the callback is never invoked.
     */
    public static void getArticleVid(String cookie, String token, String url, final MPWeixinCallback callback) {
        String requestUrl = null;
        try {
            // The article url is percent-encoded as UTF-8, so its own '?', '&' and '=' stay inside
            // the url parameter instead of splitting the outer query.
            requestUrl = baseUrl + "/cgi-bin/video_mgr?action=get_vid_list&url=" + URLEncoder.encode(url, "UTF-8") + "&token=" + token;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request(requestUrl, cookie, callback);
    }

    /**
     * getUserAnalysisUri already contains lang and f, so both appear twice in the final URL;
     * ajax=1 is added only here.
     */
    public static void getReportUserAttrAnalysis(String cookie, String token, String beginDate, String endDate, String source,
                                                 final MPWeixinCallback callback) {
        String url = baseUrl + getUserAnalysisUri + "&begin_date="
                + beginDate + "&end_date=" + endDate + "&source="
                + source + "&token=" + token + "&lang=zh_CN&f=json&ajax=1";
        request(url, cookie, callback);
    }
    /**
     * Synchronous twin of the method above with the same URL, returning null when the call fails.
     */
    public static Response getReportUserAttrAnalysis(String cookie, String token, String beginDate, String endDate, String source) {
        String url = baseUrl + getUserAnalysisUri + "&begin_date="
                + beginDate + "&end_date=" + endDate + "&source="
                + source + "&token=" + token + "&lang=zh_CN&f=json&ajax=1";
        return request(url, cookie);
    }

    /**
     * getImgListUri fixes begin 0 and count 12, so only the first 12 items are requested.
     */
    public static Response getImgList(String cookie, String token) {
        String url = baseUrl + getImgListUri + "&token=" + token;
        return request(url, cookie);
    }

    /**
     * Goes through the four-argument request with NO_FAILURE_HOOK, so a failure takes the hooked
     * path, but the hook does nothing and only the printed stack trace remains.
     */
    public static void getMsgAnalysis(String cookie, String begin_date, String end_date, String token, final MPWeixinCallback callback) {
        getMsgAnalysis(cookie, begin_date, end_date, token, callback, NO_FAILURE_HOOK);
    }

    public static void getMsgAnalysis(String cookie, String begin_date, String end_date, String token, final MPWeixinCallback callback, final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getMsgAnalysisUri + "&begin_date=" + begin_date + "&end_date=" + end_date + "&token=" + token;
        request(url, cookie, callback, nowebCallback);
    }

    /**
     * Builds the same URL as getMsgAnalysis but uses the three-argument request, which has no
     * failure hook.
     */
    public static void getMsgAnalysis0(String cookie, String begin_date, String end_date, String token,
                                       final MPWeixinCallback callback) throws Exception {
        String url = baseUrl + getMsgAnalysisUri + "&begin_date=" + begin_date + "&end_date=" + end_date + "&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * getMenuAnalysisUri ends in '?', so begin_date follows without an '&'.
     */
    public static void getMenuAnalysis(String cookie, String begin_date, String end_date, String token, final MPWeixinCallback callback) throws Exception {

        String url = baseUrl + getMenuAnalysisUri + "begin_date=" + begin_date + "&end_date=" + end_date + "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.876784234855748";
        request(url, cookie, callback);
    }


    public static void searchMpMusic(String cookie, String token, String key, int page, final MPWeixinCallback callback) {
        // offset is page times a fixed page size of 10. For example, page 2 gives offset 20, with
        // size=10. The query is percent-encoded as UTF-8.
        String query = key;
        try {
            // If encoding throws, query keeps the raw key. page is 0-based here, so page 0 gives
            // offset 0 and page 1 gives offset 10.
            query = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = baseUrl + search_musicURL + "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.3697621588981239&query=" + query + "&offset=" + page * 10 + "&size=10&search_id=";
        request(url, cookie, callback);
    }

    /**
     * Fetches the article with an empty cookie, after formatWeixinArticleUrl has added f=json.
     */
    public static void getArticleInfo(String url, final MPWeixinCallback callback) {
        request(formatWeixinArticleUrl(url), "", callback);
    }

    /**
     * Synchronous form of the call above, returning null when the GET fails.
     */
    public static Response getArticleInfo(String url) {
        return request(formatWeixinArticleUrl(url), "");
    }

    /**
     * Returns the url rewritten, without fetching it. Examples: x/s?id=1#top becomes
     * x/s?id=1&f=json, x/s/abc becomes x/s/abc?&f=json, and x/s?f=json is returned unchanged.
     */
    public static String formatWeixinArticleUrl(String url) {
        int index = url.indexOf("#");
        // The fragment is cut first, so an f=json that appears only after '#' no longer counts in
        // the check below.
        if (index >= 0) {
            url = url.substring(0, index);
        }
        // A plain substring test, so any occurrence of f=json counts, including one that is the
        // tail of a longer parameter name.
        if (url.indexOf("f=json") < 0) {
            if (url.contains("?")) {
                url += "&f=json";
            } else {
                url += "?&f=json";
            }
        }

        return url;
    }

    public static void getImgTxtAnalysis(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/pluginloginpage?action=stat_article_detail&pluginid=luopan&t=statistics/index&lang=zh_CN&f=json&token=" + token;
        request(url, cookie, callback);
    }

    /**
     * Flattens a list of articles into a single form, sent with sub create and type 10. count
     * tells how many index suffixes are present.
     */
    public static Response createNewsAppMsg(String cookie, String token, List<HashMap<String, String>> articles) throws IOException {
        HashMap<String, String> data = new HashMap<String, String>();
        for (int i = 0;  i < articles.size(); i++) {
            HashMap<String, String> row = articles.get(i);
            for (Iterator<Map.Entry<String, String>> iter = row.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // Appends the article index to each key. With two articles, title becomes title0
                // and title1. Values pass through +"", so a null value is sent as the text null.
                // Because the index is simply appended, key a1 of article 1 and key a of article
                // 11 both become a11, and article 11's value wins.
                data.put(key + "" + i, val + "");
            }
        }
        // count is written after the loop, so an article key that flattens to count (for example
        // key coun at index 5 gives coun5, which does not collide) is safe. Only the exact key
        // count is overwritten here.
        data.put("count", articles.size() + "");

        // The data map is handed on, and operateAppMsg adds its default fields to it.
        return operateAppMsg(cookie, token, "create", messageTypeNews, data);
    }

    /**
     * Same flattening as createNewsAppMsg, plus AppMsgId from msgId, sent with sub update.
     */
    public static Response updateNewsAppMsg(String cookie, String token, int msgId, List<HashMap<String, String>> articles) throws IOException {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("AppMsgId", msgId + "");
        for (int i = 0;  i < articles.size(); i++) {
            HashMap<String, String> row = articles.get(i);
            for (Iterator<Map.Entry<String, String>> iter = row.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                data.put(key + "" + i, val + "");
            }
        }
        data.put("count", articles.size() + "");

        return operateAppMsg(cookie, token, "update", messageTypeNews, data);
    }

    /**
     * Fills token, lang, ajax, f, random and confirm only when the caller's map lacks them, so a
     * caller can override any of them. The caller's map is modified in place. The path written
     * here equals the operateAppMsg constant.
     */
    public static Response operateAppMsg(String cookie, String token, String sub, int messageType, HashMap<String, String> data) throws IOException {
        if (!data.containsKey("token")) {
            data.put("token", token);
        }
        if (!data.containsKey("lang")) {
            data.put("lang", "zh_CN");
        }
        if (!data.containsKey("ajax")) {
            data.put("ajax", "1");
        }
        if (!data.containsKey("f")) {
            data.put("f", "json");
        }
        if (!data.containsKey("random")) {
            data.put("random", "0.7923908336088061");
        }
        if (!data.containsKey("confirm")) {
            data.put("confirm", "1");
        }
        // sub and type are always overwritten, whatever the caller's map held.
        data.put("sub", sub);
        data.put("type", messageType + "");

        String url = baseUrl + "/cgi-bin/operate_appmsg?t=ajax-response&lang=zh_CN";

        return request(url, cookie, data, new HashMap<String, String>());
    }


    /**
     * lastMsgId is an int, written in decimal into the query. Returns null when the GET fails.
     */
    public static Response getMsgNum(String cookie, String token, int lastMsgId) {
        String url = baseUrl + getMsgNum + "&lastmsgid=" + lastMsgId + "&token=" + token;
        return request(url, cookie);
    }

    /**
     * Returns null on any failure (a null Response, an unreadable body or invalid JSON) and logs
     * nothing, because the catch block is empty. getAdvertisementStat2, getAccountType and
     * getAdvertisementStatus follow the same pattern.
     */
    public static JSONObject getAdvertisementStat(String cookie, String token) {
        JSONObject retJson = null;
        try {
            String url = baseUrl + "/merchant/ad_host_report?lang=zh_CN&token=" + token + "&f=json&appid=&_=" + System.currentTimeMillis();
            Response response = request(url, cookie);
            String json = response.body().string();
            retJson = new JSONObject(json);
        } catch (Exception e) {
        }
        return retJson;
    }

    /**
     * Same null-on-failure pattern as getAdvertisementStat, against the advertiser status path.
     */
    public static JSONObject getAdvertisementStat2(String cookie, String token) {
        JSONObject retJson = null;
        try {
            String url = baseUrl + "/promotion/advertiser_manager?action=get_client_status&token=" + token + "&f=json";
            Response response = request(url, cookie);
            String json = response.body().string();
            retJson = new JSONObject(json);
        } catch (Exception e) {
        }
        return retJson;
    }

    /**
     * Same null-on-failure pattern. The JSON comes from the account owner information page.
     */
    public static JSONObject getAccountType(String cookie, String token) {
        JSONObject retJson = null;
        try {
            String url = baseUrl + "/acct/contractorinfo?t=setting/owner-setting&action=info&lang=zh_CN&token=" + token + "&f=json";
            Response response = request(url, cookie);
            String json = response.body().string();
            retJson = new JSONObject(json);
        } catch (Exception e) {
        }
        return retJson;
    }

    /**
     * isPublisherURL ends in token=, so the token follows directly. A millisecond _ value makes
     * each URL distinct. Any failure gives null.
     */
    public static JSONObject getAdvertisementStatus(String cookie, String token) {
        JSONObject retJson = null;
        try {
            String url = baseUrl + isPublisherURL + token + "&f=json" + "&appid=&_=" + System.currentTimeMillis();
            Response response = request(url, cookie);
            String json = response.body().string();
            retJson = new JSONObject(json);
        } catch (Exception e) {
        }
        return retJson;
    }

    /**
     * Callback form of the same request. The _ timestamp is taken when the URL is built, not when
     * the request is actually sent.
     */
    public static void getAdvertisementStatus(String cookie, String token, final MPWeixinCallback callback) {

        String url = baseUrl + isPublisherURL + token + "&f=json" + "&appid=&_=" + System.currentTimeMillis();

        request(url, cookie,callback);
    }

    /**
     * Fetches a fixed URL on another host, not under baseUrl, and returns the possibly-null
     * Response.
     */
    public static Response getVodio(String cookie) {
        String url = "https://v.qq.com/iframe/preview.html?vid=x0183i606jj&width=548&height=280&auto=0";
        return request(url, cookie);
    }
    /**
     * limit is fixed at 10000 here, while the overload with a failure callback sends fans as the
     * limit. begin_create_time is appended after getNewDataUri, which already carries its own
     * offset and random values.
     */
    public static void getNewData(String cookie, String token, String time,String fans, final MPWeixinCallback callback) {
        String url = baseUrl + getNewDataUri + "&token=" + token + "&begin_create_time=" + time+"&limit=" + 10000 ;
        request(url, cookie, callback);
    }
    /**
     * fans is concatenated as given, so it must be a numeric string for the limit to make sense in
     * the query.
     */
    public static void getNewData(String cookie, String token, String time,String fans, final MPWeixinCallback callback,final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getNewDataUri + "&token=" + token + "&begin_create_time=" + time + "&limit=" + fans;
        request(url, cookie, callback, nowebCallback);
    }

    /**
     * saveMessageUri holds an empty token= in its query, and the real token is sent in the form.
     */
    public static void saveMessage(String cookie, String token, String msgid, String value, final MPWeixinCallback callback) {
        String url = baseUrl + saveMessageUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("msgid", msgid);
        data.put("value", value);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Parses the whole body as JSON. A non-2xx reply is parsed like any other, and string() closes
     * the body.
     */
    public static JSONObject saveMessage(String cookie, String token, String msgid, String value) throws Exception {
        String url = baseUrl + saveMessageUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("msgid", msgid);
        data.put("value", value);
        Response response = request(url, cookie, data, new HashMap<String, String>());
        // Any parse failure propagates as the declared Exception. No partial result is returned.
        return new JSONObject(response.body().string());
    }

    /**
     * saveMessageListUri already fixes count at 20, so the caller's offset steps through the list
     * in pages of 20. f=json is added here.
     */
    public static void getSaveMessageList(String cookie, String token, String offset, final MPWeixinCallback callback) {
        String url = baseUrl + saveMessageListUri + "&token=" + token + "&offset=" + offset + "&f=json";
        request(url, cookie, callback);
    }

    /**
     * voiceId is appended to the full getVoiceUri, and neither a cookie value nor a token is sent.
     * Returns false on any failure.
     */
    public static boolean saveVoiceFile(String voiceId, File localFile) {
        return saveResponse(request(getVoiceUri + voiceId, ""), localFile);
    }

    /**
     * Sends issigned=1 with the token and f, and no ajax or random fields.
     */
    public static void agreeVertify(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getAgreeVertifyUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("f", "json");
        data.put("issigned", "1");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Sends only the common fields. The server's reply, whatever it is, goes to callback on a 2xx
     * status.
     */
    public static void getPhoneCode(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getPhoneCodeUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * card_name and card_id come straight from the caller into the form, with no checks on them.
     */
    public static void vertifySafePersonal(String cookie, String token, String name, String number, final MPWeixinCallback callback) {
        String url = baseUrl + getSafePersonalUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("card_name", name);
        data.put("card_id", number);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * code_num is the only caller value besides the token, and it is sent as a form field.
     */
    public static void vertifySafePhone(String cookie, String token, String code_num, final MPWeixinCallback callback) {
        String url = baseUrl + getCheckCodeUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("code_num", code_num);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * action travels in the form as get_ticket, because getLoginTicketUrl holds no action.
     */
    public static void getVertifyTicket(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getLoginTicketUrl;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("action", "get_ticket");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Every field except token and ticket is fixed. redirect_uri is set to the same host as
     * baseUrl.
     */
    public static void getVertifyUuin(String cookie, String token, String ticket, final MPWeixinCallback callback) {
        String url = baseUrl + getSafeConnect;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "123123");
        data.put("appid", "YOUR_WECHAT_APP_ID");
        data.put("scope", "snsapi_contact");
        data.put("state", "0");
        data.put("redirect_uri", "https://mp.weixin.qq.com");
        data.put("login_type", "safe_center");
        data.put("type", "json");
        data.put("ticket", ticket);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * The overload without dates. The dated overloads below also add type=daily.
     */
    public static void getAllImgTexData(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getAllImgtexUri + "&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * Forwards NO_FAILURE_HOOK to the hooked overload, so both dated calls build exactly the same
     * URL.
     */
    public static void getAllImgTexData(String cookie, String token, String begin_date, String end_date, final MPWeixinCallback callback) {
        getAllImgTexData(cookie, token, begin_date, end_date, callback, NO_FAILURE_HOOK);
    }

    /**
     * Dates are concatenated unencoded between the token and type=daily.
     */
    public static void getAllImgTexData(String cookie, String token, String begin_date, String end_date, final MPWeixinCallback callback, final MPWeixinNowebCallback nowebCallback) {
        String url = baseUrl + getAllImgtexUri + "&token=" + token + "&begin_date=" + begin_date + "&end_date=" + end_date + "&type=daily" + "&lang=zh_CN&f=json";
        request(url, cookie, callback, nowebCallback);
    }

    /**
     * order_by=1 and order_direction=2 are fixed here, while getAllReadDataAction lets the caller
     * choose them.
     */
    public static void getAllData(String cookie, String token, String begin_date, String end_date, final MPWeixinCallback callback) {
        String url = baseUrl + getAllArticleUri + "&begin_date=" + begin_date + "&end_date=" + end_date + "&order_by=1&order_direction=2&token=" + token + "&lang=zh_CN&f=json&ajax=1";
        request(url, cookie, callback);
    }

    /**
     * Fetches the detail page for one msgid and publish_date, with type=int and a fixed random
     * value. Returns null when the GET fails.
     */
    public static Response getDetailpageData(String cookie, String token, String msgid, String publish_date) {
        String url = baseUrl + getDetailpageArticleUri +
                "&msgid=" + msgid + "&publish_date=" + publish_date + "&type=int" +
                "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.5763960324693471";
        return request(url, cookie);
    }

    /**
     * Callback form, with a URL identical to the synchronous one above.
     */
    public static void getDetailpageData(String cookie, String token, String msgid, String publish_date, final MPWeixinCallback callback) {
        String url = baseUrl + getDetailpageArticleUri +
                "&msgid=" + msgid + "&publish_date=" + publish_date + "&type=int" +
                "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.5763960324693471";
        request(url, cookie, callback);
    }

    /**
     * begin comes from the caller, and the count is fixed at 15 per request. type and begin are
     * ints written in decimal.
     */
    public static void getGoodCommentList(String cookie, int begin, int type, String comment_id, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getSimpleCommentUri + "&begin=" + begin + "&count=15&comment_id=" + comment_id + "&type=" + type + "&mp_version=7" + "&token=" + token + "&lang=zh_CN&f=json&ajax=1";
        request(url, cookie, callback);
    }

    /**
     * A POST asking for the first 20 notifications, with begin 0 and status 0 fixed and no paging
     * exposed to callers.
     */
    public static Response getNotificationList(String cookie, String token) throws IOException {
        String url = baseUrl + getNotificationListUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("begin", "0");
        data.put("count", "20");
        data.put("status", "0");
        data.put("f", "json");
        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * Sends the caller's id with type 1 and src 1, both fixed.
     */
    public static void getQQMusicId(String cookie, String token, String id, final MPWeixinCallback callback) {
        String url = baseUrl + getQQMusicId;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("id", id);
        data.put("type", "1");
        data.put("src", "1");
        data.put("f", "json");
        data.put("lang", "zh_CN");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * A synchronous delete that sends the id only as AppMsgId. deleteMaterialArticle below also
     * sends id and an empty idx.
     */
    public static Response delMaterialArticle(String cookie, String token, String AppMsgId) throws IOException {
        String url = baseUrl + delAppMsg;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("AppMsgId", AppMsgId);
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * begin steps through the list with a fixed count of 10.
     */
    public static void getArticleListData(String cookie, String token, int begin, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/appmsgcomment?action=list_latest_comment&token=" + token + "&begin=" + begin + "&count=10&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * Always asks for the first 10 entries, with begin 0.
     */
    public static void getUnreadComment(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + "/misc/appmsgcomment?action=get_unread_appmsg_comment&token=" + token + "&begin=0&count=10&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * Synchronous history page. begin and count come from the caller, and the URL repeats lang and
     * f, which getSendAllHistoryUri already holds.
     */
    public static Response getHistoryListData(String cookie, String token, int begin, int count) {
        String url = baseUrl + getSendAllHistoryUri + "&token=" + token + "&begin=" + begin + "&count=" + count + "&lang=zh_CN&f=json";
        return request(url, cookie);
    }

    /**
     * Callback twin of getHistoryListData, with an identical URL.
     */
    public static void getHistoryListDatas(String cookie, String token, int begin, int count, final MPWeixinCallback callback) {
        String url = baseUrl + getSendAllHistoryUri + "&token=" + token + "&begin=" + begin + "&count=" + count + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * begin is used for both begin_date and end_date, so a single day is requested.
     */
    public static void getGetUserProperty(String cookie, String token, String begin, final MPWeixinCallback callback) {
        String url = baseUrl + getUserPropertyUri + "action=attr&token=" + token + "&begin_date=" + begin + "&end_date=" + begin + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * getAllMaterialUri ends in '?', so action=report follows directly, with type=daily fixed.
     */
    public static void getAllMaterial(String cookie, String begin_date, String end_date, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getAllMaterialUri + "action=report&type=daily&begin_date=" + begin_date + "&end_date=" + end_date + "&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * q goes into the URL unencoded, and the page size is fixed at 10.
     */
    public static void searchMaterialArticle(String cookie, String token, int begin, String q, final MPWeixinCallback callback) {
        String url = baseUrl + searchMaterialArticleUri + "begin=" + begin + "&count=10&t=media/appmsg_list2&action=list_card&type=10&query=" + q + "&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * getAllHistoryUri ends in '?', so begin follows directly.
     */
    public static void getAllHistory(String cookie, String token, int begin, int count, final MPWeixinCallback callback) {
        String url = baseUrl + getAllHistoryUri + "begin=" + begin + "&count=" + count + "&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * idx and msgid are ints, while appmsgid stays a string; all three go into the query.
     */
    public static void masssendmodify(String cookie, String token, String appmsgid, int idx, int msgid, final MPWeixinCallback callback) {
        String url = baseUrl + masssendmodifyUri + "&appmsgid=" + appmsgid + "&idx=" + idx + "&msgid=" + msgid + "&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * Without dates, type is fixed at -1.
     */
    public static void getMessageKeyword(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getMessageAnslyUri + "action=keyword&t=statistics/msg_keyword&type=-1&token=" + token + "&lang=zh_CN&f=json";
        request(url, cookie, callback);
    }

    /**
     * The dated overload takes type as an int and places it first after the '?'.
     */
    public static void getMessageKeyword(String cookie, String token, String startDate, String endDate, int type, final MPWeixinCallback callback) {
        String url = baseUrl + getMessageAnslyUri + "type=" + type + "&action=keyword&begin_date=" + startDate + "&end_date=" + endDate + "&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.7207128021400422";
        request(url, cookie, callback);
    }

    /**
     * Callback form. The file to delete is named by fileid in the form.
     */
    public static void setDelMaterialVoice(String cookie, String token, String fileid, final MPWeixinCallback callback) {
        String url = baseUrl + delMaterialVoiceUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("fileid", fileid);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * Synchronous twin with an identical form, returning the raw Response.
     */
    public static Response setDelMaterialVoice(String cookie, String token, String fileid) throws IOException {
        String url = baseUrl + delMaterialVoiceUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("fileid", fileid);
        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * Renames by sending name as title, with category 1 fixed.
     */
    public static void updateMaterialVoice(String cookie, String token, String fileid, String name, final MPWeixinCallback callback) {
        String url = baseUrl + updateMaterialVoiceUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("category", "1");
        data.put("title", name);
        data.put("fileid", fileid);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * appmsgid and itemidx are added after a fixed random value.
     */
    public static void getMaterialArticle(String cookie, String token, String id, int itemidx, final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/appmsg?action=get_temp_url&token=" + token + "&lang=zh_CN&f=json&ajax=1&random=0.4943767145741731&appmsgid=" + id + "&itemidx=" + itemidx;
        request(url, cookie, callback);
    }

    /**
     * Parses the whole body as JSON. A null Response from request surfaces as an exception.
     */
    public static JSONObject getMaterialArticleContent(String cookie, String token,String appmsgid) throws Exception {
        String url = baseUrl + getMaterialEidtUrl + "&token=" + token + "&appmsgid=" + appmsgid;
        Response response = request(url, cookie);
        return new JSONObject(response.body().string());
    }
    /**
     * Posts to the same delAppMsg path as delMaterialArticle, but also sends the id under id and
     * an empty idx, and reports through a callback.
     */
    public static void deleteMaterialArticle(String cookie, String token, String id,final MPWeixinCallback callback) {
        String url = baseUrl + delAppMsg;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");

        data.put("id", id);
        data.put("AppMsgId", id);
        data.put("idx", "");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * pageidx is sent as given, with pagesize 20. query is a form field, so the multipart body
     * carries it without URL encoding.
     */
    public static void searchFansAction(String cookie, String token, int pageidx, String query, final MPWeixinCallback callback) {
        String url = baseUrl + searchFansUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("pagesize", "20");
        data.put("pageidx", pageidx + "");
        data.put("query", query);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * query is concatenated right after keyword= without encoding, so it must not contain '&' or
     * '#'. count is fixed at 10000.
     */
    public static void searchCollectFansAction(String cookie, String token, String query, final MPWeixinCallback callback) {
        String url = baseUrl + searchCollectedFansUri + query
                + "&count=10000&token=" + token + "&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }

    /**
     * Needs no token: the form sends an empty token and a fresh Math.random() value on each call,
     * and uuid is the only value from the caller.
     */
    public static void loginAccountAction(String cookie, String uuid, final MPWeixinCallback callback) {
        String url = baseUrl + loginAccountUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", "");
        data.put("random", Math.random() + "");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("action", "json");
        data.put("type", "json");
        data.put("uuid", uuid);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * GETs getKeywordUri with the token and returns the body parsed as JSON. Exceptions propagate.
     */
    public static JSONObject getMaterialArticleContentO(String cookie, String token) throws Exception {
        String url = baseUrl + getKeywordUri + "&token=" + token + "&lang=zh_CN&&f=json";
        Response response = request(url, cookie);
        return new JSONObject(response.body().string());
    }

    /**
     * No token is used, and a fixed value follows the rd= at the end of getLoginQrcodeUrl.
     */
    public static JSONObject getLoginQrcodeAction(String cookie) throws Exception {
        String url = baseUrl + getLoginQrcodeUrl + "123";
        Response response = request(url, cookie);
        return new JSONObject(response.body().string());
    }

    /**
     * A fixed GET with no token. Returns the possibly-null Response.
     */
    public static Response readtemplateAction(String cookie) throws Exception {
        String url = baseUrl + "/misc/faq?action=getfaq&lang=zh_CN&f=json&cginame=cgi-bin/readtemplate&t=user/validate_wx_tmpl";
        return request(url, cookie);
    }

    /**
     * query is percent-encoded as UTF-8, and begin steps through results with a fixed count of 10.
     */
    public static Response searchAccountAction(String cookie, String token, String query,int begin) throws Exception {
        String url = baseUrl + searchAccountURL + token + "&lang=zh_CN&f=json&ajax=1&random=0.445215326389268&query="+ URLEncoder.encode(query,"UTF-8") +"&begin="+begin+"&count=10";
        return request(url, cookie);
    }

    /**
     * fakeid is concatenated unencoded, query is left empty, and type=9 and count 10 are fixed.
     */
    public static Response searchAccountArticleAction(String cookie, String token, String fakeid,int begin) throws Exception {
        String url = baseUrl + searchAccountArticleURL + token + "&lang=zh_CN&f=json&ajax=1&random=0.445215326389268&query=&fakeid="+fakeid+"&type=9&begin="+begin+"&count=10";
        return request(url, cookie);
    }

    /**
     * Builds the same path as askLoginQrcodeUrl, with a fixed random value appended.
     */
    public static void askLoginQrcodeAction(String cookie, final MPWeixinCallback callback) throws Exception {
        String url = baseUrl + "/cgi-bin/loginqrcode?action=ask&token=&lang=zh_CN&token=&lang=zh_CN&f=json&ajax=1&random=0.5589200521954316";
        request(url, cookie, callback);
    }

    /**
     * getAllReadDataURL already holds order_direction=2, and no other order is added by this
     * overload.
     */
    public static void getAllReadDataAction(String cookie, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getAllReadDataURL + "&token=" + token + "&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }

    /**
     * This overload puts a second order_direction after the one in getAllReadDataURL, so the URL
     * carries two values, the caller's last.
     */
    public static void getAllReadDataAction(String cookie, String begin, String end, int order_by, int order_direction, String token, final MPWeixinCallback callback) {
        String url = baseUrl + getAllReadDataURL + "&begin_date=" + begin+"&end_date="+end+"&order_by="+order_by+"&order_direction="+order_direction+"&token=" + token + "&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }




    /**
     * Takes only the cookie and sends an empty token in the form.
     */
    public static Response bizLoginAction(String cookie) throws IOException {
        String url = baseUrl + bizloginUrl;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", "");
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        return request(url, cookie,data,new HashMap<String, String>());
    }

    /**
     * The message to resend is identified by msgid in the form.
     */
    public static Response reSendMasssendAction(String cookie, String token, String id) throws IOException {
        String url = baseUrl + reSendMasssendURL ;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("msgid", id);
        return request(url, cookie,data,new HashMap<String, String>());
    }

    /**
     * idx+"" on a String only changes null into the text null. Any other value is sent unchanged.
     */
    public static Response delHistoryMaterialAction(String cookie, String token, String id,String idx) throws IOException {
        String url = baseUrl + deleteHistoryArticleUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("id", id);
        data.put("idx", idx+"");
        return request(url, cookie,data,new HashMap<String, String>());
    }

    /**
     * send_time goes in the form as given, and the token is in both the query and the form.
     */
    public static Response check_send_timeAction(String cookie, String token, String send_time) throws IOException {
        String url = baseUrl + check_send_timeURL+"&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("send_time", send_time);
        return request(url, cookie,data,new HashMap<String, String>());
    }


    /**
     * appmsg_id is sent in the form. The outcome reaches callback only on a 2xx status.
     */
    public static void check_adAction(String cookie, String token,String appmsg_id, final MPWeixinCallback callback) throws IOException {
        String url = baseUrl + check_adURL;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("appmsg_id", appmsg_id);
         request(url, cookie,data,new HashMap<String, String>(), callback);
    }

    /**
     * id is an int written in decimal into the form.
     */
    public static void cancel_time_sendURLAction(String cookie, String token,int id, final MPWeixinCallback callback) throws IOException {
        String url = baseUrl + cancel_time_sendURL;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("id", id+"");
        request(url, cookie,data,new HashMap<String, String>(), callback);
    }

    /**
     * The article url is a form field here rather than a query parameter, so it needs no URL
     * encoding. begin and count page the result.
     */
    public static void checkAppmsgCopyrightstatAction(String cookie, String token, String url,int begin,int count,final MPWeixinCallback callback) {
        String requestUrl = baseUrl + checkAppmsgCopyrightstatUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("begin", begin+"");
        data.put("count", count+"");
        data.put("url", url);
        request(requestUrl, cookie,data,new HashMap<String, String>(),callback);
    }

    /**
     * vid is sent in the form. getvideockeyUri carries empty __biz, mid and idx parameters in its
     * query.
     */
    public static void getvideocUrlAction(String cookie, String token, String vid,final MPWeixinCallback callback) {
        String url = baseUrl + getvideockeyUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("vid", vid);
        request(url, cookie,data,new HashMap<String, String>(),callback);
    }
    /**
     * Same form as getvideocUrlAction, posted to the cover path.
     */
    public static void getvideocCoverAction(String cookie, String token, String vid,final MPWeixinCallback callback) {
        String url = baseUrl + getvideocCoverUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("vid", vid);
        request(url, cookie,data,new HashMap<String, String>(),callback);
    }
    /**
     * begin, count and query are all form fields, so query needs no encoding here.
     */
    public static void getMaterialList_cardAction(String cookie, String token,int begin,int count,String query, final MPWeixinCallback callback) {
        String url = baseUrl + getMaterialList_cardUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("begin", begin+"");
        data.put("count", count+"");
        data.put("query", query);
        request(url, cookie,data,new HashMap<String, String>(),callback);
    }

    /**
     * appmsgid is sent under both appmsgid and AppMsgId, together with a fixed is_preview=1 and an
     * empty imgcode.
     */
    public static void preAviewction(String cookie, String token, String appmsgid,String preusername, final MPWeixinCallback callback) {
        String url = baseUrl + previewUri+"&token="+token;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("is_preview", "1");
        data.put("imgcode", "");
        data.put("f", "json");
        data.put("appmsgid", appmsgid);
        data.put("AppMsgId", appmsgid);
        data.put("preusername", preusername);
        request(url, cookie,data,new HashMap<String, String>(), callback);
    }

    /**
     * The appmsgid argument is sent as appid and preusername as username, with no random field.
     */
    public static void copywxapathAction(String cookie, String token, String appmsgid,String preusername, final MPWeixinCallback callback) {
        String url = baseUrl + copywxapathUri;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("appid", appmsgid);
        data.put("username", preusername);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }


    /**
     * Builds the send form: common fields, then the content placed according to type, then fixed
     * fields and the request id and time. For example, type 2 with width 640 and heigth 480 sends
     * fileid=content, width=640, height=480 and img_copyright_status=0.
     */
    public static void sendMsgAction(String cookie, String token, String content,int type,String operationSeq,int width,int heigth,String vid,final MPWeixinCallback callback) {
        String url = baseUrl + msg_sendURL+"&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "0.9495612364175414");
        data.put("smart_product", "");
        data.put("type", type+"");
        // Types 1, 2, 3, 15 and 10 each place content under their own key. Any other type adds no
        // content field but is still sent.
        switch (type){
            case messageTypeText:
                data.put("content", content);
                break;
            case messageTypeImage:
                data.put("fileid", content);
                data.put("width", width+"");
                data.put("height", heigth+"");
                data.put("img_copyright_status", "0");
                break;
            case messageTypeVoice:
                data.put("fileid", content);
                break;
            // 15 has no named constant, and messageTypeVideo is 62, so passing messageTypeVideo
            // adds no content field.
            case 15://视频
                data.put("appmsgid", content);
                data.put("vid",vid);
                break;
            case messageTypeNews:
                data.put("appmsgid", content);
                break;
        }
        // These fields are the same on every call, whatever the type.
        data.put("recommend", "");
        data.put("share_page", "1");
        data.put("cardlimit", "1");
        data.put("sex", "0");
        data.put("groupid", "-1");
        data.put("synctxweibo", "0");
        data.put("need_open_comment", "1");
        data.put("only_fans_can_comment", "0");
        data.put("country", "");
        data.put("province", "");
        data.put("city", "");
        data.put("imgcode", "");
        data.put("operation_seq", operationSeq);
        // req_id is a constant shared with time_sendAction and sendMsgActionYuanchuan, while
        // req_time is the current time in milliseconds.
        data.put("req_id", "QqxJAd3CLcpAtbIw6hRCgmH6mpVWPyPA");
        data.put("req_time", System.currentTimeMillis()+"");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Always type 10 with appmsgid from content, plus one block of multi_item fields for each
     * entry of adapterData. getJSONObject throws JSONException when an entry is not an object, and
     * that exception is declared.
     */
    public static void sendMsgActionYuanchuan(String cookie, String token, String content,JSONArray adapterData, String list,String operationSeq,final MPWeixinCallback callback) throws JSONException {
        String url = baseUrl + msg_sendURL+"&token="+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "0.9495612364175414");
        data.put("type", "10");
        data.put("appmsgid", content);

        JSONObject article;
        String str ;
        // An empty adapterData adds no multi_item fields, and the request is still sent with the
        // fixed fields and list.
        for (int i=0;i<adapterData.length();i++){
            article   =adapterData.getJSONObject(i);
            // The prefix has no separator before the field name, so for i = 0 the title key is
            // multi_item[0]title. Each getString runs only after has confirms the key, and a
            // missing key gives an empty string.
            str = "multi_item["+i+"]";
            data.put(str+"title",article.has("title") ? article.getString("title") : "");
            data.put(str+"content", article.has("content") ? article.getString("content") : "");
            data.put(str+"renderTitle", article.has("renderTitle") ? article.getString("renderTitle") : "");
            data.put(str+"digest", article.has("digest") ? article.getString("digest") : "");
            data.put(str+"author", article.has("author") ? article.getString("author") : "");
            data.put(str+"auto_elect_flag",article.has("auto_elect_flag") ? article.getString("auto_elect_flag") : "");
            data.put(str+"can_reward",article.has("can_reward") ? article.getString("can_reward") : "");
            // One cover value fills all three cdn_url keys.
            data.put(str+"cdn_url",article.has("cover") ? article.getString("cover") : "");
            data.put(str+"cdn_235_1_url",article.has("cover") ? article.getString("cover") : "");
            data.put(str+"cdn_1_1_url",  article.has("cover") ? article.getString("cover") : "");
            data.put(str+"cdn_url_back",  article.has("cdn_url_back") ? article.getString("cdn_url_back") : "");
            data.put(str+"copyright_type",  article.has("copyright_type") ? article.getString("copyright_type") : "");
            // A file_id of "0" and a missing file_id both give an empty value. The key repeats the
            // index, so for i = 2 it is multi_item[2]fileid2.
            if(!"0".equals(article.has("file_id") ? article.getString("file_id") : "")){
                data.put(str+"fileid"+i, article.has("file_id") ? article.getString("file_id") : "");
            }else{
                data.put(str+"fileid"+i,"");
            }
            data.put(str+"auto_gen_digest",  article.has("auto_gen_digest") ? article.getString("auto_gen_digest") : "");
        }

        data.put("recommend", "");
        data.put("share_page", "1");
        data.put("cardlimit", "1");
        data.put("sex", "0");
        data.put("groupid", "-1");
        data.put("synctxweibo", "0");
        data.put("has_red_packet_cover", "0");
        data.put("smart_product", "0");
        data.put("need_open_comment", "1");
        data.put("reprint_confirm", "1");
        data.put("only_fans_can_comment", "0");
        // send_time is sent empty here, while list is passed through from the caller unchanged.
        data.put("send_time", "");

        data.put("operation_seq", operationSeq);
        data.put("list", list);
        data.put("req_id", "QqxJAd3CLcpAtbIw6hRCgmH6mpVWPyPA");
        data.put("req_time", System.currentTimeMillis()+"");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * Same type switch and fixed fields as sendMsgAction, plus send_time. Because time_sendURL
     * ends in token=, the token follows it directly. vid comes before width and heigth in this
     * signature, unlike in sendMsgAction.
     */
    public static void time_sendAction(String cookie, String token, String content,int type,String  send_time,String operationSeq,String vid,int width,int heigth,final MPWeixinCallback callback) {
        String url = baseUrl + time_sendURL+token+"&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("lang", "zh_CN");
        data.put("f", "json");
        data.put("ajax", "1");
        data.put("random", "0.9495612364175414");
        data.put("smart_product", "");
        data.put("type", type+"");
        switch (type){
            case messageTypeText:
                data.put("content", content);
                break;
            case messageTypeImage:
                data.put("fileid", content);
                data.put("width", width+"");
                data.put("height", heigth+"");
                data.put("img_copyright_status", "0");
                break;
            case messageTypeVoice:
                data.put("fileid", content);
                break;
            case 15://视频
                data.put("appmsgid", content);
                data.put("vid",vid);
                break;
            case messageTypeNews:
                data.put("appmsgid", content);
                break;
        }
        data.put("recommend", "");
        data.put("share_page", "1");
        data.put("send_time", send_time);
        data.put("cardlimit", "1");
        data.put("sex", "0");
        data.put("groupid", "-1");
        data.put("synctxweibo", "0");
        data.put("need_open_comment", "1");
        data.put("only_fans_can_comment", "0");
        data.put("country", "");
        data.put("province", "");
        data.put("city", "");
        data.put("imgcode", "");
        data.put("operation_seq", operationSeq);
        data.put("req_id", "QqxJAd3CLcpAtbIw6hRCgmH6mpVWPyPA");
        data.put("req_time", System.currentTimeMillis()+"");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }


    /**
     * Synchronous counterpart of time_sendAction that adds code and uses a different constant
     * req_id. It sets no smart_product field and returns the Response without a status check.
     */
    public static Response time_send_qrcodeAction(String cookie,String token,String content,int type,String  send_time,String operationSeq,String code,int width,int height) throws IOException {
        String url = baseUrl + time_sendURL + token + "&lang=zh_CN";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("type", type+"");
        switch (type){
            case messageTypeText:
                data.put("content", content);
                break;
            case messageTypeImage:
                data.put("fileid", content);
                data.put("width", width+"");
                data.put("height", height+"");
                data.put("img_copyright_status", "0");
                break;
            case messageTypeVoice:
                data.put("fileid", content);
                break;
            // The type 15 branch sends only appmsgid, because this signature has no vid parameter.
            case 15://视频
                data.put("appmsgid", content);
                break;
            case messageTypeNews:
                data.put("appmsgid", content);
                break;
        }
        data.put("recommend", "");
        data.put("share_page", "1");
        data.put("send_time", send_time);
        data.put("cardlimit", "1");
        data.put("sex", "0");
        data.put("groupid", "-1");
        data.put("synctxweibo", "0");
        data.put("need_open_comment", "1");
        data.put("only_fans_can_comment", "0");
        data.put("country", "");
        data.put("province", "");
        data.put("city", "");
        data.put("imgcode", "");
        data.put("operation_seq", operationSeq);
        data.put("req_id", "tDvjXEjdq3K50BuvV8Xyzc3RyELn8C1r");
        data.put("req_time", System.currentTimeMillis() + "");
        data.put("code", code);

        return request(url, cookie, data, new HashMap<String, String>());
    }

    /**
     * Takes token before cookies, the reverse of the other helpers, and parses the whole body as
     * JSON. A failed GET surfaces as an exception from the null Response.
     */
    public static JSONObject getUserInfo(String token, String cookies) throws Exception {
        String url = baseUrl + isUserInfoURL + token + "&lang=zh_CN&f=json";
        Response response = request(url, cookies);
        return new JSONObject(response.body().string());
    }

    /**
     * begin and offset are both ints written in decimal. The video type is fixed at 15 inside
     * video_mgrURL.
     */
    public static void getVideoMgrAction(String cookie,String token,int begin,int offset,final MPWeixinCallback callback) {
        String url = baseUrl + video_mgrURL+"&begin="+begin+"&offset="+offset+"&token="+token+"&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }
    /**
     * ad_seller_managerURL ends in token=, and begin 0 and count 10 are fixed.
     */
    public static void getAgreetmentAdAction(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + ad_seller_managerURL+token+"&begin=0&count=10&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }
    /**
     * get_ad_settingURL ends in token=, so the token follows directly.
     */
    public static void getAdsSettingAction(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + get_ad_settingURL+token+"&lang=zh_CN&&f=json";
        request(url, cookie, callback);
    }
    /**
     * ticket is placed right after qrcheck_ticket= and is concatenated unencoded. The body is
     * parsed as JSON.
     */
    public static JSONObject getSafeAskQrcodeAction(String cookie,String token,String ticket) throws Exception {
        String url = baseUrl + getSafeAskQrcode+ticket+"&token="+token+"&lang=zh_CN&&f=json&ajax=1";
        Response response = request(url, cookie);
        return new JSONObject(response.body().string());
    }
    /**
     * Same shape as getSafeAskQrcodeAction, on the getqrcode action.
     */
    public static JSONObject getqrcodeQrcodeAction(String cookie,String token,String ticket) throws Exception {
        String url = baseUrl + getqrcodeQrcode+ticket+"&token="+token+"&lang=zh_CN&&f=json&ajax=1";
        Response response = request(url, cookie);
        return new JSONObject(response.body().string());
    }
    /**
     * common_weappURL ends in token=, so the token is the last thing in the URL.
     */
    public static void getWeappAction(String cookie,String token,final MPWeixinCallback callback) {
        String url = baseUrl + common_weappURL+token;
        request(url, cookie, callback);
    }

    /**
     * action is a form field here because the path has none, and typeid is sent as a decimal
     * string.
     */
    public static void safeqrcodeAction(String cookie,String token,int typeid,String action,String extra,final MPWeixinCallback callback) {
        String url = baseUrl + "/cgi-bin/safeqrcode";
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("action", action);
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("extra", extra);
        data.put("typeid", typeid+"");
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * insert_ad_mode and categories_list are passed through unchanged as form fields.
     */
    public static void setAdsAction(String cookie,String token,String insert_ad_mode,String categories_list,final MPWeixinCallback callback) {
        String url = baseUrl + post_ad_settingURL;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("insert_ad_mode", insert_ad_mode);
        data.put("categories_list", categories_list);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }
    /**
     * key is a form field, so it travels in the multipart body without URL encoding.
     */
    public static void search_weappAction(String cookie,String token,String key,final MPWeixinCallback callback) {
        String url = baseUrl + search_weappURL;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("key", key);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

    /**
     * path and appid are sent as form fields, together with the common token, random, lang, ajax
     * and f fields.
     */
    public static void getWeappQrcode(String cookie,String token,String appid,String path,final MPWeixinCallback callback) {
        String url = baseUrl + weappQrcodeURL;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("random", "0.9495612364175414");
        data.put("lang", "zh_CN");
        data.put("ajax", "1");
        data.put("f", "json");
        data.put("path", path);
        data.put("appid", appid);
        request(url, cookie, data, new HashMap<String, String>(), callback);
    }

}
