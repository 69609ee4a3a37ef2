/*
 * Builds a swipeable picker of two duration labels (sixty and fifteen seconds) on a ViewPager
 * sized 50x28 dp and centred in this layout. Touches anywhere on the layout are forwarded to the
 * pager. When the finger lifts over a tab, a jump to that tab is scheduled 200 ms later, and it
 * runs only if the finger moved less than half a tab width. Each page change updates every tab's
 * selected state. If the change is flagged as user-driven by scrollByUser, it also passes the tab
 * title and index to the EntrySelectListener. A separate ItemChangeListener hears every touch, and
 * 200 ms after each release it receives the pager's current index.
 */
package com.tencent.qcloud.ugckit.custom.record;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.EntrySelector;
import com.tencent.qcloud.ugckit.custom.NoScrollViewPager;
import com.tencent.qcloud.ugckit.custom.ToolsCategoryPagerAdapter;
import com.tencent.qcloud.ugckit.custom.UiUtils;

import java.util.ArrayList;

/**
 * 录制时长（60秒/15秒）的切换视图
 */
public class CategoryView extends RelativeLayout implements ViewPager.OnPageChangeListener, EntrySelector {

  public String                        sixtySecondLabel;
  public String                        fifteenSecondLabel;

  private NoScrollViewPager pager;

  private EntrySelectListener          categoryListener;
  private ToolsCategoryPagerAdapter    adapter;
  /**
   * Set before a touch-driven or programmatic page change so that onPageSelected reports the
   * change to categoryListener, and cleared only after that report.
   */
  private boolean                      scrollByUser = false;
  /**
   * Written by touch events and read later inside the delayed runnables posted to the pager.
   */
  private volatile int                 targetItem   = 0;
  private volatile float               touchDownX   = 0;
  private float                        itemWidth    = 0;
  private Handler                      handler      = new Handler();
  private EdgeEffect                   startEdgeEffect;
  private EdgeEffect                   endEdgeEffect;
  private ArrayList<String>            categoryNames;
  private CategoryView.ItemChangeListener itemChangeListener;

  public interface ItemChangeListener {
    void onItemTouched();

    void onItemSelected(int pos);
  }

  public CategoryView(Context context) {
    super(context);
    initViews(context);
  }

  public CategoryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  /**
   * The labels must be in categoryNames before setupViewPager runs, because it builds nothing when
   * the list is empty.
   */
  private void initViews(Context context) {
    sixtySecondLabel = context.getResources().getString(R.string.shoot_sixty_second);
    fifteenSecondLabel = context.getResources().getString(R.string.shoot_fifteen_second);


    categoryNames = new ArrayList<>();
    categoryNames.add(sixtySecondLabel);
    categoryNames.add(fifteenSecondLabel);

    pager = new NoScrollViewPager(getContext());
    pager.setEnabledScroll(true);
    // The pager fills only a 50x28 dp window. Touches elsewhere on this layout reach it through
    // the touch listener installed in setupViewPager.
    LayoutParams pagerParam = new LayoutParams(UiUtils.dipToPxRounded(context, 50), UiUtils.dipToPxRounded(context, 28));
    pagerParam.addRule(CENTER_IN_PARENT);
    pager.setLayoutParams(pagerParam);
    addView(pager);

    setupViewPager();
  }

  /**
   * While this view is disabled, Android does not call its OnTouchListener, so tapping the labels
   * stops working as well as swiping.
   */
  public void setEnabledAction(boolean enabled) {
    pager.setEnabledScroll(enabled);
    setEnabled(enabled);
    pager.setEnabled(enabled);
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  /**
   * Guarded by adapter, so only the first call that finds labels does any work, and later calls
   * return at once.
   */
  public void setupViewPager() {
    // 适配器只创建一次

    if (adapter != null) {
      return;
    }

    if (categoryNames != null && categoryNames.size() > 0) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
      // A limit of 2 keeps both pages built.
      pager.setOffscreenPageLimit(2);
      pager.setPageMargin(UiUtils.dipToPxRounded(getContext(), 26));
      pager.addOnPageChangeListener(this);
      adapter = new ToolsCategoryPagerAdapter(getContext(), categoryNames);
      pager.setAdapter(adapter);
      setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (itemChangeListener != null) {
            itemChangeListener.onItemTouched();
          }
          // rawX is captured by the delayed runnable below, so it must be final.
          final float rawX = event.getRawX();
          float       rawY = event.getRawY();
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // 根据抬起位置找到被点击的标签
            int[] location = new int[2];
            // A tab is hit when rawX lies strictly inside its on-screen horizontal span. For
            // example, a tab at x=300 with width 80 is hit for 300 < rawX < 380. Only x is tested.
            for (int i = 0; i < adapter.getCount(); i++) {
              final View item = (View) adapter.getTabViews().get(i);
              item.getLocationOnScreen(location);
              itemWidth = item.getWidth();
              if (rawX > location[0] && rawX < location[0] + item.getWidth()) {
                targetItem = (int) item.getTag();
                pager.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Jumps only when the tab is not already current and the finger travelled less
                    // than half a tab width since ACTION_DOWN, so a swipe is left to the pager.
                    // For example, with width 80 the finger must move under 40 px.
                    if (targetItem != pager.getCurrentItem() && Math.abs(touchDownX - rawX) < (itemWidth / 2)) {
                      // 非当前项再执行选中操作
                      scrollByUser = true;
                      pager.setCurrentItem(targetItem);
                    }
                  }
                }, 200);
              }
            }
            // Drops any pending report, so rapid releases yield a single onItemSelected. It fires
            // 200 ms after the last release with whatever page is current at that moment.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (itemChangeListener != null) {
                  itemChangeListener.onItemSelected(pager.getCurrentItem());
                }
              }
            }, 200);
          } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = rawX;
          }
          // Every event, including down and up, goes to the pager so that its own dragging keeps
          // working. The pager's result decides whether the event counts as consumed.
          return pager.dispatchTouchEvent(event);
        }
      });

      // Highlights the tab matching the pager's current item.
      setPagerState(pager.getCurrentItem());

      onViewsReady();
    }
  }

  private void onViewsReady() {

  }


  @Override
  public void onPageScrollStateChanged(int state) {
    // 1 is ViewPager.SCROLL_STATE_DRAGGING, so a finger drag marks the next selection as
    // user-driven.
    if (1 == state) {
      scrollByUser = true;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Below API 18 the view is redrawn on every scroll step.
    if (Build.VERSION.SDK_INT < 18) {
      invalidate();
    }
  }

  @Override
  public void onPageSelected(int position) {
    if (pager == null) {
      return;
    }
    // Only user-driven changes reach categoryListener. If no listener is set, scrollByUser stays
    // true until a later selection.
    if (categoryListener != null && scrollByUser){
        categoryListener.onEntrySelected(this, (String) adapter.getTitles().get(position), position);
        scrollByUser = false;
    }
    setPagerState(position);
  }

  /**
   * Each tab must be a TextView carrying an int tag. Exactly the tabs whose tag equals pos become
   * selected.
   */
  private void setPagerState(int pos) {
    // 更新选中状态
    int           itemCount  = adapter.getTabViews().size();
    for (int i = 0; i < itemCount; i++) {
      final TextView tabView = (TextView) adapter.getTabViews().get(i);
      if ((int) tabView.getTag() == pos) {
        tabView.setSelected(true);
      } else {
        tabView.setSelected(false);
      }
    }
  }

  public void setCategoryListener(EntrySelectListener entrySelectListener){
    categoryListener = entrySelectListener;
  }

  /**
   * Looks up the label's index in categoryNames. Unlike the int overload, it leaves tab
   * highlighting to onPageSelected.
   */
  public void setCurrentItem(String item){
    scrollByUser = true;
    if (pager !=null){
      pager.setCurrentItem(categoryNames.indexOf(item));
    }
  }
  
  /**
   * Highlights the tab at once, then sets the flag so that the resulting onPageSelected notifies
   * categoryListener.
   */
  public void setCurrentItem(int item){
    setPagerState(item);
    scrollByUser = true;
    if (pager !=null){
      pager.setCurrentItem(item);
    }
  }

  public void setItemChangeListener(CategoryView.ItemChangeListener itemChangeListener) {
    this.itemChangeListener = itemChangeListener;
  }

}
