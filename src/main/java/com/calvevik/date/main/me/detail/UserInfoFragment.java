/*
 * Renders the "about" section of a profile: the slogan, basic facts, friend-making conditions and
 * tags, taken from the UserInfo held by the activity-scoped UserDetailsViewModel. parseArguments
 * stores the viewed id and the live flag, and onContentReady looks up the views and gives the
 * three label lists flexbox layouts. initData rebinds every section on each UserInfo emission and
 * reloads the data when a session action reports a change while the user is viewing their own
 * profile. The QR-code and real-identity rows are shown only on the user's own profile. The view
 * switches from the empty layout to the content layout once any section has data.
 */
package com.calvevik.date.main.me.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.QrCodeDialog;
import com.calvevik.date.main.activity.GuardianListActivity;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.model.Hometown;
import com.calvevik.date.main.http.user.model.MakingFriends;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.UserDetailLabelAdapter;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.model.UserAction;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets its data from the view model shared through the hosting activity, so whichever code calls
 * loadUserInfo on it drives what this fragment shows.
 */
public class UserInfoFragment extends BaseDataFragment {

    private String userId;
    private boolean fromLive;
    private TextView labelTitle;
    private TextView declarationTitle;
    private TextView declarationText;
    private TextView heightText;
    private TextView incomeText;
    private TextView occupationText;
    private TextView marriageText;
    private TextView educationText;
    private TextView basicInfoTitle;
    private RelativeLayout guardianLayout;
    private TextView guardianText;
    private RecyclerView guardianRecycler;
    private RecyclerView labelRecycler;
    private RecyclerView userLabelRecycler;
    private RecyclerView friendConditionRecycler;
    private TextView friendConditionTitle;
    private TextView friendConditionText;
    private LinearLayout qrCodeLayout;
    private RelativeLayout realIdentityLayout;
    private ImageView realIdentityIcon;
    private TextView realIdentityGoText;
    private View identityDividerTop;
    private View identityDividerBottom;

    @Override
    protected void parseArguments(Bundle args) {
        // Missing arguments default to an empty id and to from_live true.
        userId = args.getString("user_id", "");
        fromLive = args.getBoolean("from_live", true);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_user_info_layout, container, false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_user_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tag is set before super.onViewCreated, so it is already present when the base class
        // handles the view.
        view.setTag(0);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onContentReady() {
        declarationTitle = findView(R.id.frag_user_info_declaration_tv);
        declarationText = findView(R.id.frag_user_info_declaration_text_tv);
        heightText = findView(R.id.frag_user_info_height_tv);
        incomeText = findView(R.id.frag_user_info_income_tv);
        occupationText = findView(R.id.frag_user_info_occupation_tv);
        marriageText = findView(R.id.frag_user_info_marriage_tv);
        educationText = findView(R.id.frag_user_info_education_tv);
        friendConditionTitle = findView(R.id.frag_user_info_friend_condition_tv);
        friendConditionText = findView(R.id.frag_user_info_friend_condition_text_tv);
        basicInfoTitle = findView(R.id.frag_user_info_basic_tv);
        // Starts hidden. Only bindUserInfo makes it visible, once any basic fact is found, and
        // nothing here hides it again.
        basicInfoTitle.setVisibility(View.GONE);
        qrCodeLayout = findView(R.id.ll_user_info_qrocde);
        realIdentityLayout = findView(R.id.rl_user_info_real_identity);
        realIdentityIcon = findView(R.id.iv_user_info_real_identity);
        realIdentityGoText = findView(R.id.tv_user_info_go_real_identity);
        identityDividerTop = findView(R.id.user_info_line1);
        identityDividerBottom = findView(R.id.user_info_line2);
        guardianLayout = findView(R.id.frag_user_info_guardian_rl);
        guardianText = findView(R.id.frag_user_info_guardian_tv);
        guardianRecycler = findView(R.id.frag_user_info_guardian_list_rv);
        labelRecycler = findView(R.id.recycle_label);
        labelTitle = findView(R.id.tv_user_label);
        userLabelRecycler = findView(R.id.user_info_recycle_label);
        friendConditionRecycler = findView(R.id.friend_condition_recycle_label);
        // Flexbox layouts let the label chips wrap across lines instead of scrolling in one row.
        friendConditionRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        userLabelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
        labelRecycler.setLayoutManager(new FlexboxLayoutManager(requireContext()));
    }

    @Override
    protected void initData() {
        UserDetailsViewModel viewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);

        // The fragment is the lifecycle owner, so updates stop when it is destroyed. Each emission
        // rebinds every section from scratch.
        viewModel.getUserInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                onUserInfoChanged(userInfo);
            }

            public void onUserInfoChanged(UserInfo userInfo) {
                bindUserInfo(userInfo);
            }
        });

        UserSession.getInstance().getUserActionLive().observe(this, userAction -> onUserAction(viewModel, userAction));

        // Without a session user these rows keep whatever visibility the layout gives them.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            if (TextUtils.equals(user.getId(), userId)) {
                qrCodeLayout.setVisibility(View.VISIBLE);
                realIdentityLayout.setVisibility(View.VISIBLE);
                identityDividerTop.setVisibility(View.VISIBLE);
                identityDividerBottom.setVisibility(View.VISIBLE);
                // The row is clickable only while is_identified is 0. The icon and the "go" prompt
                // follow the same flag, so a verified user sees the verified icon and no prompt.
                realIdentityLayout.setEnabled(user.getIs_identified() == 0);
                realIdentityIcon.setImageResource(user.getIs_identified() == 0 ? R.drawable.ic_real_name_auth_no : R.drawable.ic_real_name_auth_yes);
                realIdentityGoText.setVisibility(user.getIs_identified() == 0 ? View.VISIBLE : View.GONE);
            } else {
                qrCodeLayout.setVisibility(View.GONE);
                realIdentityLayout.setVisibility(View.GONE);
                identityDividerTop.setVisibility(View.GONE);
                identityDividerBottom.setVisibility(View.GONE);
            }
        }
    }

    private void onUserAction(UserDetailsViewModel viewModel, UserAction userAction) {
        // The session's action LiveData can emit null, which is ignored.
        if (userAction == null) {
            return;
        }
        // Reload the profile when the signed-in user's own data changes.
        switch (userAction.action) {
            // Only action codes 1, 2 and 9 trigger a reload, and only when the viewed id matches
            // the session user's id. Every other code is ignored.
            case 2:
            case 1:
            case 9:
                UserInfo user = UserSession.getInstance().getUser();
                if (!TextUtils.isEmpty(userId) && user != null && userId.equals(user.getId())) {
                    viewModel.loadUserInfo(userId, true);
                }
                break;
        }
    }

    /**
     * A null UserInfo leaves the views untouched. hasData becomes true as soon as any section
     * produces a visible value, and it alone decides whether showContent runs.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            boolean hasData = false;
            String slogan = userInfo.getSlogan();
            if (!TextUtils.isEmpty(slogan)) {
                declarationText.setVisibility(View.VISIBLE);
                declarationTitle.setVisibility(View.VISIBLE);
                declarationText.setText(slogan);
                hasData = true;
            } else {
                declarationText.setVisibility(View.GONE);
                declarationTitle.setVisibility(View.GONE);
            }

            // Collects each basic fact as a "Label: value" chip. For example, a height of 170
            // becomes the height string followed by ": 170".
            List<PersonalLabelBean> list = new ArrayList<>();
            int height = userInfo.getHeight();
            if (height > 0) {
                hasData = true;
                basicInfoTitle.setVisibility(View.VISIBLE);
                list.add(new PersonalLabelBean(getString(R.string.height) + ": " + height));
            } else {
                // The standalone height text stays hidden in both branches. The value is shown
                // only as a chip in the list.
                heightText.setVisibility(View.GONE);
                heightText.setText(getString(R.string.height) + ": " + getString(R.string.not_filled));
            }

            // Income counts only when the salary object exists and its text is non-empty.
            if (userInfo.getSalary() != null && !TextUtils.isEmpty(userInfo.getSalary().getText())) {
                String text = getString(R.string.month_income) + ": " + userInfo.getSalary().getText();
                hasData = true;
                basicInfoTitle.setVisibility(View.VISIBLE);
                list.add(new PersonalLabelBean(text));
            } else {
                incomeText.setVisibility(View.GONE);
                incomeText.setText(getString(R.string.month_income) + ": " + getString(R.string.not_filled));
            }

            Job job = userInfo.getJob();
            // Any non-null job adds a chip, built from whatever getName returns.
            if (job != null) {
                basicInfoTitle.setVisibility(View.VISIBLE);
                hasData = true;
                list.add(new PersonalLabelBean(getString(R.string.occupation) + ": " + job.getName()));
            } else {
                occupationText.setVisibility(View.GONE);
            }

            // The standalone education and marriage texts are hidden before the check. A positive
            // code adds a chip only when the app config is loaded and maps that code to a
            // non-empty name.
            int education = userInfo.getEducation();
            educationText.setVisibility(View.GONE);
            educationText.setText(getString(R.string.education) + ": " + getString(R.string.not_filled));
            if (education > 0) {
                AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
                if (appConfig != null) {
                    String name = appConfig.getEducationName(education);
                    if (!TextUtils.isEmpty(name)) {
                        hasData = true;
                        basicInfoTitle.setVisibility(View.VISIBLE);
                        list.add(new PersonalLabelBean(getString(R.string.education) + ": " + name));
                    }
                }
            }

            int marriage = userInfo.getMarriage();
            marriageText.setVisibility(View.GONE);
            marriageText.setText(getString(R.string.honey_status) + ": " + getString(R.string.not_filled));
            if (marriage > 0) {
                AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
                if (appConfig != null) {
                    String marriageName = appConfig.getMarriageName(marriage);
                    if (!TextUtils.isEmpty(marriageName)) {
                        hasData = true;
                        basicInfoTitle.setVisibility(View.VISIBLE);
                        list.add(new PersonalLabelBean(getString(R.string.honey_status) + ": " + marriageName));
                    }
                }
            }

            // Hometown and current place each use only the province. An empty province adds no
            // chip.
            Hometown hometown = userInfo.getHometown();
            if (hometown != null) {
                String province = hometown.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    hasData = true;
                    basicInfoTitle.setVisibility(View.VISIBLE);
                    list.add(new PersonalLabelBean(getString(R.string.hometown) + ": " + province));
                }
            }

            PlaceBean place = userInfo.getPlace();
            if (place != null) {
                String province = place.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    hasData = true;
                    basicInfoTitle.setVisibility(View.VISIBLE);
                    list.add(new PersonalLabelBean(getString(R.string.location) + ": " + province));
                }
            }

            // A new adapter is built on every bind, so the chips always reflect the latest
            // UserInfo.
            if (list.size() > 0) {
                userLabelRecycler.setVisibility(View.VISIBLE);
                UserDetailLabelAdapter adapter = new UserDetailLabelAdapter(requireContext(), false);
                userLabelRecycler.setAdapter(adapter);
                adapter.setList(list);
            } else {
                userLabelRecycler.setVisibility(View.GONE);
            }

            // Called before the hasData check so the conditions section updates its visibility on
            // every bind. Its result counts only when no earlier section had data.
            boolean isNeedData = bindMakingFriendsConditions(userInfo);
            if (!hasData) {
                hasData = isNeedData;
            }

            List<PersonalLabelBean> tags = new ArrayList<>();
            // Each tag becomes an unselected chip that carries the tag's id and name.
            if (userInfo.getTags().size() > 0) {
                hasData = true;
                labelRecycler.setVisibility(View.VISIBLE);
                labelTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < userInfo.getTags().size(); i++) {
                    PersonalLabelBean bean = new PersonalLabelBean();
                    bean.setId(((Tags) userInfo.getTags().get(i)).getId());
                    bean.setSelected(false);
                    bean.setLabel(((Tags) userInfo.getTags().get(i)).getName());
                    tags.add(bean);

                }
                UserDetailLabelAdapter userDetailLabelAdapter = new UserDetailLabelAdapter(requireContext(), false);
                labelRecycler.setAdapter(userDetailLabelAdapter);
                userDetailLabelAdapter.setList(tags);
            } else {
                labelRecycler.setVisibility(View.GONE);
                labelTitle.setVisibility(View.GONE);
            }

            // There is no path back to the empty view here, so once content is shown, a later bind
            // without data leaves it shown.
            if (hasData) {
                showContent();
            }
        }
    }

    @Override
    protected void onDataLoaded() {
        // The guardian list opens for the viewed profile and carries the live flag read from the
        // arguments.
        guardianText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                GuardianListActivity.start(requireActivity(), userId, fromLive);
            }
        });
        qrCodeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showQrCode();
            }
        });

        realIdentityLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                openRealIdentity();
            }
        });
    }

    private void openRealIdentity() {
        // When the debug flag is set, a tap on the real-identity row does nothing.
        if (FeatureFlags.isDebugMode) {
            return;
        }
        RealIdentityActivity.start(requireActivity());
    }

    /**
     * Uses the session user's own avatar, name and id. The QR row is visible only on the user's
     * own profile, so these match the viewed profile.
     */
    private void showQrCode() {
        UserInfo info = UserSession.getInstance().getUser();
        if (info != null) {
            new QrCodeDialog(requireContext(), info.getAvatar(), info.getName(), info.getId()).show();
        }
    }

    /**
     * Returns true only when at least one condition was added. The builder serves only to test
     * whether anything was appended, since its text is never displayed. A null need object leaves
     * the section's visibility unchanged and returns false.
     */
    private boolean bindMakingFriendsConditions(UserInfo userInfo) {
        List<PersonalLabelBean> list = new ArrayList<>();
        MakingFriends friends = userInfo.getNeed();
        if (friends != null) {
            StringBuilder builder = new StringBuilder();
            PlaceBean place = friends.getPlace();
            if (place != null) {
                String province = place.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    list.add(new PersonalLabelBean(getString(R.string.location) + ": " + province));
                    builder.append(getString(R.string.location));
                    builder.append(province);
                }
            }
            int ageMin = friends.getAge_min();
            int ageMax = friends.getAge_max();
            // An age range counts only when both bounds are positive. For example, min 20 and max
            // 30 format the age string resource with "20" and "30", while a min of 0 drops the
            // range entirely.
            if (ageMin > 0 && ageMax > 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                list.add(new PersonalLabelBean(getString(R.string.make_friends_conditions_age, String.valueOf(ageMin), String.valueOf(ageMax))));
                builder.append(getString(R.string.make_friends_conditions_age, String.valueOf(ageMin), String.valueOf(ageMax)));
            }
            int heightMax = friends.getHeight_max();
            int heightMin = friends.getHeight_min();
            // Like age, both height bounds must be positive, and they are formatted with the
            // minimum first, then the maximum.
            if (heightMax > 0 && heightMin > 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                list.add(new PersonalLabelBean(getString(R.string.make_friends_conditions_height, String.valueOf(heightMin), String.valueOf(heightMax))));
                builder.append(getString(R.string.make_friends_conditions_height, String.valueOf(heightMin), String.valueOf(heightMax)));
            }

            int education = friends.getEducation();
            // The education code is resolved through the app config. If the config is missing or
            // has no name for the code, no condition is added.
            if (education > 0) {
                AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
                if (appConfig != null) {
                    String name = appConfig.getEducationName(education);
                    if (!TextUtils.isEmpty(name)) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        list.add(new PersonalLabelBean(getString(R.string.make_friends_conditions_educ, name)));
                        builder.append(getString(R.string.make_friends_conditions_educ, name));
                    }
                }

            }
            int incomeMin = friends.getSalary_min();
            // Only a minimum income is shown, as a single positive number with no upper bound.
            if (incomeMin > 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                list.add(new PersonalLabelBean(getString(R.string.min_income) + ":  " + incomeMin));
                builder.append(getString(R.string.min_income));
                builder.append(incomeMin);
            }

            if (builder.length() > 0) {
                friendConditionTitle.setVisibility(View.VISIBLE);
                friendConditionRecycler.setVisibility(View.VISIBLE);
                UserDetailLabelAdapter adapter = new UserDetailLabelAdapter(requireContext(), false);
                friendConditionRecycler.setAdapter(adapter);
                adapter.setList(list);

                return true;
            } else {
                friendConditionTitle.setVisibility(View.GONE);
                friendConditionRecycler.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }
}
