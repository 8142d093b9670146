/*
 * Shows one agreement: the fragment gets its name and region through arguments, asks
 * RegisterViewModel.requestVerificationCode for that name and renders the HTML it returns. It
 * keeps its own region flag and compares it with AgreementContainerActivity.isChina when it
 * resumes or becomes visible. On a mismatch, toAgreementTitle swaps the name to the other region's
 * name, the flag flips and the content reloads. Loading does nothing until initData2 has created
 * the view model.
 */
package com.fendadex.think.mainpage.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.login.RegisterViewModel;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class AgreementFragment extends KlzzBaseFragment<CommonActivity> {

    private final static String KEY_AGREEMENT = "KEY_AGREEMENT";
    private final static String KEY_IS_CHINA = "KEY_IS_CHINA";

    private RegisterViewModel registerViewModel;

    /**
     * The fragment's own view of the region, taken from the arguments. Every call to
     * toAgreementTitle toggles it.
     */
    private boolean isChinaRegion = true;

    private String agreementName; // 用户协议，隐私协议，儿童隐私协议政策
    TextView agreementTextView;

    public static AgreementFragment newInstance(String agreementName, boolean isChina) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AGREEMENT, agreementName);
        bundle.putBoolean(KEY_IS_CHINA, isChina);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set by initViewModel. Until then loadAgreementContent returns without requesting anything.
     */
    private boolean viewModelReady = false;

    private void initViewModel() {
        registerViewModel = new BaseViewModelProvider(this)
                .get(RegisterViewModel.class);
        viewModelReady = true;
    }


    private void showAgreementContent(RegisterViewModel.VerificationCodeResult vcr) {
        // Empty content is only logged and the text already shown is kept. Unit 2 is
        // TypedValue.COMPLEX_UNIT_SP, so the size is 22 sp.
        if (!StringUtils.isEmpty(vcr.content)) {
            agreementTextView.setText(Html.fromHtml(vcr.content));
            agreementTextView.setTextSize(2,22);
        } else {
            LogUtil.logNativeVerbose("获取协议失败");
        }
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    /**
     * Maps each domestic name to its overseas name and back. The fourth agreement maps to itself,
     * and any unknown name falls to the domestic user agreement. For example, the user agreement
     * name becomes its overseas name and the flag goes from true to false. The flag flips whatever
     * the input, so it must be called exactly once per region switch.
     */
    public String toAgreementTitle(String agreementName) {
        String name;
        switch (agreementName) {
            case "用户协议":
                name = "海外APP-用户协议（简体）";
                break;
            case "隐私协议":
                name = "海外APP-隐私协议（简体）";
                break;
            case "儿童隐私协议政策":
                name = "海外APP-儿童隐私协议（简体）";
                break;
            case "备案公示文件":
                name = "备案公示文件";
                break;

            // 海外协议名称切换回国内协议名称
            case "海外APP-隐私协议（简体）":
                name = "隐私协议";
                break;
            case "海外APP-儿童隐私协议（简体）":
                name = "儿童隐私协议政策";
                break;
            case "海外APP-用户协议（简体）":
            default:
                name = "用户协议";
                break;

        }
        isChinaRegion = !isChinaRegion;
        return name;
    }

    public void loadAgreementContent() {
        if (!viewModelReady) return;
        LogUtil.logNativeDebug("updateAgreement:" + agreementName);
        // Each call observes a new result with the view lifecycle owner, which throws if the view
        // does not exist yet.
        registerViewModel.requestVerificationCode(agreementName)
                .result()
                .observe(getViewLifecycleOwner(),
                        (vcr) -> {
                            showAgreementContent(vcr);
                        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_agreement;
    }

    @Override
    protected void initData2() {
        // The view model must exist before the first load, or the ready check would skip it.
        initViewModel();
        loadAgreementContent();
    }

    @Override
    protected void initView2() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no agreement to show, so the fragment reports the error and
        // leaves.
        if (getArguments() == null) {
            ToastUtils.showShort("数据异常");
            pop2();
            return;
        }
        agreementName = getArguments().getString(KEY_AGREEMENT);
        isChinaRegion = getArguments().getBoolean(KEY_IS_CHINA,true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the pager marks as visible checks its region on resume.
        if (getUserVisibleHint()) {
            //注释：Fragment作为隐藏或者显现的时候进行get请求
            updateRegion();
            visibleLoaded = true;
        }
    }

    /**
     * Set once the view exists. setUserVisibleHint can arrive before that and must not load too
     * early.
     */
    private boolean viewCreated;
    /**
     * Stops a second region check while the page stays visible, and is cleared when the page is
     * hidden.
     */
    private boolean visibleLoaded;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        agreementTextView = findView(R.id.tv_agreement);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewCreated && !visibleLoaded) {
                updateRegion();
                visibleLoaded = true;
            }
        }
        if (!isVisibleToUser) {
            if (visibleLoaded) {
                visibleLoaded = false;
            }
        }
    }

    public String getAgreementName() {
        return agreementName;
    }


    public void updateRegion() {
        // Nothing happens when the regions already match. Otherwise the name is converted, which
        // also toggles isChinaRegion back into step, and the content reloads.
        if (isChinaRegion != AgreementContainerActivity.isChina) {
            agreementName = toAgreementTitle(agreementName);
            loadAgreementContent();
        }
    }
}
