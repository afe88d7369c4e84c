// FileUtils: picking/taking photos and preparing them for upload to the MP platform.
// compressWeixinPicture always works on a temporary copy (callers delete what it returns after the
// upload), never on the user's own picture.
package com.solvevex.weixiaobao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Largest picture the MP image upload takes comfortably: 2 MB. */
    public static final int WEIXIN_PICTURE_MAX_BYTES = 2 * 1024 * 1024;
    /** Longest side, in pixels, of a compressed picture. */
    public static final int WEIXIN_PICTURE_MAX_SIDE = 1920;

    private FileUtils() {
    }

    /** Opens the gallery to pick one picture; the result comes to onActivityResult as intent data. */
    public static void toPhotoAction(Context context, int requestCode) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "没有找到可以选择图片的应用");
        }
    }

    /**
     * Opens the camera writing into a new MediaStore image; returns that image's Uri (read it in
     * onActivityResult), or null when the camera could not be started.
     */
    public static Uri toCaptureAction(Context context, int requestCode) {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "wxb_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                ToastUtils.showToast(context, "无法创建照片文件");
                return null;
            }
            android.content.Intent intent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            ((Activity) context).startActivityForResult(intent, requestCode);
            return uri;
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, "没有找到相机");
        } catch (SecurityException e) {
            ToastUtils.showToast(context, "访问相机失败，请勿禁用权限");
        }
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
        return null;
    }

    /** Path of a picked gallery picture (see {@link #getRealFilePath}). */
    public static String getMediaPicturePath(Uri uri, Context context) {
        return getRealFilePath(context, uri);
    }

    /**
     * A readable file path for a file:// or content:// Uri. When the provider gives no file path
     * (scoped storage), the content is copied into the cache directory and that copy's path is
     * returned. Null when the Uri cannot be read.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            String type = context.getContentResolver().getType(uri);
            String suffix = type != null && type.endsWith("gif") ? ".gif" : type != null && type.endsWith("png") ? ".png" : ".jpg";
            File out = File.createTempFile("wxb_pick_", suffix, context.getCacheDir());
            copy(in, out);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Makes an upload-ready temporary copy of the picture at {@code path} and returns its path: a
     * GIF is copied as it is (to keep its animation); anything else is scaled to at most
     * {@link #WEIXIN_PICTURE_MAX_SIDE} pixels on its longest side and saved as JPEG at the best
     * quality that stays within {@link #WEIXIN_PICTURE_MAX_BYTES}. Returns {@code path} unchanged
     * when it is empty or not a readable file, and null when the picture cannot be decoded.
     */
    public static String compressWeixinPicture(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        File source = new File(path);
        if (!source.isFile() || !source.canRead()) {
            return path;
        }
        try {
            if (path.toLowerCase().endsWith(".gif")) {
                File out = File.createTempFile("wxb_upload_", ".gif");
                copy(new FileInputStream(source), out);
                return out.getAbsolutePath();
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= WEIXIN_PICTURE_MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > WEIXIN_PICTURE_MAX_SIDE) {
                float scale = WEIXIN_PICTURE_MAX_SIDE / (float) side;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            while (bytes.size() > WEIXIN_PICTURE_MAX_BYTES && quality > 30) {
                quality -= 10;
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            bitmap.recycle();
            File out = File.createTempFile("wxb_upload_", ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                bytes.writeTo(os);
            } finally {
                os.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            os.close();
            closeQuietly(in);
        }
    }

    /** Closes c when it is there; a failure to close is ignored. */
    static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
