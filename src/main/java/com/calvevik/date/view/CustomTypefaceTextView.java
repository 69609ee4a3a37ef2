/*
 * A TextView that loads a font from the app assets. The asset path comes from the first attribute
 * of the CustomTypefaceTextView styleable. With no path, or an empty one, it keeps the default
 * typeface.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvevik.date.R;

/**
 * 带自定义字体的TextView
 */

public class CustomTypefaceTextView extends AppCompatTextView {

    public CustomTypefaceTextView(Context context) {
        this(context, null);
    }

    public CustomTypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTypefaceTextView, defStyleAttr, 0);

        try {
            // Index 0 is the first attribute declared in the CustomTypefaceTextView styleable.
            String typeFaceAssetsPath = typedArray.getString(0);
            if (!TextUtils.isEmpty(typeFaceAssetsPath)) {
                AssetManager assetManager = context.getResources().getAssets();
                setTypeface(Typeface.createFromAsset(assetManager, typeFaceAssetsPath));
            }
        } finally {
            // In finally so the TypedArray is recycled even if loading the font throws.
            typedArray.recycle();
        }
    }
}
