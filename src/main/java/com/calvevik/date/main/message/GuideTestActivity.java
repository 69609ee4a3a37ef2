/*
 * Shows three guide overlays one after another each time the activity resumes, highlighting ivOne,
 * ivTwo and ivThree in turn. Each guide's onDismiss callback starts the next, so only one is on
 * screen at a time. The third guide's empty onDismiss ends the chain.
 */
package com.calvevik.date.main.message;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.date.R;
import com.calvevik.date.guide.GuideBuilder;
import com.calvevik.date.guide.pages.SingleImageGuidePage;

/**
 * 新手引导测试 Activity
 */
public class GuideTestActivity extends AppCompatActivity {

    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_test);

        ivOne = findViewById(R.id.iv_one);
        ivTwo = findViewById(R.id.iv_two);
        ivThree = findViewById(R.id.iv_three);
    }

    private void showFirstGuide() {
        // Posted to ivOne's message queue, so it runs after the pending layout pass, when the
        // target view has a size and position to highlight.
        ivOne.post(new Runnable() {
            @Override
            public void run() {
                final GuideBuilder guide = new GuideBuilder();
                guide.setTargetView(ivOne)
                        .setAlpha(150)
                        .setHighlightStyle(1);
                guide.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onDismiss() {
                        // Chains to the next step only when the user dismisses this overlay.
                        showSecondGuide();
                    }

                    @Override
                    public void onShown() {
                    }
                });
                guide.addComponent(new SingleImageGuidePage(1));
                guide.createGuide().show(GuideTestActivity.this);
            }
        });
    }

    private void showSecondGuide() {
        final GuideBuilder guide = new GuideBuilder();
        guide.setTargetView(ivTwo)
                .setAlpha(150)
                .setHighlightStyle(0)
                .setHighlightPadding(getResources().getDimensionPixelOffset(R.dimen.sw_dp_38));
        guide.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                showThirdGuide();
            }

            @Override
            public void onShown() {
            }
        });
        guide.addComponent(new SingleImageGuidePage(2));
        guide.createGuide().show(GuideTestActivity.this);
    }

    private void showThirdGuide() {
        final GuideBuilder guide = new GuideBuilder();
        guide.setTargetView(ivThree)
                .setAlpha(150)
                .setHighlightStyle(1);
        guide.setOnVisibilityChangedListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown() {
            }

            // Empty, so dismissing the third overlay starts nothing further.
            @Override
            public void onDismiss() {
            }
        });
        guide.addComponent(new SingleImageGuidePage(3));
        guide.createGuide().show(GuideTestActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this activity restarts the sequence from the first
        // guide.
        showFirstGuide();
    }
}
