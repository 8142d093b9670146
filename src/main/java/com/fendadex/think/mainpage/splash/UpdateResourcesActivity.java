/*
 * Screen that downloads updated resource files and shows their progress. createIntent packs the
 * resource list, total byte length and type into an Intent. initData reads them back, subscribes
 * to the local-resource result and the download state stream, starts
 * UpDateResourcesModel.downloadH5Resources, and observes status LiveData. handleProgressKey turns
 * that LiveData into progress text, a finish, or a failure dialog whose buttons cancel, fall back
 * to default resources, or retry. initData writes to the views that initView looks up, so it needs
 * those fields to be set first.
 */
package com.fendadex.think.mainpage.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper2.SecondTicker;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新资源文件
 */
@Route(path = "/mainpage/updateres")
public class UpdateResourcesActivity extends CommonActivity {

    /**
     * The list must be non-empty, or initData shows an error toast and starts no download. length
     * is the total size in bytes used for the progress text and for choosing the retry path. type
     * picks the description name.
     */
    public static Intent createIntent(ArrayList<AppConfigBean.ResList> updateList, long length, int type) {
        Intent intent = new Intent(Utils.getApp(), UpdateResourcesActivity.class);
        intent.putParcelableArrayListExtra(LIST_KEY, updateList);
        intent.putExtra(LENGTH_KEY, length);
        intent.putExtra(TYPE_KEY, type);
        return intent;
    }

    /**
     * These extra keys are shared by createIntent, initData and onRetryClicked, which reads the
     * list again for a retry.
     */
    private static final String LIST_KEY = "UpdateResourcesActivity.list_key";
    private static final String LENGTH_KEY = "UpdateResourcesActivity.length_key";
    private static final String TYPE_KEY = "UpdateResourcesActivity.type_key";
    private ContentLoadingProgressBar progressBar;
    /**
     * 当前版本号
     */
    private TextView versionTips;
    /**
     * 已下载文件容量，总容量
     */
    private TextView progressTips;
    /**
     * 更新说明
     */
    private TextView desTips;

    /**
     * Total bytes from the Intent, 0 when absent; onRetryClicked also uses it to choose between
     * the two download methods.
     */
    private long length;
    /**
     * Formatted total size, reused as the right-hand value of every progress line.
     */
    private String lengthText;
    private UpDateResourcesModel model;
    /**
     * Counts seconds between download state 1 (start) and state 2 (finish); the count is tracked
     * as finishTime.
     */
    private SecondTicker updateHelper;
    /**
     * 是否已经上报
     */
    private boolean scheduleReported;

    /**
     * Type 1 gives the amusement-park name and 2 the elves name; any other value, including the -1
     * default from initData, gives the class-resource name.
     */
    private String getTypeName(int updateType) {
        String name;
        if (updateType == 1) {
            name = StringUtils.getString(R.string.download_update_amusement_park_res);
        } else if (updateType == 2) {
            name = StringUtils.getString(R.string.download_update_elves_res);
        } else {
            name = StringUtils.getString(R.string.download_update_class_res);
        }
        return name;
    }

    /**
     * Copies the unit suffix of a formatted size so the starting "0" matches the total, e.g.
     * "12.5MB" gives "0MB". GB, MB and KB are checked before the plain "B" fallback because all of
     * them end in "B".
     */
    private String getSizeUnit(String lengthText) {
        String unit;
        if (lengthText.endsWith("GB")) {
            unit = "GB";
        } else if (lengthText.endsWith("MB")) {
            unit = "MB";
        } else if (lengthText.endsWith("KB")) {
            unit = "KB";
        } else {
            unit = "B";
        }
        return unit;
    }

    @Override
    protected int getLayoutId() {
        // Pads and phones use separate layouts; both must contain the four view ids that initView
        // looks up.
        return DeviceUtils2.isPad() ? R.layout.activity_update_resources : R.layout.activity_update_resources_phone;
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        ArrayList<AppConfigBean.ResList> updateList = getIntent().getParcelableArrayListExtra(LIST_KEY);
        // A missing type gives -1, which getTypeName maps to the class-resource name.
        int updateType = getIntent().getIntExtra(TYPE_KEY, -1);
        String typeName = getTypeName(updateType);
        // On a null or empty list the activity stays open with only the toast; no subscription or
        // download is set up.
        if (updateList == null || updateList.size() == 0) {
            ToastHelper.showError("数据异常，无法加载页面");
            return;
        }
        //当前版本
        versionTips.setText(StringUtils.getString(R.string.current_version, VersionHelper.getFullVersionName()));
        desTips.setText(StringUtils.getString(R.string.download_down_progress, typeName));
        //计时器
        updateHelper = new SecondTicker(this);
        //本地默认资源
        getViewModel(LocalResourceViewModel.class)
                .getResultSubject()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<List<ResourceConfigBean>>() {

                    @Override
                    public void onNext(List<ResourceConfigBean> resourceConfigBeans) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        //下载进度
        getViewModel(UpDateResourcesModel.class)
                .getStateSubject()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<Integer>() {

                    @Override
                    public void onNext(Integer updateStatus_success) {
                        // State 1 starts the timer, and state 2 stops it and tracks the tick
                        // count. Both reset scheduleReported, so state 3 sends its progress event
                        // at most once per download attempt.
                        if (updateStatus_success == 1) {
                            scheduleReported = false;
                            updateHelper.start();
                        } else if (updateStatus_success == 2) {
                            scheduleReported = false;
                            updateHelper.stop();
                            EventTracker3.track(
                                    3,
                                    "finishTime",
                                    updateHelper.getTickCount() + ""
                            );
                        } else if (updateStatus_success == 3) {
                            //一次性上报
                            if (!scheduleReported) {
                                scheduleReported = true;
                                // The bar progress is sent as a fraction of 100, e.g. progress 40
                                // is sent as "0.4".
                                EventTracker3.track(
                                        4,
                                        "schedule",
                                        (progressBar.getProgress() / 100f) + ""
                                );
                            }
                        }
                    }
                });
        model = getViewModel(UpDateResourcesModel.class);
        // Read after the subscriptions; 0 when the extra is missing.
        this.length = getIntent().getLongExtra(LENGTH_KEY, 0);
        //更新文件总容量
        lengthText = StorageUtils.formatFileSize(length);
        //已下载文件容量,总容量
        progressTips.setText(StringUtils.getString(R.string.download_length_tips, "0" + getSizeUnit(lengthText) /*已经下载的文件大小*/, lengthText /*总文件大小*/));
        //更新资源文件
        model.downloadH5Resources(updateList);
        //下载进度监听
        model.getStatusLiveData().observe(this, progressInfo -> {
            handleProgressKey(progressInfo);
        });
    }

    /**
     * Key 12 carries an int progress, 16 marks completion, and 14 carries a failure message
     * string; other keys and null values are ignored.
     */
    private void handleProgressKey(LiveDataKey progressInfo) {
        if (progressInfo == null) {
            return;
        }
        switch (progressInfo.getKey()) {
            case 12:
                int progress = (int) (progressInfo.getValue());
                // The full text is reached at progress 66.67 rather than 100. For example,
                // progress 33 gives percent 0.495, so 49.5% of length is shown, while progress 67
                // gives percent 1.005 and switches to the total-of-total text.
                float percent = (progress * 1f / 66.666664F);
                if (percent >= 1) {
                    desTips.setText(StringUtils.getString(R.string.download_ing_progress, StringUtils.getString(R.string.download_update_class_res)));
                    progressTips.setText(StringUtils.getString(R.string.download_length_tips, lengthText, lengthText));
                } else {
                    // Math.min keeps the shown downloaded size from exceeding the total if the
                    // product rounds above it.
                    long downLength = Math.min(length, (long) (length * percent));
                    progressTips.setText(StringUtils.getString(R.string.download_length_tips, StorageUtils.formatFileSize(downLength), lengthText));
                }
                // The bar itself always takes the raw progress value, even after the text already
                // shows the full size.
                progressBar.setProgress(progress);
                break;
            case 16:
                setResult(RESULT_OK);
                finish();
                break;
            case 14:
                String message = (String) progressInfo.getValue();
                // The dialog is shown again for every failure key that arrives.
                showDownloadFailedDialog(message);
                break;
            default:
                break;
        }
    }

    /**
     * Close button: ends the screen with RESULT_CANCELED so the caller knows no resources were
     * updated.
     */
    private void onCloseClicked(BaseDialog dialog, View tvMessageConfirm) {
        dialog.dismiss();
        setResult(RESULT_CANCELED);//返回结果，不更新资源
        finish();
    }

    /**
     * The screen is not finished here; it closes when LocalResourceViewModel emits its result to
     * the subscriber set up in initData.
     */
    private void onUseDefaultClicked(BaseDialog dialog, View tvMessageConfirm) {
        dialog.dismiss();
        //使用默认资源
        getViewModel(LocalResourceViewModel.class).applyLocalResources(true, null, null, null);
    }

    private void onRetryClicked(BaseDialog dialog, View tvMessageConfirm) {
        // The list is read again from the Intent. A positive length retries with
        // downloadH5Resources, while length 0 uses startResourceUpdate instead.
        ArrayList<AppConfigBean.ResList> list = getIntent().getParcelableArrayListExtra(LIST_KEY);
        if (length > 0) {
            model.downloadH5Resources(list);
        } else {
            model.startResourceUpdate(list);
        }
        // Dismissed by hand because the dialog is built with auto-dismiss off.
        dialog.dismiss();
    }

    private void showDownloadFailedDialog(String tips) {
        AppLog.verbose("update tag MessageDialog show");
        // The dialog cannot be cancelled and does not dismiss itself, so each of the three click
        // handlers must call dismiss and decide whether the screen stays open.
        new MessageDialog(this)
                .setTitle(StringUtils.getString(R.string.download_resource_failed_tips))
                .setMessage(tips)
                .setConfirmText(StringUtils.getString(R.string.download_retry)) //重试
                .setCancelable(false)
                .setCancelText("使用默认资源")
                .setAutoDismiss(false)
                .setRandomTag(true)
                .setCloseButtonVisible(true)
                .setOnClickListener(R.id.iv_dialog_ui_close, (dialog, tvMessageConfirm) -> onCloseClicked(dialog, tvMessageConfirm))
                .setOnClickListener(R.id.tv_message_cancel, (dialog, tvMessageConfirm) -> onUseDefaultClicked(dialog, tvMessageConfirm))
                .setOnClickListener(R.id.tv_message_confirm, (dialog, tvMessageConfirm) -> onRetryClicked(dialog, tvMessageConfirm))
                .show();
    }

    @Override
    protected void initView() {
        // These fields must be set before initData writes text to them.
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.update_progress);
        versionTips = (TextView) findViewById(R.id.tv_version_tips_update);
        progressTips = (TextView) findViewById(R.id.tv_progress_tips_update);
        desTips = (TextView) findViewById(R.id.tv_des_tips_update);
    }
}
