/*
 * Renders the about screen, choosing the pad or phone layout by device type. initData2 fetches
 * agreement content by key, shows it as HTML, and loads the logo with Glide, falling back to a
 * bundled drawable on error. It also registers an EventBus listener that opens the exit dialog on
 * each disagree_privacy event. Views are bound in onViewCreated, and onClick routes the agreement
 * links either to navigator sections or to the privacy DeviceTipDialog.
 */
package com.fendadex.think.mainpage.setting;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CompanyInfoFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener {

    private ImageView logoView;
    private TextView versionView;
    private TextView contentView;
    private TextView privacyAgreementView;
    private TextView userAgreementView;
    private TextView privacyChildAgreementView;

    public static CompanyInfoFragment newInstance() {
        return new CompanyInfoFragment();
    }

    /**
     * The auto-link mask turns web, email, map and phone text into links. setFlags replaces all
     * paint flags with the underline flag alone, so anti-aliasing is switched back on afterwards.
     */
    private void setupLinkStyle(TextView textView) {
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * Chooses the pad or phone privacy dialog variant from DeviceUtils2.isPad(), and shows it
     * through the activity's fragment manager rather than this fragment's child manager.
     */
    private void showUserAgreement() {
        new DeviceTipDialog(
                getBaseActivity().getSupportFragmentManager(),
                getBaseActivity(),
                new DeviceTipDialog.DialogConfig(
                        DeviceUtils2.isPad() ? DeviceTipDialog.PRIVACY_DIALOG : DeviceTipDialog.PRIVACY_PHONE_DIALOG
                ),
                true
        ).show();
    }

    @Override
    protected int getLayoutId2() {
        // Both layouts need every id looked up in onViewCreated, because the results are used
        // there and in initView2 without null checks.
        return DeviceUtils2.isPad() ? R.layout.fragment_company_info : R.layout.fragment_company_info_phone;
    }

    @Override
    protected void initData2() {
        // Requests the agreement with a null first argument and the key string as the second. The
        // response's content is rendered with Html.fromHtml, and its file URL supplies the logo
        // image.
        ApiService.getInstance().getBaseApi().getAgreement(null, "家长设置-关于我们")
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<HttpResponse<AgreementBean>>() {
                    @Override
                    public void onNext(HttpResponse<AgreementBean> response) {
                        AgreementBean data = response.getData();
                        String content = data.getContent();
                        contentView.setText(Html.fromHtml(content));

                        // Glide.with(logoView) ties the request to that view. If loading fails,
                        // the bundled company logo is shown instead.
                        Glide.with(logoView)
                                .load(data.getFileUrl())
                                .error(R.drawable.ic_company_logo)
                                .into(logoView);
                    }
                });
        // Each disagree_privacy event on EventBus, registered against this fragment, opens the
        // disagree-privacy dialog.
        EventBus.getInstance().subscribe(this, "disagree_privacy", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String s) {
                new DeviceTipDialog(
                        getBaseActivity().getSupportFragmentManager(),
                        getBaseActivity(),
                        new DeviceTipDialog.DialogConfig(DeviceTipDialog.EXIT_DIALOG)
                ).show();
            }
        });
    }

    @Override
    protected void initView2() {
        // The two privacy links get the link style here but are then hidden, so only the
        // user-agreement link among the three stays as the layout defines it.
        versionView.setText("当前版本：" + VersionHelper.getFullVersionName());
        setupLinkStyle(privacyAgreementView);
        setupLinkStyle(privacyChildAgreementView);

        privacyAgreementView.setVisibility(View.GONE);
        privacyChildAgreementView.setVisibility(View.GONE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_privacyAgreement) {
            KlzzNavigator.fromFragment(this).toMainPageSection("隐私协议", true);
        } else if (id == R.id.tv_userAgreement) {
            showUserAgreement();
        } else if (id == R.id.tv_privacyChildAgreement) {
            KlzzNavigator.fromFragment(this).toMainPageSection("儿童隐私协议政策", true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logoView = view.findViewById(R.id.iv_logo);
        versionView = view.findViewById(R.id.tv_version);
        contentView = view.findViewById(R.id.tv_content);
        privacyAgreementView = view.findViewById(R.id.tv_privacyAgreement);
        userAgreementView = view.findViewById(R.id.tv_userAgreement);
        privacyChildAgreementView = view.findViewById(R.id.tv_privacyChildAgreement);

        privacyAgreementView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyChildAgreementView.setOnClickListener(this);
    }
}
