/*
 * Turns the UserInfo held by the activity-scoped UserDetailsViewModel into the ordered sections of
 * a profile page and hands them to a UserDetailAdapter laid out as a four-column grid. The
 * constructor subscribes to the view model, and every non-null emission goes to showUserInfo. That
 * method builds the list at most once, until resetLoaded clears isLoaded. initRecyclerView must
 * run first: until it has set the RecyclerView, showUserInfo returns without marking itself
 * loaded, so a later emission can still fill the list. Which sections appear depends on whether
 * the profile is the viewer's own and on the sexes of the viewer and the viewed user.
 */
package com.calvevik.date.main.me.detail.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.user.Tags;
import com.calvevik.date.main.http.user.model.Gift;
import com.calvevik.date.main.http.user.model.Hometown;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.adapter.UserDetailAdapter;
import com.calvevik.date.main.me.bean.UserDetailPostData;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;

import java.util.ArrayList;
import java.util.List;

public class UserDetailContentModule extends BaseLifecycleImpl {

    private final Context context;
    private RecyclerView recyclerView;

    private UserDetailAdapter adapter;
    /**
     * Set once a list has been built, and blocks rebuilding on later emissions until resetLoaded
     * clears it.
     */
    private boolean isLoaded;

    public UserDetailContentModule(FragmentActivity activity, LifecycleOwner owner, String userId) {
        this.context = activity;
        UserDetailsViewModel userDetailsViewModel = ViewModelProviders.of(activity).get(UserDetailsViewModel.class);
        // Observes with the given owner, so updates follow that lifecycle; null values are
        // ignored.
        userDetailsViewModel.getUserInfo().observe(owner, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if (userInfo != null) {
                    showUserInfo(userInfo);
                }
            }
        });
    }

    public void initRecyclerView(View rootView, boolean followHimClick) {

        recyclerView = rootView.findViewById(R.id.frag_user_detail_content_rv);
        // Four spans per row: full-width items ask for all four, so only type-0 items sit side by
        // side.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 4);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 礼物项占一格，其余项占满一行
        linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the adapter field, which is assigned below; it is called during
                // layout after setAdapter, so the field is set by then. With four spans, five gift
                // items fill one row and start a second.
                if (adapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return linearLayoutManager.getSpanCount();
            }
        });

        adapter = new UserDetailAdapter(context, followHimClick);
        recyclerView.setAdapter(adapter);
    }

    private void showUserInfo(UserInfo userInfo) {
        if (isLoaded) {
            return;
        }
        // Stays 3 when there is no logged-in user or both users have the same sex; it becomes 1 or
        // 2 only when the sexes differ. A visitState of 1 hides the city in the header and the
        // location row in basic info.
        int visitState = 3;
        if (UserSession.getInstance().getUser() != null) {
            boolean isFemale = UserSession.getInstance().getUser().isFemale();
            if (isFemale != userInfo.isFemale()) {
                if (isFemale) {
                    visitState = 2;    //女玩家看男玩家
                } else {
                    visitState = 1;    //男玩家看女玩家
                }
            }
        }

        // Returns before isLoaded is set, so a call that comes before initRecyclerView does not
        // block a later one.
        if (recyclerView == null) {
            return;
        }
        isLoaded = true;
        List<UserDetailItem> items = new ArrayList<>();

        // The profile counts as the viewer's own when isAccountChanged returns false for this
        // user's id.
        boolean userChanged = UserSession.getInstance().isAccountChanged(userInfo.getId());
        boolean isMySelf = !userChanged;
        //首部个人信息
        UserDetailItem item = new UserDetailItem(5, 1);
        item.remark = userInfo.alias;
        item.mVisitState = visitState;
        item.isMyself = isMySelf;
        item.userId = userInfo.getId();
        item.nickname = userInfo.getName();
        if (visitState != 1) {
            PlaceBean placeBean = userInfo.getPlace();
            if (placeBean != null) {
                item.loc = placeBean.getCity();
            }
        }
        item.age = userInfo.getAge();
        item.sex = userInfo.getSex();
        item.slogan = userInfo.getSlogan();
        item.alias = userInfo.alias;
        item.realPerson = userInfo.getRealPersonCer();
        item.realAuth = userInfo.getIs_identified();
        item.onlineState = userInfo.getIs_online();
        // The VIP flag, level and flag keep their defaults when the VIP info or level object is
        // missing.
        if (userInfo.mVIPInfo != null) {
            item.isVip = userInfo.mVIPInfo.isVIP();
        }
        if (userInfo.getUser_level() != null) {
            item.level = userInfo.getUser_level().getLevel();
            item.flag = userInfo.getUser_level().getFlag();
        }
        items.add(item);

        //分割栏
        UserDetailItem title = new UserDetailItem(1, 2);
        items.add(title);

        //真人认证
        UserDetailItem personAlbum = new UserDetailItem(4, 2);
        personAlbum.isMyself = isMySelf;
        personAlbum.realPerson = userInfo.getRealPersonCer();
        personAlbum.realAuth = userInfo.getIs_identified();
        items.add(personAlbum);

        List<UserDetailPostData> postList = userInfo.post;
        // Reduces to isMySelf or a non-empty post list. The own profile always gets the post title
        // and card, even with a null list, while another user's profile needs at least one post.
        if ((postList != null && postList.size() > 0 && !isMySelf) || isMySelf) {
            //动态
            UserDetailItem postTitle = new UserDetailItem(1, 3);
            postTitle.userId = userInfo.getId();
            postTitle.nickname = userInfo.getName();
            items.add(postTitle);

            UserDetailItem postCard = new UserDetailItem(3, 3);
            postCard.userId = userInfo.getId();
            postCard.nickname = userInfo.getName();
            postCard.mPostData = postList;
            items.add(postCard);
        }

        //基本信息
        List<Pair<String, String>> basicInfo = new ArrayList<>();
        if (userInfo.getAge() > 0) {
            basicInfo.add(new Pair<>(context.getString(R.string.age), String.valueOf(userInfo.getAge())));
        }

        if (userInfo.getHeight() > 0) {
            basicInfo.add(new Pair<>(context.getString(R.string.height), String.valueOf(userInfo.getHeight())));
        }

        if (userInfo.getSalary() != null && !TextUtils.isEmpty(userInfo.getSalary().getText())) {
            basicInfo.add(new Pair<>(context.getString(R.string.month_income), userInfo.getSalary().getText()));
        }

        Job job = userInfo.getJob();
        if (job != null) {
            basicInfo.add(new Pair<>(context.getString(R.string.occupation), job.getName()));
        }

        int education = userInfo.getEducation();
        if (education > 0) {
            // Education and marriage are codes that AppConfig turns into names. A row is added
            // only when the code is positive, the config is loaded and the name is not empty.
            AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
            if (appConfig != null) {
                String educationName = appConfig.getEducationName(education);
                if (!TextUtils.isEmpty(educationName)) {
                    basicInfo.add(new Pair<>(context.getString(R.string.education), educationName));
                }
            }
        }

        int marriage = userInfo.getMarriage();
        if (marriage > 0) {
            AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
            if (appConfig != null) {
                String marriageName = appConfig.getMarriageName(marriage);
                if (!TextUtils.isEmpty(marriageName)) {
                    basicInfo.add(new Pair<>(context.getString(R.string.honey_status), marriageName));
                }
            }
        }

        Hometown hometown = userInfo.getHometown();
        if (hometown != null) {
            String province = hometown.getProvince();
            if (!TextUtils.isEmpty(province)) {
                basicInfo.add(new Pair<>(context.getString(R.string.hometown), province));
            }
        }

        if (visitState != 1) {
            PlaceBean placeBean = userInfo.getPlace();
            if (placeBean != null) {
                basicInfo.add(new Pair<>(context.getString(R.string.location), placeBean.getLocVal()));
            }
        }

        // A section with content gets a title and a data card. An empty section is still shown on
        // the own profile as a title plus a type-2 placeholder, and is dropped for other users.
        // The tag and gift sections below follow the same rule.
        if (basicInfo.size() > 0) {
            UserDetailItem basicInfoItem = new UserDetailItem(1, 4);
            items.add(basicInfoItem);

            UserDetailItem basic = new UserDetailItem(6, 4);
            basic.userInfo = basicInfo;
            items.add(basic);
        } else if (isMySelf) {
            UserDetailItem basicInfoItem = new UserDetailItem(1, 4);
            items.add(basicInfoItem);

            UserDetailItem nullCard = new UserDetailItem(2, 4);
            items.add(nullCard);
        }

        //个人标签
        List<Tags> tagList = userInfo.getTags();
        if (tagList != null && tagList.size() > 0) {
            //标签信息
            UserDetailItem tagTitle = new UserDetailItem(1, 5);
            items.add(tagTitle);

            UserDetailItem tagItem = new UserDetailItem(6, 5);
            // Every tag becomes a selected, non-bold PersonalLabelBean carrying the tag's id and
            // name.
            List<PersonalLabelBean> labelBeans = new ArrayList<>(tagList.size());
            for (int i = 0; i < userInfo.getTags().size(); i++) {
                PersonalLabelBean personalLabelBean = new PersonalLabelBean();
                personalLabelBean.setId(userInfo.getTags().get(i).getId());
                personalLabelBean.setSelected(true);
                personalLabelBean.isBoldType = false;
                personalLabelBean.setLabel(userInfo.getTags().get(i).getName());
                labelBeans.add(personalLabelBean);
            }
            tagItem.labels = labelBeans;
            items.add(tagItem);

        } else if (isMySelf) {

            UserDetailItem tagTitle = new UserDetailItem(1, 5);
            items.add(tagTitle);

            UserDetailItem tagItem = new UserDetailItem(2, 5);
            items.add(tagItem);

        }

        //礼物
        List<Gift> gifts = userInfo.getGifts();
        if (gifts != null && gifts.size() > 0) {
            UserDetailItem giftTitle = new UserDetailItem(1, 6);
            items.add(giftTitle);

            // Adds one item per gift after a single title, so 6 gifts add 7 items, laid out in the
            // grid as a row of 4 and a row of 2.
            for (Gift gift : gifts) {
                UserDetailItem detailItem = new UserDetailItem(0, 6);
                detailItem.mGiftItem = gift;
                items.add(detailItem);
            }
        } else if (isMySelf) {
            UserDetailItem giftTitle = new UserDetailItem(1, 6);
            items.add(giftTitle);

            UserDetailItem detailItem = new UserDetailItem(2, 6);
            items.add(detailItem);
        }

        //列表加载完后，自己刷新列表
        adapter.setList(items);
    }

    /**
     * Lets the next emission rebuild the list; it does not trigger a rebuild itself.
     */
    public void resetLoaded() {
        isLoaded = false;
    }

    /**
     * These lifecycle callbacks are empty; nothing in this module acts on resume, pause, stop or
     * destroy.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

}
