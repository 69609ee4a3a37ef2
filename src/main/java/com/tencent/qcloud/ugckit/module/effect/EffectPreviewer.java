package com.tencent.qcloud.ugckit.module.effect;

import com.tencent.ugc.TXVideoEditer;

/**
 * The edit preview: keeps the position shown and redraws it through the editor after a change (filter,
 * effect) so the change shows without moving playback.
 */
public class EffectPreviewer {

    private static EffectPreviewer instance;

    private long previewTime;

    public static synchronized EffectPreviewer getInstance() {
        if (instance == null) {
            instance = new EffectPreviewer();
        }
        return instance;
    }

    /** Moves the preview to timeMs and shows that frame. */
    public void previewAt(long timeMs) {
        previewTime = Math.max(0, timeMs);
        refresh();
    }


    /** Shows the current position again with the editor's present settings. */
    public void refresh() {
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer != null) {
            editer.previewAtTime(previewTime);
        }
    }
}
