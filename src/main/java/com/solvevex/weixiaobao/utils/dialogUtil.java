// utils.dialogUtil: the "提示" confirm dialog as the utils package names it (used by
// func.WechatMaterialAdapter). It shows the same dialog as view.dialogUtil: "取消" just closes it,
// "确定" closes it and runs the callback.
package com.solvevex.weixiaobao.utils;

import android.content.Context;

import java.io.IOException;

public class dialogUtil {

    public static void showNotice(Context context, String title, String msg, final Callback callback) {
        com.solvevex.weixiaobao.view.dialogUtil.showNotice(context, title, msg,
                new com.solvevex.weixiaobao.view.dialogUtil.Callback() {
                    @Override
                    public void exec() throws IOException {
                        if (callback != null) {
                            callback.exec();
                        }
                    }
                });
    }

    public interface Callback {
        void exec() throws IOException;
    }
}
