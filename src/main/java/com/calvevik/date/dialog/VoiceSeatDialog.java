/*
 * Bottom sheet of actions for a voice-room seat: toggle the seat's seal, toggle its audio, or
 * cancel. The constructor turns the integer sealState and audioState into labels and two boolean
 * flags, and the click handlers pass those flags unchanged to a VoiceSeatListener. The dialog
 * neither flips the flags nor dismisses itself after a toggle. Each tap therefore reports the
 * state given at construction, and closing is left to cancel or to the listener.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class VoiceSeatDialog extends Dialog {

    private TextView closeView;
    private TextView sealView;
    private TextView cancelView;

    /**
     * initViews maps only the values 1 and 2. Any other value keeps the layout text and leaves
     * voiceSealed false.
     */
    private int sealState;

    /**
     * 1 means audio is enabled, and 2 or 3 means disabled. Any other value keeps the layout text
     * and leaves audioEnabled false.
     */
    private int audioState;

    private boolean voiceSealed;
    private boolean audioEnabled;

    private VoiceSeatListener listener;

    public VoiceSeatDialog(@NonNull Context context, int sealState, int audioState) {
        super(context, R.style.dialog);
        this.sealState = sealState;
        this.audioState = audioState;

        initWindow();

        initViews();

        bindClicks();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // The content is set through the window before initViews looks up the views.
            window.setContentView(R.layout.dialog_voice_rom_empty_seat);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置宽度
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0f; // 背景不变暗
            window.setAttributes(lp);
        }
    }

    private void initViews() {
        sealView = findViewById(R.id.tv_seal_voice_seat);
        closeView = findViewById(R.id.tv_close_voice_seat);
        cancelView = findViewById(R.id.tv_cancel);

        if (sealState == 1) {
            voiceSealed = false;
            sealView.setText(this.getContext().getString(R.string.seal_voice_seat));
        } else if (sealState == 2) {
            voiceSealed = true;
            sealView.setText(this.getContext().getString(R.string.open_voice_seat));
        }

        if (audioState == 1) {
            closeView.setText(this.getContext().getString(R.string.close_audio_seat));
            audioEnabled = true;
        } else if (audioState == 2 || audioState == 3){
            closeView.setText(this.getContext().getString(R.string.open_audio_seat));
            audioEnabled = false;
        }
    }

    private void bindClicks() {
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (null != listener) {
                    // Passes the current flag, not its inverse, so the listener decides what the
                    // toggle does.
                    listener.onAudioToggled(audioEnabled);
                }
            }
        });
        sealView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (null != listener) {
                    // The flag is fixed by sealState in the constructor, so repeated taps report
                    // the same value.
                    listener.onSealToggled(voiceSealed);
                }
            }
        });
    }

    public void setListener(VoiceSeatListener listener) {
        this.listener = listener;
    }

    public interface VoiceSeatListener {
        void onSealToggled(boolean voiceSealed); // 切换封麦/取消封麦状态

        void onAudioToggled(boolean audioEnabled); // 切换禁麦/取消禁麦状态
    }
}
