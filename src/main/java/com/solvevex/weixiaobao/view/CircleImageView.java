/*
 * ImageView that shows its picture cropped to a centred circle (like centerCrop), with an
 * optional white ring around it whose width is set with setBorderWidth. Used for account avatars.
 */
package com.solvevex.weixiaobao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * onDraw builds a BitmapShader only when the drawable or content size differs from the cached one;
 * setBorderWidth drops the cache because the picture's diameter depends on the ring width.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth = 0;
    /** Drawable and size the current shader was built for; a change of either rebuilds it. */
    private Drawable shaderDrawable;
    private int shaderWidth, shaderHeight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /** Width in pixels of the white ring drawn around the picture; 0 draws no ring. */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        // Negative widths are treated as 0; clearing shaderDrawable makes the next onDraw rescale
        // the picture to the new inner diameter.
        this.borderWidth = Math.max(0, borderWidth);
        shaderDrawable = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        if (drawable != shaderDrawable || w != shaderWidth || h != shaderHeight) {
            if (!buildShader(drawable, w, h)) {
                return;
            }
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float outer = Math.min(w, h) / 2f;
        // The picture fills radius outer - border, and the ring, stroked at border width around
        // radius outer - border/2, covers exactly the band beyond it. With 100×100 and border 4:
        // picture radius 46, ring spanning 46..50.
        canvas.drawCircle(cx, cy, outer - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    /** Makes a bitmap shader that centre-crops the drawable into the inner circle. */
    private boolean buildShader(Drawable drawable, int w, int h) {
        Bitmap bitmap = toBitmap(drawable, w, h);
        if (bitmap == null) {
            return false;
        }
        float diameter = Math.min(w, h) - 2f * borderWidth;
        if (diameter <= 0) {
            return false;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two scales covers the circle on both axes, as centre-crop does: a
        // 200×100 bitmap with diameter 92 gives max(0.46, 0.92) = 0.92, and the 184-wide overflow
        // falls outside the circle.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Offsets include padding because the shader maps into the view's canvas coordinates,
        // centring the scaled bitmap on the circle.
        float left = getPaddingLeft() + w / 2f - bitmap.getWidth() * scale / 2f;
        float top = getPaddingTop() + h / 2f - bitmap.getHeight() * scale / 2f;
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(left, top);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        shaderDrawable = drawable;
        shaderWidth = w;
        shaderHeight = h;
        return true;
    }

    private static Bitmap toBitmap(Drawable drawable, int w, int h) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int bw = drawable.getIntrinsicWidth();
        int bh = drawable.getIntrinsicHeight();
        // Colour drawables and drawables without an intrinsic size are rendered at the view's
        // content size.
        if (drawable instanceof ColorDrawable || bw <= 0 || bh <= 0) {
            bw = w;
            bh = h;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, bw, bh);
            drawable.draw(c);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Returning null makes buildShader fail, so onDraw draws nothing for that frame.
            return null;
        }
    }
}
