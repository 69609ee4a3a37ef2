/*
 * Holds the settings of a live session. The constructor loads beauty values and encoding indices
 * from a private SharedPreferences file, while the speaker, mute, subscribe, mirror and flip flags
 * live only in memory. Only setBlur and setWhiten write back to preferences. The encoder builders
 * map resolutionIndex onto the AgoraConfig.Encoding dimension tables, and each one uses
 * FRAME_RATES[0], a bitrate argument of 0 and adaptive orientation. The constructor is
 * package-private; LiveManager.initSettings creates instances.
 */
package com.vellarex.live;

import static io.agora.rtc.video.VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.proxy.struts.model.LiveUserProfile;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class LiveSettings {

    private final SharedPreferences prefs;

    /*
     * Beautification
     */
    private boolean beautyEnabled;
    /**
     * Set to 0.8 in the constructor and never read from or written to preferences, so it resets on
     * every new instance.
     */
    private float beautyIntensity;
    private float blur;
    private float whiten;
    private float cheek;
    private float eye;

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    private boolean speakerOn;


    public float getBeautyIntensity() {
        return beautyIntensity;
    }

    /**
     * A key that is absent falls back to its literal default, for example blur 0.5 and cheek 0.0.
     */
    LiveSettings(Context context) {
        prefs = context.getSharedPreferences("sf-agora-live", Context.MODE_PRIVATE);
        beautyEnabled = prefs.getBoolean("key-beauty-enabled", true);
        beautyIntensity = 0.8f;
        blur = prefs.getFloat("key-blur", 0.5f);
        whiten = prefs.getFloat("key-whiten", 0.5f);
        cheek = prefs.getFloat("key-cheek", 0.0f);
        eye = prefs.getFloat("key-eye", 0.4f);

        /*
         * Encoding
         */
        resolutionIndex = prefs.getInt("key-resolution", 0);
        frameRateIndex = prefs.getInt("key-framerate", 0);
        bitrateIndex = prefs.getInt("key-bitrate", 0);
    }

    private int profileIndex = 0;
    private int cameraIndex = -1;
    private boolean autoSubscribe = true;
    public boolean flipped;
    public boolean mirrored;
    private boolean localAudioMuted;
    private boolean localVideoMuted;

    /*
     * Encoding
     */
    private int resolutionIndex;
    private int frameRateIndex;
    private int bitrateIndex;
    /**
     * Created once per settings instance, and getProfile returns this same object, so callers'
     * changes to it are shared.
     */
    private LiveUserProfile profile = new LiveUserProfile();

    public LiveUserProfile getProfile() {
        return profile;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
        // The field changes at once; apply() writes the preference in the background, so a crash
        // right after may lose the write.
        prefs.edit().putFloat("key-blur", blur).apply();
    }

    public float getCheek() {
        return cheek;
    }

    public float getWhiten() {
        return whiten;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
        prefs.edit().putFloat("key-whiten", whiten).apply();
    }

    public boolean isAutoSubscribe() {
        return autoSubscribe;
    }

    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    public VideoEncoderConfiguration buildDefaultEncoderConfig() {
        // Uses the stored resolution from the main table; for example, resolutionIndex 1 selects
        // DIMENSIONS[1] at FRAME_RATES[0].
        VideoEncoderConfiguration.VideoDimensions dimension = AgoraConfig.Encoding.DIMENSIONS[resolutionIndex];
        VideoEncoderConfiguration.FRAME_RATE rate = AgoraConfig.Encoding.FRAME_RATES[0];
        return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
    }

    public VideoEncoderConfiguration buildAltEncoderConfig() {
        // Same index as the default config, but taken from the alternate dimension table.
        VideoEncoderConfiguration.VideoDimensions dimension = AgoraConfig.Encoding.ALT_DIMENSIONS[resolutionIndex];
        VideoEncoderConfiguration.FRAME_RATE rate = AgoraConfig.Encoding.FRAME_RATES[0];
        return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
    }

    /**
     * Encoder settings while the local camera fills the anchor seat.
     */
    public VideoEncoderConfiguration getLocalVideoOption() {
        return buildDefaultEncoderConfig();
    }

    /**
     * Encoder settings while a remote video fills the anchor seat and the local one is small.
     */
    public VideoEncoderConfiguration getRemoteVideoOption() {
        return buildAltEncoderConfig();
    }

    public VideoEncoderConfiguration buildSecondaryEncoderConfig() {
        // Builds the same values as buildDefaultEncoderConfig.
        VideoEncoderConfiguration.VideoDimensions dimension = AgoraConfig.Encoding.DIMENSIONS[resolutionIndex];
        VideoEncoderConfiguration.FRAME_RATE rate = AgoraConfig.Encoding.FRAME_RATES[0];
        return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
    }

    /**
     * Preset 1 uses PRESET_DIMENSIONS[0], preset 2 uses ALT_DIMENSIONS at the stored resolution,
     * and preset 3 uses DIMENSIONS[0] whatever the stored resolution is. For example, preset 2
     * with resolutionIndex 1 gives ALT_DIMENSIONS[1].
     */
    public VideoEncoderConfiguration buildEncoderConfigForPreset(int preset) {
        VideoEncoderConfiguration.VideoDimensions dimension;
        VideoEncoderConfiguration.FRAME_RATE rate;
        switch (preset) {
            case 1:
                dimension = AgoraConfig.Encoding.PRESET_DIMENSIONS[0];
                rate = AgoraConfig.Encoding.FRAME_RATES[0];
                return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
            case 2:
                dimension = AgoraConfig.Encoding.ALT_DIMENSIONS[resolutionIndex];
                rate = AgoraConfig.Encoding.FRAME_RATES[0];
                return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
            case 3:
                dimension = AgoraConfig.Encoding.DIMENSIONS[0];
                rate = AgoraConfig.Encoding.FRAME_RATES[0];
                return new VideoEncoderConfiguration(dimension, rate, 0, ORIENTATION_MODE_ADAPTIVE);
        }
        // Any other preset, including 0 and negative values, yields null, so callers must check
        // the result.
        return null;
    }

    /**
     * Only records the flag; nothing here applies it to an engine.
     */
    public void setLocalAudioMuted(boolean muted) {
        localAudioMuted = muted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setLocalVideoMuted(boolean muted) {
        localVideoMuted = muted;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }
}
