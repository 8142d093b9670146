/*
 * Debug settings dialog that picks the server environment, an optional custom H5 address, and a UE
 * switch with a type id, all kept in key-value stores. afterShow loads the saved values into the
 * controls. OK validates the UE id, saves the H5 address and UE switch, then stores the chosen
 * environment and calls logoutAndRestart. That removes stored H5 disk data, may notify the H5 side
 * of a logout, finishes every activity and relaunches the app about a second later. setMore marks
 * the dialog non-cancelable.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.bean.H5DiskDataBeanDoKV;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.H5UeSwitchBean;
import com.fendadex.obberen.pad.bean.H5UeSwitchBeanDoKV;
import com.fendadex.obberen.pad.bean.H5UrlBeanDoKV;
import com.fendadex.obberen.pad.helper.EnvironmentHelper;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EnvironmentDialog extends CommonDialog implements View.OnClickListener {
    private RadioButton releaseRadio;
    private RadioButton preRadio;
    private RadioButton uatRadio;
    private RadioButton devRadio;
    private RadioGroup radioGroupEnv;
    private Button cancelButton;
    private Button okButton;
    private RadioGroup radioGroupUrl;
    private RadioButton defaultUrlRadio;
    private RadioButton commonUrlRadio;
    private EditText urlEditText;
    private TextView ipTextView;
    private CheckBox ueCheckBox;
    private EditText ueEditText;
    private H5UeSwitchBean ueSwitchBean;
    private LinearLayout diyLayout;

    public EnvironmentDialog(Context context, FragmentManager m) {
        super(context, m);
    }

    @Override
    protected View initView(Context context) {
        // Inflated without a parent; the view fields found here are used by afterShow and onClick,
        // so both depend on initView having run first.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_environment, null);
        radioGroupUrl = inflate.findViewById(R.id.radioGroupUrl);
        radioGroupEnv = inflate.findViewById(R.id.radioGroup);
        releaseRadio = inflate.findViewById(R.id.rb_release);
        preRadio = inflate.findViewById(R.id.rb_pre);
        uatRadio = inflate.findViewById(R.id.rb_uat);
        devRadio = inflate.findViewById(R.id.rb_dev);
        cancelButton = inflate.findViewById(R.id.btn_cancel);
        okButton = inflate.findViewById(R.id.btn_ok);
        defaultUrlRadio = inflate.findViewById(R.id.rb_default);
        commonUrlRadio = inflate.findViewById(R.id.rb_common);
        urlEditText = inflate.findViewById(R.id.et_url);
        ipTextView = inflate.findViewById(R.id.tv_showIp);
        ueCheckBox = inflate.findViewById(R.id.ckb_ue);
        ueEditText = inflate.findViewById(R.id.et_ue);
        diyLayout = inflate.findViewById(R.id.ll_diy);

        return inflate;
    }

    @Override
    protected void afterInit() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void afterShow() {
        super.afterShow();
        // 0 release, 1 uat, 2 dev, 3 pre
        int environment2 = EnvironmentHelper.getEnvironment2();
        // A stored value outside 0–3 matches no case and leaves every environment button
        // unchecked; pressing OK without picking one then shows the no-environment toast.
        switch (environment2) {
            case 0:
                releaseRadio.setChecked(true);
                break;
            case 2:
                devRadio.setChecked(true);
                break;
            case 1:
                uatRadio.setChecked(true);
                break;
            case 3:
                preRadio.setChecked(true);
                break;
        }
        // The listener is attached before the saved URL choice is restored below, so restoring
        // checks a button, fires this listener and sets the custom-address row's visibility to
        // match.
        radioGroupUrl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_common) {
                    //常用地址
                    diyLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the row's space, so the layout does not shift when switching
                    // between default and custom.
                    diyLayout.setVisibility(View.INVISIBLE);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
        // An empty stored URL means the default address (onClick stores "" for default); any other
        // value is shown in the edit box so it can be changed.
        String selectUrl = H5UrlBeanDoKV.newInstance().getSelectUrl();
        if(StringUtils.isEmpty(selectUrl)){
            //默认
            defaultUrlRadio.setChecked(true);
        }else{
            //常用地址
            commonUrlRadio.setChecked(true);
            urlEditText.setText(selectUrl);
        }

        //添加开关配置
        ueSwitchBean = H5UeSwitchBeanDoKV.newInstance().getH5UeSwitchBean();
        // With nothing saved, a fresh H5UeSwitchBean supplies the starting values; this same
        // object is later updated and saved by onClick.
        if(ueSwitchBean == null){
            ueSwitchBean = new H5UeSwitchBean();
        }
        ueCheckBox.setChecked(ueSwitchBean.isOpen());
        ueEditText.setText(String.valueOf(ueSwitchBean.getUeTypeId()));
        if(!StringUtils.isEmpty(ueEditText.getText())){
            // Puts the cursor after the id text, for example after both digits of 12.
            ueEditText.setSelection(ueEditText.getText().length());
        }

        ipTextView.setText("看看有什么可以填?\n47\n172\n178\n164\n169\n199\n211");
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        setCancelable(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // Trimmed first, so " 7 " parses as 7. Integer.parseInt also rejects values beyond int
            // range, such as 3000000000, which take the same error path below.
            String ueTypeId = ueEditText.getText().toString().trim();
            // A blank id is stored as 0. An id that is not a valid number keeps the dialog open
            // and nothing is saved.
            int ueTypeIdValue;
            try {
                ueTypeIdValue = StringUtils.isEmpty(ueTypeId) ? 0 : Integer.parseInt(ueTypeId);
            } catch (NumberFormatException e) {
                ToastHelper.showInfo("UE类型ID格式错误");
                // Analytics tracking is reported on each early return as well as at the end, so
                // every path through the click logs it once.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //设置H5选择url
            if(radioGroupUrl.getCheckedRadioButtonId() == R.id.rb_common){
                //选择了自定义，那么注意emptToast啊
                if(StringUtils.isEmpty(urlEditText.getText().toString().trim())){
                    // A custom choice with a blank address ends here, before the URL, the UE
                    // switch or the environment is written.
                    ToastHelper.showInfo("未填写H5完整路径");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String h5Url = urlEditText.getText().toString().trim();
                H5UrlBeanDoKV.newInstance().setSelectUrl(h5Url);
            }else{
                //选择了默认
                H5UrlBeanDoKV.newInstance().setSelectUrl("");
            }

            //设置开关
            ueSwitchBean.setOpen(ueCheckBox.isChecked());

            // Both UE settings go into the bean loaded in afterShow, which is then saved as one
            // object.
            ueSwitchBean.setUeTypeId(ueTypeIdValue);
            H5UeSwitchBeanDoKV.newInstance().setH5UeSwitchBean(ueSwitchBean);

            //选了环境 登出
            //环境设置写完记得登出杀应用啊
            final int checkedRadioButtonId = radioGroupEnv.getCheckedRadioButtonId();
            // Each environment button maps to its stored code; every branch logs out and restarts,
            // even when the code equals the current environment.
            if (checkedRadioButtonId == R.id.rb_release) {
                EnvironmentHelper.setEnvironment(0);
                logoutAndRestart();
            } else if (checkedRadioButtonId == R.id.rb_pre) {
                EnvironmentHelper.setEnvironment(3);
                logoutAndRestart();
            } else if (checkedRadioButtonId == R.id.rb_uat) {
                EnvironmentHelper.setEnvironment(1);
                logoutAndRestart();
            } else if (checkedRadioButtonId == R.id.rb_dev) {
                EnvironmentHelper.setEnvironment(2);
                logoutAndRestart();
            } else {
                // With no environment selected, the H5 address and UE switch above are already
                // saved, yet no restart happens and the dialog still closes.
                ToastHelper.showInfo("未选环境哦");
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Static, needing no dialog instance. The stored H5 disk data is removed first; the logout
     * message and the reload event are sent only when GlobalState.isEnabled() is true; then every
     * activity is finished before the delayed relaunch.
     */
    public static void logoutAndRestart() {
        //登出退出到登录吧~ !!!!!!!!!
        H5DiskDataBeanDoKV.newInstance().remove();
        final H5Message sendMsg;
        if (GlobalState.isEnabled()) {
            sendMsg = H5Message.create();
            sendMsg.setAction("login_logoutSuccess");
            sendMsg.setMsgid("8");
            sendMsg.setSubModule("system_setting");
            sendMsg.send();
            EventBus.getInstance().post("reload_laya_call_key");
        }
        ActivityUtils.finishAllActivities();
        // Scheduled after the activities are finished, so the relaunch runs on the UI thread about
        // 1000 ms later.
        restartAppDelayed();
    }

    public static void restartAppDelayed(){
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The true argument asks AppUtils to kill the current process after starting the
                // launch activity again.
                AppUtils.relaunchApp(true);
            }
        }, 1000L);
    }
}
