/*
 * Lets the user edit their profile (avatar, Chinese and English name, sex, birthday, grade, email)
 * and save it through FillDataViewModel. The form is filled from UserInfoManager's user-info
 * LiveData and rewritten on each emission; the class dialog and date picker write back into the
 * fields and into classNum. A new avatar is picked with Matisse, re-encoded to JPEG on the IO
 * scheduler and handed to the view model before saving. After a successful save, or on cancel, the
 * host FragmentCallback's onFragmentAttached is called, which the host uses to leave this page.
 */
package com.fendadex.think.mainpage.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CustomInputView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.obberen.core.spans.CurrentActivityHolder;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.SelectClassBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.fragment.FragmentCallback;
import com.fendadex.obberen.pad.ui.fragment.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AccountInfoEditFragment extends KlzzBaseFragment<CommonActivity> implements ResultCallback, View.OnClickListener {

    /**
     * Set by the host through onResult before any tap; null-checked before each use, so without a
     * host cancel and save-success simply stay on this page.
     */
    private FragmentCallback callback;

    ImageView avatarView;
    CustomInputView nameInput;
    CustomInputView englishNameInput;
    RadioButton boyRadio;
    RadioButton girlRadio;
    RadioGroup sexGroup;
    CustomInputView birthdayInput;
    CustomInputView classInput;
    CustomInputView emailInput;
    TextView cancelButton;
    TextView okButton;
    ImageView selectPhotoButton;

    private FillDataViewModel viewModel;
    private TimePickerView datePicker;
    /**
     * Grade number sent by updateUserInfo; set from the user's attendClass when the form is filled
     * and replaced whenever a class is chosen in the dialog.
     */
    private int classNum;
    private BaseDialog classDialog;

    public static AccountInfoEditFragment newInstance() {
        return new AccountInfoEditFragment();
    }

    @Override
    public void onResult(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_edit_user_info;
    }

    @Override
    protected void initData2() {
        observeUserInfo();
    }

    @Override
    protected void initView2() {
        // Tapping the right-hand drawable of these three inputs empties that input; the birthday
        // and class inputs have no such handler.
        nameInput.setOnDrawableRightClickListener(this::clearName);
        englishNameInput.setOnDrawableRightClickListener(this::clearEnglishName);
        emailInput.setOnDrawableRightClickListener(this::clearEmail);
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 155 is the request code passed to Matisse's forResult in onClick, so only the photo
            // picker's result is handled here; cancelled picks (any other result code) are
            // ignored.
            if (requestCode == 155) {
                List<String> result = com.zhihu.matisse.Matisse.obtainPathResult(data);
                if (result.get(0) != null) {

                    // target.get() inside compressAndSaveImage blocks, so the map runs on the IO
                    // scheduler and only the result is delivered on the main thread; the
                    // subscription is disposed at ON_DESTROY so a late result cannot touch a
                    // destroyed view.
                    io.reactivex.Observable.just(result.get(0))
                            .map(p1 -> compressAndSaveImage(p1))
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new HttpObserver<String>() {

                                @Override
                                public void onNext(String path) {
                                    // 更新用户信息,刷新视图
                                    viewModel.setAvatarPath(path);
                                    // The preview loads the returned path, which is either the
                                    // re-encoded copy in the cache dir or the original path when
                                    // re-encoding failed.
                                    com.bumptech.glide.Glide.with(avatarView).load(path)
                                            .error(R.drawable.ic_default_user_icon)
                                            .transform(new CircleBorderTransformation())
                                            .into(avatarView);

                                }
                            });


                }
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getViewModel(FillDataViewModel.class);
        // Validation results from the view model are shown as one error toast per non-empty
        // message, in the order name, English name, birthday, grade, email, so several failures
        // produce several toasts.
        viewModel.getResultLiveData()
                .observe(this, result -> {
                    if (!StringUtils.isEmpty(result.nameError)) {
                        ToastHelper.showError(result.nameError);
                    }
                    if (!StringUtils.isEmpty(result.englishNameError)) {
                        ToastHelper.showError(result.englishNameError);
                    }
                    if (!StringUtils.isEmpty(result.birthdayError)) {
                        ToastHelper.showError(result.birthdayError);
                    }
                    if (!StringUtils.isEmpty(result.gradeError)) {
                        ToastHelper.showError(result.gradeError);
                    }
                    if (!StringUtils.isEmpty(result.emailError)) {
                        ToastHelper.showError(result.emailError);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_selectPhoto) {
            // requestEachCombined reports a single combined Permission for storage and camera,
            // granted only when all three were granted; any denial leads to the tip dialog instead
            // of the picker.
            new RxPermissions(getBaseActivity())
                    .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .observeOn(RxSchedulers.mainThread())
                    .as(getBaseActivity().autoDispose())
                    .subscribe(new HttpObserver<Permission>() {
                        @Override
                        public void onNext(Permission permission) {
                            if (permission.granted) {
                                // Single-image pick with camera capture allowed; the photo path
                                // comes back in onActivityResult under request code 155.
                                com.zhihu.matisse.Matisse.from(AccountInfoEditFragment.this).choose(
                                        com.zhihu.matisse.MimeType.ofImage())
                                        .countable(true)
                                        .maxSelectable(1)
                                        .capture(true)
                                        .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.wonderedu.pad.provider"))
                                        .restrictOrientation(-1)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideImageEngine2())
                                        .forResult(155);
                            } else {
                                new DeviceTipDialog(getChildFragmentManager(),
                                        getBaseActivity(),
                                        new DeviceTipDialog.DialogConfig(DeviceTipDialog.STORAGE_PERMISSION_DIALOG,
                                                "尚未开启存储和相机权限哦！",
                                                "为保障你正常使用，请允许“示例应用”访问相关权限，点击下方按钮，前往开启存储和相机权限"))
                                        .show();
                            }
                        }
                    });
        } else if (id == R.id.civ_birthday) {
            showBirthdayPicker();
        } else if (id == R.id.civ_class) {
            // The dialog opens with the current classNum preselected and reports the choice to
            // onClassSelected, which also dismisses it.
            classDialog = new SelectClassHelper.SelectClassDialog(getBaseActivity(),
                    (dialog, selectValue) -> onClassSelected(dialog, selectValue))
                    .selectGrade(classNum)
                    .show();
        } else if (id == R.id.tv_cancel) {
            // Cancel discards edits and asks the host to go back; in AccountInfoMainFragment this
            // pops this page and shows the one below it.
            if (callback != null) {
                callback.onFragmentAttached(AccountInfoEditFragment.this);
            }
        } else if (id == R.id.tv_ok) {
            // The observer is registered before updateUserInfo so the save result is not missed.
            // It skips a value left by an earlier save and removes itself on the first new one, so
            // each tap gets exactly one response and repeated taps do not pile up listeners.
            viewModel.getSaveSuccessLiveData()
                    .observe(this, new Observer<Boolean>() {
                        // LiveData redelivers its last value to a newly added observer, so a
                        // non-null value at registration time is that stale delivery and is the
                        // one skipped.
                        private boolean skipStored = viewModel.getSaveSuccessLiveData().getValue() != null;

                        @Override
                        public void onChanged(Boolean aBoolean) {
                            if (skipStored) {
                                skipStored = false;
                                return;
                            }
                            viewModel.getSaveSuccessLiveData()
                                    .removeObserver(this);
                            // On success the event is tracked, a toast is shown, an H5 message is
                            // sent when GlobalState is enabled, and then the host is asked to go
                            // back the same way as cancel.
                            if (aBoolean) {
                                PageEvent.trackEventLast(25);
                                ToastHelper.showInfo("修改成功");

                                if (GlobalState.isEnabled()) {
                                    H5Message m = H5Message.create();
                                    m.setAction("homePage_userInfoSuccess");
                                    m.setMsgid("requestOpenView_69");
                                    m.setSubModule("homePage_userInfo");
                                    m.send();
                                }
                                if (callback != null) {
                                    callback.onFragmentAttached(AccountInfoEditFragment.this);
                                }
                            } else {
                                ToastHelper.showError("修改失败");
                            }
                        }
                    });

            // Names and email are trimmed but the birthday is sent as shown; sex is 2 when the
            // girl button is checked and 1 otherwise, including when neither is checked.
            viewModel.updateUserInfo(nameInput.getText()
                            .trim(),
                    englishNameInput.getText()
                            .trim(),
                    sexGroup.getCheckedRadioButtonId() == R.id.rb_girl ? 2 : 1,
                    birthdayInput.getText(),
                    classNum,
                    false,
                    false,
                    emailInput.getText()
                            .trim());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) findView(R.id.iv_user);
        nameInput = (CustomInputView) findView(R.id.tv_Name);
        englishNameInput = (CustomInputView) findView(R.id.tv_English);
        boyRadio = (RadioButton) findView(R.id.rb_boy);
        girlRadio = (RadioButton) findView(R.id.rb_girl);
        sexGroup = (RadioGroup) findView(R.id.rg_sex);
        birthdayInput = (CustomInputView) findView(R.id.civ_birthday);
        classInput = (CustomInputView) findView(R.id.civ_class);
        emailInput = (CustomInputView) findView(R.id.civ_email);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        okButton = (TextView) findView(R.id.tv_ok);
        selectPhotoButton = (ImageView) findView(R.id.iv_selectPhoto);
        birthdayInput.setOnClickListener(AccountInfoEditFragment.this);
        classInput.setOnClickListener(AccountInfoEditFragment.this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        selectPhotoButton.setOnClickListener(this);

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE and NEXT only hide the keyboard and return true to consume the action, so
                // focus does not move on; other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                            .getSystemService("input_method");
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        };
        // Single-line mode makes the Enter key send an editor action instead of inserting a
        // newline, which is what the listener below reacts to; only the two name fields get it.
        nameInput.getEditText()
                .setSingleLine();
        englishNameInput.getEditText()
                .setSingleLine();
        nameInput.getInputEditText().setOnEditorActionListener(onEditorActionListener);
        englishNameInput.getInputEditText().setOnEditorActionListener(onEditorActionListener);
    }

    // 清空邮箱
    private void clearEmail(View v) {
        emailInput.setText("");
    }

    // 清空中文名称
    private void clearName(View v) {
        nameInput.setText("");
    }

    // 清空英文名称
    private void clearEnglishName(View v) {
        englishNameInput.setText("");
    }

    /**
     * Runs on the IO scheduler from onActivityResult; returns the path of a JPEG copy (quality 90)
     * in the cache dir, or the original path when no bitmap was decoded or writing failed.
     */
    private String compressAndSaveImage(String path) throws Exception {
        com.bumptech.glide.request.FutureTarget<Bitmap> target = com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(path)
                .submit(500, 500);
        // Blocks until Glide has decoded the image for a 500 by 500 target; a load failure throws,
        // which reaches the subscriber's onError rather than falling back to the original path.
        Bitmap bm = target.get();
        File file = new File(path);
        // The copy keeps the source file name, so picking a file whose name already exists in the
        // cache dir truncates and overwrites that earlier copy.
        String newPath = StorageUtils.getCacheDirPath() + File.separator + file.getName();
        if (bm != null) {
            try (FileOutputStream prepareToCompress = new FileOutputStream(newPath)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, prepareToCompress);
                prepareToCompress.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            } finally {
                // The load is cleared on success and on failure alike, once compress has
                // finished with the bitmap.
                com.bumptech.glide.Glide.with(this).clear(target);
            }
        } else {
            return path;
        }
        return newPath;
    }

    /**
     * The title is shown in the class field while the numeric class is kept in classNum for the
     * save call.
     */
    private void onClassSelected(BaseDialog dialog, SelectClassBean selectValue) {
        classInput.setText(selectValue.getTitle());
        classNum = selectValue.getClassNum();
        dialog.dismiss();
    }

    /**
     * Null emissions are ignored, leaving the current form contents untouched.
     */
    private void fillUserInfo(MyInfoBean myInfoBean) {
        if (myInfoBean == null) {
            return;
        }
        com.bumptech.glide.Glide.with(avatarView)
                .load(myInfoBean.getAvatar())
                .transform(new CircleBorderTransformation())
                .error(R.drawable.ic_default_user_icon)
                .into(avatarView);
        nameInput.setText(myInfoBean.getName());
        // A locally stored English name takes priority over the server value; for user id 42 the
        // key is "localEnglishNickName_42", and an empty stored value falls back to
        // getEnglishNickName().
        String key = String.format("localEnglishNickName_%1$s", myInfoBean.getId());
        String englishName = SPUtils.getInstance()
                .getString(key);
        englishNameInput.setText(StringUtils.isEmpty(englishName) ? myInfoBean.getEnglishNickName() : englishName);
        // Sex 1 checks the boy button and 2 the girl button; any other value leaves the group as
        // it was, which on save is sent as 1.
        if (myInfoBean.getSex() == 1) {
            boyRadio.setChecked(true);
        } else if (myInfoBean.getSex() == 2) {
            girlRadio.setChecked(true);
        }
        birthdayInput.setText(myInfoBean.getBirthday());
        classInput.setText(UserInfoManager.getGradeName(myInfoBean.getAttendClass()));
        // Resets classNum to the server grade, so a class picked in the dialog but not yet saved
        // is lost when user info is emitted again.
        classNum = myInfoBean.getAttendClass();
        emailInput.setText(myInfoBean.getEmail());
    }

    private void onDateSelected(Date date, View v) {
        // Produces the same dash-separated form that showBirthdayPicker parses, e.g. 20 May 2012
        // becomes "2012-05-20".
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateInfo = format.format(date);
        AppLog.debug("dateInfo is " + dateInfo);
        birthdayInput.setText(dateInfo);
    }

    private void observeUserInfo() {
        // Observed with this fragment as owner, so each new user-info value rewrites every field
        // and classNum while the fragment is active.
        UserInfoManager.getMyInfoLiveData()
                .observe(this, myInfoBean -> {
                    fillUserInfo(myInfoBean);
                });
    }

    private void showBirthdayPicker() {
        // The picker is built once and reused, so the birthday field is read for the initial date
        // only on the first open.
        if (datePicker == null) {

            // 以当前生日作为初始日期
            String dateInfo = birthdayInput.getText();
            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(dateInfo)) {
                if (dateInfo.contains("-")) {
                    String[] split = dateInfo.split("-");
                    // "2012-05-20" splits into 2012, 05 and 20 and sets 20 May 2012, since
                    // Calendar months are zero-based and the month needs the minus one; text
                    // without a dash keeps today's date.
                    calendar.set(Integer.parseInt(split[0].replaceAll("-", "")), Integer.parseInt(split[1].replaceAll("-", "")) - 1, Integer.parseInt(split[2].replaceAll("-", "")));
                }
            }

            // The picker is built against the activity held by CurrentActivityHolder, which also
            // supplies the button colours below.
            Activity activity = CurrentActivityHolder.getInstance()
                    .getActivity();
            //时间选择器
            Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            // Selectable range runs from 1 January 2009 to 31 December of the current year, both
            // in GMT+08:00; the 1 - 1 and 12 - 1 convert to zero-based months.
            startDate.set(2009, 1 - 1, 1);
            Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            endDate.set(endDate.get(Calendar.YEAR), 12 - 1, 31);

            // 16dp converted to pixels for the current display; the same value is used as both the
            // title and the wheel text size.
            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // isCyclic(true) lets the wheels wrap around at their ends; the chosen date is
            // delivered to onDateSelected.
            com.bigkoo.pickerview.builder.TimePickerBuilder pickerViewBuilder = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, (date, v) -> onDateSelected(date, v)).setDate(calendar)
                    .setSubCalSize(paddingDp)
                    .setContentTextSize(paddingDp)
                    .setRangDate(startDate, endDate)//起始终止年月日设定
                    .isCyclic(true);

            datePicker = pickerViewBuilder
                    .setSubmitColor(activity.getResources()
                            .getColor(R.color.colorAssistWindowButtonNormal))
                    .setCancelColor(activity.getResources()
                            .getColor(R.color.colorAssistWindowButtonNormal))
                    .build();
        }
        datePicker.show();
    }
}
