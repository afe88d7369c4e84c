// AlxGifHelper: shows animated GIFs from the web in the GIF picker grid (adapter.SelectGifPictureAdapter).
// A GIF is downloaded once (through the app's OkHttp client) into the cache directory, with the
// percentage shown in the cell's ProgressWheel/TextView, then played with android-gif-drawable.
// Grid cells are recycled, so a finished download is only shown in a view whose tag is still its URL.
package com.solvevex.weixiaobao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * All state is static: one main-thread Handler and the table of cells waiting per URL. Download
 * progress and results are always posted through MAIN, so views are only changed on the main
 * thread.
 */
public class AlxGifHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Views waiting for each running download, by URL. */
    private static final Map<String, List<Cell>> WAITING = new HashMap<>();

    /** The views of one grid cell. */
    private static class Cell {
        final GifImageView gifView;
        final ProgressWheel wheel;
        final TextView progress;
        /**
         * The display width in pixels. A value of 0 or less leaves the view's layout size
         * untouched (see show).
         */
        final int width;

        Cell(GifImageView gifView, ProgressWheel wheel, TextView progress, int width) {
            this.gifView = gifView;
            this.wheel = wheel;
            this.progress = progress;
            this.width = width;
        }
    }

    /**
     * Shows the GIF at {@code url} in {@code gifView}, {@code displayWidth} pixels wide (height
     * keeps the picture's proportions). Call on the main thread after setting the view's tag to url.
     */
    public static void displayImage(final String url, GifImageView gifView, ProgressWheel progressWheel,
                                    TextView tvProgress, int displayWidth) {
        // A null URL or view is ignored without any change to the cell.
        if (url == null || gifView == null) {
            return;
        }
        Cell cell = new Cell(gifView, progressWheel, tvProgress, displayWidth);
        final File file = cacheFile(gifView, url);
        // Only a non-empty file counts as cached. Downloads go to a ".tmp" file and are renamed on
        // success, so a partial download never sits at this path.
        if (file.isFile() && file.length() > 0) {
            show(cell, url, file);
            return;
        }
        // The recycled view is cleared so that a previous GIF is not shown while this one
        // downloads.
        gifView.setImageDrawable(null);
        showProgress(cell, 0);
        // WAITING ensures one download per URL. A second request for a URL already downloading
        // just joins its list and returns. For example, two cells with the same URL share one
        // thread, and both are updated.
        synchronized (WAITING) {
            List<Cell> list = WAITING.get(url);
            if (list != null) {
                list.add(cell);
                return;
            }
            list = new ArrayList<>();
            list.add(cell);
            WAITING.put(url, list);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, file);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Cell> list;
                        synchronized (WAITING) {
                            // The list is removed under the lock, so a later call for the same URL
                            // starts fresh: it finds the cached file, or retries after a failure.
                            list = WAITING.remove(url);
                        }
                        if (list == null) {
                            return;
                        }
                        for (Cell c : list) {
                            // A cell recycled for another URL since the request has a different
                            // tag and is skipped.
                            if (!url.equals(c.gifView.getTag())) {
                                continue;
                            }
                            if (ok) {
                                show(c, url, file);
                            } else {
                                if (c.wheel != null) {
                                    c.wheel.stopSpinning();
                                    c.wheel.setVisibility(View.GONE);
                                }
                                if (c.progress != null) {
                                    c.progress.setVisibility(View.VISIBLE);
                                    c.progress.setText("加载失败");
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(final String url, File file) {
        // The temporary file sits next to the target and only becomes the cache file through the
        // rename below.
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = OkhttpUtil.execute(new Request.Builder().url(url).build());
            if (!response.isSuccessful()) {
                // A non-success response has its body closed and counts as a failure, so nothing
                // is cached.
                response.body().close();
                return false;
            }
            // contentLength is -1 when the server does not send a length. The total > 0 check then
            // skips progress updates entirely.
            long total = response.body().contentLength();
            in = response.body().byteStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // The product is computed as a long, so large files do not overflow. For
                    // example, 4096 of 8192 bytes gives 50.
                    final int percent = (int) (done * 100 / total);
                    // A post is made only when the whole percentage changes, which caps progress
                    // posts at about one hundred per download.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                publishProgress(url, percent);
                            }
                        });
                    }
                }
            }
            out.close();
            // out is set to null after closing so the finally block does not close it a second
            // time.
            out = null;
            // The download succeeds only if the rename succeeds.
            return tmp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            // not a URL OkHttp accepts
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            // Removes the temporary file after any failure or failed rename.
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static void publishProgress(String url, int percent) {
        synchronized (WAITING) {
            List<Cell> list = WAITING.get(url);
            if (list == null) {
                return;
            }
            for (Cell c : list) {
                // Only cells still tagged with this URL get the percentage, for the same recycling
                // reason as the final result.
                if (url.equals(c.gifView.getTag())) {
                    showProgress(c, percent);
                }
            }
        }
    }

    private static void showProgress(Cell cell, int percent) {
        if (cell.wheel != null) {
            cell.wheel.setVisibility(View.VISIBLE);
            // At 0 the wheel spins without a known amount. Otherwise it shows a fraction, for
            // example 37 becomes 0.37.
            if (percent <= 0) {
                cell.wheel.spin();
            } else {
                cell.wheel.setProgress(percent / 100f);
            }
        }
        if (cell.progress != null) {
            cell.progress.setVisibility(View.VISIBLE);
            cell.progress.setText(percent + "%");
        }
    }

    private static void show(Cell cell, String url, File file) {
        if (cell.wheel != null) {
            cell.wheel.stopSpinning();
            cell.wheel.setVisibility(View.GONE);
        }
        if (cell.progress != null) {
            cell.progress.setVisibility(View.GONE);
        }
        Drawable drawable = null;
        try {
            // Any failure of the GIF decoder falls through to a static decode of the same file
            // below.
            drawable = new GifDrawable(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (LinkageError e) {
            // native decoder missing: fall back to the first frame below
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        int w;
        int h;
        if (drawable != null) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
            cell.gifView.setImageDrawable(drawable);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                // An undecodable file is deleted. Because the cache check only tests for a
                // non-empty file, keeping it would make every later call fail the same way instead
                // of downloading again.
                file.delete();
                if (cell.progress != null) {
                    cell.progress.setVisibility(View.VISIBLE);
                    cell.progress.setText("加载失败");
                }
                return;
            }
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            cell.gifView.setImageBitmap(bitmap);
        }
        if (cell.width > 0 && w > 0 && h > 0) {
            ViewGroup.LayoutParams lp = cell.gifView.getLayoutParams();
            if (lp != null) {
                lp.width = cell.width;
                // The height keeps the picture's proportions, computed as a long. For example,
                // width 300 with a 200x100 picture gives a height of 150.
                lp.height = (int) ((long) cell.width * h / w);
                cell.gifView.setLayoutParams(lp);
            }
        }
    }

    private static File cacheFile(View view, String url) {
        // Files are kept in a "gif" folder under the app's cache directory.
        File dir = new File(view.getContext().getCacheDir(), "gif");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, md5(url) + ".gif");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // "%032x" pads leading zeros, so every name is 32 hex characters, even when the digest
            // starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        } catch (IOException e) {
            // getBytes("UTF-8") declares UnsupportedEncodingException, which is an IOException,
            // and it shares the hashCode fallback.
            return Integer.toHexString(text.hashCode());
        }
    }
}
