// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout.SmartRefreshLayout): a FrameLayout that
// keeps the refresh state, shows its header/footer while pulled, refreshing or loading, and calls the listeners;
// a finger's pull past the header's (footer's) height refreshes (loads more).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;
    private static DefaultRefreshInitializer sRefreshInitializer;

    protected RefreshState mState = RefreshState.None;
    protected RefreshHeader mRefreshHeader;
    protected RefreshFooter mRefreshFooter;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = true;
    /**
     * Of these flags only refresh, load-more and load-more-when-not-full are read in this stub;
     * auto load-more, overscroll, content translation, pure-scroll mode and footer-follow are
     * stored and ignored, as is the header inset, unlike the library, which acts on them.
     */
    protected boolean mEnableAutoLoadMore = true;
    protected boolean mEnableOverScrollBounce = true;
    protected boolean mEnableOverScrollDrag;
    protected boolean mEnableHeaderTranslationContent = true;
    protected boolean mEnableFooterTranslationContent = true;
    protected boolean mEnableScrollContentWhenLoaded = true;
    protected boolean mEnableLoadMoreWhenContentNotFull = true;
    protected boolean mEnablePureScrollMode;
    protected boolean mEnableFooterFollowWhenLoadFinished;
    protected boolean mFooterNoMoreData;
    protected float mHeaderInsetStart;
    protected int[] mPrimaryColors;
    private final int mTouchSlop;
    private float mTouchX, mTouchY;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel setState(RefreshState state) {
            notifyStateChanged(state);
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (sRefreshInitializer != null) {
            sRefreshInitializer.initialize(context, this);
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sRefreshInitializer = initializer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a default creator no header or footer is added here, unlike the library, which
        // falls back to its own built-in header and footer.
        if (mRefreshHeader == null && sHeaderCreator != null) {
            setRefreshHeader(sHeaderCreator.createRefreshHeader(getContext(), this));
        }
        if (mRefreshFooter == null && sFooterCreator != null) {
            setRefreshFooter(sFooterCreator.createRefreshFooter(getContext(), this));
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        mRefreshHeader = attach(mRefreshHeader, header, Gravity.TOP);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        mRefreshFooter = attach(mRefreshFooter, footer, Gravity.BOTTOM);
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(mFooterNoMoreData);
        }
        return this;
    }

    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    public RefreshFooter getRefreshFooter() {
        return mRefreshFooter;
    }

    // Adds the header/footer view hidden; it shows only while its state is open
    private <T extends RefreshInternal> T attach(T old, T part, int gravity) {
        if (old != null && old.getView().getParent() == this) {
            removeView(old.getView());
        }
        if (part == null) {
            return null;
        }
        View view = part.getView();
        if (view.getParent() == null) {
            view.setVisibility(View.GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
        if (mPrimaryColors != null) {
            part.setPrimaryColors(mPrimaryColors);
        }
        // Heights are passed as 0 here, unlike the library, which gives the header or footer
        // height and the maximum drag height.
        part.onInitialized(mKernel, 0, 0);
        return part;
    }

    protected void notifyStateChanged(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            // The header and footer are only shown or hidden here and never follow the finger, and
            // the content is not translated, unlike the library.
            mRefreshHeader.getView().setVisibility(state == RefreshState.PullDownToRefresh
                    || state == RefreshState.ReleaseToRefresh || state == RefreshState.Refreshing ? View.VISIBLE : View.GONE);
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setVisibility(state == RefreshState.PullUpToLoad
                    || state == RefreshState.ReleaseToLoad || state == RefreshState.Loading ? View.VISIBLE : View.GONE);
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    // Sees the whole gesture before the content does (a list may forbid its parents to intercept): a drag that pulls
    // the header (footer) out is taken from the content; let go past its height, it refreshes (loads more) as
    // autoRefresh (autoLoadMore) does
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float dy = e.getY() - mTouchY;
        RefreshState pulled = mState;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = e.getX();
                mTouchY = e.getY();
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulled == RefreshState.None && Math.abs(dy) > Math.abs(e.getX() - mTouchX)
                        && pullState(dy) != RefreshState.None) {
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    notifyStateChanged(dy > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
                }
                if (isPulled()) {
                    notifyStateChanged(pullState(dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulled()) {
                    notifyStateChanged(RefreshState.None);
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && pulled == RefreshState.ReleaseToRefresh) {
                        autoRefresh(0);
                    } else if (e.getActionMasked() == MotionEvent.ACTION_UP && pulled == RefreshState.ReleaseToLoad) {
                        autoLoadMore(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    // What a drag of dy (down > 0) pulls: the header while the content cannot scroll up, the footer while it cannot
    // scroll down (nor up, when a list that does not fill the layout may not load more); None leaves it to the content
    private RefreshState pullState(float dy) {
        View content = getChildAt(0);
        if (content == null || Math.abs(dy) <= mTouchSlop) {
            return RefreshState.None;
        }
        if (dy > 0 && mEnableRefresh && !content.canScrollVertically(-1)) {
            return dy > height(mRefreshHeader) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
        }
        if (dy < 0 && mEnableLoadMore && !mFooterNoMoreData && !content.canScrollVertically(1)
                && (mEnableLoadMoreWhenContentNotFull || content.canScrollVertically(-1))) {
            return -dy > height(mRefreshFooter) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad;
        }
        return RefreshState.None;
    }

    private boolean isPulled() {
        return mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh
                || mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad;
    }

    // The part's height as it shows now (measured, since it is laid out only once shown)
    private int height(RefreshInternal part) {
        if (part == null) {
            return 0;
        }
        part.getView().measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return part.getView().getMeasuredHeight();
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        mEnableFooterTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        mEnableFooterFollowWhenLoadFinished = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = getContext().getColor(primaryColorId[i]);
        }
        return setPrimaryColors(colors);
    }

    public SmartRefreshLayout setPrimaryColors(int... colors) {
        mPrimaryColors = colors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderInsetStart(float insetDp) {
        mHeaderInsetStart = insetDp;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || listener != null;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        // Load-more is not switched on here, unlike setOnLoadMoreListener above and the library,
        // which also enable it when a listener is given.
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // The delay returned by the header's onFinish is ignored and the state goes straight back
        // to None, unlike the library, which waits that long before closing the header.
        if (mState == RefreshState.Refreshing) {
            if (mRefreshHeader != null) {
                mRefreshHeader.onFinish(this, success);
            }
            notifyStateChanged(RefreshState.RefreshFinish);
            notifyStateChanged(RefreshState.None);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (mState == RefreshState.Loading) {
            if (mRefreshFooter != null) {
                mRefreshFooter.onFinish(this, success);
            }
            notifyStateChanged(RefreshState.LoadFinish);
            notifyStateChanged(RefreshState.None);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    // Starts a refresh now (delayed 0) or later; no-arg autoRefresh() is left out
    @Override
    public boolean autoRefresh(int delayed) {
        if (delayed > 0) {
            // A delayed call returns postDelayed's result before the enable and state checks run,
            // so true can come back for a refresh that is later refused, unlike the library, which
            // checks first.
            return postDelayed(() -> autoRefresh(0), delayed);
        }
        if (!mEnableRefresh || mState != RefreshState.None) {
            return false;
        }
        notifyStateChanged(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, 0, 0);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore(int delayed) {
        // As with autoRefresh, a delayed call returns true before the enable, no-more-data and
        // state checks run.
        if (delayed > 0) {
            return postDelayed(() -> autoLoadMore(0), delayed);
        }
        if (!mEnableLoadMore || mFooterNoMoreData || mState != RefreshState.None) {
            return false;
        }
        notifyStateChanged(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, 0, 0);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }
}
