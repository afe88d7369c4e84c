/*
 * Shows an update prompt built from a layout holding the release notes, a version heading and the
 * package link, all rendered through Html.fromHtml. Both buttons can record a per-version
 * preference key through SPUtils. The update button does so after startActivity returns without
 * throwing. Cancel does so only when the no-more checkbox is ticked.
 */
package com.solvevex.weixiaobao.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.utils.SPUtils;

import java.io.IOException;

public class VersionRemindDialog {

    /**
     * 弹出公告栏
     *
     * @param context 上下文
     * @param msg     公告栏内容
     */
    public static void showNotice(final Context context, final String version, final String package_path, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View noticeMessage = View.inflate(context, R.layout.dialog_verson_remind, null);

        TextView msgView = (TextView) noticeMessage.findViewById(R.id.notice_msg);
        msgView.setText(Html.fromHtml(msg));
        TextView msgversion = (TextView) noticeMessage.findViewById(R.id.version_notice_msg);
        msgversion.setText(Html.fromHtml("版本"+ version+"更新内容："));
        TextView msgpackage_path = (TextView) noticeMessage.findViewById(R.id.pack_notice_msg);
        msgpackage_path.setText(Html.fromHtml(package_path));

        final CheckBox checkBox = (CheckBox) noticeMessage.findViewById(R.id.notice_no_more);
        builder.setTitle("更新提醒");
        // The second setPositiveButton call below replaces this one, so the positive button shown
        // reads 去更新.
        builder.setView(noticeMessage).setPositiveButton("登 录", null);
        builder.setPositiveButton("去更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // package_path serves both as the displayed link text and as the URI handed to
                    // ACTION_VIEW.
                    Uri content_url = Uri.parse(package_path);
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    // For version 2.1 the key is ANDROID_VERSION2.1 with value 2.1. If
                    // startActivity throws, this line is skipped and only the toast appears.
                    SPUtils.put(context, "ANDROID_VERSION" + version, version);// 隐藏掉下次不再提醒
                    dialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(context, "无法打开更新链接", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the box is unticked, cancelling writes no key, so nothing here marks this
                // version as already reminded.
                if (checkBox.isChecked()) {
                    SPUtils.put(context, "ANDROID_VERSION" + version, version);// 隐藏掉下次不再提醒
                }
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public interface Callback {
        void exec() throws IOException;
    }
}
