/*
 * Shows the home page's user profile dialog: a read-only summary of the signed-in user plus a
 * lesson QR code, and an edit form inflated on demand from a view stub. Profile data flows from
 * UserInfoManager's my-info LiveData into the summary views and, once the stub has inflated, into
 * the form held by UserInfoViewHolder. Saving goes through FillDataViewModel, whose result, QR-URL
 * and save-success LiveData report back to this builder. Observers are registered in the
 * constructor and on each buildAndShow, and removed on dismiss, so the same builder can be shown
 * again. The dialog fragment's callback passes avatar paths to updateAvatar.
 */
package com.fendadex.think.mainpage.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.widget.CustomInputView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.spans.CurrentActivityHolder;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.SelectClassBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.view.CustomViewStub;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 首页用户信息资料弹窗
 */
public class EditUserInfoDialog extends BaseDialogFragment.Builder<EditUserInfoDialog> implements View.OnClickListener {
    /**
     * Summary views, bound by initView from the dialog content; they exist from construction on,
     * unlike the form views in the holder.
     */
    TextView phoneText;
    ImageView closeButton;
    TextView starCountText;
    ImageView avatarView;
    TextView nameText;
    TextView sexText;
    TextView birthdayText;
    TextView classText;
    /**
     * The stub holds the edit form and inflates the first time it is made VISIBLE; infoGroup is
     * the summary content that the form replaces.
     */
    CustomViewStub infoViewStub;
    Group infoGroup;
    ImageView qrView;
    ImageView selectPhotoView;

    /**
     * Stays null until the stub inflates, so code reaching into the form (updateAvatar,
     * fillHolder) works only after the form has been opened once.
     */
    private UserInfoViewHolder holder;

    private FillDataViewModel viewModel;

    /**
     * Lifecycle owner for observeWhileShown and the host for the class picker.
     */
    private FragmentActivity activity3;

    /**
     * Parallel lists: every observeWhileShown call adds one re-register action and one matching
     * remove action.
     */
    private final List<Runnable> observerAttachers = new ArrayList<>();
    private final List<Runnable> observerDetachers = new ArrayList<>();

    /**
     * Held in fields so the exact same instances can be removed in onDialogDismissed.
     */
    private final Observer<MyInfoBean> holderInfoObserver = userInfoData -> fillHolder(userInfoData);
    private final Observer<MyInfoBean> userInfoTextObserver = userInfoData -> showUserInfo(userInfoData);

    /**
     * Registers right away and records how to re-register and remove later. LiveData ignores a
     * second observe of the same observer with the same owner, so running the attachers on the
     * first show does not register anything twice.
     */
    private <T> void observeWhileShown(LiveData<T> liveData, Observer<T> observer) {
        observerAttachers.add(() -> liveData.observe(activity3, observer));
        observerDetachers.add(() -> liveData.removeObserver(observer));
        liveData.observe(activity3, observer);
    }

    /**
     * Order matters: the content view must be set before initView looks up views in it.
     */
    public EditUserInfoDialog(FragmentActivity activity, FillDataViewModel viewModel) {
        super(activity);
        activity3 = activity;
        this.viewModel = viewModel;
        // Clears any avatar path left in the view model from earlier use, so this dialog starts
        // without a pending avatar.
        viewModel.setAvatarPath(null);
        setContentView(DeviceUtils2.isPad() ? R.layout.dialog_userinfo : R.layout.dialog_userinfo_phone);
        setAnimStyle(R.style.TopSlowDownAnimStyle);
        initView(getContentView());
        addOnShowListener(this::trackDialogShow);

        // Each non-empty error is toasted separately, in name, grade, birthday order; a result
        // with a name and a birthday error shows two toasts.
        observeWhileShown(viewModel.getResultLiveData(), result -> {
            if (!StringUtils.isEmpty(result.nameError)) {
                ToastHelper.showError(result.nameError);
            }
            if (!StringUtils.isEmpty(result.gradeError)) {
                ToastHelper.showError(result.gradeError);
            }
            if (!StringUtils.isEmpty(result.birthdayError)) {
                ToastHelper.showError(result.birthdayError);
            }
        });

        // Fires after buildAndShow calls loadLessonQrCode and the view model publishes the URL;
        // the image cross-fades into qrView.
        observeWhileShown(viewModel.getUrlLiveData(), new Observer<String>() {
            @Override
            public void onChanged(String qrCodeUrl) {
                Glide.with(qrView)
                        .load(qrCodeUrl)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(qrView);
            }
        });
    }

    /**
     * Stores the path in the view model and previews it in the form's avatar; needs holder to be
     * non-null, since the image goes into holder.avatarView.
     */
    private void updateAvatar(String avatar) {
        viewModel.setAvatarPath(avatar);
        Glide.with(holder.avatarView)
                .load(avatar)
                .error(R.drawable.ic_default_user_icon)
                .transform(new CircleBorderTransformation())
                .into(holder.avatarView);
    }

    private void trackDialogShow(BaseDialog dialog) {
        EventBus.getInstance().post(dialog);
    }

    /**
     * Copies the profile into the form; a null value is ignored and leaves the form unchanged.
     */
    private void fillHolder(MyInfoBean userInfoData) {
        if (userInfoData == null) {
            return;
        }
        Glide.with(holder.avatarView)
                .load(userInfoData.getAvatar())
                .transform(new CircleBorderTransformation())
                .error(R.drawable.ic_default_user_icon)
                .into(holder.avatarView);
        holder.nameInput.setText(userInfoData.getName());
        holder.emailInput.setText(userInfoData.getEmail());
        // Sex code 1 checks the boy radio and 2 the girl radio; any other code leaves both radios
        // as they were.
        if (userInfoData.getSex() == 1) {
            holder.boyRadio.setChecked(true);
        } else if (userInfoData.getSex() == 2) {
            holder.girlRadio.setChecked(true);
        }
        holder.birthdayInput.setText(userInfoData.getBirthday());
        holder.classInput.setText(UserInfoManager.getGradeName(userInfoData.getAttendClass()));
        // Kept so that saving without reopening the class picker sends the current grade code.
        holder.classNum = userInfoData.getAttendClass();
    }

    /**
     * Fills the summary; a null value is ignored.
     */
    private void showUserInfo(MyInfoBean userInfoData) {
        if (userInfoData==null){
            return;
        }
        String maskPhoneNumber = userInfoData.getMobile();
        if (!TextUtils.isEmpty(maskPhoneNumber)) {
            // Hides the middle four of eleven digits: "12345678901" becomes "123****8901"; an
            // empty number shows "--" instead.
            maskPhoneNumber = maskPhoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }else {
            maskPhoneNumber = "--";
        }
        phoneText.setText(String.format("当前账号： %s", maskPhoneNumber));

        String avatar = userInfoData.getAvatar();
        // An empty avatar skips loading, so the view keeps whatever it already shows.
        if (!StringUtils.isEmpty(avatar)) {
            Glide.with(avatarView)
                    .load(avatar)
                    .error(R.drawable.ic_default_user_icon)
                    .transform(new CircleBorderTransformation())
                    .into(avatarView);
        }
        nameText.setText(userInfoData.getName());
        int sex = userInfoData.getSex();
        sexText.setText(String.format("性别： %s", sex == 1 ? "男孩" : sex == 2 ? "女孩" : "未知"));
        birthdayText.setText(String.format("生日： %s", userInfoData.getBirthday()));
        classText.setText(String.format("年级： %s", UserInfoManager.getGradeName(userInfoData.getAttendClass())));
        starCountText.setText(String.format("星星数量：%s", userInfoData.getScore()));
    }

    /**
     * Returns to the summary state so the next show starts there, then removes every recorded
     * observer and both my-info observers; buildAndShow adds them back.
     */
    private void onDialogDismissed(BaseDialog dialog) {
        toggleInfoContent(false);
        for (Runnable detacher : observerDetachers) {
            detacher.run();
        }
        UserInfoManager.getMyInfoLiveData().removeObserver(holderInfoObserver);
        UserInfoManager.getMyInfoLiveData().removeObserver(userInfoTextObserver);
    }

    /**
     * Formats as yyyy-MM-dd, the same shape showDatePicker splits on "-", so the chosen date is
     * preselected next time.
     */
    private void onDateSelected(Date date, View v) {
        SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateInfo = originFormat.format(date);
        AppLog.debug("dateInfo is " + dateInfo);
        holder.birthdayInput.setText(dateInfo);
    }

    /**
     * Called from onInflate and, for later shows, from buildAndShow once the holder exists.
     */
    private void observeHolderInfo() {
        UserInfoManager.getMyInfoLiveData().observe(getHostActivity(), holderInfoObserver);
    }

    private void observeUserInfoText() {
        UserInfoManager.getMyInfoLiveData().observe(getHostActivity(), userInfoTextObserver);
    }

    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {
        // A stored "2012-05-08" splits into 2012, 5 and 8 and becomes set(2012, 4, 8), because
        // Calendar months start at 0; empty text or text without "-" leaves today preselected.
        String birthday = holder.birthdayInput.getText();
        Calendar selectedDate = Calendar.getInstance();
        if (!TextUtils.isEmpty(birthday) && birthday.contains("-")) {
            String[] dateInfo = birthday.split("-");
            int year = Integer.parseInt(dateInfo[0].replaceAll("-", ""));
            int month = Integer.parseInt(dateInfo[1].replaceAll("-", ""));
            int day = Integer.parseInt(dateInfo[2].replaceAll("-", ""));
            selectedDate.set(year, month - 1, day);
        }

        // The picker is hosted on CurrentActivityHolder's activity, whose resources also supply
        // the button colors.
        Activity activity = CurrentActivityHolder.getInstance().getActivity();

        // 可选范围：2009年1月1日至今年年底
        Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        startDate.set(2009, 0, 1);
        Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // Month 11 is December, so the upper bound is the last day of the current year.
        endDate.set(endDate.get(Calendar.YEAR), 11, 31);

        //时间选择器
        new TimePickerBuilder(activity, (date, v) -> {
            onDateSelected(date, v);
        }).setDate(selectedDate)
                .isCyclic(true)
                .setSubCalSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18F, getResources().getDisplayMetrics()))
                .setContentTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18F, getResources().getDisplayMetrics()))
                .setGravity(17)
                .setRangDate(startDate, endDate)
                .setSubmitColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
                .setCancelColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
                .build()
                .show();
    }

    /**
     * true makes the stub visible (inflating it and creating the holder the first time) and hides
     * the summary; false shows the summary and sets the form root to GONE, leaving the stub itself
     * untouched. The holder checks cover calls made before the form was ever opened, such as a
     * dismiss.
     */
    private void toggleInfoContent(Boolean showInfo) {
        if (showInfo) {
            infoViewStub.setVisibility(View.VISIBLE);
            infoGroup.setVisibility(View.INVISIBLE);
            if (holder!=null&&holder.rootView!=null) {
                holder.rootView.setVisibility(View.VISIBLE);
            }
        } else {
            infoGroup.setVisibility(View.VISIBLE);
            if (holder!=null&&holder.rootView!=null) {
                holder.rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseDialog buildAndShow() {
        BaseDialog dialog = super.buildAndShow();
        for (Runnable attacher : observerAttachers) {
            attacher.run();
        }
        observeUserInfoText();
        // The holder exists only if the form was opened during an earlier show; otherwise
        // onInflate registers its observer when the stub inflates.
        if (holder != null) {
            observeHolderInfo();
        }
        dialog.addOnDismissListener(d -> onDialogDismissed(d));
        // Starts the request whose URL arrives through the QR observer set up in the constructor.
        viewModel.loadLessonQrCode();
        return dialog;
    }

    @Override
    protected BaseDialogFragment createDialogFragment(BaseDialog baseDialog) {
        UserInfoDialog$UserInfoDialogFragment dialogFragment = new UserInfoDialog$UserInfoDialogFragment(baseDialog);
        dialogFragment.setCallback(avatar -> updateAvatar(avatar));
        return dialogFragment;
    }

    /**
     * Binds the summary views and sets the click listeners; returns this for chaining.
     */
    public EditUserInfoDialog initView(@NonNull View rootView) {
        EditUserInfoDialog builder = this;
        phoneText = findViewById(R.id.tv_user_phone);
        closeButton = findViewById(R.id.iv_close);
        starCountText = findViewById(R.id.tv_star_count);
        avatarView = findViewById(R.id.iv_user);
        nameText = findViewById(R.id.tv_name);
        sexText = findViewById(R.id.tv_sex);
        birthdayText = findViewById(R.id.tv_birthday);
        classText = findViewById(R.id.tv_class);
        infoViewStub = findViewById(R.id.fill_viewStub);
        infoGroup = findViewById(R.id.group_infoContent);

        qrView = findViewById(R.id.iv_QR);
        selectPhotoView = findViewById(R.id.iv_selectPhoto);

        closeButton.setOnClickListener(this);
        selectPhotoView.setOnClickListener(this);

        // The form's holder is built only here, once the stub has inflated, and starts receiving
        // my-info at once.
        infoViewStub.setOnViewStubListener(new CustomViewStub.OnViewStubListener() {
            @Override
            public void onInflate(CustomViewStub stub, View rootView) {
                holder = new UserInfoViewHolder(rootView);
                observeHolderInfo();
            }

            @Override
            public void onStateChanged(CustomViewStub stub, int inflatedId) {

            }
        });
        return builder;
    }

    /**
     * 用户信息Holder
     */
    class UserInfoViewHolder implements View.OnClickListener {

        /**
         * Shown or hidden as a whole by toggleInfoContent.
         */
        private View rootView;

        CustomInputView nameInput;
        RadioButton boyRadio;
        RadioButton girlRadio;
        RadioGroup sexGroup;
        CustomInputView birthdayInput;
        CustomInputView classInput;
        CustomInputView emailInput;
        ImageView avatarView;
        ImageView selectPhotoButton;
        TextView cancelButton;
        TextView okButton;

        private BaseDialog classDialog;

        /**
         * Grade code sent on save; set from the profile by fillHolder or from the picker by
         * onClassSelected.
         */
        private int classNum;

        /**
         * Lookups run under the inflated form root, so iv_user and iv_selectPhoto here are the
         * form's own views, not the summary views with the same ids.
         */
        UserInfoViewHolder(View rootView) {
            this.rootView = rootView;
            nameInput = rootView.findViewById(R.id.tv_Name);
            boyRadio = rootView.findViewById(R.id.rb_boy);
            girlRadio = rootView.findViewById(R.id.rb_girl);
            sexGroup = rootView.findViewById(R.id.rg_sex);
            birthdayInput = rootView.findViewById(R.id.civ_birthday);
            classInput = rootView.findViewById(R.id.civ_class);
            emailInput = rootView.findViewById(R.id.civ_email);
            avatarView = rootView.findViewById(R.id.iv_user);
            selectPhotoButton = rootView.findViewById(R.id.iv_selectPhoto);
            cancelButton = rootView.findViewById(R.id.tv_cancel);
            okButton = rootView.findViewById(R.id.tv_ok);

            birthdayInput.setOnClickListener(this);
            classInput.setOnClickListener(this);
            selectPhotoButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);

            // The input's right-hand drawable acts as a clear button for the name.
            nameInput.setOnDrawableRightClickListener(v -> onNameClearClicked(v));
        }

        @SensorsDataInstrumented
        private void onNameClearClicked(View v) {
            nameInput.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Shows the chosen grade title, keeps its code for the save and closes the picker.
         */
        private void onClassSelected(BaseDialog dialog, SelectClassBean selectClassBean) {
            classInput.setText(selectClassBean.getTitle());
            classNum = selectClassBean.getClassNum();
            dialog.dismiss();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Every branch reaches trackViewOnClick, including the early return below.
            int id = v.getId();
            if (id == R.id.iv_selectPhoto) {
                // The permission request and the picker both need an attached fragment, so nothing
                // happens without one.
                if (getFragment() == null||!getFragment().isAdded()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                new PermissionHelper(getFragment()).requestPermissionsCombined(new PermissionHelper.PermissionCallback() {
                    @Override
                    public boolean onCallBack(String permission, int grantResult) {
                        // Only when all three permissions are granted and the fragment is still
                        // there does Matisse open: images only, a single selection, camera capture
                        // enabled, with results returned to the fragment under request code 155.
                        if (PermissionHelper.containsAllPermissions(permission, grantResult,
                                "android.permission.CAMERA",
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE") && getFragment() != null) {
                            // 获取时打开自定义相册
                            com.zhihu.matisse.Matisse.from(getFragment())
                                    .choose(com.zhihu.matisse.MimeType.ofImage())
                                    .countable(true)
                                    .maxSelectable(1)
                                    .capture(true)
                                    .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.wonderedu.pad.provider"))
                                    .restrictOrientation(-1)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideImageEngine2())
                                    .forResult(155);
                        } else {
                            LogUtil.logNativeWarn("无法打开自定义相册 Matisse");
                        }
                        return false;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            } else if (id == R.id.civ_birthday) {
                showDatePicker();
            } else if (id == R.id.civ_class) {
                // Opens the class picker; its selection comes back through onClassSelected.
                classDialog = new SelectClassHelper.SelectClassDialog(activity3, (dialog, selectClassBean) -> onClassSelected(dialog, selectClassBean))
                        .buildAndShow();
            } else if (id == R.id.tv_cancel) {
                // Returns to the summary without saving; the edits stay in the form views.
                toggleInfoContent(false);
            } else if (id == R.id.tv_ok) {

                // The dialog can't be cancelled while the save is pending; the observer below
                // re-enables it when the result arrives.
                setCancelable(false);

                viewModel.getSaveSuccessLiveData().observe(activity3, new Observer<Boolean>() {
                    // LiveData hands a new observer its current value at once, so a value left
                    // from an earlier save would be taken for this one; when a value exists, the
                    // first callback is skipped.
                    private boolean skipStored = viewModel.getSaveSuccessLiveData().getValue() != null;

                    @Override
                    public void onChanged(Boolean success) {
                        if (skipStored) {
                            skipStored = false;
                            return;
                        }
                        // Removes itself so each save click handles exactly one result.
                        viewModel.getSaveSuccessLiveData().removeObserver(this);

                        setCancelable(true);

                        if (success) {
                            PageEvent.trackEventLast(25);
                            ToastHelper.showInfo("用户信息更新成功");
                            toggleInfoContent(false);
                            //上报布一个事件
                            if (GlobalState.isEnabled()) {
                                H5Message.create()
                                        .setAction("homePage_userInfoSuccess")
                                        .setMsgid("requestOpenView_69")
                                        .setSubModule("homePage_userInfo").send();
                            }
                        } else {
                            ToastHelper.showError("用户信息更新失败");
                        }
                    }
                });
                // Sex is 2 when the girl radio is checked and 1 otherwise, including when neither
                // is checked; name and email are trimmed, and the birthday is sent as typed.
                viewModel.updateUserInfoSimple(nameInput.getText().trim(),
                        sexGroup.getCheckedRadioButtonId() == R.id.rb_girl ? 2 : 1,
                        birthdayInput.getText(), classNum, emailInput.getText().trim());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_selectPhoto) {
            toggleInfoContent(true);
            infoViewStub.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
