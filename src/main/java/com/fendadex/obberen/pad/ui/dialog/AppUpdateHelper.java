/*
 * Checks for a newer app version and lets the user take it. checkUpdate asks the service for the
 * newest version on the io scheduler and handles the reply on the main thread. It shows
 * UpdateDialog only when an update is flagged and its version id is above this build's
 * versionCode. The dialog's confirm callback calls countDownload to report the download, and the
 * result of that report is ignored.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.UpdateBean;
import com.fendadex.obberen.pad.bean.request.RequestIncDownload;
import com.fendadex.obberen.pad.bean.request.RequestVersionUpdate;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.google.gson.JsonObject;

/**
 * The app update (job 32): asks the version-update service for the newest version and, when it
 * is newer than this build, shows the update dialog (is_update 2 = forced); confirming counts the
 * download and opens the download page or the app store.
 */
public final class AppUpdateHelper {

    private static final String SYS_TYPE = "android";

    private AppUpdateHelper() {
    }

    /**
     * toastLatest decides whether the "no update" case shows a toast; a silent background check
     * passes false.
     */
    public static void checkUpdate(FragmentActivity activity, boolean toastLatest) {
        ApiService.getInstance().getAicApi()
                .getNewVid(new RequestVersionUpdate(SYS_TYPE))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResponse<UpdateBean>>() {
                    @Override
                    public void onNext(HttpResponse<UpdateBean> response) {
                        // A null response or null data counts as "no update".
                        UpdateBean bean = response == null ? null : response.getData();
                        // With versionCode 105: version_id 105 means no update; version_id 106
                        // with is_update 1 shows an optional dialog; any is_update of 0 means no
                        // update, whatever the id.
                        if (bean == null || bean.getIs_update() == 0 || bean.getVersion_id() <= KLConfigs.versionCode()) {
                            if (toastLatest) {
                                ToastHelper.showInfo("已是最新版本");
                            }
                            return;
                        }
                        // The reply arrives asynchronously, so the activity may already be
                        // finishing; no dialog is shown then.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // is_update 2 makes the dialog forced. The confirm callback passes the
                        // version id as a string, e.g. 106 becomes "106".
                        UpdateDialog.show(activity, bean, bean.getIs_update() == 2,
                                () -> countDownload(String.valueOf(bean.getVersion_id())));
                    }
                });
    }

    /**
     * Reports one download of versionNumber; onNext ignores the body, and failures are left to
     * HttpObserver.
     */
    private static void countDownload(String versionNumber) {
        ApiService.getInstance().getAicApi()
                .setIncDownload(new RequestIncDownload(SYS_TYPE, versionNumber))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResponse<JsonObject>>() {
                    @Override
                    public void onNext(HttpResponse<JsonObject> response) {
                    }
                });
    }

    /**
     * Delegates to the configured upgrade action, the same one UpdateDialog uses when the bean has
     * no URL.
     */
    public static void openAppStore(Activity activity) {
        AppConfigHolder.getConfig().startUpgrade(activity);
    }
}
