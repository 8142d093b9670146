/*
 * Registered at an ARouter path as the IEvaluation service, this builds, but does not show, a
 * MessageDialog from a ReportTopicDataBean; the caller decides when to show it. The title falls
 * back to "测评结果" when the bean's name is empty. The message fills the chinese_evaluation_result
 * string with the score, true count and false count.
 */
package com.fendadex.think.evaluation;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

/**
 * The Chinese evaluation's result: a dialog with the score and the counts of right and wrong
 * answers; "查看报告" opens the web report (chineseReportUrl with the avatar and token). The caller's
 * live data turns true when its page is back on top, which closes the dialog.
 */
@Route(path = "/evaluation/chineseimp")
public class ChineseEvaluationService implements RouterService.IEvaluation {

    @Override
    public void init(Context context) {
    }

    @Override
    public Dialog createEvaluationDialog(FragmentActivity activity, Fragment fragment, MutableLiveData<Boolean> loadingLiveData, ReportTopicDataBean data) {
        String reportUrl = data.getChineseReportUrl();
        Dialog dialog = new MessageDialog(activity)
                .setTitle(TextUtils.isEmpty(data.getName()) ? "测评结果" : data.getName())
                .setMessage(activity.getString(R.string.chinese_evaluation_result, data.getScore(), data.getTrueCount(), data.getFalseCount()))
                .setConfirmText(TextUtils.isEmpty(reportUrl) ? null : "查看报告")
                .setCancelText("关闭")
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Avatar and token are read at click time, so they reflect the login state
                        // then, not when the dialog was built.
                        String avatar = RouterServices.getLoginService().getAvatar();
                        // A url that already has a query gets "&": "report?id=5" becomes
                        // "report?id=5&avatar=…&token=…", while "report" becomes
                        // "report?avatar=…&token=…". A null avatar leaves avatar= empty.
                        String url = reportUrl + (reportUrl.contains("?") ? "&" : "?") + "avatar=" + (avatar == null ? "" : Uri.encode(avatar))
                                + "&token=" + Uri.encode(RouterServices.getLoginService().getToken());
                        KlzzNavigator.getInstance(activity).toMainPageByState(url, true);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                }).create();
        // Bound to the fragment's lifecycle. Only a true value closes the dialog; false or null is
        // ignored, and the isShowing check avoids dismissing a dialog that is not on screen.
        loadingLiveData.observe(fragment, back -> {
            if (Boolean.TRUE.equals(back) && dialog.isShowing()) dialog.dismiss();
        });
        return dialog;
    }
}
