/*
 * Named WeChat MP addresses used with WechatRequest: each Config holds one absolute URL that
 * already contains a "?", because WechatRequest appends its query as "&key=value" and
 * WechatRequestComponent appends "&token=". The URLs are built from MPWeixinUtil's base and path
 * constants; OkhttpUtil sends them to the stand-in server when "weixiaobao.server" is set.
 */
package com.solvevex.weixiaobao.utils;

public class MPWeixinRequestConfig {

    /** One request address; only url is read by callers. */
    public static class Config {
        public String url;

        public Config(String url) {
            this.url = url;
        }
    }

    private static MPWeixinRequestConfig instance;

    /** One fan's chat page: page_info.msg_items (query tofakeid). */
    public Config getFakeMessages = mp(MPWeixinUtil.singleSendPageUri);
    /** Mass-send history (query begin, count). */
    public Config getSendAllHistory = mp(MPWeixinUtil.getSendAllHistoryUri);
    /** Fans of one tag, paged by begin_openid / begin_create_time. */
    public Config getFans = mp(MPWeixinUtil.fansUri);
    /** Fan search (form query, pageidx, pagesize). */
    public Config getSearchFans = mp(MPWeixinUtil.searchFansUri);
    /** Tag list and total fan count. */
    public Config getAllFansData = mp(MPWeixinUtil.allFansDataUri);
    public Config putIntoBlack = mp(MPWeixinUtil.putIntoBlackUri);
    public Config delBlack = mp(MPWeixinUtil.delBlackUri);
    public Config remarkFans = mp(MPWeixinUtil.remarkFansUri);
    public Config putIntoGroup = mp(MPWeixinUtil.putIntoGroupUri);
    public Config delGroup = mp(MPWeixinUtil.delGroupUri);
    public Config createFansGroup = mp(MPWeixinUtil.createFansGroupUri);
    public Config renameFansGroup = mp(MPWeixinUtil.renameFansGroupUri);
    public Config delFansGroup = mp(MPWeixinUtil.delFansGroupUri);
    /** Latest comments (query begin, count, mp_version). */
    public Config getMessageList = mp(MPWeixinUtil.getMessageListUri);
    /** News material list (query begin, count). */
    public Config getMaterial = mp(MPWeixinUtil.getMaterialUri);
    /** Account setting page; its base_resp carries the media_ticket for uploads. */
    public Config getSetting = mp(MPWeixinUtil.settingPageUri);

    public static synchronized MPWeixinRequestConfig getInstance() {
        if (instance == null) {
            instance = new MPWeixinRequestConfig();
        }
        return instance;
    }

    private static Config mp(String path) {
        return new Config(MPWeixinUtil.baseUrl + path);
    }
}
