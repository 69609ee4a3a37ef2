/*
 * Builds a per-post popup of actions and maps each tapped label to a PostListener call on that
 * post. The actions depend on whether the post is the user's own and whether the user is a super
 * user. One popup and one list are shared by two adapters: the action list first, then visibility
 * choices, which replace it when a tapped label is not report, delete or share, with the popup
 * re-shown taller. Placement tries above the anchor and falls back to below it when the space
 * under the status bar is too small.
 */
package com.calvevik.date.main.dynamic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.adapter.AccessTypeAdapter;
import com.calvevik.date.main.dynamic.adapter.DynamicListFunctionAdapter;
import com.calvevik.date.main.dynamic.b.PostListener;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.message.util.DpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe : 动态更多操作页面
 */
public class DynamicMoreMenu {

    private View anchorView;
    private PopupWindow popupWindow;
    private Context context;
    private View contentView;
    private RecyclerView recyclerView;
    private int popupHeight; // 物理像素高度

    private DynamicListFunctionAdapter functionAdapter;
    private AccessTypeAdapter accessTypeAdapter;
    private PostListener callback; // 外部回调
    private Post post;
    private int xOffset;
    private int yMargin;
    private int yOffset;
    private int popupWidth;
    private int statusBarHeight;

    /**
     * Dismisses before anything else, so the popup closes even with no callback. Labels are
     * matched against string resources, so they must equal the texts initData added. Either delete
     * label calls onPostTopChanged with whether the post is the user's own; report calls
     * onPostAction, and share calls onPostReport.
     */
    private DynamicListFunctionAdapter.FunctionClickListener functionListener = new DynamicListFunctionAdapter.FunctionClickListener() {
        @Override
        public void onFunctionClick(String itemName) {
            dismiss();
            if (callback == null) return;
            boolean isDel = context.getString(R.string.me_pic_del).equals(itemName) || context.getString(R.string.illegal_del).equals(itemName);
            if (context.getString(R.string.report).equals(itemName)) {
                callback.onPostAction(post);
            } else if (isDel) {
                callback.onPostTopChanged(post, UserSession.getInstance().isTrueValue(post.getIs_self()));
            } else if (context.getString(R.string.hp_share).equals(itemName)) {
                callback.onPostReport(post);
            } else {
                // 切换可见范围
                switchToAccessTypeMenu();
            }
        }
    };

    /**
     * Both picks close the popup first; a concrete type goes to onAccessChanged, while the
     * specific-choice entry calls onPostDelete for the post.
     */
    private AccessTypeAdapter.AccessTypeListener accessTypeListener = new AccessTypeAdapter.AccessTypeListener() {
        @Override
        public void onTypeSelected(AccessType type) {
            dismiss();
            if (callback == null) return;
            callback.onAccessChanged(post, type);
        }

        @Override
        public void onSpecificSelected() {
            dismiss();
            if (callback == null) return;
            callback.onPostDelete(post);
        }
    };

    /**
     * Order matters: initData needs the inflated list, and bindListeners needs both adapters that
     * initData creates.
     */
    public DynamicMoreMenu(View anchorView, Post post, PostListener callback) {
        this.anchorView = anchorView;
        this.context = anchorView.getContext();
        this.callback = callback;
        this.post = post;
        initContentView();
        initData();
        bindListeners();
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.window_dynamic_list_function, null);
        recyclerView = contentView.findViewById(R.id.rv_function);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Item sets: an own post gives delete and share; someone else's post gives report and share,
     * and a super user also gets an illegal-delete entry first and a taller popup. Share is always
     * last.
     */
    private void initData() {
        // Created now but not shown; it only replaces the function adapter in
        // switchToAccessTypeMenu.
        accessTypeAdapter = new AccessTypeAdapter(context, R.layout.item_dynamic_list_function);
        functionAdapter = new DynamicListFunctionAdapter(context);
        recyclerView.setAdapter(functionAdapter);
        List<String> strings = new ArrayList<>();
        if (UserSession.getInstance().isTrueValue(post.getIs_self())) {
            popupHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_56);
            strings.add(context.getString(R.string.me_pic_del));
        } else {
            popupHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_56);
            if (UserSession.getInstance().isSuper()) {
                popupHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_77);
                strings.add(context.getString(R.string.illegal_del));
            }
            strings.add(context.getString(R.string.report));
        }
        strings.add(context.getString(R.string.hp_share));
        Logger.info(strings.toString()+"弹框数据");
        functionAdapter.setItems(strings);

        popupWidth = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_75);
        yMargin = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_9);
        yOffset = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_7);

        // Right-aligned with a margin, as x = screenWidth - popupWidth + yMargin, where yMargin is
        // negative.
        xOffset = AppUtils.getScreenWidth(context) - popupWidth + yMargin;
        // Stored so that show can tell whether the popup would slip under the status bar.
        statusBarHeight = DpUtil.getStatusBarHeight(context);
    }

    private void bindListeners() {
        functionAdapter.setOnFunctionClickListener(functionListener);
        accessTypeAdapter.setOnAccessTypeListener(accessTypeListener);
    }

    // 切换到可见范围
    private void switchToAccessTypeMenu() {
        // Only reached from the function listener after a dismiss, so the window exists here. The
        // new height is pushed to it before re-showing, and the list keeps the access-type adapter
        // from then on.
        popupHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_99);
        popupWindow.setHeight(popupHeight);
        show();
        recyclerView.setAdapter(accessTypeAdapter);
    }

    public void show() {
        if (popupWindow == null) {
            createPopup();
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        final int x = xOffset;
        // y1 is where the popup's top would be if its bottom touched the anchor's top, and diff is
        // the room left below the status bar. An anchor top of 200, a popup height of 231 and a
        // status bar of 72 give y1 = -31 and diff = -103, so the popup goes below.
        final int y1 = location[1] - popupHeight;
        final int diff = y1 - statusBarHeight;
        if (diff < 0) {
            // 位置不够展示到上方，那就放到下面
            contentView.setBackgroundResource(R.drawable.dynamic_list_function_window_down_bg);
            // Below the anchor, the popup's top is aligned with the anchor's bottom edge.
            int y = location[1] + anchorView.getHeight();
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        } else {
            contentView.setBackgroundResource(R.drawable.dynamic_list_function_window_up_bg);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y1);
        }
    }

    private void createPopup() {
        // Uses the popupHeight in effect at the first show; later height changes go through
        // setHeight.
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    private void dismiss() {
        if (popupWindow == null) return;
        popupWindow.dismiss();
    }
}
