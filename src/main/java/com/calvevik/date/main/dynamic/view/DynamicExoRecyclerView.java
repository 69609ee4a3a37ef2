/*
 * Vertical RecyclerView that owns one DynamicVideoPlayer, built in the constructor with this list,
 * and forwards post data, page visibility and playback commands to it; each forwarding method does
 * nothing while the player is null.
 */
package com.calvevik.date.main.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.view.VerticalRecyclerView;

import java.util.List;

public class DynamicExoRecyclerView extends VerticalRecyclerView {

  private DynamicVideoPlayer player;

  public DynamicExoRecyclerView(Context context) {
    this(context, null);
  }

  public DynamicExoRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPlayer(context);
  }


  private void initPlayer(Context context) {
    player = new DynamicVideoPlayer(context, this);
  }

  public void releasePlayer() {
    if (player != null) {
      player.release();
    }
  }

  public void resumePlayback() {
    if (player != null) {
      player.resume();
    }
  }

  /**
   * Page visibility maps to the player's onResume and onPause, which are separate from the resume
   * and pause calls used by resumePlayback and pausePlayback.
   */
  public void markPageVisible() {
    if (player != null) {
      player.onResume();
    }
  }

  public void markPageHidden() {
    if (player != null) {
      player.onPause();
    }
  }

  public void resetPlayer() {
    if (player != null) {
      player.reset();
    }
  }

  public void pausePlayback() {
    if (player != null) {
      player.pause();
    }
  }

  /**
   * The posts are handed straight to the player; this view keeps no copy.
   */
  public void setPlayList(List<Post> dataList) {
    if (player != null) {
      player.setPosts(dataList);
    }
  }

}
