// MyShareListener: the Umeng share callback of utils.ShareWindow - tells the user by toast whether
// sharing to WeChat / Moments / QQ / Qzone worked, failed or was cancelled.
package com.solvevex.weixiaobao.utils;

import com.solvevex.weixiaobao.MyApplication;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MyShareListener implements UMShareListener {

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    /**
     * Platform labels come from name(), so a null platform makes the toast start with a space,
     * e.g. " 分享成功".
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.showToastShort(MyApplication.getMyContext(), name(platform) + " 分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The throwable's message is added after a full-width colon only when both the throwable
        // and its message exist; otherwise the toast ends at "分享失败".
        String reason = t != null && t.getMessage() != null ? "：" + t.getMessage() : "";
        ToastUtils.showToastShort(MyApplication.getMyContext(), name(platform) + " 分享失败" + reason);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.showToastShort(MyApplication.getMyContext(), name(platform) + " 分享已取消");
    }

    /**
     * Maps the four share targets to the labels shown in the toasts; a null platform gives an
     * empty string.
     */
    private static String name(SHARE_MEDIA platform) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            // Platforms without a Chinese label here show their enum constant name as it stands.
            default:
                return platform.name();
        }
    }
}
