// Stand-in for com.ant.liao.GifView: a View that plays a GIF resource in a loop
// (setGifImage). The GIF is decoded with android.graphics.Movie; if that cannot decode it, the
// first frame is shown still (BitmapFactory). The GIF is decoded at once, so the first frame is
// always shown right away (what GifImageType.COVER asks for).
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

    public enum GifImageType {
        /** Show the first frame while the rest is decoded. */
        COVER
    }

    private GifImageType mImageType;
    private Movie mMovie;
    private Bitmap mCover;
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        mImageType = type;
    }

    /** Shows and starts the GIF held in the given raw/drawable/mipmap resource. */
    public void setGifImage(int resId) {
        mMovie = null;
        mCover = null;
        mMovieStart = 0;
        try {
            InputStream in = getResources().openRawResource(resId);
            try {
                mMovie = Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            mMovie = null;
        }
        if (mMovie == null || mMovie.width() <= 0) {
            mMovie = null;
            mCover = BitmapFactory.decodeResource(getResources(), resId);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mMovie != null ? mMovie.width() : mCover != null ? mCover.getWidth() : 0;
        int h = mMovie != null ? mMovie.height() : mCover != null ? mCover.getHeight() : 0;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            mMovie.setTime((int) ((now - mMovieStart) % duration));
            mMovie.draw(canvas, getPaddingLeft(), getPaddingTop());
            postInvalidateOnAnimation();
        } else if (mCover != null) {
            canvas.drawBitmap(mCover, getPaddingLeft(), getPaddingTop(), null);
        }
    }
}
