/*
 * Floating course-tools bar shown in its own window through the WindowManager, with a handle row,
 * an arrow that toggles a row of function buttons, and a second window that shows a function's
 * content directly under the bar. Functions register by title; each supplies its button view and
 * is wired back to this view as host and callback. Touches on the handle drag the bar vertically,
 * and the final y is saved per login uid and restored on the next layout. On pads the reveal
 * slides the whole window horizontally, while on phones it animates the button row's width.
 * Whenever the content window would overflow the bottom of the screen, the bar is animated upward
 * so both stay visible.
 */
package com.fendadex.think.live.course_function;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.think.live.R;
import com.fendadex.obberen.core.spans.NavigationBarUtils;
import com.fendadex.obberen.core.spans.StatusBarUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Adds itself to the given WindowManager in the constructor, so the view is live as soon as it is
 * built; call destroy() to take it and any content window off the screen.
 */
public class CourseFunctionView extends FrameLayout implements CourseFunction.Callback, CourseFunctionListener {

  private View mLlBtns;
  private View mIvArr;
  private View mContentView;
  private LinearLayout mLlFunctionBtns;
  private FrameLayout mFunctionContent;
  private boolean mIsOpen;
  private WindowManager mWindowManager;
  /**
   * 按下的Y坐标
   */
  private float mActionDownY;
  /**
   * 是否移动
   */
  private boolean mIsMove;
  /**
   * 按下的坐标
   */
  private float mActionDownX;
  /**
   * 按下位置是否在移动按钮内
   */
  private boolean inMoveLocation = false;
  /**
   * Reused for every ACTION_DOWN hit test so no array is allocated per touch.
   */
  private int[] location = new int[2];
  private boolean mIsDestroy;
  private int mStatusBarHeight;
  /**
   * 是否允许移动
   */
  private boolean mCanMove = true;
  private boolean mIsShowingFunctionContent;
  private ViewGroup mInflate;
  /**
   * Functions queued while the button row does not exist yet; they are flushed into the row by
   * insertCacheFunction().
   */
  private List<BaseCourseFunction> mCacheFunctionList;
  /**
   * 保存原始布局属性
   */
  private WindowManager.LayoutParams touchLayoutParams;
  /**
   * Y轴位置
   */
  private int mLocationY = -1;
  private OnClickListener mOpenListener;
  /**
   * Keyed by function title, so a second function with the same title is ignored by addFunction().
   */
  private HashMap<String, BaseCourseFunction> mFunctionMap = new HashMap<>(4);
  private LinearLayout flElfNetTips;
  private LottieAnimationView ivElfLottie;

  /**
   * Builds a linear-interpolated float animator for the given property; the caller attaches
   * listeners and starts it.
   */
  private ObjectAnimator createAnim(View target, String trans, long duration, float... values) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(target, trans, values);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    return animator;
  }

  private ViewTreeObserver.OnGlobalLayoutListener mTranslationY;

  /**
   * Lazily builds one shared listener so the same instance can later be passed to
   * removeOnGlobalLayoutListener. It removes itself on first layout, then measures the free space
   * below the button row and shifts the whole view up by the shortfall. Example: screen 2000, row
   * top 1400 and height 100 leave k = 500; a 700 px content gives a translation of 500 - 700 =
   * -200.
   */
  private ViewTreeObserver.OnGlobalLayoutListener getFunctionContentTranslationY() {
    if (mTranslationY == null) {
      mTranslationY = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          mFunctionContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);              //获取Y轴最大值
          int yMax = ScreenUtils.getScreenHeight();
          int[] array = new int[2];
          mLlBtns.getLocationInWindow(array);
          int height = mLlBtns.getHeight();
          int k = yMax - (array[1] + height);
          int height1 = mFunctionContent.getMeasuredHeight();
          if (k < height1) {
            final float translationY = getTranslationY();
            ObjectAnimator anim = createAnim(CourseFunctionView.this, "translationY", 200,
                translationY, translationY + (k - height1));
            anim.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
                // The arrow is disabled during the shift so a toggle cannot start mid-animation,
                // and it is re-enabled and marked selected when the shift ends.
                mIvArr.setClickable(false);
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                mIvArr.setClickable(true);
                mIvArr.setSelected(true);
              }

              @Override
              public void onAnimationCancel(Animator animation) {

              }

              @Override
              public void onAnimationRepeat(Animator animation) {

              }
            });
            anim.start();
          }

        }
      };
    }
    return mTranslationY;
  }

  public CourseFunctionView(@NonNull Context context, WindowManager windowManager,
      boolean isOpen) {
    // init() runs before mWindowManager is assigned; its layout listener only fires after addView
    // below, when getLayoutParams() already returns WindowManager params.
    super(context, null);
    init(isOpen);
    this.mWindowManager = windowManager;
    Point point = new Point();
    this.mWindowManager.getDefaultDisplay().getSize(point);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // Not focusable and not touch-modal, so keys and touches outside the bar reach the windows
    // behind it; no-limits lets x push the window past the screen edge when hidden.
    layoutParams.flags =
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      layoutParams.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
    }
    layoutParams.packageName = context.getPackageName();
    // With END|TOP gravity, x and y are offsets from the top end corner, which is what the x and y
    // animations and the saved y rely on.
    layoutParams.gravity = Gravity.END | Gravity.TOP;
    this.mWindowManager.addView(this, layoutParams);
  }

  private void init(boolean isOpen) {
    mInflate =
        (ViewGroup) FrameLayout.inflate(getContext(), R.layout.layout_course_function, null);
    mLlBtns = mInflate.findViewById(R.id.ll_btns);
    mIvArr = mInflate.findViewById(R.id.iv_arr);
    mLlFunctionBtns = mInflate.findViewById(R.id.ll_functionContent);
    mFunctionContent = mInflate.findViewById(R.id.fl_functionContent);
    // 网络断开的提示
    flElfNetTips = mInflate.findViewById(R.id.fl_elf_net_tips);
    ivElfLottie = mInflate.findViewById(R.id.iv_elf_lottie);
    mLlFunctionBtns.setClickable(true);
    addView(mInflate);
    // On phones the row's natural width is captured once after the first layout pass, then
    // collapsed to 0 so it starts hidden; the stored width becomes the target of later width
    // animations.
    if (!DeviceUtils2.isPad() && isOpen) {                       //获取初始宽度
      mLlFunctionBtns.post(() -> {
        animatorWidth = mLlFunctionBtns.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlFunctionBtns.getLayoutParams();
        layoutParams.width = 0;
        mLlFunctionBtns.setLayoutParams(layoutParams);
      });
    }
    mIvArr.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // A tap toggles between open() and close(); the open listener is only told about opening,
        // not closing.
        if (mIsOpen) {
          LogUtil.logNativeInfo("关闭课堂工具");
          close();
        } else {
          LogUtil.logNativeInfo("打开课堂工具");
          open();
          if (mOpenListener != null) {
            mOpenListener.onClick(v);
          }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    insertCacheFunction();
    // Runs once after the first layout to place the window. On a pad, x = -row width pushes the
    // function row past the end edge so only the handle shows. For y, an explicit mLocationY wins;
    // otherwise the saved per-uid y is used if it lies in (0, screen height - bar height -
    // navigation bar], else 42dp.
    mLlFunctionBtns.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mLlFunctionBtns.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (DeviceUtils2.isPad()) {
          layoutParams.x = -mLlFunctionBtns.getWidth();
        } else {
          layoutParams.x = 0;
        }
        if (mLocationY == -1) {
          float y = AppPrefs.getCourseFunctionLocation(NetworkTypes.parseInt(
              RouterServices.getLoginService().getUid()));
          if (y <= 0 || y > ScreenUtils.getScreenHeight() - getHeight() - NavigationBarUtils.getNavigationBarHeight(
              getContext())) {
            layoutParams.y = AutoSizeUtils.dp2px(getContext(), 42);
          } else {
            layoutParams.y = (int) y;
          }
        } else {
          layoutParams.y = mLocationY;
        }
        notifyLayoutParams(CourseFunctionView.this, layoutParams);
      }
    });
    mStatusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
  }

  /**
   * 插入缓存的功能
   */
  private void insertCacheFunction() {
    if (mCacheFunctionList != null) {
      for (BaseCourseFunction courseFunction : mCacheFunctionList) {
        insertFunction(courseFunction);
      }
    }
  }

  /**
   * Puts the function's view at index 0, so the most recently added function appears first in the
   * row. It tags the view with the title, adds 11dp side margins when the params support margins,
   * then wires host and callback before prepare() so the function can report back while preparing.
   */
  private void insertFunction(@NonNull BaseCourseFunction courseFunction) {
    LogUtil.logNativeInfo("插入功能:" + courseFunction.getTitle());
    View view = courseFunction.createView(getContext());
    view.setTag(courseFunction.getTitle());
    mLlFunctionBtns.addView(view, 0);
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof MarginLayoutParams) {
      MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
      marginLayoutParams.leftMargin = SizeUtils.dp2px(11.0F);
      marginLayoutParams.rightMargin = SizeUtils.dp2px(11.0F);
      view.setLayoutParams(layoutParams);
    }
    courseFunction.attachHost(this);
    courseFunction.setListener(this);
    courseFunction.prepare();
  }

  /**
   * Attached views get their params updated in place. A detached view is first taken out of any
   * ViewGroup parent, then added to the WindowManager; failures are logged rather than thrown.
   */
  private void notifyLayoutParams(View view, WindowManager.LayoutParams params) {
    if (view.isAttachedToWindow()) {
      mWindowManager.updateViewLayout(view, params);
    } else {
      try {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
          ((ViewGroup) parent).removeView(view);
        }
        mWindowManager.addView(view, params);
      } catch (Throwable e) {
        LogUtil.logNativeWarnError("notifyLayoutParams", e);
      }
    }
  }

  /**
   * Events are mostly passed through to the children, so buttons still receive clicks.
   * Interception happens only on release, to consume a tap on the handle that closes open content
   * or the end of a drag.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!mCanMove) {
      // 不允许 手动关闭
      return super.onInterceptTouchEvent(ev);
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:          //记录原始布局属性
        // The same params object the window uses, so later writes to it during ACTION_MOVE change
        // the live layout once they are pushed through notifyLayoutParams.
        touchLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
        int[] location = this.location;
        mLlBtns.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + mLlBtns.getWidth();
        int bottom = top + mLlBtns.getHeight();
        // Strict inequalities: a touch exactly on the handle's border does not count as a drag
        // start.
        if (left < ev.getRawX() && ev.getRawX() < right && top < ev.getRawY() && ev.getRawY()
            < bottom) {
          this.inMoveLocation = true;
        } else {
          this.inMoveLocation = false;
        }
        mIsMove = false;
        mActionDownX = ev.getRawX();
        mActionDownY = ev.getRawY();
        return super.onInterceptTouchEvent(ev);
      case MotionEvent.ACTION_MOVE:
        if (!this.inMoveLocation) {
          return super.onInterceptTouchEvent(ev);
        }
        // Recomputed on every move, so a finger that wanders past 50 px and then comes back near
        // the start point counts as not moved at release.
        if (Math.abs(mActionDownX - ev.getRawX())
            > 50 || Math.abs(mActionDownY - ev.getRawY()) > 50) {
          mIsMove = true;
        } else {
          mIsMove = false;
        }
        if (mIsMove) {
          float y = ev.getRawY();
          // The new y must stay below the status bar and leave room for the bar's own height plus
          // the navigation bar above ScreenUtils.getScreenHeight(). Out-of-range moves are ignored rather than clamped.
          if (y >= 0 && y < ScreenUtils.getScreenHeight() - getHeight() - NavigationBarUtils.getNavigationBarHeight(
              getContext()) && y > mStatusBarHeight) {
            WindowManager.LayoutParams layoutParams = touchLayoutParams;
            layoutParams.y = (int) y;
            notifyLayoutParams(this, layoutParams);
            updateFunctionContentLocation();
          }
        }
        return super.onInterceptTouchEvent(ev);
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // A plain tap on the handle closes any open content window and consumes the release; with
        // no content open it falls through to the default handling.
        if (this.inMoveLocation && !mIsMove) { // 移动位置内的点击事件
          if (isOpenFunctionContent()) {       //直接关闭功能
            removeContentView();
            return true;
          }
        } else {
          // Reached for drags and for touches outside the handle; adjustLocation keeps an open
          // content window on screen, and only a real drag saves the new y for this uid.
          WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
          adjustLocation(layoutParams);
          if (mIsMove) {   // 记录Y轴位置
            AppPrefs.setCourseFunctionLocation(NetworkTypes.parseInt(
                RouterServices.getLoginService().getUid()), layoutParams.y);
            return true;
          }
          mIsMove = false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    return super.onInterceptTouchEvent(ev);
  }


  //动画宽度
  int animatorWidth;
  /**
   * Kept so a new horizontal slide can end the previous one first; end() jumps it to its final x
   * before the new start value is read.
   */
  private ValueAnimator mTransXAnimator;

  /**
   * Animates window x from its current value by xOff; for example, x = -300 with xOff = 300 ends
   * at 0, fully revealing the row on a pad.
   */
  private void startTransXAnimator(int xOff) {
    if (mTransXAnimator != null && mTransXAnimator.isRunning()) {
      mTransXAnimator.end();
    }
    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
    int value = layoutParams.x;
    ValueAnimator valueAnimator = ValueAnimator.ofInt(value, value + xOff);
    mTransXAnimator = valueAnimator;
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.x = (int) animation.getAnimatedValue();
        notifyLayoutParams(CourseFunctionView.this, layoutParams);
      }
    });
    valueAnimator.start();
  }

  /**
   * Animates the row width between 0 and the captured width. When no width was captured (it is
   * only captured on phones built with isOpen true, and only after the first layout) nothing
   * animates.
   */
  private void startTransXAnimatorPhone(boolean isOpen) {
    if (animatorWidth == 0) {              //还没获取宽度
      return;
    }
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) mLlFunctionBtns.getLayoutParams();
    ValueAnimator valueAnimator;
    if (isOpen) {
      valueAnimator = ValueAnimator.ofInt(0, animatorWidth);
    } else {
      valueAnimator = ValueAnimator.ofInt(animatorWidth, 0);
    }
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.width = (int) animation.getAnimatedValue();
        mLlFunctionBtns.setLayoutParams(layoutParams);
      }
    });
    valueAnimator.start();
  }

  /**
   * Like the x slide but vertical, and it also moves the content window each frame so it stays
   * attached under the bar.
   */
  private void startTransYAnimator(int xOff) {
    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
    int value = layoutParams.y;
    ValueAnimator valueAnimator = ValueAnimator.ofInt(value, value + xOff);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.y = (int) animation.getAnimatedValue();
        notifyLayoutParams(CourseFunctionView.this, layoutParams);
        updateFunctionContentLocation();
      }
    });
    valueAnimator.start();
  }


  /**
   * 更新功能菜单Y轴坐标
   */
  private void updateFunctionContentLocation() {
    // The content window is placed right under the bar: its y equals the bar's y plus the bar's
    // height.
    if (isOpenFunctionContent() && mContentView.isAttachedToWindow()) {
      WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mContentView.getLayoutParams();
      layoutParams.y = ((WindowManager.LayoutParams) getLayoutParams()).y + getHeight();
      notifyLayoutParams(mContentView, layoutParams);
    }
  }

  /**
   * 调整位置
   */
  private void adjustLocation(WindowManager.LayoutParams params) {
    // Only acts while content is showing. The space below the bar is screen height minus
    // navigation bar minus the bar's y and height. Example: 2000 - 100 - 1200 - 200 = 500 for a
    // 700 px content gives (int)(-199.5f) = -199, since the cast truncates toward zero, and the
    // bar animates up by that amount.
    if (isOpenFunctionContent()) { //是否越界

      int contentHeight = mContentView.getMeasuredHeight();
      // can show under
      int currentCanShowHeaght =
          ScreenUtils.getScreenHeight() - NavigationBarUtils.getNavigationBarHeight(getContext()) - params.y
              - getHeight();
      if (currentCanShowHeaght < contentHeight) {
        startTransYAnimator((int) (currentCanShowHeaght - contentHeight + 0.5f));
      }
    }
  }

  @LogTag
  public void open() {
    // Repeated calls do nothing, so open() never slides the row twice.
    if (mIsOpen) {
      return;
    }
    mIsOpen = true;
    int measuredWidth = mLlFunctionBtns.getMeasuredWidth();
    if (DeviceUtils2.isPad()) {
      startTransXAnimator(measuredWidth);
    } else {
      startTransXAnimatorPhone(mIsOpen);
    }
    mIvArr.setSelected(true);
  }

  @LogTag
  public void close() {
    // Content is removed even when the bar is already closed, so close() always clears any open
    // content window.
    removeContentView();
    if (!mIsOpen) {
      return;
    }
    mIsOpen = false;
    int measuredWidth = mLlFunctionBtns.getMeasuredWidth();
    if (DeviceUtils2.isPad()) {
      startTransXAnimator(-measuredWidth);
    } else {
      startTransXAnimatorPhone(mIsOpen);
    }
    mIvArr.setSelected(false);
  }

  @Override
  public void addContentView(View content) {
    try {
      if (content != null) {
        // A content view with a parent is assumed to be in a WindowManager window already and is
        // removed before being re-added with fresh params.
        if (content.getParent() != null) {
          mContentView = content;
          mWindowManager.removeView(content);
        }
        mContentView = content;
        WindowManager.LayoutParams layoutParams =
            new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.y = params.y + getHeight();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager.addView(content, layoutParams);
        final WindowManager.LayoutParams outParams = params;
        // Placement can only be checked after the content has been measured, so the adjustment
        // waits for its first layout and then unregisters itself.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustLocation(outParams);
          }
        });
      }
      // Also set when content is null, but isOpenFunctionContent() still reports false then
      // because it needs a non-null mContentView.
      mIsShowingFunctionContent = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeContentView() {
    // Detaches the shared overflow listener so a queued layout cannot shift the bar after the
    // content is gone.
    mFunctionContent.getViewTreeObserver()
        .removeOnGlobalLayoutListener(getFunctionContentTranslationY());
    if (mFunctionContent != null) {
      if (mContentView != null && mContentView.getParent() != null) {
        mWindowManager.removeView(mContentView);
        mContentView = null;
      }
    }
    mIsShowingFunctionContent = false;
  }

  public boolean isOpenFunctionContent() {
    return mIsShowingFunctionContent && mContentView != null;
  }

  @Override
  public void onFunctionPrepared(String functionTitle) {

  }

  public void destroy() {
    // Guarded by mIsDestroy so repeated calls are harmless; removeViewImmediate takes the window
    // down synchronously.
    if (!mIsDestroy) {
      mIsDestroy = true;
      removeContentView();
      if (isAttachedToWindow()) {
        mWindowManager.removeViewImmediate(this);
      }
    }
  }


  /**
   * Duplicate titles are dropped after logging. Functions go straight into the row when it exists,
   * and are otherwise queued for insertCacheFunction().
   */
  public void addFunction(BaseCourseFunction function) {
    LogUtil.logNativeInfo("添加功能:" + function.getTitle());
    if (!mFunctionMap.containsKey(function.getTitle())) {
      mFunctionMap.put(function.getTitle(), function);

      if (mLlFunctionBtns != null) {
        insertFunction(function);
      } else {                     //缓存
        if (mCacheFunctionList == null) {
          mCacheFunctionList = new ArrayList<>();
        }
        mCacheFunctionList.add(function);
      }
    }
  }

  /**
   * Base for functions that holds the bar as host and as callback; both are set by
   * insertFunction() before prepare() runs.
   */
  public abstract static class BaseCourseFunction implements CourseFunction {

    private CourseFunctionListener host;

    private CourseFunction.Callback listener;

    private void attachHost(CourseFunctionListener listener) {
      this.host = listener;
    }

    public void setListener(Callback listener) {
      this.listener = listener;
    }
  }


  /**
   * Releases the function registered under that title; unknown titles are ignored.
   */
  public void notifyFunction(String functionName) {
    CourseFunction courseFunction = mFunctionMap.get(functionName);
    if (courseFunction != null) {
      courseFunction.release();
    }
  }

  /**
   * Releases every registered function, in HashMap iteration order.
   */
  public void notifyAllFunction() {
    for (Map.Entry<String, BaseCourseFunction> entry : mFunctionMap.entrySet()) {
      entry.getValue().release();
    }
  }

  /**
   * Pins the bar open: dragging is disabled because interception falls back to the default, and
   * the arrow is hidden so it cannot be closed.
   */
  public void fixedOpenBar() {
    open();
    mCanMove = false;
    mIvArr.setVisibility(GONE);
  }

  public View getmLlBtns() {
    return mLlBtns;
  }

  /**
   * -1 is the "unset" sentinel and is ignored. The value is kept for the first-layout placement
   * and is applied immediately if the window is already attached.
   */
  public void setLocationY(int locationY) {
    if (locationY != -1) {
      mLocationY = locationY;
      if (isAttachedToWindow()) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.y = locationY;
        notifyLayoutParams(this, layoutParams);
      }
    }
  }

  public void setOpenListener(OnClickListener openListener) {
    mOpenListener = openListener;
  }

  public LinearLayout getFlElfNetTips() {
    return flElfNetTips;
  }

  public LottieAnimationView getIvElfLottie() {
    return ivElfLottie;
  }
}
