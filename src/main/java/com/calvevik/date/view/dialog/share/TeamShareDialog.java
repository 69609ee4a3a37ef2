/*
 * Shares a team through the common share sheet. The factory stores the team id, nick name and
 * avatar in the fragment arguments, and handleArguments reads them back. A WeChat share first
 * loads the avatar as a bitmap through Glide, then shares a web page built from the team URL
 * prefix and the team id. This dialog hides the in-app row.
 */
package com.calvevik.date.view.dialog.share;

import com.bumptech.glide.Glide;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.me.CommActivity;

public class TeamShareDialog extends ShareDialogBase {

    private String teamId, nickName, avatar;

    /**
     * Values go into the arguments bundle rather than constructor fields, so they survive when the
     * fragment is recreated.
     */
    public static TeamShareDialog newInstance(String teamId, String nickName, String avatar) {
        Bundle args = new Bundle();
        args.putString("team_id", teamId);
        args.putString("nick_name", nickName);
        args.putString("avatar", avatar);
        TeamShareDialog dialog = new TeamShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // These keys must match the ones written in newInstance; a missing key yields null.
        teamId = arguments.getString("team_id");
        nickName = arguments.getString("nick_name");
        avatar = arguments.getString("avatar");
    }

    @Override
    protected void shareToTeam() {
        // The activity is launched before the dialog is dismissed.
        CommActivity.startFriendMain(requireContext(), getString(R.string.hp_share), teamId, "", 7);
        dismiss();
    }

    @Override
    protected void shareToPlatform(int platform) {
        String text = getString(R.string.welfare_team_share_content);
        // The nick name is formatted into the title resource.
        String title = getString(R.string.welfare_team_share_title, nickName);
        // The URL is plain concatenation, so teamId is appended with no separator or encoding.
        String webUrl = ApiUrls.teamworkShareUrl + teamId;
        // The share and the dismiss run only once a bitmap is delivered. If the avatar never
        // loads, neither one happens.
        Glide.with(requireContext()).asBitmap().dontAnimate().centerCrop().load(avatar)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // platform is the 0 or 1 chosen by the base class, captured from the
                        // enclosing method.
                        shareHelper.shareWebPage(webUrl, title, bitmap, text, platform);
                        dismiss();
                    }
                });
    }

    @Override
    protected boolean setupKeyListener() {
        // Returning false hides the in-app row in this dialog.
        return false;
    }
}
