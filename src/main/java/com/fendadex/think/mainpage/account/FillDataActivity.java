/*
 * Collects a student's profile (name, sex, birthday, grade, optional email and avatar) on a page
 * that first shows a prompt and reveals the form only after the fill button is pressed. The
 * revealed stub reports onInflate, which builds ProfileFormHolder to wire every input and, for a
 * logged-in user, pre-fills the fields once from UserInfoManager's live data. Edits set the
 * holder's dirty flag and call refreshSubmitState, and submit hands the trimmed values to
 * FillDataViewModel. The view model's error live data drives the per-field error labels through
 * renderState. Its save-success live data ends the page through onLoginSuccess.
 */
package com.fendadex.think.mainpage.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CustomInputView;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.spans.CurrentActivityHolder;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.SelectClassBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.OrientationHelper;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.view.CustomViewStub;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * ARouter route for opening this page by path; createIntent below gives an explicit Intent for the
 * same activity.
 */
@Route(path = "/mainpage/filldata")
public class FillDataActivity extends BasePageActivity {

    /**
     * Uses the application context from Utils, so a caller does not need an Activity to build the
     * Intent.
     */
    public static Intent createIntent() {
        return new Intent(Utils.getApp(), FillDataActivity.class);
    }

    /**
     * Holds the inflated form's views and acts as their click listener. Its dirty flag becomes
     * true when sex, grade, birthday or avatar changes, and it is passed to the view model on
     * submit. Typing a name or email does not set it.
     */
    class ProfileFormHolder implements View.OnClickListener {
        boolean dirty;
        /**
         * Consulted only by the submit branch of onClick, so rapid repeat taps on submit are
         * dropped instead of sending several updates.
         */
        private ClickThrottle clickGuard = new ClickThrottle(500L);
        ImageView avatarView;
        RadioButton boyRadio;

        RadioButton girlRadio;

        RadioGroup sexGroup;

        CustomInputView nameInput;

        CustomInputView emailInput;

        CustomInputView birthdayInput;


        CustomInputView classInput;

        LinearLayout dataLayout;

        TextView submitButton;



        TextView nameErrorText;

        TextView birthdayErrorText;

        TextView classErrorText;
        TextView emailErrorText;



        ImageView photoButton;


        /**
         * Views are resolved through the activity rather than through root. This works because the
         * holder is built in onInflate, after the stub's layout is in the window.
         */
        ProfileFormHolder(View root) {

            avatarView = (ImageView) findViewById(R.id.iv_user);
            boyRadio = (RadioButton) findViewById(R.id.rb_boy);
            girlRadio = (RadioButton) findViewById(R.id.rb_girl);
            sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
            nameInput = (CustomInputView) findViewById(R.id.tv_Name);
            emailInput = (CustomInputView) findViewById(R.id.tv_email);
            birthdayInput = (CustomInputView) findViewById(R.id.civ_birthday);
            classInput = (CustomInputView) findViewById(R.id.civ_class);
            dataLayout = (LinearLayout) findViewById(R.id.ll_data);
            submitButton = (TextView) findViewById(R.id.tv_ok);
            nameErrorText = (TextView) findViewById(R.id.tv_nameErr);
            birthdayErrorText = (TextView) findViewById(R.id.tv_birthdayErr);
            classErrorText = (TextView) findViewById(R.id.tv_classErr);
            emailErrorText = (TextView) findViewById(R.id.tv_emailErr);
            photoButton = (ImageView) findViewById(R.id.iv_selectPhoto);
            // These four views share this holder as listener; onClick tells them apart by view id.
            birthdayInput.setOnClickListener(this);
            classInput.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            photoButton.setOnClickListener(this);
            // Done action plus a single line keeps Enter from adding line breaks to the name.
            nameInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            nameInput.getEditText().setLines(1);
            // The right-hand drawable works as a clear button for the name field.
            nameInput.setOnDrawableRightClickListener(v -> {
                clearName(v);
            });
            nameInput.setOnClickListener(v -> {
                PageEvent.trackEventLast(20);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            sexGroup.setOnCheckedChangeListener((group, checkedId) -> {
                onSexChanged(group, checkedId);
            });

            emailInput.setOnDrawableRightClickListener(v -> {
                clearEmail(v);
            });

            // Every keystroke posts an empty FormErrors, which renderState turns into hiding all
            // four error labels. afterTextChanged then re-checks whether submit may be enabled.
            nameInput.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    viewModel.getResultLiveData().postValue(new FillDataViewModel.FormErrors());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshSubmitState();
                }
            });

            // Tracks which form field lost focus
            View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only focus loss is reported; gaining focus is ignored. The email field is
                    // not registered, so leaving it reports nothing.
                    if (!hasFocus) {
                        if (v == nameInput) {
                            EventTracker.track(86, "button_name", "姓名");
                        } else if (v == sexGroup) {
                            EventTracker.track(86, "button_name", "性别");
                        } else if (v == birthdayInput) {
                            EventTracker.track(86, "button_name", "生日");
                        } else if (v == classInput) {
                            EventTracker.track(86, "button_name", "年级");
                        }
                    }
                }
            };
            nameInput.setOnFocusChangeListener(focusListener);
            sexGroup.setOnFocusChangeListener(focusListener);
            birthdayInput.setOnFocusChangeListener(focusListener);
            classInput.setOnFocusChangeListener(focusListener);

        }
        @SensorsDataInstrumented
        private void clearName(View v) {

            // Empties the name; submit then stays disabled until a name is entered again.
            nameInput.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onSexChanged(RadioGroup group, int checkedId) {
            // Programmatic setChecked calls during pre-fill also trigger the RadioGroup listener,
            // so pre-filling sex lands here and marks the form dirty as well.
            dirty = true;
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }

        @SensorsDataInstrumented
        private void clearEmail(View v) {
            emailInput.setText("");

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Stores the chosen bean in the activity's selectedClass, which submit reads for the class
         * number. It then closes the dialog and re-checks submit.
         */
        private void onClassPicked(BaseDialog dialog, SelectClassBean selectClassBean) {
            classInput.setText(selectClassBean.getTitle());
            dirty = true;
            selectedClass = selectClassBean;
            dialog.dismiss();
            PageEvent.trackEventLast(19);
            refreshSubmitState();
        }

        /**
         * Submit is enabled only when name, birthday and grade text are all non-empty; email and
         * avatar are optional. Example: name "Li", birthday "2012-05-01", grade empty gives a
         * disabled button.
         */
        void refreshSubmitState() {
            if (StringUtils.isEmpty(this.nameInput.getEditText().getText().toString()) ||
                    StringUtils.isEmpty(this.birthdayInput.getEditText().getText().toString()) ||
                    StringUtils.isEmpty(this.classInput.getEditText().getText().toString())) {

                this.submitButton.setEnabled(false);

            } else {

                this.submitButton.setEnabled(true);

            }

        }
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // The tracking call at the end runs for every branch except the throttled early
            // return, which makes its own call before leaving.
            int id = v.getId();
            if (id == R.id.iv_selectPhoto) {
                // Camera and both storage permissions are requested together. The picker opens
                // only when the callback reports all three granted; otherwise nothing happens.
                PermissionHelper helper = new PermissionHelper(FillDataActivity.this);
                helper.requestPermissionsCombined(new PermissionHelper.PermissionCallback() {
                    @Override
                    public boolean onCallBack(String name, int result) {
                        if (PermissionHelper.containsAllPermissions(name, result,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                            // Single-image picker with camera capture through the FileProvider
                            // authority packageName + ".provider". The result comes back to
                            // onActivityResult under request code 88.
                            Matisse.from(FillDataActivity.this)
                                    .choose(MimeType.ofImage())
                                    .countable(true)
                                    .maxSelectable(1)
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideImageEngine2())
                                    .forResult(88);
                        }
                        return false;
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            } else if (id == R.id.civ_birthday) {
                showBirthdayPicker();
            } else if (id == R.id.civ_class) {
                // The dialog is kept in pickerDialog, and a selection is routed to onClassPicked.
                pickerDialog = new SelectClassHelper.SelectClassDialog(
                        FillDataActivity.this,
                        (d, s) -> {
                            onClassPicked(d, s);
                        }
                ).show();
            } else if (id == R.id.tv_ok) {
                if (!this.clickGuard.canClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                PageEvent.trackEventLast(16);
                EventTracker.track(86, "button_name", "完成");
                // Sex maps to 2 only when the girl button is checked; a boy or no selection sends
                // 1. The grade is 0 when selectedClass is null. The new-user flag is true only
                // when isNewUser is exactly 1. Name and email are trimmed, and the birthday is
                // sent as displayed, in yyyy-MM-dd form.
                viewModel.updateUserInfoWithFlags(
                        nameInput.getText().trim(),
                        sexGroup.getCheckedRadioButtonId() == R.id.rb_girl
                                ? 2 : 1,
                        birthdayInput.getText(),
                        selectedClass != null ? selectedClass.getClassNum() : 0,
                        isNewUser == 1,
                        dirty,emailInput.getText().trim());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private FillDataViewModel viewModel;
    private ProfileFormHolder profileForm;

    private BaseDialog pickerDialog;
    /**
     * Set by onClassPicked or by pre-fill from attendClass; null means submit sends class number
     * 0.
     */
    private SelectClassBean selectedClass;
    /**
     * Copied from the session's user data in onInflate. It stays 0 when the session has no user
     * data.
     */
    private int isNewUser;



    /**
     * Reacts only to true. When GlobalState is enabled it sends the H5 message; otherwise it
     * closes all activities and calls the navigator. Both paths then record an event, set
     * RESULT_OK and finish.
     */
    private void onLoginSuccess(Boolean success){
        if (success) {
            if (GlobalState.isEnabled()) {
                H5Message message = H5Message.create();
                message.setAction("login_newUserSuccess");
                message.setMsgid("8");
                message.send();
            } else {
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                KlzzNavigator.getInstance(this).doNothing();
            }
            EventTracker.track(97);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void renderState(FillDataViewModel.FormErrors errors) {

        // The view model can emit before the fill button inflates the stub, when profileForm is
        // still null; such emissions are ignored.
        if (profileForm == null || profileForm.nameErrorText == null) {
            return;
        }

        setTextOrHide(profileForm.nameErrorText, errors.nameError);
        setTextOrHide(profileForm.birthdayErrorText, errors.birthdayError);
        setTextOrHide(profileForm.classErrorText, errors.gradeError);
        setTextOrHide(profileForm.emailErrorText, errors.emailError);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_fill_data;
    }

    @Override
    protected int getStubLayoutId() {
        // Supplies the background layout the base page uses for its stub area.
        return BackgroundLayouts.leafBackgroundLayout;
    }

    @Override
    protected void initData() {
        // Both observers use this activity as lifecycle owner, so updates stop when it is
        // destroyed.
        viewModel = new BaseViewModelProvider(this).get(FillDataViewModel.class);
        viewModel.getSaveSuccessLiveData().observe(this,success -> onLoginSuccess(success));
        viewModel.getResultLiveData().observe(this, errors -> renderState(errors));


        // Loads the OSS configuration for the "tencent_oss" key on the io scheduler and stores it
        // on the main thread. autoDispose ties the request to the page lifecycle, and failures are
        // only printed.
        ApiService.getInstance().getBaseApi().getOssConfig("tencent_oss")
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe( ossConfigResponse -> {
                    OssConfig.getInstance().saveConfig(ossConfigResponse.getData());
                }, Throwable::printStackTrace);
    }



    TextView fillButton;
    Group fillTipsGroup;
    CustomViewStub fillViewStub;
    private ImageView switchBgView;
    private TextView switchAccountText;
    private ImageView switchAccountView;
    @Override
    protected void initView() {
        fillButton = (TextView) findViewById(R.id.btn_fill);
        fillTipsGroup = (Group) findViewById(R.id.group_fillTips);
        fillViewStub = (CustomViewStub) findViewById(R.id.fill_viewStub);
        switchBgView = (ImageView) findViewById(R.id.iv_switch_bg);
        switchAccountText = (TextView) findViewById(R.id.tv_switch_account);
        switchAccountView = (ImageView) findViewById(R.id.iv_switch_account);

        // Switch account: refreshes user info and resets the class reminder right away. Logout and
        // the logout callback are passed to endCloudAnim, so they run when that call invokes them.
        switchBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.track(98);
                viewModel.refreshUserInfo();
                ClassReminder.getInstance().reset();
                endCloudAnim(() -> {
                    SessionManager.logout();
                    SessionManager.onLoginOut();
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The form does not exist until this button reveals it.
        fillButton.setOnClickListener(v -> onFillClick(v));

        fillViewStub.setOnViewStubListener(new CustomViewStub.OnViewStubListener() {
            @Override
            public void onInflate(CustomViewStub stub, View inflated) {

                // Runs once the stub's layout is inflated; the holder constructor resolves views
                // through the activity, which is why it must wait for this point.
                profileForm = new ProfileFormHolder(inflated);
                if (RouterServices.getLoginService().isLoggedIn()) {
                    if (SessionManager.getUserBean2()!= null && SessionManager.getUserBean2().getData()!=null){
                        // Both null checks are needed because the session may hold no user bean or
                        // a bean without data; in that case isNewUser keeps its previous value.
                        isNewUser = SessionManager.getUserBean2().getData().getIs_new_user();

                    }
                    // Shows the default round avatar first, so the slot is filled while profile
                    // data loads.
                    Glide.with(profileForm.avatarView)
                            .load(R.drawable.ic_default_user_icon)
                            .transform(new CircleBorderTransformation())
                            .into(profileForm.avatarView);
                    profileForm.nameInput.getEditText().setMaxLines(1);
                    // The observer removes itself on the first non-null value. Later profile
                    // refreshes therefore cannot overwrite what the user has typed. A null value
                    // is skipped and the observer keeps waiting.
                    UserInfoManager.getMyInfoLiveData().observe(FillDataActivity.this, new Observer<MyInfoBean>() {
                        @Override
                        public void onChanged(MyInfoBean myInfoBean) {
                            if (myInfoBean == null) return;
                            UserInfoManager.getMyInfoLiveData().removeObserver(this);

                            if (!StringUtils.isEmpty(myInfoBean.getName())) {

                                // A stored placeholder name is replaced by a fixed default
                                // nickname instead of being shown as is.
                                if (!"未知".equals(myInfoBean.getName())) {
                                    profileForm.nameInput.setText(myInfoBean.getName());
                                } else {
                                    profileForm.nameInput.setText("学生昵称");
                                }
                                profileForm.emailInput.setText(myInfoBean.getEmail());
                                // Sex 1 checks boy and 2 checks girl. Any other value, such as 0,
                                // defaults to boy, so the group always starts with a selection.
                                if (myInfoBean.getSex() == 1 || myInfoBean.getSex() == 2) {
                                    profileForm.boyRadio.setChecked(myInfoBean.getSex() == 1);
                                    profileForm.girlRadio.setChecked(myInfoBean.getSex() == 2 );
                                }else{
                                    profileForm.boyRadio.setChecked(true);
                                    profileForm.girlRadio.setChecked(false);
                                }

                                // The server avatar falls back to the default icon if loading
                                // fails.
                                Glide.with(profileForm.avatarView)
                                        .load(myInfoBean.getAvatar())
                                        .error(R.drawable.ic_default_user_icon)
                                        .transform(new CircleBorderTransformation())
                                        .into(profileForm.avatarView);
                                if (!StringUtils.isEmpty(myInfoBean.getBirthday())) {
                                    profileForm.birthdayInput.setText(myInfoBean.getBirthday());
                                }
                                // An attendClass of 0 means no grade. Otherwise the grade name is
                                // shown and selectedClass is rebuilt, so submitting without
                                // re-picking keeps the stored grade number.
                                if (myInfoBean.getAttendClass() != 0) {
                                    profileForm.classInput.setText(UserInfoManager.getGradeName(myInfoBean.getAttendClass()));
                                    selectedClass = SelectClassHelper.createSelectClassBean(myInfoBean.getAttendClass());
                                }
                            } else {
                                // An empty name leaves every field blank and shows only the
                                // default avatar.
                                Glide.with(profileForm.avatarView)
                                        .load(R.drawable.ic_default_user_icon)
                                        .transform(new CircleBorderTransformation())
                                        .into(profileForm.avatarView);
                            }
                        }
                    });
                    // Requests fresh profile data after the observer is registered, so the result
                    // reaches it.
                    UserInfoManager.refreshMyInfo();
                } else {
                    Glide.with(profileForm.avatarView)
                            .load(R.drawable.ic_default_user_icon)
                            .transform(new CircleBorderTransformation())
                            .into(profileForm.avatarView);
                }

                // Sets the initial button state; a blank form starts with submit disabled.
                profileForm.refreshSubmitState();
            }

            @Override
            public void onStateChanged(CustomViewStub stub, int state) {

            }
        });
    }

    /**
     * 填个人信息
     */
    @SensorsDataInstrumented
    private void onFillClick(View view) {
        // Hides the prompt, shows the switch-account controls and makes the form stub visible,
        // after which onInflate creates the form holder.
        EventTracker.track(96);
        fillTipsGroup.setVisibility(View.GONE);
        switchBgView.setVisibility(View.VISIBLE);
        switchAccountText.setVisibility(View.VISIBLE);
        switchAccountView.setVisibility(View.VISIBLE);
        fillViewStub.setVisibility(View.VISIBLE);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 88 matches the photo picker. maxSelectable(1) means the first path is the chosen
        // image. It goes to the view model for saving, is shown locally, and marks the form dirty.
        if (resultCode == Activity.RESULT_OK && requestCode == 88) {
            profileForm.dirty = true;
            List<String> paths = Matisse.obtainPathResult(data);
            viewModel.setAvatarPath(paths.get(0));
            Glide.with(FillDataActivity.this)
                    .load(paths.get(0))
                    .transform(new CircleBorderTransformation())
                    .into(profileForm.avatarView);
        }
    }

    /**
     * Empty override that does not call super, so Back does nothing here. The page is left only
     * through a successful save or switching accounts.
     */
    @Override
    public void onBackPressedSupport() {

    }



    @Override
    protected boolean hasBackButton() {
        return false;
    }

    private void showBirthdayPicker() {
        // Pre-selects the current birthday text when it has the yyyy-MM-dd form. Example:
        // "2012-05-01" sets year 2012, month 4 (Calendar months count from zero) and day 1.
        // Otherwise the picker opens at today.
        String oldBirthday = profileForm.birthdayInput.getText();
        Calendar selectedDate = Calendar.getInstance();
        if ((!TextUtils.isEmpty(oldBirthday)) && oldBirthday.contains("-")) {
            String[] dates = oldBirthday.split("-");
            selectedDate.set(
                    Integer.parseInt(dates[0].replaceAll("-", "").trim()),
                    Integer.parseInt(dates[1].replaceAll("-", "").trim()) - 1,
                    Integer.parseInt(dates[2].replaceAll("-", "").trim())
            );
        }
        // The picker is attached to the activity that CurrentActivityHolder reports, not directly
        // to this instance.
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        // Selectable range runs from 1 January 2009 to today, both computed in GMT+8. c2 re-sets
        // today's date fields and keeps the current time of day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        c.set(2009, 0, 1);
        Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
        com.bigkoo.pickerview.view.BasePickerView pickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Formats with the same yyyy-MM-dd pattern the parser above reads, so reopening
                // the picker pre-selects the chosen date. It also marks the form dirty and
                // re-checks submit.
                profileForm.dirty = true;
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateInfo = dateFormatter.format(date);
                AppLog.debug("dateInfo is " + dateInfo);
                profileForm.birthdayInput.setText(dateInfo);
                PageEvent.trackEventLast(18);
                profileForm.refreshSubmitState();
            }
        })
                .setDate(selectedDate)// 默认显示的日期
                .setRangDate(c, c2)
                .setSubmitColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
                .setCancelColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
                .build();
        pickerView.show();
        // After showing, the cancel and submit buttons get 48 dp side margins. The null checks
        // cover layouts where those ids are missing. OrientationHelper then adjusts the picker
        // layout.
        View btnCancel = pickerView.findViewById(R.id.btnCancel);
        if (btnCancel != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnCancel.getLayoutParams();
            layoutParams.leftMargin = AutoSizeUtils.dp2px(btnCancel.getContext(), 48f);
        }
        View btnSubmit = pickerView.findViewById(R.id.btnSubmit);
        if (btnSubmit != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnSubmit.getLayoutParams();
            layoutParams.rightMargin = AutoSizeUtils.dp2px(btnSubmit.getContext(), 48f);
        }
        OrientationHelper.adjustPickerLayout(this, pickerView);

    }

    /**
     * Uses INVISIBLE rather than GONE, so an empty error keeps its space and the form does not
     * shift when errors appear or clear.
     */
    private void setTextOrHide(TextView errorTextView, String error) {

        if (StringUtils.isEmpty(error)) {
            errorTextView.setVisibility(View.INVISIBLE);
        } else {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(error);
        }
    }

    public void hideKeyboard() {
        // Acts only when a view has focus with a window token and the form exists. It then hides
        // the keyboard for both the name and email fields.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && profileForm != null){
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(profileForm.nameInput.getEditText().getWindowToken(),0);
            imm.hideSoftInputFromWindow(profileForm.emailInput.getEditText().getWindowToken(),0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches no view consumed, so tapping empty space
        // dismisses the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature requests must be made before content is added, so full screen and
        // no-title are applied ahead of super.onCreate, and only on devices that DeviceUtils2
        // selects.
        if (DeviceUtils2.needsFullScreen(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

}
