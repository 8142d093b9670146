/*
 * Renders and edits the user's function settings: a time-limit switch with an unlimited or custom
 * weekday-and-time range, a class reminder switch with three reminder intervals, an eye-protection
 * overlay with a brightness level, and a link to an eye-exercise video. onViewCreated binds the
 * views, and initView2 starts observing the ViewModel and attaches listeners. Each user edit
 * copies the ViewModel's current state, changes one field, and saves it; the LiveData then emits
 * and the observer redraws every control. The shared flag updatingFromViewModel lets the change
 * handlers tell those redraws apart from real user input, so a redraw is never saved back.
 * Eye-protection state lives in AppPrefs and the FloatToast overlay rather than in the ViewModel.
 */
package com.fendadex.think.mainpage.setting;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.OrientationHelper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.ui.view.SwitchButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Acts as the click listener for the four week/time text views and the confirm image, which
 * onViewCreated registers.
 */
public class FunctionSettingFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener {

    /**
     * Built lazily on the first showTimePicker call for each type and then reused, so each picker
     * keeps its own selection between openings.
     */
    private TimePickerView startTimePicker, endTimePicker;
    ViewGroup eyeContentContainer;
    private UserFunctionViewModel viewModel;
    /**
     * Kept true while the observer pushes state into the views, so switch and radio handlers skip
     * saving during that time.
     */
    private boolean updatingFromViewModel;
    private Application appContext;
    SwitchButton elfSwitch;
    RadioButton unlimitedRadio, customRadio;
    RadioGroup elfRadioGroup;
    TextView dateStartText;
    TextView dateEndText;
    TextView timeTitleText;
    TextView timeRangeEndText;
    ViewGroup elfDateContent;
    Group elfGroup;
    TextView weekStartText;
    TextView weekEndText;
    TextView timeStartText;
    TextView timeEndText;
    ImageView confirmImage;
    SwitchButton classNotifySwitch;
    RadioButton rbRemind15To30;
    RadioButton rbRemind5To15;
    RadioButton rbRemind0To5;
    RadioGroup rgRemindInterval;
    SwitchButton switchEyeProtect;
    SeekBar seekBarEyeProgress;
    View viewEyeExercise;
    /**
     * Index i holds the name for week value i + 1; the state stores weeks 1-based, with 0 meaning
     * unset.
     */
    private ArrayList<String> weekdayNames = new ArrayList<>();
    private RadioGroup.OnCheckedChangeListener remindIntervalListener;
    private RadioGroup.OnCheckedChangeListener elfRangeListener;

    /**
     * Fills the seven weekday names, Monday first, which fixes the mapping between list index and
     * week value.
     */
    public FunctionSettingFragment() {
        this.weekdayNames.add("星期一");
        this.weekdayNames.add("星期二");
        this.weekdayNames.add("星期三");
        this.weekdayNames.add("星期四");
        this.weekdayNames.add("星期五");
        this.weekdayNames.add("星期六");
        this.weekdayNames.add("星期日");
    }

    /**
     * Created once and cached so the observer can reattach the same instance on every emission.
     */
    private RadioGroup.OnCheckedChangeListener getRemindIntervalListener() {
        if (this.remindIntervalListener == null) {
            this.remindIntervalListener = (group, checkedId) -> onRemindIntervalChanged(group, checkedId);
        }
        return this.remindIntervalListener;
    }

    private RadioGroup.OnCheckedChangeListener getElfRangeListener() {
        if (this.elfRangeListener == null) {
            this.elfRangeListener = (group, checkedId) -> onElfRangeChanged(group, checkedId);
        }
        return this.elfRangeListener;
    }

    public static FunctionSettingFragment newInstance() {
        return new FunctionSettingFragment();
    }

    /**
     * Formats to 24-hour hours and minutes in the default time zone, e.g. a date at 9:05 PM
     * becomes "21:05"; the logged millis help trace the picker's raw output.
     */
    private String formatTime(Date date) {
        LogUtil.logNativeInfo("getTime() choice date millis: " + date.getTime());
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * Besides the settings stream, a message stream shows each emitted text as a toast. Observing
     * with the fragment as owner ties both observers to the fragment's lifecycle.
     */
    private void observeViewModel() {
        this.viewModel = this.getViewModel(UserFunctionViewModel.class);
        this.viewModel.getSettingsLiveData().observe(this, new Observer<UserFunctionViewModel.FunctionState>() {
            public void onChanged(UserFunctionViewModel.FunctionState state) {
                // Raised before any setChecked or check call, because those calls can fire the
                // change handlers.
                FunctionSettingFragment.this.updatingFromViewModel = true;
                // When the config value is not 1, the time-limit section stays hidden whatever
                // state.showConfig says.
                if (AppConfigReader.getParentElfHome() == 1) {

                    FunctionSettingFragment.this.elfGroup.setVisibility(state.showConfig ? View.VISIBLE : View.GONE);
                } else {

                    FunctionSettingFragment.this.elfGroup.setVisibility(View.GONE);
                }
                FunctionSettingFragment.this.elfSwitch.setChecked(state.openSwitch);
                FunctionSettingFragment.this.setRadioGroupEnabled(FunctionSettingFragment.this.elfRadioGroup, state.openSwitch);
                // openType 0 selects unlimited; any other value selects custom.
                FunctionSettingFragment.this.elfRadioGroup.check(state.openType == 0 ? R.id.rb_unlimited : R.id.rb_custom);
                if (state.openSwitch && state.openType != 0) {
                    // week values are 1-based, 0 means not set
                    FunctionSettingFragment.this.weekStartText.setText(state.startWeek == 0 ? "" : (CharSequence) FunctionSettingFragment.this.weekdayNames.get(state.startWeek - 1));
                    FunctionSettingFragment.this.weekEndText.setText(state.endWeek == 0 ? "" : (CharSequence) FunctionSettingFragment.this.weekdayNames.get(state.endWeek - 1));
                    FunctionSettingFragment.this.timeStartText.setText(state.startTime);
                    FunctionSettingFragment.this.timeEndText.setText(state.endTime);
                    // The confirm image is enabled only when the state marks the custom range as
                    // valid.
                    FunctionSettingFragment.this.confirmImage.setEnabled(state.openConfigValid);
                    FunctionSettingFragment.this.dateStartText.setEnabled(true);
                    FunctionSettingFragment.this.dateEndText.setEnabled(true);
                    FunctionSettingFragment.this.timeTitleText.setEnabled(true);
                    FunctionSettingFragment.this.timeRangeEndText.setEnabled(true);
                    FunctionSettingFragment.this.elfDateContent.setEnabled(true);
                } else {
                    FunctionSettingFragment.this.weekStartText.setText("");
                    FunctionSettingFragment.this.weekEndText.setText("");
                    FunctionSettingFragment.this.timeStartText.setText("");
                    FunctionSettingFragment.this.timeEndText.setText("");
                    FunctionSettingFragment.this.dateStartText.setEnabled(false);
                    FunctionSettingFragment.this.dateEndText.setEnabled(false);
                    FunctionSettingFragment.this.timeTitleText.setEnabled(false);
                    FunctionSettingFragment.this.timeRangeEndText.setEnabled(false);
                    FunctionSettingFragment.this.confirmImage.setEnabled(false);
                    FunctionSettingFragment.this.elfDateContent.setEnabled(false);
                }

                // The four picker fields are clickable only for openType exactly 1; the texts
                // above are still filled for any non-zero type.
                FunctionSettingFragment.this.weekStartText.setEnabled(state.openSwitch && state.openType == 1);
                FunctionSettingFragment.this.weekEndText.setEnabled(state.openSwitch && state.openType == 1);
                FunctionSettingFragment.this.timeStartText.setEnabled(state.openSwitch && state.openType == 1);
                FunctionSettingFragment.this.timeEndText.setEnabled(state.openSwitch && state.openType == 1);

                // Maps the stored minutes to the matching radio button; any value other than 5, 15
                // or 30 leaves the current check as it is.
                switch (state.remindInterval) {
                    case 5:
                        FunctionSettingFragment.this.rgRemindInterval.check(R.id.rb_0_5);
                        break;
                    case 15:
                        FunctionSettingFragment.this.rgRemindInterval.check(R.id.rb_5_15);
                        break;
                    case 30:
                        FunctionSettingFragment.this.rgRemindInterval.check(R.id.rb_15_30);
                        break;
                }

                FunctionSettingFragment.this.classNotifySwitch.setChecked(state.switchOn);
                FunctionSettingFragment.this.setRadioGroupEnabled(FunctionSettingFragment.this.rgRemindInterval, state.switchOn);
                // The flag is cleared before the listeners are attached. The listeners are
                // attached only at the end, so on the first emission the check calls above reach
                // no handler; on later emissions the flag keeps them from saving.
                FunctionSettingFragment.this.updatingFromViewModel = false;
                FunctionSettingFragment.this.elfRadioGroup.setOnCheckedChangeListener(FunctionSettingFragment.this.getElfRangeListener());
                FunctionSettingFragment.this.rgRemindInterval.setOnCheckedChangeListener(FunctionSettingFragment.this.getRemindIntervalListener());
            }
        });
        this.viewModel.getMessageLiveData().observe(this, ToastUtils::show);
    }

    /**
     * When the change came from the observer, only the click is tracked. Otherwise the chosen
     * button is mapped to 30, 15 or 5 minutes and saved through the class-notify path; an unknown
     * id saves the copy unchanged.
     */
    @SensorsDataInstrumented
    private void onRemindIntervalChanged(RadioGroup group, int checkedId) {
        if (this.updatingFromViewModel) {

            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        } else {
            UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
            if (checkedId == R.id.rb_15_30) {
                state.remindInterval = 30;
            } else if (checkedId == R.id.rb_5_15) {
                state.remindInterval = 15;
            } else if (checkedId == R.id.rb_0_5) {
                state.remindInterval = 5;
            }

            this.viewModel.saveClassNotifySetting(state);

            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }
    }

    /**
     * Same pattern as the reminder handler: a user pick stores openType 0 for unlimited or 1 for
     * custom and saves through saveSettings.
     */
    @SensorsDataInstrumented
    private void onElfRangeChanged(RadioGroup group, int checkedId) {
        if (this.updatingFromViewModel) {

            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        } else {
            UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
            if (checkedId == R.id.rb_unlimited) {
                state.openType = 0;
            } else if (checkedId == R.id.rb_custom) {
                state.openType = 1;
            }
            this.viewModel.saveSettings(state);

            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }
    }

    /**
     * Ignores redraw-driven toggles; a user toggle saves only the new openSwitch value on a fresh
     * copy of the state.
     */
    private void onElfSwitchChanged(SwitchButton switch2, boolean isChecked) {
        if (this.updatingFromViewModel) {
        } else {
            UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
            state.openSwitch = isChecked;
            this.viewModel.saveSettings(state);
        }
    }

    /**
     * Ignores redraw-driven toggles; a user toggle saves switchOn through the class-notify save
     * path, not saveSettings.
     */
    private void onClassNotifyChanged(SwitchButton switch2, boolean isChecked) {
        if (this.updatingFromViewModel) {
        } else {
            UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
            state.switchOn = isChecked;
            this.viewModel.saveClassNotifySetting(state);
        }
    }

    /**
     * Opens the eye-exercise video through the navigator with the flag and boolean arguments given
     * here, then tracks the click.
     */
    @SensorsDataInstrumented
    private void onEyeExerciseClick(View view) {
        KlzzNavigator.getInstance(this.getContext()).toCommonVideoWithFlags("https://cdn.media.example/app/pc/web/static/video/eye-exercise.mp4", null, 128, true, false);

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * A dayDirection of 0 means the start picker, which lists all seven days, so its index maps
     * directly to a week. The end picker lists a tail of the week, so the picked name is looked up
     * in the full list. Example: start 3 gives the items Wednesday to Sunday; picking index 2
     * yields Friday, full index 4, so endWeek is 5. If no name matches, absoluteWeek stays 0 and
     * endWeek becomes 1.
     */
    private void onWeekPicked(int dayDirection, List<String> pickerWeekDays, int pickerIndex, int unused1, int unused2, View unused3) {
        UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
        int absoluteWeek;
        if (dayDirection != 0) {
            String pickedDay = pickerWeekDays.get(pickerIndex);
            absoluteWeek = 0;

            for (int weekIndex = 0; weekIndex < this.weekdayNames.size(); ++weekIndex) {
                if (this.weekdayNames.get(weekIndex).equals(pickedDay)) {
                    absoluteWeek = weekIndex;
                    break;
                }
            }

            absoluteWeek += 1;
            state.endWeek = absoluteWeek;
        } else {
            // Picking a new start day clears the end day, so the end must be chosen again against
            // the new start.
            state.startWeek = pickerIndex + 1;
            state.endWeek = 0;
        }
        this.viewModel.saveSettings(state);
    }

    /**
     * Every child is cast to RadioButton, so the group must contain only radio buttons. A button
     * that is checked but disabled gets the disabled drawable, so the saved choice stays visible;
     * all other buttons get the normal selector.
     */
    private void setRadioGroupEnabled(RadioGroup radioGroup, boolean enabled) {
        for (int i = 0; i < radioGroup.getChildCount(); ++i) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setEnabled(enabled);
            if (radioButton.isChecked() && !radioButton.isEnabled()) {
                radioButton.setButtonDrawable(R.drawable.ic_rb_unenable);
            } else {
                radioButton.setButtonDrawable(R.drawable.slt_radio_setting_selector);
            }
        }

    }

    /**
     * Type 0 edits the start time; any other value edits the end time, which is refused with a
     * toast while no start time is stored.
     */
    private void showTimePicker(final int pickerType) {
        TimePickerView timePicker;
        if (pickerType == 0) {
            timePicker = this.startTimePicker;
        } else {
            UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
            if (StringUtils.isEmpty(state.startTime)) {
                ToastUtils.show("请先选择开始时间");
                return;
            }

            timePicker = this.endTimePicker;
        }

        if (timePicker == null) {
            // The listener captures pickerType. Choosing a start time clears the end time, so an
            // end time is always picked after its start. The picker shows only the hour and minute
            // columns and uses smaller text on compact devices (14 dp instead of 26).
            timePicker = (new TimePickerBuilder(this.getBaseActivity(), new OnTimeSelectListener() {
                public void onTimeSelect(Date date, View view) {
                    UserFunctionViewModel.FunctionState state = FunctionSettingFragment.this.viewModel.copySettings();
                    if (pickerType == 0) {
                        state.startTime = FunctionSettingFragment.this.formatTime(date);
                        state.endTime = "";
                    } else {
                        state.endTime = FunctionSettingFragment.this.formatTime(date);
                    }

                    FunctionSettingFragment.this.viewModel.saveSettings(state);
                }
            })).setType(new boolean[]{false, false, false, true, true, false}).setLabel("年", "月", "日", "时", "分", "秒").setTextXOffset(0, 0, 0, 30, -30, 0).setItemVisibleCount(5).setLineSpacingMultiplier(2.0F).setContentTextSize(AutoSizeUtils.dp2px(this.getBaseActivity(), DeviceUtils2.useCompactSize() ? 14.0F : 26.0F)).setSubCalSize(AutoSizeUtils.dp2px(this.getBaseActivity(), !DeviceUtils2.useCompactSize() ? 24.0F : 14.0F)).isCenterLabel(true).build();
            // Caching by type means the listener's captured pickerType always matches the field it
            // edits.
            if (pickerType == 0) {
                this.startTimePicker = timePicker;
            } else {
                this.endTimePicker = timePicker;
            }
        }

        // Layout is adjusted after show, once the picker's views exist.
        timePicker.show();
        OrientationHelper.adjustPickerLayout(this.getBaseActivity(), timePicker);
    }

    /**
     * Type 0 opens the full weekday list, preselecting the stored start or the first day when
     * unset. Any other type needs a start day and offers only the days from the start onwards.
     */
    private void showWeekPicker(final int pickerType) {
        UserFunctionViewModel.FunctionState state = this.viewModel.copySettings();
        int selectedIndex;
        List weeksList;
        if (pickerType == 0) {
            selectedIndex = state.startWeek;
            // startWeek 0 falls back to index 0; otherwise the 1-based week becomes an index, e.g.
            // 4 selects index 3.
            selectedIndex = selectedIndex == 0 ? 0 : selectedIndex - 1;
            weeksList = this.weekdayNames;
        } else {
            selectedIndex = state.startWeek;
            if (selectedIndex == 0) {
                ToastUtils.show("请先选择开始日期");
                return;
            }

            // the end day can only be chosen from the start day onwards
            weeksList = this.weekdayNames.subList(selectedIndex - 1, this.weekdayNames.size());
            // The stored end day is found by name within the shortened list, e.g. start 3 and end
            // 5 give position 2; with no end day the first entry, the start day itself, is
            // preselected.
            int endWeek = state.endWeek;
            if (endWeek != 0) {
                String endDay = this.weekdayNames.get(endWeek - 1);
                selectedIndex = 0;

                for (int i = 0; i < weeksList.size(); ++i) {
                    if (((String) weeksList.get(i)).equals(endDay)) {
                        selectedIndex = i;
                        break;
                    }
                }
            } else {
                selectedIndex = 0;
            }
        }

        // Copied to a final variable so the lambda can pass the exact list the picker shows, which
        // onWeekPicked needs to resolve the picked index.
        final List<String> items = weeksList;
        // option1 is the index within items; the other two options and the view are passed along
        // but not used by onWeekPicked.
        com.bigkoo.pickerview.view.OptionsPickerView pickView = (new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this.getBaseActivity(), (option1, option2, option3, v) -> {
            onWeekPicked(pickerType, items, option1, option2, option3, v);
        })).setSelectOptions(selectedIndex).setTitleText("").setContentTextSize(AutoSizeUtils.dp2px(this.getBaseActivity(), DeviceUtils2.useCompactSize() ? 14.0F : 26.0F)).isCenterLabel(true).build();
        // The data is set after build; setSelectOptions was given an index into this same list.
        pickView.setPicker(weeksList);
        pickView.show();
        OrientationHelper.adjustPickerLayout(this.getBaseActivity(), pickView);
    }

    /**
     * Supplies the layout that the view lookups in onViewCreated rely on.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_function_setting;
    }

    /**
     * Uses the view fields, so they must already be assigned by onViewCreated.
     */
    @Override
    protected void initView2() {
        this.observeViewModel();
        this.elfSwitch.setOnCheckedChangeListener((switchbutton, on) -> {
            onElfSwitchChanged(switchbutton, on);
        });
        this.classNotifySwitch.setOnCheckedChangeListener((switchbutton, on) -> {
            onClassNotifyChanged(switchbutton, on);
        });

        // Stored for the overlay singleton calls inside the listeners below.
        this.appContext = getActivity().getApplication();
        // Shows on only when the preference is set and the overlay permission is still granted, so
        // a revoked permission displays as off.
        this.switchEyeProtect.setChecked(AppPrefs.isEyeshield() && XXPermissions.isGranted(this.getActivity(), "android.permission.SYSTEM_ALERT_WINDOW"));
        this.switchEyeProtect.setOnCheckedChangeListener(new SwitchButton.SwitchButtonCheckListener() {
            public void onCheckedChanged(SwitchButton buttonv, boolean check) {
                // The current level is applied before showing or hiding, so the overlay starts at
                // the slider's level.
                FloatToast.getInstance(appContext).setBackgroundIndex(FunctionSettingFragment.this.seekBarEyeProgress.getProgress());
                LogUtil.logNativeInfo("护眼开关切换:" + check);
                FunctionSettingFragment.this.seekBarEyeProgress.setEnabled(check);
                // The preference is written before the permission outcome is known; a later denial
                // only switches the view back off.
                AppPrefs.setEyeshield(check);

                if (check) {
                    if (!XXPermissions.isGranted(FunctionSettingFragment.this.getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
                        // The dialog has no cancel text and cannot be dismissed by back or outside
                        // taps, so the user must go through the confirm path.
                        new MessageDialog(FunctionSettingFragment.this.getActivity()).setTitle("权限开启提醒").setMessage("护眼模式需要您开启悬浮窗的相关权限，建议前往开启").setConfirmText("立即前往").setCancelText(null).setCancelable(false).setButtonListener(new DialogButtonListener() {
                            public void onConfirm(Dialog dialog) {
                                XXPermissions.with(FunctionSettingFragment.this.getActivity()).permission("android.permission.SYSTEM_ALERT_WINDOW").request(new com.hjq.permissions.OnPermission() {
                                    public void hasPermission(List<String> granted, boolean all) {

                                        // Tracks the event and shows the overlay once the
                                        // permission request reports a grant.
                                        PageEvent.trackEventLast(111);
                                        FloatToast.getInstance(appContext).show();
                                    }

                                    public void noPermission(List<String> denied, boolean never) {
                                        // Denial turns the switch off again.
                                        FunctionSettingFragment.this.switchEyeProtect.setChecked(false);
                                    }
                                });
                            }

                            public void onCancel(Dialog dialog) {
                                FunctionSettingFragment.this.switchEyeProtect.setChecked(false);
                            }
                        }).show();
                    } else {

                        // Permission already present, so the overlay is shown at once.
                        PageEvent.trackEventLast(111);
                        FloatToast.getInstance(appContext).show();
                    }
                } else {
                    // Turning the switch off hides the overlay.
                    FloatToast.getInstance(appContext).cancel();
                }

            }
        });
        // setProgress runs before the listener is attached, so restoring the saved level does not
        // write it back. The slider follows the preference alone, without the permission check
        // used for the switch.
        this.seekBarEyeProgress.setProgress(AppPrefs.getEyeshieldLevel());
        this.seekBarEyeProgress.setEnabled(AppPrefs.isEyeshield());
        this.seekBarEyeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Every change, by user or code, updates the overlay and persists the level.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FloatToast.getInstance(appContext).setBackgroundIndex(progress);
                AppPrefs.setEyeshieldLevel(progress);
            }

            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Only the end of a drag is tracked, not each progress step.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        // Tapping the eye-exercise entry opens the video.
        this.viewEyeExercise.setOnClickListener((v) -> {
            onEyeExerciseClick(v);
        });
    }

    /**
     * Nothing extra to load; the ViewModel observer supplies the data.
     */
    @Override
    protected void initData2() {
    }

    /**
     * Supplies the provider that getViewModel in observeViewModel uses.
     */
    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    /**
     * The pickers open only while the custom range is selected; in unlimited mode a tap is tracked
     * and nothing else. The confirm image has no branch here, so its clicks are only tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (this.elfRadioGroup.getCheckedRadioButtonId() == R.id.rb_custom) {
            int viewId = v.getId();
            if (viewId == R.id.tv_week1) {
                this.showWeekPicker(0);
            } else if (viewId == R.id.tv_week2) {
                this.showWeekPicker(1);
            } else if (viewId == R.id.tv_time1) {
                this.showTimePicker(0);
            } else if (viewId == R.id.tv_time2) {
                this.showTimePicker(1);
            }
        }


        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds every view field before initView2 and the observer read them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        eyeContentContainer = (ViewGroup) findView(R.id.fl_contentEye);
        elfSwitch = (SwitchButton) findView(R.id.sb_switchElf);
        unlimitedRadio = (RadioButton) findView(R.id.rb_unlimited);
        customRadio = (RadioButton) findView(R.id.rb_custom);
        elfRadioGroup = (RadioGroup) findView(R.id.rg_elf);
        dateStartText = (TextView) findView(R.id.tv_date);
        dateEndText = (TextView) findView(R.id.tv_dateTo);
        timeTitleText = (TextView) findView(R.id.tv_timeTitle);
        timeRangeEndText = (TextView) findView(R.id.tv_timeTo);
        elfDateContent = (ViewGroup) findView(R.id.cl_elfDateContent);
        elfGroup = (Group) findView(R.id.group_elf);
        weekStartText = (TextView) findView(R.id.tv_week1);
        weekEndText = (TextView) findView(R.id.tv_week2);
        timeStartText = (TextView) findView(R.id.tv_time1);
        timeEndText = (TextView) findView(R.id.tv_time2);
        confirmImage = (ImageView) findView(R.id.iv_confirm);
        classNotifySwitch = (SwitchButton) findView(R.id.sb_switchClassNotify);
        rbRemind15To30 = (RadioButton) findView(R.id.rb_15_30);
        rbRemind5To15 = (RadioButton) findView(R.id.rb_5_15);
        rbRemind0To5 = (RadioButton) findView(R.id.rb_0_5);
        rgRemindInterval = (RadioGroup) findView(R.id.rg_class);
        switchEyeProtect = (SwitchButton) findView(R.id.sb_switch);
        seekBarEyeProgress = (SeekBar) findView(R.id.sb_progress);
        viewEyeExercise = findView(R.id.tv_eye);
        // These four views, plus the confirm image, route taps to onClick.
        weekStartText.setOnClickListener(this);
        weekEndText.setOnClickListener(this);
        timeStartText.setOnClickListener(this);
        timeEndText.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
        // On the channel matched by ChannelHelper the whole eye-protection section is hidden.
        if(ChannelHelper.isCertainChannel(requireContext())){
            eyeContentContainer.setVisibility(View.GONE);
        }
        // Initial visibility of the time-limit section from the config; the observer can later
        // hide it when the state says not to show it.
        if (AppConfigReader.getParentElfHome() == 1) {
            elfGroup.setVisibility(View.VISIBLE);
        } else {

            elfGroup.setVisibility(View.GONE);
        }
    }
}
