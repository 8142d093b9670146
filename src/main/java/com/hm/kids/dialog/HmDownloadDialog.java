/*
 * Shows a non-cancelable download dialog whose percentage label slides along a bar as progress
 * arrives. It can switch to a retry state on error, or to a cancel state when the user taps close.
 * The Builder stores the title, message and listeners on a new dialog before its view exists;
 * initView later inflates the layout, applies the title and message, resets progress to 0 and
 * wires the click handlers. Progress reaches the view through updateProgress, either directly or
 * via the listener from getOnProgressListener. An EventBus subscription made in registerListener
 * is removed in onDestroy.
 */
package com.hm.kids.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hm.kids.R;
import com.hm.kids.utils.HmDialogMessUtil;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmResourcesUtil;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.course.CourseManager;

public class HmDownloadDialog extends HmBaseDialog {

    private FragmentActivity activity;
    /**
     * Set to true by showCancelView so that a second tap on close or cancel dismisses the dialog;
     * showRetryView clears it.
     */
    private boolean isShowCancelView = false;
    private String message = "";
    private String title = "";

    private View closeView;
    private OnProgressListener onProgressListener;
    private TextView mMessageView;
    private ViewGroup progressLayout;
    private ProgressBar pbProgress;
    private View slRetryLayout;
    private View mRetryButton;
    private View mCancelButton;
    private OnRetryViewListener retryViewListener;
    private TextView tvProgress;
    private ViewGroup updateLayout;
    private TextView mTitleView;
    /**
     * Pixels of label travel per percent, computed once from measured widths; it stays 0 until
     * both layouts have a width, so the label keeps left margin 0 until then.
     */
    private float eachWidth = 0;

    public HmDownloadDialog(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    protected View initView(Context context) {
        // Title and message are copied into the views only here, so setMessage calls made after
        // this point change the field but not the shown text.
        View contentView = LayoutInflater.from(context).inflate(R.layout.hm_download_dialog, null, false);
        mTitleView = contentView.findViewById(R.id.hm_tv_message_title);
        mTitleView.setText(title);

        mMessageView = contentView.findViewById(R.id.hm_iv_dialog_content);
        mMessageView.setText(message);
        updateLayout = contentView.findViewById(R.id.hm_layout_update);

        progressLayout = contentView.findViewById(R.id.hm_layout_progress);
        tvProgress = contentView.findViewById(R.id.hm_tv_progress);
        pbProgress = contentView.findViewById(R.id.hm_pb_progress);

        slRetryLayout = contentView.findViewById(R.id.hm_slRetryLayout);

        mRetryButton = contentView.findViewById(R.id.hm_dwDialogRetryButton);
        mCancelButton = contentView.findViewById(R.id.hm_downloadCancelButton);

        closeView = contentView.findViewById(R.id.hm_iv_dialog_ui_close);
        closeView.setVisibility(View.VISIBLE);
        // Runs after every view lookup because updateProgress reads slRetryLayout, closeView and
        // the progress views; with 0 it only sets "0%" and the bar and leaves the margin alone.
        updateProgress(0);
        // Back press and outside taps cannot close the dialog until showCancelView makes it
        // cancelable.
        setCancelable(false);

        registerListener();
        return contentView;
    }

    private void registerListener() {
        // The first tap shows the cancel state, which already cancels the tasks; the next tap
        // dismisses.
        closeView.setOnClickListener(view -> {
            if (isShowCancelView) {
                dismiss();
            } else {
                showCancelView();
            }
        });

        mCancelButton.setOnClickListener(v -> {
            // 如果是显示重试按钮，直接关闭对话框
            if (slRetryLayout.getVisibility() == View.VISIBLE) {
                dismiss();
            } else {
                if (isShowCancelView) {
                    dismiss();
                } else {
                    showCancelView();
                }
            }
        });

        // Dismisses first, then passes this dialog and the tapped view to the retry listener set
        // through the Builder, if any.
        mRetryButton.setOnClickListener(view -> {
            dismiss();
            if (retryViewListener != null) {
                retryViewListener.onClick(this, view);
            }
        });
        // Assigned only here, so getOnProgressListener returns null until initView has run.
        onProgressListener = (progress -> updateProgress(progress));
        // A post under this key dismisses the dialog on the main thread; the subscription is keyed
        // by this dialog so onDestroy can unregister it.
        EventBus.getInstance()
                .subscribe(this, "notice_cancel_download_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
                    @Override
                    public void onEvent(String o) {
                        dismiss();
                    }
                });

    }

    public OnProgressListener getOnProgressListener() {
        return onProgressListener;
    }

    /**
     * Private, reachable only from Builder.build since the nested class may use private members.
     */
    private void setOnRetryViewListener(OnRetryViewListener listener) {
        retryViewListener = listener;
    }

    private void setTitle(String title) {
        this.title = title;
    }


    /**
     * Stops every course task at once, before any confirmation, then replaces the texts with the
     * fail title and notice, hides the progress and retry areas and allows cancelling.
     */
    private void showCancelView() {
        //取消下载任务
        CourseManager.getInstance().cancelAllTasks();
        closeView.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.download_fail_title);
        mMessageView.setText(R.string.download_fail_notice);
        updateLayout.setVisibility(View.INVISIBLE);
        slRetryLayout.setVisibility(View.INVISIBLE);

        isShowCancelView = true;
        setCancelable(true);
        HmLog.i("用户取消下载");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }


    /**
     * Hides the close view and the progress area, shows the retry layout and sets a message that
     * HmDialogMessUtil builds from the stage and error.
     */
    public void showRetryView(ErrorStage stage, Throwable error) {
        closeView.setVisibility(View.INVISIBLE);
        updateLayout.setVisibility(View.INVISIBLE);
        slRetryLayout.setVisibility(View.VISIBLE);

        mTitleView.setText(R.string.download_fail_title);
        CharSequence fromHtml = HmDialogMessUtil.getDownloadErrorText(stage, error);

        mMessageView.setText(fromHtml);
        isShowCancelView = false;
    }

    public void updateProgress(int progress) {
        // While the retry layout shows, the close view stays hidden.
        if (slRetryLayout.getVisibility() != View.VISIBLE) {
            closeView.setVisibility(View.VISIBLE);
        }
        tvProgress.setText(progress + "%");
        pbProgress.setProgress(progress);

        // A progress of 0 or below leaves the label margin unchanged.
        if (progress > 0) {
            if (eachWidth == 0) {
                int maxWidth = updateLayout.getWidth();
                int progressWidth = progressLayout.getWidth();
                if (maxWidth > 0 && progressWidth > 0) {
                    // Example: updateLayout 500 px and progressLayout 100 px give eachWidth 4.0;
                    // at 50% the margin is 200, at 100% it is 400, so the label ends at 500 px.
                    eachWidth = ((maxWidth - progressWidth) * 1.0f) / 100;
                }
            }
            // The cast needs progressLayout's parent to be a LinearLayout, or it throws
            // ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
            layoutParams.leftMargin = (int) (progress * eachWidth);
            progressLayout.setLayoutParams(layoutParams);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnRetryViewListener {
        void onClick(HmDownloadDialog dialog, View view);
    }

    public static class Builder {
        private int windowLevel;
        private CommonDialog.DismissListener onDismissListener;
        private OnAfterInitListener onAfterInitListener;
        private String message = "";
        private String title = "";
        private FragmentActivity activity;
        private OnRetryViewListener retryViewListener;


        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setOnRetryClickListener(OnRetryViewListener listener) {
            retryViewListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource through the activity at call time.
         */
        public Builder setMessage(int stringId) {
            this.message = HmResourcesUtil.getString(activity, stringId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWindowLevel(int level) {
            this.windowLevel = level;
            return this;
        }

        public Builder setTitle(int stringId) {
            this.title = HmResourcesUtil.getString(activity, stringId);
            return this;
        }

        public Builder setOnDismissListener(CommonDialog.DismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder afterInitListener(OnAfterInitListener listener) {
            this.onAfterInitListener = listener;
            return this;
        }

        /**
         * Only creates and configures the dialog without showing it; windowLevel stays 0 if never
         * set.
         */
        public HmDownloadDialog build() {
            HmDownloadDialog dialog = new HmDownloadDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setOnAfterInitListener(onAfterInitListener);
            dialog.setOnRetryViewListener(retryViewListener);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setWindowLevel(windowLevel);
            return dialog;
        }
    }
}
