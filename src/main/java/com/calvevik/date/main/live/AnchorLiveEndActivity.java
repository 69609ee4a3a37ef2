/*
 * Shows an anchor's summary screen after their live session ends. The static start method writes
 * the hint text, room id, live type and hint type into Intent extras under fixed keys, and
 * parseIntent reads them back under the same keys. initData relies on initView having already
 * bound the views: it shows the hint when required, then requests the room's result from the
 * server. On success, the avatar, viewer count, income and clock-formatted duration fill the
 * screen; on error, the activity closes itself.
 */
package com.calvevik.date.main.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.LiveResultBean;
import com.calvevik.date.utils.TimeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AnchorLiveEndActivity extends BaseActivity implements View.OnClickListener{

    private ImageView picBg;
    private TextView hintText;
    private TextView alreadyBanText;
    private ImageView avatarImage;
    private TextView watchPeopleCount;
    private TextView watchLiveTime;
    private TextView incomeText;
    private TextView clickExitText;
    private String hintMessage;
    private int liveType;

    /**
     * 1 means the hint message and the ban label are shown; the default of 0 when the extra is
     * absent leaves both views as the layout defines them.
     */
    private int hintType ;

    /**
     * Sent as the rid parameter of the result request; if the extra is missing it is 0, and the
     * request is still sent with rid "0".
     */
    private int roomId;

    /**
     * The key strings written here must stay identical to the ones parseIntent reads, or the
     * values fall back to null or 0. Note that the argument order is rid before live_type, unlike
     * the key order below.
     */
    public static void start(Context context, String hint, int rid,int live_type ,int hint_type){
        Intent intent = new Intent(context, AnchorLiveEndActivity.class);
        intent.putExtra("end_hint",hint);
        intent.putExtra("end_live_type",live_type);
        intent.putExtra("end_hint_type",hint_type);
        intent.putExtra("end_rid",rid);
        context.startActivity(intent);
    }

    @Override

    protected int getLayoutId() {
        return R.layout.activity_anchor_live_end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        picBg=findViewById(R.id.iv_anchor_live_end_pic_bg);
        hintText=findViewById(R.id.tv_anchor_live_end_hint);
        alreadyBanText=findViewById(R.id.tv_anchor_live_end_already_ban);
        avatarImage=findViewById(R.id.iv_anchor_live_end_avatar);
        watchPeopleCount=findViewById(R.id.tv_anchor_live_end_watch_people_count);
        watchLiveTime=findViewById(R.id.tv_anchor_live_end_watch_live_time);
        incomeText=findViewById(R.id.tv_anchor_live_end_income);
        clickExitText=findViewById(R.id.tv_anchor_live_end_click_exit);
    }

    @Override
    protected void initData() {
        parseIntent(getIntent());
        // The hint text is only replaced for hint type 1; for any other value the text view keeps
        // its layout content.
        if (hintType==1){
            hintText.setText(hintMessage);
            alreadyBanText.setVisibility(View.VISIBLE);
        }
        // Fired on every initData call with no guard against a missing room id, so a screen opened
        // without extras still makes one request.
        loadLiveResult(roomId);
    }

    @Override
    protected void initListener() {
        clickExitText.setOnClickListener(this);
    }

    /**
     * Only clickExitText registers this listener, so any click reaching here closes the screen.
     */
    @Override
    public void onClick(View view) {
            finish();
        // Reports the click to the analytics helper after finish is requested; finish does not
        // stop the rest of this method from running.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    private void parseIntent(Intent intent) {
        if (intent != null) {
            hintMessage = intent.getStringExtra("end_hint");
            liveType = intent.getIntExtra("end_live_type",0);
            hintType = intent.getIntExtra("end_hint_type",0);
            roomId = intent.getIntExtra("end_rid",0);
        }
    }

    /**
     * Reads the stored access token and sends it with the room id converted to a string; the
     * callback either fills the screen or closes it.
     */
    private void loadLiveResult(int rid){
        String accessToken = PreferenceStore.getStringValue("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomLiveResultPath)
                .param("access_token", accessToken)
                .param("rid",""+ rid)
                .execute(new ResponseCallback<LiveResultBean>(dialogProvider,true,false) {
                    @Override
                    public void onSuccess(LiveResultBean data) {


                        showLiveResult(data);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        // Closing after the base error handling means a failed load never leaves
                        // an empty summary on screen.
                        finish();
                    }
                });
    }

    private void showLiveResult(LiveResultBean data) {
        ImageLoader.loadWithPlaceholder(AnchorLiveEndActivity.this, data.getUser_avatar(), avatarImage, R.drawable.icon_user_default_avatar);
        // Appending "" turns the count into a String, so setText does not take a numeric value as
        // a string resource id.
        watchPeopleCount.setText(data.getWatch_num() + "");
        incomeText.setText(data.getUp_reward());
        // The raw live time from the server is shown only through TimeUtils' clock formatting.
        watchLiveTime.setText(TimeUtils.formatSecondsAsClock(data.getLive_time()));
        // The background reuses the avatar URL with ServerConfig.blurLightSuffix appended, so a
        // null or empty avatar still produces a URL made only of the suffix.
        ImageLoader.load(AnchorLiveEndActivity.this, data.getUser_avatar() + ServerConfig.blurLightSuffix, picBg);

    }


}
