/*
 * Shows the signed-in user's nobles. initData registers for EventBus, builds the title bar, banner
 * and rights grid, then requests the self-noble endpoint with the stored access token. A
 * successful response goes to bindResult. It fills the avatar and name, turns each noble's end
 * time and id into a date string, class and class name, and hands the list to the banner. From
 * then on the selected banner page drives showNoble, which updates the frame, icon, date, rights
 * text and rights selection. resultBean is shared by the settings button and the EventBus handler,
 * which keeps its shadow flag in step with the settings screen.
 */
package com.calvevik.date.main.me.nobility;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.dialog.NobleRightIntroductionDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.MyNobilityBean;
import com.calvevik.date.main.bean.MyNobilityResultBean;
import com.calvevik.date.main.bean.NobleRightBean;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.main.me.adapter.NobleRightsAdapter;
import com.calvevik.date.main.me.nobility.adapter.MyNobilityBannerAdapter;
import com.calvevik.date.main.me.nobility.transformer.AlphaTransformer;
import com.calvevik.date.main.me.nobility.transformer.ScaleTransformer;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 我的贵族页面
 */
public class MyNobilityFragment extends BaseDataFragment {

    /**
     * Title bar wrapper; its right-hand settings text and click are only set once data has been
     * bound, in initSettingButton.
     */
    private TopBarHolder titleBar;
    private NestedScrollView scrollContent;
    private FrameLayout loadingPage;
    private RelativeLayout emptyPage;
    private Banner<MyNobilityBean, MyNobilityBannerAdapter> bannerView;
    private RoundedImageView avatarView;
    private ImageView avatarFrame;
    private TextView userNameView;
    private ImageView nobleIcon;
    private TextView expirationDateView;
    private TextView rightsView;
    private RecyclerView rightsRecycler;
    private MyNobilityBannerAdapter bannerAdapter;
    private NobleRightsAdapter rightsAdapter;

    /**
     * Last response bound by bindResult, null until the first success. The settings button reads
     * it, onMsgEvent updates its shadow flag, and onDestroyView clears it.
     */
    private MyNobilityResultBean resultBean;
    /**
     * Noble passed to the latest showNoble call; it stays null until a non-empty list is bound.
     */
    private MyNobilityBean selectedNoble;

    /**
     * The arguments bundle stays empty, matching parseArguments, which reads nothing.
     */
    public static MyNobilityFragment newInstance() {
        Bundle bundle = new Bundle();
        MyNobilityFragment fragment = new MyNobilityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_my_nobility, container, false);
    }

    @Override
    protected void parseArguments(Bundle bundle) {

    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return false;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected void onContentReady() {
        scrollContent = (NestedScrollView) findView(R.id.sv_my_nobility_content);
        loadingPage = (FrameLayout) findView(R.id.fl_my_nobility_loading_page);
        emptyPage = (RelativeLayout) findView(R.id.rl_my_nobility_empty_page);
        bannerView = (Banner) findView(R.id.banner_my_nobility);
        avatarView = (RoundedImageView) findView(R.id.iv_my_nobility_avatar);
        avatarFrame = (ImageView) findView(R.id.iv_my_nobility_avatar_frame);
        userNameView = (TextView) findView(R.id.tv_my_nobility_user_name);
        nobleIcon = (ImageView) findView(R.id.iv_my_nobility_noble_icon);
        expirationDateView = (TextView) findView(R.id.tv_my_nobility_expiration_date);
        rightsView = (TextView) findView(R.id.tv_my_nobility_rights);
        rightsRecycler = (RecyclerView) findView(R.id.rv_my_nobility_rights);
    }

    @Override
    protected void initData() {
        // Must stay paired with the unregister in onDestroyView, because EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);

        initTitleBar();
        initBanner();
        initRights();
        // Runs after the three init steps because bindResult writes into the title bar, banner and
        // rights adapter they create.
        loadData();
    }

    @Override
    protected void onDataLoaded() {
        // Each page selection shows that page's noble, so the header and rights follow the swiped
        // banner; the first noble is shown directly by bindResult.
        bannerView.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MyNobilityBean nobilityBean = (MyNobilityBean) bannerAdapter.getData(position);
                showNoble(nobilityBean);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findView(R.id.tv_my_nobility_renew).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Renews the noble currently shown, as last set by showNoble, then closes this
                // page.
                // With no noble shown, the page opens with 0, the id of a user without a noble.
                NobilityActivity.start(requireContext(), selectedNoble == null ? 0 : selectedNoble.getNobleId());
                exitPage();
            }
        });

        // Tapping a right opens its introduction dialog.
        rightsAdapter.setOnRightClickListener(new NobleRightsAdapter.OnRightClickListener() {
            @Override
            public void onRightClick(NobleRightBean item, int position) {
                showRightIntroduction(item, position);
            }
        });
    }

    private void initTitleBar() {
        // ImmersionBar offsets the title bar view by the status bar height, so it stays clear of
        // the status bar in the immersive layout.
        ImmersionBar.setTitleBar(this, findView(R.id.fl_my_nobility_title_bar));
        titleBar = new TopBarHolder(findView(R.id.fl_my_nobility_title_bar));
        titleBar.setTitle(getString(R.string.my_nobility));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftIcon(R.drawable.back_white);
        titleBar.setRightTextColor(ContextCompat.getColor(requireContext(), R.color.white_forty));
        // The right text size is given as the pixel size of the dimension resource.
        titleBar.setRightTextSize((float) getResources().getDimensionPixelSize(R.dimen.sw_dp_9));
        titleBar.setBottomLineVisible(false);
        titleBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_1c2029));
        titleBar.setLeftClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                exitPage();
            }
        });
    }

    private void initBanner() {
        bannerAdapter = new MyNobilityBannerAdapter(requireContext());
        bannerView.setAdapter(bannerAdapter);
        setupBannerTransformers();
    }

    /**
     * Lets neighbouring pages show beside the current one. ViewPager2's first child is its inner
     * RecyclerView, which gets equal left and right padding with clipToPadding off, so pages lying
     * in the padding are still drawn. The two transformers are applied as pages move.
     */
    private void setupBannerTransformers() {
        bannerView.addPageTransformer(new ScaleTransformer(0.72f));
        bannerView.addPageTransformer(new AlphaTransformer(0.6f));
        int padding = getResources().getDimensionPixelSize(R.dimen.sw_dp_70);
        RecyclerView recyclerView = (RecyclerView) bannerView.getViewPager2().getChildAt(0);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setClipToPadding(false);
    }

    private void initRights() {
        rightsAdapter = new NobleRightsAdapter(requireContext(), 3, 1);
        // Rights are laid out four per row.
        rightsRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        rightsRecycler.setAdapter(rightsAdapter);
    }

    private void loadData() {
        // Content stays hidden behind the loading page until a response arrives.
        showLoadingPage(true);

        // The callback gets a provider that builds a LoadingDialog on demand rather than a ready
        // dialog.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String accessToken = PreferenceStore.getString2("access_token");
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ApiUrls.apiBaseUrl);
        urlStr.append(ApiUrls.nobleSelfPath);
        // The request's disposable is kept in the fragment's disposables collection.
        getDisposables().add(
                ((LiveDataRequest) HttpClient.newRequest(urlStr.toString())
                        .param("access_token", accessToken))
                        .requestResult(new ResponseCallback<MyNobilityResultBean>(dialogProvider, false, false) {
                            @Override
                            public void onSuccess(MyNobilityResultBean o) {
                                onResult((MyNobilityResultBean) o);
                            }

                            @Override
                            public void onError(ApiException apiException) {
                                // Code 800004 is handled as the empty state: content and loading
                                // page are hidden and the empty page shown, without the base error
                                // handling. Any other code shows the content again and falls back
                                // to the base callback.
                                if (apiException.getCode() == 800004) {
                                    showEmptyPage();
                                } else {
                                    showLoadingPage(false);
                                    super.onError(apiException);
                                }
                            }

                            // The loading page is hidden before binding, so the content shows even
                            // when the result is null and bindResult returns early.
                            public void onResult(MyNobilityResultBean o) {
                                showLoadingPage(false);
                                bindResult(o);
                            }
                        })
        );
    }

    /**
     * A null result leaves everything unbound and no settings button. A non-null result is
     * expected to carry a user, since getUser() is used without a check.
     */
    private void bindResult(MyNobilityResultBean result) {
        if (result == null) {
            return;
        }

        resultBean = result;
        // The settings button is only wired once resultBean is set, because its click reads it.
        initSettingButton();

        MyNobilityResultBean.UserBean user = result.getUser();
        Glide.with(requireContext())
                .load(user.getAvatar())
                .placeholder(R.drawable.icon_user_default_avatar)
                .error(R.drawable.icon_user_default_avatar)
                .dontAnimate()
                .into(avatarView);
        userNameView.setText(user.getName());

        // Worked case: an empty list reaches the banner but shows no noble, so selectedNoble stays
        // null and renewing passes 0.
        List<MyNobilityBean> nobleList = convertNobleList(result.getList());
        bannerView.setDatas(nobleList);
        if (nobleList != null && nobleList.size() > 0) {
            showNoble(nobleList.get(0));
        }
    }

    private void initSettingButton() {
        titleBar.setRightText(getString(R.string.me_setting));
        titleBar.setRightClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The shadow flag is read at click time, so it includes any change already copied
                // in by onMsgEvent.
                int value = resultBean.getUser().getIsShadow();

                List<MyNobilityBean> list = resultBean.getList();
                // Stays -1 when there are no nobles. Otherwise it takes the class of the first
                // noble, set by convertNobleList. Example: id 5 maps to class 10, which the
                // setting screen treats as high enough to enable invisibility.
                int nobleId = -1;
                if (list != null && list.size() != 0) {
                    nobleId = list.get(0).getNobleClass();
                }

                MyNobilitySettingActivity.start(requireContext(), value, nobleId);
            }
        });
    }

    /**
     * Updates each bean in place and returns the same list; a null list is returned as null.
     */
    private List<MyNobilityBean> convertNobleList(List<MyNobilityBean> rawList) {
        if (rawList == null) {
            return null;
        }

        // new Date reads getEndTime() as milliseconds since the epoch, formatted as a day in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Parallel tables indexed by noble id 1 to 6; index 0 is never used. Example: id 3 gives
        // class 7 and the earl name.
        int[] nobleClassNames = new int[]{0, R.string.knight, R.string.viscount, R.string.earl, R.string.marquis,
                R.string.duke, R.string.king};
        int[] nobleClassIds = new int[]{0, 3, 5, 7, 9, 10, 11};

        for (int i = 0; i < rawList.size(); i++) {
            MyNobilityBean nobility = rawList.get(i);
            nobility.setExpirationDate(sdf.format(new Date(nobility.getEndTime())));
            int nobleId = nobility.getNobleId();
            // Ids outside 1 to 6 keep whatever class and class name the bean already held.
            if (nobleId > 0 && nobleId < 7) {
                nobility.setNobleClass(nobleClassIds[nobleId]);
                nobility.setNobleClassName(getString(nobleClassNames[nobleId]));
            }
        }

        return rawList;
    }

    /**
     * Records the selection first, so the renew button uses whatever page is on screen. The frame
     * and small icon come from the noble id, and the rights adapter is told both id and class.
     */
    private void showNoble(MyNobilityBean nobility) {
        selectedNoble = nobility;
        avatarFrame.setImageResource(NobleIcons.getNobleFrameIcon(nobility.getNobleId()));
        nobleIcon.setImageResource(NobleIcons.getNobleSmallIcon(nobility.getNobleId()));
        expirationDateView.setText(nobility.getExpirationDate());
        rightsView.setText(getString(R.string.noble_class_rights, nobility.getNobleClassName()));
        rightsAdapter.setSelection(nobility.getNobleId(), nobility.getNobleClass());
    }

    /**
     * Swaps content and loading page only; the empty page keeps its current visibility.
     */
    private void showLoadingPage(boolean toShow) {
        scrollContent.setVisibility(toShow ? View.GONE : View.VISIBLE);
        loadingPage.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    private void showEmptyPage() {
        scrollContent.setVisibility(View.GONE);
        loadingPage.setVisibility(View.GONE);
        emptyPage.setVisibility(View.VISIBLE);
    }

    private void showRightIntroduction(NobleRightBean nobleRight, int rightIndex) {
        // The dialog gets the adapter position minus one and the right's type.
        NobleRightIntroductionDialog dialog = new NobleRightIntroductionDialog(rightIndex - 1, nobleRight.getRightType());
        dialog.show(getChildFragmentManager(), "NobleRightIntroductionDialog");
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Unregisters before the view goes, so no further shadow events reach this fragment; dropping
     * resultBean releases the bound response.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        resultBean = null;
        super.onDestroyView();
    }

    /**
     * Type 78 events are posted by MyNobilitySettingFragment after a successful save. Copying the
     * flag means the next settings launch starts from the saved value. Delivery is on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent.getType() == 78) {
            if (resultBean != null) {
                resultBean.getUser().setIsShadow(msgEvent.getIsShadow());
            }
        }
    }
}
