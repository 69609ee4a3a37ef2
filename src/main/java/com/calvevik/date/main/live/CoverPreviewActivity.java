/*
 * Shows a full-screen preview of a cover image. The start method passes an image URL and an
 * integer type as extras. initView binds the shared title bar and lets ImmersionBar lay it out;
 * initData sets the title, applies a bundled font to the number text, and then loads the cover. A
 * null or empty URL closes the screen right away. Type 1 is drawn through
 * ImageLoader.loadCoverTypeOne, and any other type, including the default of 0, through loadCover.
 */
package com.calvevik.date.main.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 封面预览页
 */
public class CoverPreviewActivity extends BaseActivity {

    private FrameLayout rootLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView rightButton;
    private ImageView coverImage;
    private TextView numberText;


    public static void start(Context context, String url, int type) {
        Intent intent = new Intent(context, CoverPreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cover_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        rootLayout = (FrameLayout) findViewById(R.id.fl_title_common);
        backButton = (ImageView) findViewById(R.id.iv_title_common_back);
        titleText = (TextView) findViewById(R.id.tv_title_common_content);
        rightButton = (ImageView) findViewById(R.id.iv_title_common_right);
        coverImage =  findViewById(R.id.iv_cover_preview_pic);
        numberText =  findViewById(R.id.tv_cover_preview_num);
        // ImmersionBar gets the title bar container so it can position it for the status bar; this
        // needs rootLayout bound first.
        ImmersionBar.with(this).titleBar(rootLayout).init();
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.cover_preview));
        // The font path must exist in the app's assets, because Typeface.createFromAsset fails
        // when the file is missing.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Oswald_DemiBold.ttf");
        numberText.setTypeface(typeFace);
        showCover(getIntent());
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });

    }

    private void showCover(Intent intent) {
        // With a null intent, nothing is loaded and the screen stays open with an empty image.
        if (intent != null) {
            String url=intent.getStringExtra("url");
            // Closing and returning here keeps an empty URL from reaching either loader.
            if (TextUtils.isEmpty(url)){
                    finish();
                    return;
            }
            int type=intent.getIntExtra("type",0);
            // Only a type of exactly 1 uses the type-one loader; a missing extra reads as 0 and
            // takes the default path.
            if (type==1){
                ImageLoader.loadCoverTypeOne(this,url,coverImage);
            }else {
                ImageLoader.loadCover(this, url,coverImage );
            }
        }
    }
}
