/*
 * Fragment base that hosts a content area plus optional loading, empty and error pages in one
 * layout, and switches which page is shown. initView fills the content container from
 * createContentView, then inflates the ViewStub of each enabled optional page and fills it from
 * the matching create*View hook. Each show* method makes one container visible and hides the other
 * three, updates contentVisible, and starts or stops the SVGA animation found inside the loading
 * view. A page that is not enabled keeps a null container, which setViewVisible skips, so the
 * show* methods are usable whichever pages exist.
 */
package com.calvevik.date.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.opensource.svgaplayer.SVGAImageView;

public abstract class BaseDataFragment extends BaseLazyFragment {

    private FrameLayout contentContainer;
    private FrameLayout loadingContainer;
    private FrameLayout emptyContainer;
    private FrameLayout errorContainer;
    private SVGAImageView loadingAnimation;
    protected boolean contentVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_data;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected void initView(Bundle state) {

        this.contentContainer = (FrameLayout) findView(R.id.fragment_content_container);
        // When createContentView returns null, the container keeps whatever the layout already
        // holds and onContentReady is not called.
        View content = createContentView(contentContainer);
        if (content != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(content);
            onContentReady();
        }

        if (hasEmptyPage()) {
            setupEmptyView();
        }

        if (hasLoadingPage()) {

            if (contentContainer != null) {
                // With a loading page, content starts hidden and appears only once showContent is
                // called.
                contentContainer.setVisibility(View.GONE);
            }

            ViewStub loadingContainerVStub = (ViewStub) findView(R.id.fragment_data_loading_container_vstub);
            if (loadingContainerVStub != null) {
                // The container is looked up in the view the stub inflates, and its children are
                // replaced by the view from createLoadingView.
                loadingContainer = (FrameLayout) loadingContainerVStub.inflate().findViewById(R.id.fragment_data_loading_container);

                View loadingView = createLoadingView(loadingContainer);
                if (loadingView != null) {
                    loadingContainer.removeAllViews();
                    loadingContainer.addView(loadingView);
                    // The animation and the buildDialog hook are set up only when
                    // createLoadingView returns a view; otherwise showLoading2 shows the page with
                    // nothing to animate.
                    loadingAnimation = findLoadingAnimation(loadingView);
                    buildDialog();
                }
            } else {
                Logger.debug("isSetupLoadingPage  ViewStub = null " + this.getClass().getSimpleName());
            }
        }

        if (hasErrorPage()) {
            ViewStub errorContainerVStub = (ViewStub) findView(R.id.fragment_data_loading_error_container_vstub);
            if (errorContainerVStub != null) {
                errorContainer = (FrameLayout) errorContainerVStub.inflate().findViewById(R.id.fragment_loading_error_container);
                View errorView = createErrorView(errorContainer);
                if (errorView != null) {
                    errorContainer.removeAllViews();
                    errorContainer.addView(errorView);
                    onErrorViewReady();
                }
            } else {
                Logger.debug("isSetupLoadingErrorPage  ViewStub null ");
            }
        }
    }

    protected void buildDialog() {

    }

    /**
     * Depth-first search in child order that returns the first SVGAImageView it meets, or null
     * when the tree has none.
     */
    private SVGAImageView findLoadingAnimation(View view) {
        if (view instanceof SVGAImageView) {
            return (SVGAImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SVGAImageView found = findLoadingAnimation(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected int getContentContainerId() {
        return R.id.fragment_content_container;
    }

    protected abstract void onContentReady();

    protected abstract View createContentView(ViewGroup container);

    /**
     * The view is inflated without attaching; the caller adds it to the container after clearing
     * it.
     */
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    protected View createErrorView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_error_layout);
    }

    protected boolean hasLoadingPage() {
        return false;
    }

    protected boolean hasEmptyPage() {
        return false;
    }

    /**
     * Hiding the empty container happens only when createEmptyView returns a view; the default
     * returns null, so a subclass enabling hasEmptyPage needs to override it.
     */
    protected void setupEmptyView() {
        ViewStub emptyContainerVStub = (ViewStub) findView(R.id.fragment_data_empty_container_vstub);
        if (emptyContainerVStub != null) {
            emptyContainer = (FrameLayout) emptyContainerVStub.inflate().findViewById(R.id.fragment_data_empty_container);
            View emptyView = createEmptyView(emptyContainer);
            if (emptyView != null) {
                emptyContainer.removeAllViews();
                emptyContainer.addView(emptyView);
                onEmptyViewReady();
                // Hidden right after setup so the empty page appears only when showEmpty2 is
                // called.
                emptyContainer.setVisibility(View.GONE);
            }
        } else {
            Logger.debug("setupEmptyView ViewStub null" + this.getClass().getSimpleName());
        }
    }

    protected View createEmptyView(ViewGroup container) {
        return null;
    }

    protected void onEmptyViewReady() {

    }

    protected void showContent() {
        this.contentVisible = true;
        // All four show* methods keep one rule: exactly one non-null container is VISIBLE and
        // contentVisible is true only here.
        setViewVisible(loadingContainer, false);
        setViewVisible(emptyContainer, false);
        setViewVisible(errorContainer, false);
        setViewVisible(contentContainer, true);
        stopLoadingAnimation();
    }

    protected void showEmpty2() {
        this.contentVisible = false;
        setViewVisible(contentContainer, false);
        setViewVisible(loadingContainer, false);
        setViewVisible(errorContainer, false);
        setViewVisible(emptyContainer, true);
        stopLoadingAnimation();
    }

    /**
     * This is the only show* method that does not call stopLoadingAnimation.
     */
    protected void showLoading2() {
        this.contentVisible = false;
        setViewVisible(contentContainer, false);
        setViewVisible(emptyContainer, false);
        setViewVisible(errorContainer, false);
        setViewVisible(loadingContainer, true);
        // startAnimation is called on every showLoading2 call, whether or not the animation is
        // already running.
        if (loadingAnimation != null) {
            loadingAnimation.startAnimation();
        }

    }

    protected void showError() {
        this.contentVisible = false;
        setViewVisible(contentContainer, false);
        setViewVisible(emptyContainer, false);
        setViewVisible(errorContainer, true);
        setViewVisible(loadingContainer, false);
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        // Stopping and clearing happen only while the animation runs, so calling this with the
        // loading page already hidden or absent does nothing.
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.stopAnimation();
            loadingAnimation.clear();
        }
    }

    protected void setViewVisible(View v, boolean visible) {
        if (v != null) {
            // GONE rather than INVISIBLE, so hidden pages take no space in the stacked layout.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected View inflateView(Context context, ViewGroup container, int layoutResId) {
        return LayoutInflater.from(context)
                .inflate(layoutResId, container, false);
    }

    protected boolean hasErrorPage() {
        return false;
    }

    protected void onErrorViewReady() {

    }

    protected View inflateView(ViewGroup container, int layoutResId) {
        // Overload that uses the attached fragment's context; requireContext throws
        // IllegalStateException if called while detached.
        return inflateView(requireContext(), container, layoutResId);
    }
}
