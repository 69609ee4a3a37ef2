/*
 * Shows a one-page guide overlay that highlights the given TextView. The overlay dims the screen
 * at alpha 150, adds no padding, and rounds the highlight's corners by the sw_dp_36 dimension. It
 * shows a single image page built with 4. When the guide is dismissed, it posts a type 115
 * MsgEvent so other EventBus subscribers can react.
 */
package com.calvevik.date.main.guide;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.guide.GuideBuilder;
import com.calvevik.date.guide.pages.SingleImageGuidePage;

import org.greenrobot.eventbus.EventBus;

public class GuideHelper {

    public void showGuide(FragmentActivity activity, TextView view) {

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view)
                .setAlpha(150)
                .setHighTargetPadding(0)
                .setHighTargetCorner(activity.getResources().getDimensionPixelOffset(R.dimen.sw_dp_36));
        builder.setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onDismiss() {
                MsgEvent event = new MsgEvent();
                // Subscribers match on type 115 to learn that this guide has closed; showing it
                // needs no reaction.
                event.setType(115);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onShown() {

            }
        });
        builder.addComponent(new SingleImageGuidePage(4));
        builder.createGuide().show(activity);

    }
}
