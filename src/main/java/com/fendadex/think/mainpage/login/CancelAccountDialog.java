/*
 * Shows a non-cancelable dialog explaining that account closure is not self-service, with links to
 * the agreement pages and a support line. It fills the hooks of BaseBgDialog: a title image, a
 * content view inflated from a layout, text built in afterInit and window sizing in setMore.
 * afterInit writes into contentText, which is only assigned in createContentView, so the base
 * class must call createContentView first. The OK button is the one control that closes the
 * dialog.
 */
package com.fendadex.think.mainpage.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.RegisterServiceProvider;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog2.BaseBgDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 注销账号
 */
public class CancelAccountDialog extends BaseBgDialog implements View.OnClickListener {


    public CancelAccountDialog(Context context, FragmentManager fm) {
        super(context, fm);
    }

    @Override
    protected int getTitleImageRes() {
        return R.drawable.ic_title_cancel_account;
    }

    @Override
    protected View createContentView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_account, null);
        contentText = inflate.findViewById(R.id.tv_content);
        okButton = inflate.findViewById(R.id.tv_ok);
        // The dialog handles this click itself; its onClick dismisses for any view, and this
        // button is the only view registered with it.
        okButton.setOnClickListener(this);
        return inflate;
    }

    TextView contentText;
    TextView okButton;

    @Override
    protected void afterInit() {
        // A transparent highlight stops the TextView from painting a colored background over a
        // clickable span while it is pressed.
        contentText.setHighlightColor(ColorUtils.getColor(R.color.transparent));
        // Each setClickSpan attaches to the text appended just before it, so only the bracketed
        // titles and the phone number are tappable; create() applies the built text to
        // contentText.
        SpanUtils.with(contentText)
                .appendLine("您好，为了保障您的资产安全，目前APP暂时不提供自助注销帐号功能。").appendLine()
                .appendLine("如果您希望注销APP帐号，您可以通过拨打400-555-0123与我们联系要求注销EXAMPLEAPP账户。如果您注销了EXAMPLEAPP账户，我们会在数据库中将您的账户进行相应的标记。").appendLine()
                .append("具体的内容，请看").append("《用户协议》").setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                // Opens the agreement page titled 用户协议 inside this dialog's fragment; the top
                // activity is cast to FragmentActivity, so a fragment-based screen is expected on
                // top.
                RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "用户协议", true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

        }).append("、").append("《隐私协议》").setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "隐私协议", true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).append("及").append("《儿童隐私协议》").setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                // The page title passed here is 儿童隐私协议政策, longer than the link text shown.
                RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "儿童隐私协议政策", true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).appendLine().appendLine()
                .append("也可以求助人工客服：").append("400-555-0123").setClickSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                // Tapping the number does not dial at once; a confirm dialog asks first, and only
                // its confirm button leads to the dialer.
                new MessageDialog((FragmentActivity) ActivityUtils.getTopActivity())
                        .setTitle("提示").setMessage("确定要拨打 400-555-0123?")
                        .setCancelText("取消").setConfirmText("确定")
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                                // ACTION_DIAL only opens the dialer with the digits filled in, so
                                // the user still places the call and no call permission is used.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4005550123"));
                                // NEW_TASK lets startActivity work even when the dialog's context
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }).create();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    protected void setMore(BaseDialog dialog) {
        // Back press and outside taps cannot close the dialog, leaving the OK button as the way
        // out; the window wraps its width and is fixed at 600 dp high, converted to pixels for the
        // current screen.
        setCancelable(false);
        dialog.setSize(WindowManager.LayoutParams.WRAP_CONTENT, AutoSizeUtils.dp2px(getContext(), 600));
    }

}
