// Stand-in for SVGAPlayer SVGADynamicEntity: images and texts to put into named slots of an animation.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    private final Map<String, Bitmap> dynamicImage = new HashMap<>();
    private final Map<String, String> dynamicImageUrl = new HashMap<>();
    private final Map<String, String> dynamicText = new HashMap<>();
    private final Map<String, TextPaint> dynamicTextPaint = new HashMap<>();
    private final Map<String, StaticLayout> dynamicStaticLayoutText = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }

    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrl.put(forKey, url);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        dynamicText.put(forKey, text);
        dynamicTextPaint.put(forKey, textPaint);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        dynamicStaticLayoutText.put(forKey, layoutText);
    }

    public Map<String, Bitmap> getDynamicImage() {
        return dynamicImage;
    }

    public Map<String, String> getDynamicImageUrl() {
        return dynamicImageUrl;
    }

    public Map<String, String> getDynamicText() {
        return dynamicText;
    }

    public Map<String, StaticLayout> getDynamicStaticLayoutText() {
        return dynamicStaticLayoutText;
    }

    public void clearDynamicObjects() {
        dynamicImage.clear();
        dynamicImageUrl.clear();
        dynamicText.clear();
        dynamicTextPaint.clear();
        dynamicStaticLayoutText.clear();
    }
}
