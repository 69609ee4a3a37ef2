/*
 * Acts as the beauty and filter target of the recording page. Filter image, index and strength are
 * stored and also pushed to the recorder when one is present. The beauty style, green-screen file
 * and motion template are only stored. Each beauty or shape level goes into a map under a fixed
 * key, and getLevel reads it back. setFilter also reports the new filter to the frame listener, so
 * the swipe layer can follow it.
 */
package com.tencent.qcloud.ugckit;

import android.graphics.Bitmap;

import com.tencent.liteav.beauty.IBeautyKit;
import com.tencent.qcloud.ugckit.module.record.RecordFrameListener;
import com.tencent.ugc.TXUGCRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The beauty / filter target of the record page: filter and strength go to the recorder, every beauty
 * level is kept by name (the recorder here has no beauty stage), and the frame listener hears each
 * filter change so the swipe layer follows it.
 */
public class RecordHelper implements IBeautyKit {

    /**
     * The recorder may be null. In that case every setter still updates the stored state, and only
     * the recorder calls are skipped.
     */
    private final TXUGCRecord record;
    private RecordFrameListener frameListener;
    /**
     * The map is keyed by short names such as "beauty" or "chin"; each setter overwrites its own
     * key, so only the last value is kept.
     */
    private final Map<String, Integer> levels = new HashMap<>();
    private int filterIndex;
    private Bitmap filterImage;
    private float filterRatio;
    private int beautyStyle;
    private String greenScreenFile;
    private String motionTmpl;

    public RecordHelper(TXUGCRecord record) {
        this.record = record;
    }

    public void setFrameListener(RecordFrameListener listener) {
        this.frameListener = listener;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public Bitmap getFilterImage() {
        return filterImage;
    }

    public float getFilterRatio() {
        return filterRatio;
    }

    public int getBeautyStyle() {
        return beautyStyle;
    }

    public String getGreenScreenFile() {
        return greenScreenFile;
    }

    public String getMotionTmpl() {
        return motionTmpl;
    }

    /** The level last set under that setter's name (e.g. "beauty", "whiteness"), 0 when never set. */
    public int getLevel(String name) {
        Integer v = levels.get(name);
        // An unset name gives 0 and not null, so the caller cannot tell "never set" from a level
        // set to 0.
        return v == null ? 0 : v;
    }

    @Override
    public void setFilter(Bitmap filterImage, int index) {
        this.filterImage = filterImage;
        this.filterIndex = index;
        // The recorder is updated before the listener hears the change, so a listener that reads
        // the recorder sees the new filter.
        if (record != null) {
            record.setFilter(filterImage);
        }
        if (frameListener != null) {
            // The listener gets the same image and index that were just stored, including a null
            // image.
            frameListener.onFrame(filterImage, index);
        }
    }

    @Override
    public void setSpecialRatio(float specialRatio) {
        // The ratio is stored even without a recorder, so getFilterRatio always returns the last
        // value passed in.
        filterRatio = specialRatio;
        if (record != null) {
            record.setSpecialRatio(specialRatio);
        }
    }

    @Override
    public void setBeautyStyle(int beautyStyle) {
        // Only stored; nothing here applies the style to the recorder.
        this.beautyStyle = beautyStyle;
    }

    @Override
    public void setGreenScreenFile(String path) {
        greenScreenFile = path;
    }

    @Override
    public void setMotionTmpl(String motionPath) {
        motionTmpl = motionPath;
    }

    @Override
    public void setBeautyLevel(int level) {
        // "beauty" is the key that getLevel reads for this level; the setters below each use their
        // own key.
        levels.put("beauty", level);
    }

    @Override
    public void setWhitenessLevel(int level) {
        levels.put("whiteness", level);
    }

    @Override
    public void setRuddyLevel(int level) {
        levels.put("ruddy", level);
    }

    @Override
    public void setEyeScaleLevel(int level) {
        levels.put("eyeScale", level);
    }

    @Override
    public void setFaceSlimLevel(int level) {
        levels.put("faceSlim", level);
    }

    @Override
    public void setFaceVLevel(int level) {
        levels.put("faceV", level);
    }

    @Override
    public void setChinLevel(int level) {
        levels.put("chin", level);
    }

    @Override
    public void setFaceShortLevel(int level) {
        levels.put("faceShort", level);
    }

    @Override
    public void setNoseSlimLevel(int level) {
        // getLevel finds this value under the key "noseSlim".
        levels.put("noseSlim", level);
    }

    @Override
    public void setEyeLightenLevel(int level) {
        levels.put("eyeLighten", level);
    }

    @Override
    public void setToothWhitenLevel(int level) {
        levels.put("toothWhiten", level);
    }

    @Override
    public void setWrinkleRemoveLevel(int level) {
        levels.put("wrinkleRemove", level);
    }

    @Override
    public void setPounchRemoveLevel(int level) {
        levels.put("pounchRemove", level);
    }

    @Override
    public void setSmileLinesRemoveLevel(int level) {
        levels.put("smileLinesRemove", level);
    }

    @Override
    public void setForeheadLevel(int level) {
        levels.put("forehead", level);
    }

    @Override
    public void setEyeDistanceLevel(int level) {
        levels.put("eyeDistance", level);
    }

    @Override
    public void setEyeAngleLevel(int level) {
        levels.put("eyeAngle", level);
    }

    @Override
    public void setMouthShapeLevel(int level) {
        levels.put("mouthShape", level);
    }

    @Override
    public void setNoseWingLevel(int level) {
        levels.put("noseWing", level);
    }

    @Override
    public void setNosePositionLevel(int level) {
        levels.put("nosePosition", level);
    }

    @Override
    public void setLipsThicknessLevel(int level) {
        levels.put("lipsThickness", level);
    }

    @Override
    public void setFaceBeautyLevel(int level) {
        // getLevel finds this value under the key "faceBeauty".
        levels.put("faceBeauty", level);
    }
}
