/*
 * A voice-room seat view that shows either an empty seat or an occupant's avatar, name, noble
 * frame and mute icon. The seat number comes from the first attribute of the VoiceRoomSeat
 * styleable, and is 0 when no attributes are given. reset restores the empty look and sets empty.
 * Callers mark a filled seat with setOccupied, which must come before startSpread will animate.
 * Tapping the avatar reports the seat number to the listener.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CircleImageView;

/**声音房间麦位*/
public class VoiceRoomSeat extends ConstraintLayout {

  private TextView numTv;
  private CircleImageView avatarIv;
  private ImageView nobleFrameIv, stateIv, audioMuteIv;
  private TextView nameTv;
  private int seatNum;
  private boolean empty = true;

  public interface OnSeatClickListener {
    void onSeatClick(int seatNum);
  }
  private OnSeatClickListener seatListener;
  private SpreadView spreadView;

  public VoiceRoomSeat(Context context) {
    super(context);
    init(null, 0);
  }

  public VoiceRoomSeat(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public VoiceRoomSeat(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    setClipChildren(false);
    LayoutInflater.from(getContext()).inflate(R.layout.item_voice_room_seat_layout, this);
    seatNum = 0;
    if (attrs != null) {
      final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VoiceRoomSeat, defStyle, 0);
      try {
        // Index 0 is the first attribute in the VoiceRoomSeat styleable; recycle runs in finally
        // even if reading fails.
        seatNum = typedArray.getInteger(0, 0);
      } finally {
        typedArray.recycle();
      }
    }
    bindViews();
    setupClickListener();
    // The views are bound before reset, because reset writes to them.
    reset();
  }

  private void bindViews() {
    spreadView = findViewById(R.id.item_voice_room_seat_sv);
    numTv = findViewById(R.id.item_seat_num_tv);
    nameTv = findViewById(R.id.item_seat_name_tv);
    avatarIv = findViewById(R.id.item_voice_room_seat_avatar_iv);
    //贵族头像框
    nobleFrameIv = findViewById(R.id.item_voice_room_seat_noble_frame_iv);
    stateIv = findViewById(R.id.item_seat_state_iv);
    audioMuteIv = findViewById(R.id.item_seat_audio_mute_iv);
  }

  private void updateSeatNum() {
    // Seat 0 never shows a number badge.
    if (seatNum > 0) {
      numTv.setVisibility(VISIBLE);
      numTv.setText(String.valueOf(seatNum));
    } else {
      numTv.setVisibility(GONE);
    }
  }

  public void startSpread() {
    if (empty) {
      return;
    }
    spreadView.startSpread();
  }

  public void setSeatListener(OnSeatClickListener listener) {
    this.seatListener = listener;
  }

  private void setupClickListener() {
    avatarIv.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View view) {
        if (seatListener != null) {
          seatListener.onSeatClick(seatNum);
        }
      }
    });
  }

  public void setAudioMuteVisible(boolean visible) {
    if (audioMuteIv != null) {
      audioMuteIv.setVisibility(visible ? VISIBLE : GONE);
    }
  }

  /**
   * Naming a seat also shows the number badge, which reset hides, for seats above 0. For seat 3
   * the badge reads 3, while the name text shows the given name, or the mysterious-person text
   * when isShadow is set.
   */
  public void setSeatName(String name, boolean isShadow) {
    if (nameTv != null) {
      updateSeatNum();
      if (isShadow) {
        nameTv.setText(getContext().getString(R.string.mysterious_person));
      } else {
        nameTv.setText(name);
      }
    }
  }

  /**
   * Marks the seat as filled so startSpread works, and hides the state icon; the avatar and name
   * are set separately.
   */
  public void setOccupied() {
    empty = false;
    stateIv.setVisibility(GONE);
  }

  public void setStateIcon(boolean isEmpty) {
    stateIv.setVisibility(VISIBLE);
    // true shows the idle icon, and false shows the blocked icon.
    stateIv.setImageResource(isEmpty ? R.drawable.icon_seat_idle : R.drawable.icon_seat_block);
  }

  public void setAvatar(String avatar, boolean isShadow) {
    // An empty avatar clears the image even for a shadow user; the shadow placeholder loads only
    // when some avatar is given.
    if (TextUtils.isEmpty(avatar)) {
      avatarIv.setImageDrawable(null);
    } else {
      if (isShadow) {
        Glide.with(getContext())
            .load(R.drawable.ic_shadow_card_avatar)
            .circleCrop()
            .into(avatarIv);
      } else {
        Glide.with(getContext())
            .load(avatar)
            .circleCrop()
            .into(avatarIv);
      }
    }
  }

  //设置贵族头像框
  public void setNobleFrame(int gradeType) {
    // Hidden with INVISIBLE, which keeps its space, and shown again only for a positive grade that
    // maps to a positive resource id.
    this.nobleFrameIv.setVisibility(View.INVISIBLE);
    if (gradeType <= 0) return;
    int resId = NobleIcons.getNobleFrameIcon(gradeType);
    if (resId > 0) {
      this.nobleFrameIv.setVisibility(View.VISIBLE);
      Glide.with(getContext())
          .load(resId)
          .circleCrop()
          .into(nobleFrameIv);
    }
  }

  public void reset() {
    empty = true;
    if (nameTv != null) {
      setAvatar(null, false);
      setSeatNumVisible(false);
      setStateIcon(true);
      // -1 takes the early return in setNobleFrame and leaves the frame hidden.
      setNobleFrame(-1);
      setAudioMuteVisible(false);
      spreadView.stopSpread();
      // An empty seat shows its number inside the name text, such as the formatted seat text with
      // 3 for seat 3, and shows nothing for seat 0.
      if (seatNum == 0) {
        nameTv.setText("");
      } else {
        nameTv.setText(getContext().getString(R.string.voice_room_seat_num_text, seatNum));
      }
    }
  }

  private void setSeatNumVisible(boolean visible) {
    if (numTv != null) {
      numTv.setVisibility(visible ? VISIBLE : GONE);
    }
  }
}
