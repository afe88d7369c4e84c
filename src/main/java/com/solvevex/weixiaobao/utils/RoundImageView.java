// RoundImageView: an ImageView that shows its picture as a circle (centre-cropped), used for the
// avatars in the advert and account lists. Pictures that are not bitmaps are clipped to the circle.
package com.solvevex.weixiaobao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // This is the content box inside the padding; with no drawable or an empty box nothing is
        // drawn at all.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // The circle fits the shorter side and sits at the content box centre: a 100x60 box with
        // 10 px left and top padding gives radius 30 at (60, 40).
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Only a live, non-empty bitmap takes the shader path; recycled bitmaps and other
        // drawables are clipped instead.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float size = radius * 2;
            // The larger scale makes the bitmap cover the whole circle (centre crop): a 200x100
            // bitmap with size 60 scales by max(0.3, 0.6) = 0.6 to 120x60, then shifts left by 60
            // from cx so its middle lands on the centre.
            float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
            matrix.reset();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            clip.reset();
            clip.addCircle(cx, cy, radius, Path.Direction.CW);
            // The clip is undone after the ImageView draws, so it does not carry into later
            // drawing on this canvas.
            int save = canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
