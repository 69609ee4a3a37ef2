/*
 * Shows music categories in a five-column grid and opens the music list for a tapped category. The
 * musicId and videoEdit values from the arguments are carried through MusicCommActivity.
 * Categories come from one request for page 1, with up to 100 entries, made with the current
 * user's access token. The loading page stays until that request answers or fails, then the
 * content page is shown whatever the outcome.
 */
package com.calvevik.date.main.home.videorecord.music;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.main.home.adapter.MusicCategoryAdapter;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.Single;

import java.util.List;

public class MusicCategoryListFragment extends BaseDataFragment {

    private MusicCategoryAdapter categoryAdapter;
    private RecyclerView   categoryRecyclerView;
    private String musicId;
    private boolean videoEdit;

    /**
     * Only wraps the bundle as arguments; parseArguments reads "music_id" and "video_edit" from
     * it.
     */
    public static MusicCategoryListFragment tryLoad(Bundle bundle) {
        MusicCategoryListFragment targetFragment = new MusicCategoryListFragment();
        targetFragment.setArguments(bundle);
        return targetFragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // Missing keys give a null musicId and a false videoEdit.
        musicId = arguments.getString("music_id");
        videoEdit = arguments.getBoolean("video_edit");
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_music_category_list);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.music_category_more));
        setTopBarLeftIconResource(R.drawable.back_black);
        categoryRecyclerView = (RecyclerView) findView(R.id.frag_music_category_list_rv);

    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected void initData() {
        // initRecyclerView uses the view found in onContentReady, so that lookup must already have
        // run.
        initRecyclerView();
        showLoading2();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Item animations are turned off for this grid.
        categoryRecyclerView.setItemAnimator(null); // 取消默认动画
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 5);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        categoryAdapter = new MusicCategoryAdapter(requireContext(), categoryRecyclerView);
        categoryAdapter.setOnCategoryItemClickListener(this::onCategoryClick);
        categoryRecyclerView.setAdapter(categoryAdapter);
    }
    /**
     * 点击分类
     */
    private void onCategoryClick(String categoryId, String categoryName, boolean name_code_tag) {
        // The name_code_tag flag is not used; every tap opens the list page with this fragment's
        // musicId and videoEdit.
        MusicCommActivity.startMusicList(requireContext(), musicId, categoryId, categoryName, videoEdit);
    }

    @Override
    protected void onFirstLoad() {
        String accessToken = UserSession.getInstance().getAccessToken();
        // Only page 1 with up to 100 categories is requested, and no later pages are fetched.
        getDisposables().add(Single.fromObservable(HotMusicRepository.getInstance().getCategoryList(accessToken, 1, 100))
                                     .compose(new ResponseTransformer<>()).subscribe(this::handleCategoryResponse, this::onLoadError));
    }

    private void handleCategoryResponse(HttpResp response) throws Exception {
        if (response.isSuccessful()) {
            // The info is cast to ResultList without a type check, and a null info leaves the grid
            // empty.
            ResultList musicCategoryBeanResultList = (ResultList) response.getInfo();
            if (musicCategoryBeanResultList != null) {
                List categoryBeanList = musicCategoryBeanResultList.getList();
                // A null or empty list leaves the grid empty.
                if (categoryBeanList != null && categoryBeanList.size() > 0) {
                    categoryAdapter.setCategories(categoryBeanList);
                }
            }
        } else {
            String errorMsg = response.getMsg();
            // An empty server message falls back to the generic request-fail text.
            if (TextUtils.isEmpty(errorMsg)) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(errorMsg);
            }
        }
        // The content page is shown on every response, successful or not, so the loading page
        // never stays up.
        showContent();
    }

    /**
     * Network or parse errors show the request-fail toast and still switch to the content page.
     */
    private void onLoadError(Throwable error) throws Exception {
        ToastUtils.show(getString(R.string.request_fail));
        showContent();
    }

}
