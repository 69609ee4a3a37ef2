/*
 * A horizontal RecyclerView that builds a PicPlayerDelegate in its constructor. The delegate
 * registers its scroll and child-attach listeners on this view, so playback follows scrolling from
 * then on. Each public method and PlayerCallback method forwards to the delegate behind a null
 * check. isAttached reports whether the delegate is playing, not whether a view is attached.
 */
package com.calvevik.date.main.home.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.view.HorizontalRecyclerView;

import java.util.List;

public class ExoPicVideoRecyclerView extends HorizontalRecyclerView implements PlayerCallback {

    private PicPlayerDelegate delegate;
    public ExoPicVideoRecyclerView(Context context) {
        this(context, null);
    }

    public ExoPicVideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context);
    }

    /**
     * The delegate keeps this view and adds listeners to it, so the view must be fully built by
     * super before this runs.
     */
    private void initDelegate(Context context) {
        this.delegate = new PicPlayerDelegate(context, this);
    }

    /**
     * After this, the delegate's listener list is null, but scroll callbacks can still reach the
     * delegate.
     */
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void onReady() {
        if (delegate != null) {
            delegate.resume();
        }
    }

    @Override
    public RecyclerView.LayoutManager getRvLayoutManager() {
        return getLayoutManager();
    }


    public void playVideo(boolean isEndCall, int index) {
        if (delegate != null) {
            delegate.playVideo(isEndCall, index);
        }
    }

    public void stop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    @Override
    public void onStop() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    public void setPlayList(List<Photo> photos) {
        if (delegate != null) {
            delegate.setPhotos(photos);
        }
    }

    /**
     * Returns false when there is no delegate.
     */
    @Override
    public boolean isAttached() {
        if (delegate != null) {
            return delegate.isPlaying();
        }
         return false;
    }

    @Override
    public void onSeek(long position) {
        if (delegate != null) {
            delegate.seekTo(position);
        }
    }
}
