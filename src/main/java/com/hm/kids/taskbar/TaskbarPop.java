/*
 * Shows a full-screen, dimmed dialog holding a vertical list of task nodes, configured through the
 * With builder. onCreate sets the layout and window, wires the views in initView, calls the
 * optional ILifeListener, and only then attaches the HmTaskbarAdapter. A "continue" icon is shown
 * whenever the last visible row lies above the adapter's last shown active node.
 * handlerContinueBtnState re-checks this after every scroll event and every layout pass, and
 * tapping the icon scrolls to that node. The views behind the getters are only set once onCreate
 * has run, so they return null before the dialog is first shown.
 */
package com.hm.kids.taskbar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.hm.kids.R;
import com.hm.kids.utils.HmLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class TaskbarPop extends AppCompatDialog {
  private static final String TAG = "TaskbarPop-->";
  private View root;
  private ImageView ivTaskBarToActive;
  private TextView tvTaskbarTitle;
  private View layoutTaskbarWarp;
  private View tvTaskbarExitRoom;
  private RecyclerView taskbarListView;
  private HmTaskbarAdapter taskBarAdapter;
  private View layoutTaskbarBackIcon;
  private Handler mHandler;
  private LinearSmoothScroller linearSmoothScroller;
  private LinearLayoutManager linearLayoutManager;
  private final With config;


  /**
   * Only With.create calls this; the dialog keeps a reference to the builder, so builder changes
   * made before onCreate are still used.
   */
  private TaskbarPop(With with) {
    super(with.context, android.R.style.Widget_Material_PopupWindow);
    config = with;
  }


  /**
   * Example: last visible row 4 and last active node 9 show the icon if node 9 is not the current
   * node and both adapter checks are false; if 9 is the current node, the icon stays hidden.
   * INVISIBLE keeps the icon's layout space, and setVisibility is only called on a change because
   * this runs on every scroll callback.
   */
  private void handlerContinueBtnState() {
    //判断是否需要显示继续按钮，当位置小于当前显示的节点位置的时候展示按钮
    int last = linearLayoutManager.findLastVisibleItemPosition();
    int gone = ivTaskBarToActive.getVisibility();
    int lastNode = taskBarAdapter.getLastShowActiveNodePos();
    if(last<lastNode && lastNode != taskBarAdapter.getCurrentNodePosForView() && !taskBarAdapter.checkLastShowNodeIsActive() && !taskBarAdapter.checkIconCurrentOverlapContinue()){
      if(gone != View.VISIBLE){
        ivTaskBarToActive.setVisibility(View.VISIBLE);
      }
    }else{
      if(gone != View.INVISIBLE){
        ivTaskBarToActive.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void initView() {
    root = findViewById(R.id.root);
    tvTaskbarTitle = findViewById(R.id.hm_tvTaskListTitle);
    layoutTaskbarWarp = findViewById(R.id.hm_layoutTaskbarWarp);
    ivTaskBarToActive = findViewById(R.id.hm_ivTaskBarToActive);
    tvTaskbarExitRoom = findViewById(R.id.hm_tvTaskbarExitRoom);
    taskbarListView = findViewById(R.id.hm_rvTaskList);
    // This subclass calls handlerContinueBtnState after each layout, so the icon is correct after
    // data changes even when no scroll happens.
    linearLayoutManager = new TaskbarLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    taskbarListView.setLayoutManager(linearLayoutManager);
    // AutoSizeUtils converts the two dp values to pixels before they are passed to ItemSpace.
    taskbarListView.addItemDecoration(new ItemSpace(AutoSizeUtils.dp2px(getContext(), 41F),AutoSizeUtils.dp2px(getContext(),126F)));
    // The adapter starts with an empty list and is attached to the RecyclerView only at the end of
    // onCreate.
    taskBarAdapter = new HmTaskbarAdapter(getContext(), new ArrayList<>());
    layoutTaskbarBackIcon = findViewById(R.id.hm_layoutTaskbarBackIcon);
    taskbarListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        handlerContinueBtnState();
      }
    });
    ivTaskBarToActive.setOnClickListener(v -> {//跳到可选节点
      // A plain smoothScrollToPosition only brings the row into view; unlike
      // smoothCurrentPosition, it does not snap the row to the top.
      taskbarListView.smoothScrollToPosition(taskBarAdapter.getLastShowActiveNodePos());
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    // A tap on the root calls the dismiss listener directly without calling dismiss(), then the
    // background listener; both are optional, and closing the dialog is left to them.
    root.setOnClickListener(v -> {
      if (config.onDismissListener != null) {
        config.onDismissListener.onDismiss(this);
      }
      if (config.onBackgroundClickListener != null) {
        config.onBackgroundClickListener.onClick(this);
      }

      SensorsDataAutoTrackHelper.trackViewOnClick(v);

    });
  }

  /**
   * Holds the context, layout id and optional callbacks; each setter returns this so calls can be
   * chained before create().
   */
  public static class With {
    private Context context;
    public int layoutResId;
    private DialogInterface.OnDismissListener onDismissListener;
    private OnBackgroundClickListener onBackgroundClickListener;
    private ILifeListener lifeObserver;
    public With(Context context, int resId) {
      this.context = context;
      layoutResId = resId;
    }
    public TaskbarPop create() {
      return new TaskbarPop(this);
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
      return onDismissListener;
    }

    public With setLifeObserver(ILifeListener lifeObserver) {
      this.lifeObserver = lifeObserver;
      return this;
    }

    public With setOnBackgroundClickListener(OnBackgroundClickListener listener) {
      onBackgroundClickListener = listener;
      return this;
    }


    public With setOnDismissListener(DialogInterface.OnDismissListener listener) {
      onDismissListener = listener;
      return this;
    }
  }

  /**
   * Static entry point: TaskbarPop.with(context, layout)...create().
   */
  public static With with(Context context, int layoutResId) {
    return new With(context, layoutResId);
  }


  public View getLayoutTaskbarBackIcon() {
    return layoutTaskbarBackIcon;
  }

  public View getLayoutTaskbarWarp() {
    return layoutTaskbarWarp;
  }

  public HmTaskbarAdapter getTaskBarAdapter() {
    return taskBarAdapter;
  }

  public RecyclerView getTaskbarListView() {
    return taskbarListView;
  }

  public View getTvTaskbarExitRoom() {
    return tvTaskbarExitRoom;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must contain every id looked up in initView; otherwise findViewById returns null
    // and initView fails on its first use.
    setContentView(config.layoutResId);
    final Window window = getWindow();
    if (null != window) {
      // ColorDrawable(0) makes the window background transparent, half dim darkens what is behind,
      // and zero decor padding plus MATCH_PARENT let the layout fill the screen from the top-right
      // corner.
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setDimAmount(0.5f);
      window.getDecorView().setPadding(0, 0, 0, 0);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.gravity = Gravity.TOP | Gravity.RIGHT;
      window.setAttributes(attributes);
    }
    // A touch outside cancels the dialog, and cancel leads to dismiss, so the dismiss listener
    // registered below runs on that path too.
    setCanceledOnTouchOutside(true);
    if (config.onDismissListener != null) {
      setOnDismissListener(config.onDismissListener);
    }
    initView();

    if (null != config.lifeObserver) {
      config.lifeObserver.onCreate(this);
    }
    // The adapter is attached after the observer's onCreate, so the observer can fill it through
    // getTaskBarAdapter before the list first binds rows.
    taskbarListView.setAdapter(taskBarAdapter);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    // Back is consumed here and cancels the dialog, which also runs the registered dismiss
    // listener.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      cancel();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  interface OnBackgroundClickListener {
    void onClick(Dialog dialog);
  }


  public interface ILifeListener {
    void onCreate(TaskbarPop dialog);
  }

  /**
   * The Handler is created lazily with no Looper argument, so it uses the Looper of the thread on
   * the first call, and later runnables run on that thread.
   */
  public void post(Runnable runnable) {
    if (null == mHandler) {
      mHandler = new Handler();
    }
    mHandler.post(runnable);
  }

  /**
   * Scrolls so that the adapter's current node ends at the top of the list, for example node 7 at
   * the top edge; the scroller is created once and then reused.
   */
  public void smoothCurrentPosition() {
    if (linearSmoothScroller == null) {
      linearSmoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        protected int getVerticalSnapPreference() {
          return SNAP_TO_START;
        }
      };
    }
    Runnable process = () -> {
      try {
        linearSmoothScroller.setTargetPosition(taskBarAdapter.getCurrentNodePosForView());
        linearLayoutManager.startSmoothScroll(linearSmoothScroller);
      } catch (Exception e) {
        HmLog.e(TAG, "滚动到指定position失败");
      }
    };
    // If a smooth scroll is already running, or a manager is missing, the scroll is posted to run
    // later; any exception, including one from a still-null field, is caught and only logged.
    if (taskBarAdapter != null && linearLayoutManager != null && !linearLayoutManager.isSmoothScrolling()) {
      process.run();
    } else {
      post(process);
    }
  }

  /**
   * The null check lets this be called before onCreate; the title is then ignored.
   */
  public void updateTitle(String title) {
    if (tvTaskbarTitle != null) {
      tvTaskbarTitle.setText(title);
    }
  }

  /**
   * An inner class, so it can call the dialog's handlerContinueBtnState after each layout.
   */
  private class TaskbarLinearLayoutManager extends LinearLayoutManager{

    public TaskbarLinearLayoutManager(Context context) {
      super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
      super.onLayoutCompleted(state);
      handlerContinueBtnState();
    }

    /**
     * Calls super(context), so orientation and reverseLayout are not used; the default vertical,
     * non-reversed layout matches the arguments passed in initView.
     */
    public TaskbarLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context);
    }

    public TaskbarLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
    }
  }
}
