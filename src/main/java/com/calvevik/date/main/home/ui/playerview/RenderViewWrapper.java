/*
 * Forwards each RenderView call unchanged to the instance it was built with. getView therefore
 * returns the inner view itself, so checks on the view's type still see the wrapped class.
 */
package com.calvevik.date.main.home.ui.playerview;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class RenderViewWrapper implements RenderView{
    private RenderView renderView;

    RenderViewWrapper(RenderView renderView){
        this.renderView = renderView;
    }

    @Override
    public void setPlayer(SimpleExoPlayer player) {
        renderView.setPlayer(player);
    }

    @Override
    public void setVideoRotation(int degree) {
        renderView.setVideoRotation(degree);
    }

    @Override
    public View getView() {
        return renderView.getView();
    }

    @Override
    public void release() {
        renderView.release();
    }
}
