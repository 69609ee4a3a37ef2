/*
 * Shows the intimacy level between the signed-in user and the account passed as userId: both
 * avatars, the current intimacy value, a level icon, a hint for the next level and a list of level
 * thresholds with a footer. handleArguments reads userId and initView finds the views. initData
 * fills the avatars from local user data when present, or from the IM user service for the other
 * account, and then requests the session config. The config callback fills the adapter and derives
 * the level and the gap to the next level from the ordered thresholds. onStart gives the window a
 * transparent background and a fixed size from dimension resources.
 */
package com.calvevik.date.main.message.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.adapter.IntimacyDetailAdapter;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IntimacyDetailDialogFragment extends BaseDialogFragment {

    /**
     * Account of the other side; it is read from the arguments and used for the avatar lookup and
     * as user_id in the config request.
     */
    private String userId;
    private ImageView levelImage;
    private TextView nextLevelText;
    private TextView intimacyValueText;
    private CircleImageView avatarView;
    private CircleImageView otherAvatarView;
    private RecyclerView levelRecyclerView;
    private IntimacyDetailAdapter adapter;

    /**
     * The userId travels in the arguments Bundle under the key "userId", which handleArguments
     * reads back.
     */
    public static IntimacyDetailDialogFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        IntimacyDetailDialogFragment fragment = new IntimacyDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle savedArguments) {
        super.handleArguments(savedArguments);
        userId = savedArguments.getString("userId");
        // A missing id closes the dialog at once, because neither the other avatar nor the config
        // can be resolved without it.
        if (TextUtils.isEmpty(userId)) {
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_intimacy_detail_layout;
    }

    @Override
    protected void initView(View view) {
        otherAvatarView = view.findViewById(R.id.civ_intimacy_detail_avatar_other);
        avatarView = view.findViewById(R.id.civ_intimacy_detail_avatar);
        levelImage = view.findViewById(R.id.iv_intimacy_detail_level);
        intimacyValueText = view.findViewById(R.id.tv_intimacy_detail_intimacy_value);
        nextLevelText = view.findViewById(R.id.tv_intimacy_detail_intimacy_next_level);
        levelRecyclerView = view.findViewById(R.id.rv_intimacy_detail_level_content);
    }

    /**
     * Relies on the views found in initView. The adapter is created here, before the config
     * request, because applySessionConfig writes into it.
     */
    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        levelRecyclerView.setLayoutManager(layoutManager);
        adapter = new IntimacyDetailAdapter(requireActivity());
        levelRecyclerView.setAdapter(adapter);
        // The own avatar comes from the session user first and falls back to the IM user provider
        // for the current account; if both are missing, no image is loaded.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            ImageLoader.loadImage(requireActivity(),user.getAvatar(),avatarView);
        } else {
            com.netease.nimlib.sdk.uinfo.model.UserInfo selfInfo = AppFacade.getUserProvider().getUserInfo(AppFacade.getAccountId());
            if (selfInfo != null) {
                ImageLoader.loadImage(requireActivity(),selfInfo.getAvatar(),avatarView);
            }
        }
        // The other account is fetched from the IM server only when the provider has no cached
        // info for it.
        com.netease.nimlib.sdk.uinfo.model.UserInfo otherInfo = AppFacade.getUserProvider().getUserInfo(userId);
        if (otherInfo != null) {
            ImageLoader.loadImage(requireActivity(),otherInfo.getAvatar(),otherAvatarView);
        } else {
            List<String> accounts = new ArrayList<>();
            accounts.add(userId);
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                @Override
                public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                    handleFetchedUsers(code, result, exception);
                }

                public void handleFetchedUsers(int code, List<NimUserInfo> result, Throwable exception) {
                    // Results that arrive after destroy or detach, or that carry a non-200 code,
                    // are ignored; otherwise the entry with the matching account supplies the
                    // avatar.
                    if (!destroyed && !isDetached() && code == 200 && result.size() > 0) {
                        for (int i = 0; i < result.size(); i++) {
                            if (TextUtils.equals(userId, result.get(i).getAccount())) {
                                ImageLoader.loadImage(requireActivity(),result.get(i).getAvatar(),otherAvatarView);
                                break;
                            }
                        }
                    }
                }
            });
        }

        loadIntimacyConfig();
        setupFooter();
    }

    private void setupFooter() {
        // The footer is inflated with a null parent and added to the adapter below the level list.
        View footer = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_intimacy_detail_footer, null);
        adapter.addFooterView(footer);
    }

    private void loadIntimacyConfig() {
        String token = UserSession.getInstance().getAccessToken();
        // Sends the token and the other user's id; the returned handle is registered in
        // getDisposables().
        getDisposables().add(((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.ONE_CONVERSE_TO_CONFIG_API)
                .addParam("access_token", token)
                .addParam("user_id", userId))
                .enqueue(new HttpCallback2<SessionConfig>() {
                    @Override
                    public void onSuccess(SessionConfig result) {
                        applySessionConfig(result);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        ToastUtils.show((Object) exception.getMessage());
                    }

                    public void applySessionConfig(SessionConfig data) {
                        // The intimacy value is shown even when no level config comes back.
                        intimacyValueText.setText(getString(R.string.intimacy_value, data.intimacy));
                        // 等级配置
                        if (data.getIntimacy_config() != null && data.getIntimacy_config().size() > 0) {
                            adapter.setList(data.getIntimacy_config());
                            List<SessionConfig.IntimacyConfigBean> configBeans = data.getIntimacy_config();
                            // Thresholds are read as ascending minimum values. Reaching the last
                            // one means the top level, so the next-level hint is hidden and the
                            // level-eight icon is shown.
                            if (data.intimacy >= configBeans.get(configBeans.size() - 1).getValue()) {
                                nextLevelText.setVisibility(View.GONE);
                                levelImage.setImageResource(R.drawable.intimacy_level_eight);
                            } else {
                                // 下一级的最小值是当前级的最大值
                                int difference = configBeans.get(0).getValue() - data.intimacy;
                                int level = 0;
                                String nextLevelName = configBeans.get(0).getName();
                                // 获取当前等级
                                for (int i = 0; i < configBeans.size(); i++) {
                                    // The last index is never checked as the start of a range,
                                    // because the top level was handled above. Example: thresholds
                                    // 0, 100, 300, 600 with intimacy 150 match at i = 1, giving
                                    // level 1, the next name from index 2 and a difference of 300
                                    // - 150 = 150.
                                    if (i == configBeans.size() - 1) {
                                        break;
                                    }
                                    // When intimacy is below the first threshold no range matches.
                                    // level then stays 0, and the name and difference refer to the
                                    // first level.
                                    if (data.intimacy >= configBeans.get(i).getValue() &&
                                            data.intimacy < configBeans.get(i + 1).getValue()) {
                                        nextLevelName = configBeans.get(i + 1).getName();
                                        difference = configBeans.get(i + 1).getValue() - data.intimacy;
                                        level = i;
                                        break;
                                    }
                                }
                                // The next level's name is wrapped in 【】 and located inside the
                                // formatted string, so only that part is coloured; for example, a
                                // level named Friend colours the characters of 【Friend】.
                                String nw="【"+nextLevelName+"】";
                                String next = getString(R.string.intimacy_next_level_difference_value, difference, nw);
                                int start = next.indexOf(nw);
                                int end = start + nw.length();
                                SpannableString nextSpannableString = new SpannableString(next);
                                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_FFB04B));
                                nextSpannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                nextLevelText.setText(nextSpannableString);
                                // Level indexes 0 to 6 map to icons one to seven; a higher index
                                // matches no case and leaves the icon as it was.
                                switch (level) {
                                    case 0:
                                        levelImage.setImageResource(R.drawable.intimacy_level_one);
                                        break;
                                    case 1:
                                        levelImage.setImageResource(R.drawable.intimacy_level_two);
                                        break;
                                    case 2:
                                        levelImage.setImageResource(R.drawable.intimacy_level_three);
                                        break;
                                    case 3:
                                        levelImage.setImageResource(R.drawable.intimacy_level_four);
                                        break;
                                    case 4:
                                        levelImage.setImageResource(R.drawable.intimacy_level_five);
                                        break;
                                    case 5:
                                        levelImage.setImageResource(R.drawable.intimacy_level_six);
                                        break;
                                    case 6:
                                        levelImage.setImageResource(R.drawable.intimacy_level_seven);
                                        break;
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no dialog. The window background is made
        // transparent and the size is set to fixed dimension values rather than a fraction of the
        // screen.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) window.getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_220);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_400);
        window.setAttributes(layoutParams);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
