/*
 * Image view that draws an album's cover, or a default cover with the album and artist written
 * over it, inside a square whose side is the view's shorter side. With showActive set, it also
 * draws a progress line under the cover of the album that is playing. setAlbum must run before
 * drawing, because it sets the album, drawable, paints and layout params and registers the view
 * for playback progress. Progress updates store a fraction and post a message to a main-looper
 * Handler, which invalidates the view so the redraw happens on the UI thread.
 */
package com.quavatia.albumplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavatia.mediaservice.AlbumInfo;
import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.IProgressListener;
import com.quavatia.mediaservice.SongInfo;

public class AlbumArtView extends AppCompatImageView implements IProgressListener {
    final String TAG = "AlbumArtView";

    private Context mContext;
    private Drawable mDrawable;
    private AlbumInfo mAlbum;
    private Paint mPaint, mPaint2;
    /**
     * addTextOverlay is true only when the default cover is used and setAlbum was asked to show
     * text.
     */
    private boolean addTextOverlay = false, showActive;
    /**
     * Fraction of the current track played, from 0 to 1, read by onDraw.
     */
    double progress = 0;

    public AlbumArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void addGestureEvents(ActivitySwipeDetector detector){
        setOnTouchListener(detector);
    }

    public AlbumInfo getAlbum() {
        return mAlbum;
    }

    public Bitmap getAlbumArt() {
        return ((BitmapDrawable) mDrawable).getBitmap();
    }

    public void setAlbum(AlbumInfo album, View albumImageSet, boolean showText, int width, int height, boolean showActive) {

        // Unless the view's context is an Activity, setAlbum changes nothing, so the album,
        // drawable and paints keep their earlier values.
        if (mContext instanceof Activity) {
            mAlbum = album;
            Resources resources = getResources();
            // A null bitmap means the album has no art of its own, so the default cover is used.
            Bitmap bitmap = mAlbum.getAlbumArt(width, height);
            boolean deFault = bitmap == null;

            // The layout params class must match the container type. A container of any other type
            // leaves the view's current params in place.
            if (albumImageSet instanceof Gallery)
                setLayoutParams(new Gallery.LayoutParams(width, height));
            else
            if (albumImageSet instanceof GridView)
                setLayoutParams(new AbsListView.LayoutParams(width, height));
            else
            if (albumImageSet instanceof LinearLayout)
                setLayoutParams(new LinearLayout.LayoutParams(width, height));
            else
            if (albumImageSet instanceof ScrollView)
                setLayoutParams(new FrameLayout.LayoutParams(width, height));

            if (deFault) {
                mDrawable = resources.getDrawable(R.drawable.defaultalbum);
                addTextOverlay = showText;
            } else {
                mDrawable = new BitmapDrawable(resources, bitmap);
                addTextOverlay = false;
            }

            float fontSize = getResources().getDimension(R.dimen.normal_text_size);
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(fontSize);
            mPaint.setStrokeWidth(10f);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            mPaint.setAntiAlias(true);
            mPaint2 = new Paint();
            mPaint2.setColor(Color.RED);
            mPaint2.setStrokeWidth(10f);
            mPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            mPaint2.setAntiAlias(true);
            this.showActive = showActive;

            // Registration also depends on onAttachedToWindow, which adds the listener again
            // whenever showActive is set.
            if (showActive)
                AlbumPlayerApplication.addProgressListener(this);
        }
    }

    /**
     * Only a view on show follows playback: the listener that setAlbum adds goes when the view
     * leaves its window, and comes back if it is shown again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showActive)
            AlbumPlayerApplication.addProgressListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AlbumPlayerApplication.removeProgressListener(this);
    }

    /**
     * Bound to the main looper, so onProgressUpdate can request a redraw from whichever thread
     * calls it.
     */
    private Handler mRefreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The cover is drawn as a square at the top left: a 300×400 view draws it at 300×300.
        int smallest = Math.min(getWidth(), getHeight());
        mDrawable.setBounds(0, 0, smallest, smallest);
        mDrawable.draw(canvas);

        if (addTextOverlay) {
            // Text baselines sit 25 and 60 px from the top, and the text starts 10 px from the
            // left edge.
            canvas.drawText(mAlbum.album, 10, 25, mPaint);
            canvas.drawText(mAlbum.artist, 10, 60, mPaint);
        }

        // The bar is drawn only under the album that the playlist reports as current.
        if (showActive && mAlbum.albumId == AlbumPlayerApplication.getPlaylistHelper().getCurrentAlbum().albumId ) {
            // The bar covers the middle half of the square, 5 px above its bottom. With smallest
            // 400, it runs from x 100 to x 300 at y 395. The white line is drawn first, then the
            // red line over it: progress 0.25 reaches x 150.
            int startX = smallest / 4;
            int stopX = smallest - startX;
            float startY = smallest - 5f;
            float stopY = startY;

            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            canvas.drawLine(startX, startY, (int) (startX + ((stopX - startX) * progress)), stopY, mPaint2);
        }
    }

    @Override
    public void onProgressUpdate(SongInfo track, int duration, int progress, boolean isPlaying) {

        if (showActive && mAlbum.albumId == track.getAlbumId()) {
            // Multiplying by 1.0 makes the division floating point: 30000 of 120000 gives 0.25
            // rather than 0.
            this.progress = progress / (duration * 1.0);
            mRefreshHandler.sendEmptyMessage(0);
        }
    }
}
