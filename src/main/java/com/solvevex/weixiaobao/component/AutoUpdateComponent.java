/*
 * Downloads a new APK of the app (the notice's sm.url_android) through the shared OkHttp client
 * while a progress dialog counts the received size, then hands the file to the package installer.
 */
package com.solvevex.weixiaobao.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.solvevex.weixiaobao.utils.OkhttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoUpdateComponent {

    /**
     * The activity used for the dialog, the storage folders, the toasts and the install intent.
     */
    private final Activity context;
    private final String apkUrl;
    /**
     * An empty message and a kilobyte counter are used unless the setters run before start.
     */
    private String message = "";
    private String unit = "kb";
    private ProgressDialog progressDialog;
    /**
     * Every dialog and toast change is posted through this handler, because the download and the
     * file writes run on OkHttp's worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AutoUpdateComponent(Activity context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    /** Text shown in the progress dialog while downloading. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Unit of the size counter: "kb" counts kilobytes, "mb" megabytes, anything else bytes. */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** Shows the progress dialog and starts the download on OkHttp's worker thread. */
    public void start() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(message);
        // The dialog fills the two numbers with progress and max, both already converted by
        // toUnit, so the label matches them.
        progressDialog.setProgressNumberFormat("%1d/%2d " + unit);
        // Not cancelable: the dialog stays up until finish dismisses it, on success or on any
        // failure.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Request request;
        // Request.Builder.url throws on a URL it cannot parse; the dialog is already showing, so
        // finish still dismisses it.
        try {
            request = new Request.Builder().url(apkUrl).build();
        } catch (Exception e) {
            finish(null, "下载地址错误");
            return;
        }
        OkhttpUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                finish(null, "下载失败，请检查网络");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status closes the body unread and reports the code, for example
                // "下载失败（404）".
                if (!response.isSuccessful()) {
                    response.body().close();
                    finish(null, "下载失败（" + response.code() + "）");
                    return;
                }
                File apk = save(response);
                // save returns null only after an IOException, so a null file always travels with
                // the generic error and a real file with none.
                finish(apk, apk == null ? "下载失败" : null);
            }
        });
    }

    /** Writes the body to Download/weixiaobao.apk under the app's files, updating the dialog. */
    private File save(Response response) {
        // getExternalFilesDir returns null when external storage is unavailable; a folder under
        // the internal files dir is used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        // One fixed name, so each download overwrites the previous APK.
        File apk = new File(dir, "weixiaobao.apk");
        InputStream in = null;
        OutputStream out = null;
        try {
            // contentLength is -1 when the server sends no length; the bar then turns
            // indeterminate with max 0.
            final long total = response.body().contentLength();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMax(total > 0 ? toUnit(total) : 0);
                    progressDialog.setIndeterminate(total <= 0);
                }
            });
            in = response.body().byteStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // One progress post per chunk of up to 8192 bytes; 5,300,000 bytes read with unit
                // kb shows 5175.
                final int shown = toUnit(done);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(shown);
                    }
                });
            }
            out.flush();
            return apk;
        } catch (IOException e) {
            e.printStackTrace();
            // The half-written file is deleted before null is returned.
            apk.delete();
            return null;
        } finally {
            // Runs before save's result reaches finish, so the output stream is closed before the
            // installer reads the file.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Integer division rounds down: 1,572,864 bytes is 1536 in kb and 1 in mb; any other unit,
     * compared case-insensitively, counts plain bytes.
     */
    private int toUnit(long bytes) {
        if ("kb".equalsIgnoreCase(unit)) {
            return (int) (bytes / 1024);
        } else if ("mb".equalsIgnoreCase(unit)) {
            return (int) (bytes / (1024 * 1024));
        }
        return (int) bytes;
    }

    /** On the main thread: closes the dialog, then installs apk or shows error. */
    private void finish(final File apk, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // apk is null on every failure path, and each of those passes a non-null error
                // text for the toast.
                if (apk == null) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return;
                }
                install(apk);
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws when the provider is missing or does not cover this folder; the
            // user then gets the saved path instead of the installer.
            try {
                // Needs a FileProvider with this authority in the manifest.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Toast.makeText(context, "新版本已下载到：" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // When no activity can open the APK, or starting fails, the same toast with the saved path
        // is shown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "新版本已下载到：" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }
}
