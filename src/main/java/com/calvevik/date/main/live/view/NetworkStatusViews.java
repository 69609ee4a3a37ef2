/*
 * Turns network quality codes into visibility and text on live-room hint views. bindViews must run
 * first; each update method checks its views for null and otherwise does nothing. Quality values
 * 4, 5 and 6 count as poor everywhere. Value 3 matters only in the special mic-status mode, which
 * splits the local warning between a bad-network hint and a delay hint that shows a Kbps figure.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvevik.date.R;

public class NetworkStatusViews {

    private TextView otherNetworkPoorTips;
    private View myselfNetworkBadHint;
    private TextView currentNetworkPoorTips;
    private View topNetworkDelayHint;
    private TextView topNetworkDelayKbps;

    /**
     * A missing id leaves its field null, which silently disables any update that depends on it.
     */
    public void bindViews(View root) {
        myselfNetworkBadHint = root.findViewById(R.id.tv_live_myself_network_bad_hint);//弱网提示
        topNetworkDelayHint = root.findViewById(R.id.fl_live_top_network_delay_hint);//信号提示图标
        topNetworkDelayKbps = root.findViewById(R.id.tv_live_top_network_delay_kbps);//延迟信号具体值
        otherNetworkPoorTips = root.findViewById(R.id.tv_network_other_is_poor_tips);
        currentNetworkPoorTips = root.findViewById(R.id.tv_network_current_is_poor_tips);
    }

    /**
     * @param uid                      为0时表示本地
     * @param downLinkNetworkQuality   下行网络质量
     * @param upLinkNetworkQuality     上行网络质量
     * @param needSpecialShowMicStatus 是否区分弱网提示与信号提示
     * @param delay                    显示的Kbps值
     */
    public void updateNetworkStatus(long uid, int downLinkNetworkQuality, int upLinkNetworkQuality, boolean needSpecialShowMicStatus, int delay) {
        // Only local updates (uid 0) change anything here; topNetworkDelayKbps is not
        // null-checked, although the 4–6 branch writes to it.
        if (myselfNetworkBadHint != null && topNetworkDelayHint != null && uid == 0) {
            // Special mode reads only the downlink: 3 shows the bad hint, 4–6 shows the delay hint
            // instead with e.g. delay 350 rendered as "350Kbps", and any other value hides both.
            if (needSpecialShowMicStatus) {
                if (downLinkNetworkQuality == 3) {
                    myselfNetworkBadHint.setVisibility(View.VISIBLE);
                    topNetworkDelayHint.setVisibility(View.GONE);
                } else if (downLinkNetworkQuality == 4 || downLinkNetworkQuality == 5 || downLinkNetworkQuality == 6) {//极差网络
                    myselfNetworkBadHint.setVisibility(View.GONE);
                    topNetworkDelayHint.setVisibility(View.VISIBLE);
                    String text1 = delay + "Kbps";
                    topNetworkDelayKbps.setText(text1);
                } else {
                    myselfNetworkBadHint.setVisibility(View.GONE);
                    topNetworkDelayHint.setVisibility(View.GONE);

                }
            } else {
                // Outside special mode, poor quality in either direction shows the bad hint, and
                // the delay hint is left as it was.
                boolean isPoor = upLinkNetworkQuality == 4 || upLinkNetworkQuality == 5 || upLinkNetworkQuality == 6
                        || downLinkNetworkQuality == 4 || downLinkNetworkQuality == 5 || downLinkNetworkQuality == 6;
                if (isPoor) {
                    myselfNetworkBadHint.setVisibility(View.VISIBLE);
                } else {
                    myselfNetworkBadHint.setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * The local tip follows both directions. The remote tip is shown only while the local tip is
     * hidden, so a local warning already on screen suppresses a new remote one. A remote tip
     * already showing is not hidden when the local tip appears later.
     */
    public void updatePoorTips(Context context, long uid, int downLinkNetworkQuality, int upLinkNetworkQuality, int delay) {
        if (currentNetworkPoorTips != null && otherNetworkPoorTips != null) {
            if (uid == 0) {
                if (downLinkNetworkQuality == 4 || downLinkNetworkQuality == 5 || downLinkNetworkQuality == 6
                        || upLinkNetworkQuality == 4 || upLinkNetworkQuality == 5 || upLinkNetworkQuality == 6) {
                    currentNetworkPoorTips.setVisibility(View.GONE);
                    currentNetworkPoorTips.setVisibility(View.VISIBLE);
                    currentNetworkPoorTips.setText(context.getString(R.string.the_current_network_is_poor));
                } else {
                    currentNetworkPoorTips.setVisibility(View.GONE);
                }
            } else {
                if (downLinkNetworkQuality == 4 || downLinkNetworkQuality == 5 || downLinkNetworkQuality == 6
                        || upLinkNetworkQuality == 4 || upLinkNetworkQuality == 5 || upLinkNetworkQuality == 6) {
                    if (currentNetworkPoorTips.getVisibility() != View.VISIBLE) {
                        otherNetworkPoorTips.setVisibility(View.VISIBLE);
                        otherNetworkPoorTips.setText(context.getString(R.string.the_other_network_is_poor));
                    }

                } else {
                    // A good remote reading always hides the remote tip, whatever the local tip
                    // shows.
                    otherNetworkPoorTips.setVisibility(View.GONE);
                }
            }
        }
    }
}
