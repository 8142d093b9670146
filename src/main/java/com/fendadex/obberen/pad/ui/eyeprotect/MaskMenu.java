/*
 * Builds and drives an overlay menu layer with eye-protect, help and sound controls. It inflates
 * one of three layouts, chosen by comparing the screen ratio with VersionHelper.primaryScale and
 * secondaryScale. createView must run before most public methods, because it finds the views,
 * counts enabled items into itemCount and wires clicks to the private handler methods. The
 * eye-protect path checks the overlay permission, then opens a panel whose switch and seek bar
 * save their state in AppPrefs and drive FloatToast. The help path puts a chat window behind a
 * verification dialog and tracks how long it stayed open.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.subjects.PublishSubject;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.NewStageBridge;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.adapter.LiveTeamLeftAdapter;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.dialog.LiveTipsDialog;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.ui.view.SwitchButton;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MaskMenu extends BaseLayer {
    private Activity activity;
    private Application application;
    private FragmentManager fragmentManager;
    private boolean hasHelp;
    private boolean hasSound;
    /**
     * Selects the layout tier: below primaryScale is the flat tier, from primaryScale up to
     * secondaryScale is the middle tier, and from secondaryScale up is the top tier.
     */
    private float screenRatio;
    private ImageView closeButton;
    private TextView tipsText;
    private SwitchButton eyesSwitch;
    private SeekBar eyesSeekBar;
    private TextView eyesText;
    private TextView helpText;
    private TextView soundText;
    private ConstraintLayout eyesLayout;
    private View eyesArrow;
    private ImageView teamArrow;
    private LinearLayout teamLayout;
    private TextView teamNameText;
    private RecyclerView teamList;

    /**
     * Created lazily on the first setTeamData call and reused afterwards, so later calls only
     * replace its items.
     */
    private LiveTeamLeftAdapter teamAdapter;
    /**
     * Carries every seek bar progress value to a single throttled subscriber, which
     * toggleEyeProtect attaches once.
     */
    private PublishSubject<Integer> subject = PublishSubject.create();
    private ImageView menuArrows;
    //私有变量
    private boolean menuExpanded = false;
    /**
     * Starts at 1 for the eye-protect entry, and createView adds one each for help and sound. A
     * value of 3 therefore means both optional items are enabled, which switches to the
     * collapsible or compact menu.
     */
    private int itemCount = 1;
    private OnSoundListener soundListener;
    private OnCloseListener closeListener;
    /**
     * One mute flag shared by every tier's sound handler and by setMuted, so each toggle inverts
     * the latest state whichever view set it.
     */
    private boolean muted;
    /**
     * Set each time help is requested, so the chat-window duration counts from the latest request.
     */
    private Date startTime;
    private String roomId;
    private int teacherId;
    private String coursewareId;
    private int courseCategoryId;
    private String coursewareCode;
    private ChatWindow chatWindow;
    private ConstraintLayout menuLayout;
    private LinearLayout soundButtonLayout;
    private LinearLayout helpButtonLayout;
    private ImageView soundIcon;
    private LinearLayout eyesButtonLayout;
    private ConstraintLayout menuLayout2;
    private ImageView eyesIcon2;
    private TextView helpText2;
    private TextView soundText2;
    private ImageView eyesArrow2;
    private LinearLayout helpLayout2;
    private LinearLayout soundLayout2;
    private ImageView soundIcon2;

    /**
     * Only stores the arguments. No view exists until createView runs, so view-touching methods
     * without null checks must wait for it.
     */
    public MaskMenu(Activity activity, Application application, FragmentManager fragmentManager,
                    float ratio, boolean hasHelp, boolean hasSound) {
        this.activity = activity;
        this.application = application;
        this.fragmentManager = fragmentManager;
        screenRatio = ratio;
        this.hasHelp = hasHelp;
        this.hasSound = hasSound;
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }


    private void onEyesClick(View v) {
        toggleEyeProtect(false);
    }

    private void onHelpClick(View v) {
        requestHelp();
    }

    /**
     * Flat-tier sound handler. It swaps the top drawable of soundText only in that tier, because
     * the other tiers disable soundText and show the state on an icon.
     */
    private void onSoundClick(View v) {
        muted = !muted;
        if (screenRatio < VersionHelper.primaryScale) {
            soundText.setCompoundDrawablesWithIntrinsicBounds(0, muted ? R.drawable.ic_live_audio_mute : R.drawable.ic_live_audio_speak, 0, 0);
        }

        if (soundListener != null) {
            soundListener.onSoundChanged(muted);
        }
    }

    /**
     * Hides the close button before notifying, so the button is already gone when the listener
     * runs.
     */
    private void onCloseClick(View v) {
        closeButton.setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    //==========================================================================================
    //显示更多菜单开关
    private void onMenuArrowClick(View v) {
        // Only soundText collapses in the flat tier, because it is the third item that overflows
        // once itemCount reaches 3.
        menuExpanded = !menuExpanded;

        soundText.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);

        // A rotation of 0 marks the expanded state and 180 the collapsed one, matching the initial
        // rotation set in createView.
        menuArrows.setRotation(menuExpanded ? 0 : 180);
    }


    //==========================================================================================
    private void onEyesLayoutClick(View view) {
        toggleEyeProtect(false);
    }

    private void onHelpButtonClick(View view) {
        requestHelp();
    }

    /**
     * Middle and top tier sound handler for the flat menu. It reflects the mute state on soundIcon
     * instead of on the text drawable.
     */
    private void onSoundLayoutClick(View view) {
        muted = !muted;
        soundIcon.setImageResource(muted ? R.drawable.ic_live_audio_mute_max : R.drawable.ic_live_audio_speak_max);

        if (soundListener != null) {
            soundListener.onSoundChanged(muted);
        }
    }

    //显示更多菜单开关
    private void onMenuArrow2Click(View view) {
        //点击一次切换
        menuExpanded = !menuExpanded;

        // In the compact top-tier menu, help and sound both fold behind the arrow, while the eye
        // icon stays visible.
        helpLayout2.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
        soundLayout2.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);

        menuArrows.setRotation(menuExpanded ? 0 : 180);
    }

    //点击护眼按钮
    private void onEyesIcon2Click(View view) {
        // Passes true so the panel's pointer arrow is eyesArrow2, the one belonging to the compact
        // menu.
        toggleEyeProtect(true);
    }

    /**
     * Opens or closes the eye-protect panel. showMenuArrow picks which pointer arrow follows the
     * panel: eyesArrow2 for the compact top-tier menu, eyesArrow otherwise. Without the overlay
     * permission it only offers a prompt, and the panel is left unchanged.
     */
    private void toggleEyeProtect(boolean showMenuArrow) {
        //判断有没有开启 悬浮窗权限
        if (!com.hjq.permissions.XXPermissions.isGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            //没有悬浮窗权限
            LiveTipsDialog dialog = new LiveTipsDialog(fragmentManager, new LiveTipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    // Confirming the prompt starts the system request for the overlay permission.
                    // Nothing is reopened afterwards, so the user has to tap again once permission
                    // is granted.
                    com.hjq.permissions.XXPermissions.with(activity)
                            .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                            .request(new com.hjq.permissions.OnPermission() {
                                //获取权限成功的回调
                                @Override
                                public void hasPermission(List<String> granted, boolean isAll) {

                                }

                                //获取权限失败的回调
                                @Override
                                public void noPermission(List<String> granted, boolean isAll) {

                                }
                            });
                }

                @Override
                public void cancel() {

                }
            });
            dialog.setTitleAndContent("权限开启提醒", "护眼模式需要您开启悬浮窗的相关权限，建议前往开启");
            dialog.setConfirmText("立即前往");
            dialog.show();

        } else {
            // The panel's visibility is the toggle state. A visible panel is hidden together with
            // the chosen arrow, and nothing else is reset.
            if (eyesLayout.getVisibility() == View.VISIBLE) {
                eyesLayout.setVisibility(View.GONE);
                if (showMenuArrow) eyesArrow2.setVisibility(View.GONE);
                else eyesArrow.setVisibility(View.GONE);
            } else {
                //开启是护眼功能
                eyesLayout.setVisibility(View.VISIBLE);
                if (showMenuArrow) eyesArrow2.setVisibility(View.VISIBLE);
                else eyesArrow.setVisibility(View.VISIBLE);

                PageEvent.trackEventLastWith(110);
                LogUtil.logNativeInfo("点击护眼功能");

                // Every opening reloads the switch and seek bar from AppPrefs and attaches fresh
                // listeners, so the panel always reflects the saved values, even if FloatToast
                // changed them elsewhere.
                eyesSwitch.setChecked(AppPrefs.isEyeshield());
                eyesSwitch.setOnCheckedChangeListener(new SwitchButton.SwitchButtonCheckListener() {

                    @Override
                    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                        // The current level is pushed to FloatToast before show, so the overlay
                        // appears at the saved strength rather than a default.
                        FloatToast.getInstance(application).setBackgroundIndex(eyesSeekBar.getProgress());
                        LogUtil.logNativeInfo("护眼开关切换:" + isChecked);

                        // The seek bar follows the switch, so the level can only be changed while
                        // eye protection is on.
                        eyesSeekBar.setEnabled(isChecked);
                        AppPrefs.setEyeshield(isChecked);

                        if (isChecked) {
                            PageEvent.trackEventLastWith(111);
                            FloatToast.getInstance(application).show();
                        } else {
                            FloatToast.getInstance(application).cancel();
                        }
                        EventTracker.track(49, "protectEyesBtn", isChecked ? "open" : "close", "studentId", RouterServices.getLoginService().getUid(), "zbjRoomId", roomId, "tapTime", DateUtils.getNowString());
                    }
                });

                // The progress is set before the listener below is attached, so loading the saved
                // level does not trigger a save or a subject emission.
                eyesSeekBar.setProgress(AppPrefs.getEyeshieldLevel());
                eyesSeekBar.setEnabled(AppPrefs.isEyeshield());
                eyesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Each progress step updates the overlay and the preference right away,
                        // while the subject receives the same value for the throttled log.
                        FloatToast.getInstance(application).setBackgroundIndex(progress);
                        AppPrefs.setEyeshieldLevel(progress);
                        subject.onNext(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // The subject is subscribed once, so reopening the panel does not stack duplicate
                // subscribers.
                if (!subject.hasObservers()) {
                    // throttleFirst passes the first value in each one-second window. Example:
                    // progress 10 at 0 ms is logged, 11 at 400 ms is dropped, and 12 at 1100 ms
                    // starts a new window and is logged.
                    subject.throttleFirst(1000, TimeUnit.MILLISECONDS)
                            .subscribe(new HttpObserver<Integer>() {
                                @Override
                                public void onNext(Integer consume) {
                                    LogUtil.logNativeInfo("记录设置护眼进度:" + consume);
                                    AppPrefs.setEyeshieldLevel(consume);
                                }
                            });
                }
            }
        }
    }

    //==========================================================================================
    //帮助按钮
    private void requestHelp() {
        LogUtil.logNativeInfo("点击求助");
        startTime = DateUtils.now();
        // Event 1 marks the help request with the course identifiers from setCourseInfo. If
        // setCourseInfo was never called, the fields are null or 0.
        NewStageBridge.track(1, "studentId", RouterServices.getLoginService().getUid(), "zbjRoomId", roomId, "teacherId", teacherId, "coursewareID", coursewareId, "courseCategoryId", courseCategoryId, "coursewareCode", coursewareCode);
        // Help needs a three-point verification with Chinese prompts and shake feedback. Only
        // onCorrect leads to the chat window.
        new PointVerifyDialog(new PointVerifyDialog.DialogOptions().withCount(3).enableChinese().enableShake(),
                activity, fragmentManager, new PointVerifyDialog.PointVerifyListener() {

            @Override
            public void onWrong(PointVerifyDialog dialog) {
                dialog.dismiss();
                LogUtil.logNativeInfo("验证失败");
                // Passing a null listener and hiding cancel makes this a one-button notice with no
                // follow-up action.
                LiveTipsDialog tipsDialog = new LiveTipsDialog(fragmentManager, null);        //验证失败
                tipsDialog.setIconRes(R.drawable.ic_live_dialog_tips_error);
                tipsDialog.setTitleAndContent("验证失败", "该操作权限仅限家长操作哦！请通过家长身份验证进行问题反馈");
                tipsDialog.setShowCancel(false);
                tipsDialog.show();
            }

            @Override
            public void onCorrect(PointVerifyDialog dialog) {
                dialog.dismiss();

                // The chat window and its dismiss listener are created once, so later help
                // requests reuse them without adding more listeners.
                if (chatWindow == null) {
                    chatWindow = new ChatWindow(activity, 15);
                    chatWindow.addOnDismissListener(new BaseDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            if (startTime != null) {
                                // The duration is in milliseconds from the latest startTime.
                                // Example: a request at 10:00:00.000 and a dismiss at 10:00:45.500
                                // give a timelong of 45500.
                                NewStageBridge.track(2, "timelong", DateUtils.now().getTime() - startTime.getTime(), "studentId", RouterServices.getLoginService().getUid(), "zbjRoomId", roomId, "teacherId", teacherId, "coursewareID", coursewareId, "courseCategoryId", courseCategoryId, "coursewareCode", coursewareCode);
                            }
                        }
                    });
                }

                // A correct verification toggles the chat window, so the same path also closes it
                // when it is already showing.
                if (chatWindow.isWindowShowing()) {
                    chatWindow.cancel();        //关闭弹框
                } else {
                    chatWindow.show();        //开启弹框
                }
            }
        }).show();
        LogUtil.logNativeInfo("打开家长验证");
    }

    /**
     * Requires createView to have run, because tipsText has no null check here, unlike most view
     * setters.
     */
    public boolean isTipsVisible() {
        return tipsText.getVisibility() == View.VISIBLE;
    }

    /**
     * Updates only the icon of the current tier. In the 19_9 tier, the flat menu uses
     * soundIcon and the compact menu uses soundIcon2. Calls made before createView change only
     * the flag, because the views are still null.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (screenRatio < VersionHelper.primaryScale) {
            if (soundText != null) {
                soundText.setCompoundDrawablesWithIntrinsicBounds(0, muted ? R.drawable.ic_live_audio_mute : R.drawable.ic_live_audio_speak, 0, 0);
            }
        } else if (screenRatio >= VersionHelper.primaryScale && screenRatio < VersionHelper.secondaryScale) {
            if (soundIcon != null) {
                soundIcon.setImageResource(muted ? R.drawable.ic_live_audio_mute_max : R.drawable.ic_live_audio_speak_max);
            }
        } else if (screenRatio >= VersionHelper.secondaryScale) {
            if (soundIcon != null && soundIcon2 != null) {
                // Keyed on which menu layout is shown, as chosen by itemCount in createView.
                if (itemCount < 3) {
                    soundIcon.setImageResource(muted ? R.drawable.ic_live_audio_mute_max : R.drawable.ic_live_audio_speak_max);
                } else {
                    soundIcon2.setImageResource(muted ? R.drawable.ic_live_audio_mute_max : R.drawable.ic_live_audio_speak_max);
                }
            }
        }
    }

    public void setSoundListener(OnSoundListener soundListener) {
        this.soundListener = soundListener;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCourseInfo(String roomId, int teacherId, String coursewareId, int courseCategoryId, String coursewareCode) {
        this.roomId = roomId;
        this.teacherId = teacherId;
        this.coursewareId = coursewareId;
        this.courseCategoryId = courseCategoryId;
        this.coursewareCode = coursewareCode;
    }

    /**
     * The type text is applied only if teamNameText exists. The first call also needs teamList,
     * which createView finds only in the middle tier.
     */
    public void setTeamData(List<TeamDetailBean.GroupBean.StudentBean> dataList, String type) {
        if (teamNameText != null) {
            teamNameText.setText(type);
        }

        if (teamAdapter == null) {
            teamAdapter = new LiveTeamLeftAdapter(activity, false, screenRatio);
            teamList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            teamList.setAdapter(teamAdapter);
        }

        teamAdapter.setItems(dataList);
    }

    /**
     * resId goes in the left drawable slot, and top, right and bottom are cleared. Like hideTips,
     * it requires the view to be created.
     */
    public void showTips(int resId, String text) {
        tipsText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        tipsText.setText(text);
        tipsText.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        tipsText.setVisibility(View.GONE);
    }

    public void setCloseVisible(boolean visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The arrow and the team layout are always shown or hidden together, based on the layout's
     * current visibility. Outside the middle tier both are null, so this does nothing.
     */
    public void toggleTeamLayout() {
        if (teamArrow != null && teamLayout != null) {
            boolean visible = isTeamLayoutVisible();
            teamArrow.setVisibility(visible ? View.GONE : View.VISIBLE);
            teamLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void hideTeamLayout() {
        if (teamArrow != null) {
            teamArrow.setVisibility(View.GONE);
        }

        if (teamLayout != null) {
            teamLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false in tiers without a team layout and before createView, instead of failing.
     */
    public boolean isTeamLayoutVisible() {
        return teamLayout != null && teamLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected View createView(Context context) {
        // Three-way choice on the ratio: below primaryScale gives layout_mask_menu, from
        // primaryScale up to secondaryScale gives layout_mask_menu_16_9, and anything higher gives
        // layout_mask_menu_19_9. Example: a ratio equal to secondaryScale fails both earlier tests
        // and gets the 19_9 layout.
        int resId = screenRatio < VersionHelper.primaryScale ? R.layout.layout_mask_menu : screenRatio >= VersionHelper.primaryScale && screenRatio < VersionHelper.secondaryScale ? R.layout.layout_mask_menu_16_9 : R.layout.layout_mask_menu_19_9;
        // The view is inflated without a parent, leaving attachment to the layer base class.
        View view = LayoutInflater.from(context).inflate(resId, null);
        // These ids are looked up in every tier, so every layout must contain them. The
        // tier-specific views below stay null where they are not looked up.
        eyesText = view.findViewById(R.id.tv_eyes);
        helpText = view.findViewById(R.id.tv_help);
        soundText = view.findViewById(R.id.tv_sound);
        tipsText = view.findViewById(R.id.tv_tips);
        eyesSwitch = view.findViewById(R.id.sb_switch);
        eyesSeekBar = view.findViewById(R.id.sb_progress);
        eyesLayout = view.findViewById(R.id.cl_eyes_layout);
        eyesArrow = view.findViewById(R.id.iv_eyes_arr);
        closeButton = view.findViewById(R.id.iv_video_close);

        // Each enabled optional item raises itemCount. Example: help only gives 2, and help plus
        // sound gives 3.
        if (hasHelp) {
            itemCount++;
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
        }
        if (hasSound) {
            itemCount++;
            soundText.setVisibility(View.VISIBLE);
        } else {
            soundText.setVisibility(View.GONE);
        }

        eyesText.setOnClickListener(v -> onEyesClick(v));
        helpText.setOnClickListener(v -> onHelpClick(v));
        soundText.setOnClickListener(v -> onSoundClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));

        // In the flat tier with all three items, sound starts collapsed behind the arrow, because
        // menuExpanded begins false, and the arrow points at 180 degrees.
        if (screenRatio < VersionHelper.primaryScale) {
            menuArrows = view.findViewById(R.id.iv_menu_arrows);

            if (itemCount >= 3) {
                soundText.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
                menuArrows.setVisibility(View.VISIBLE);
                menuArrows.setRotation(menuExpanded ? 0 : 180);
            }

            menuArrows.setOnClickListener(v -> onMenuArrowClick(v));
        } else {
            eyesButtonLayout = view.findViewById(R.id.ll_eyes);
            helpButtonLayout = view.findViewById(R.id.ll_help);
            soundButtonLayout = view.findViewById(R.id.ll_sound);
            soundIcon = view.findViewById(R.id.iv_sound);
            // In the larger tiers the texts are disabled and clicks go to the surrounding
            // LinearLayouts, so the listeners set above on helpText and soundText do not respond
            // to taps.
            soundText.setEnabled(false);
            helpText.setEnabled(false);

            helpButtonLayout.setVisibility(hasHelp ? View.VISIBLE : View.GONE);
            soundButtonLayout.setVisibility(hasSound ? View.VISIBLE : View.GONE);

            eyesButtonLayout.setOnClickListener(v -> onEyesLayoutClick(v));
            helpButtonLayout.setOnClickListener(v -> onHelpButtonClick(v));
            soundButtonLayout.setOnClickListener(v -> onSoundLayoutClick(v));
        }

        // Team views exist only in the middle layout, which is why the team methods check them for
        // null.
        if (screenRatio >= VersionHelper.primaryScale && screenRatio < VersionHelper.secondaryScale) {
            teamArrow = view.findViewById(R.id.iv_team_arr);
            teamLayout = view.findViewById(R.id.ll_team_layout);
            teamNameText = view.findViewById(R.id.tv_team_name);
            teamList = view.findViewById(R.id.rv_team_left_list);
        }

        if (screenRatio >= VersionHelper.secondaryScale) {
            menuLayout = view.findViewById(R.id.cl_menu_layout);
            menuLayout2 = view.findViewById(R.id.cl_menu_layout2);
            eyesIcon2 = view.findViewById(R.id.tv_eyes2);
            helpText2 = view.findViewById(R.id.tv_help2);
            soundText2 = view.findViewById(R.id.tv_sound2);
            eyesArrow2 = view.findViewById(R.id.iv_eyes_arr2);
            menuArrows = view.findViewById(R.id.iv_menu_arrows);
            helpLayout2 = view.findViewById(R.id.ll_help2);
            soundLayout2 = view.findViewById(R.id.ll_sound2);
            soundIcon2 = view.findViewById(R.id.iv_sound2);

            // With fewer than 3 items the flat menu stays visible. With 3, the compact menu with
            // an expand arrow takes its place. INVISIBLE keeps the hidden menu's space.
            if (itemCount < 3) {
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout2.setVisibility(View.INVISIBLE);
                eyesIcon2.setVisibility(View.GONE);
            } else {
                menuLayout.setVisibility(View.INVISIBLE);
                menuLayout2.setVisibility(View.VISIBLE);
                eyesIcon2.setVisibility(View.VISIBLE);
            }

            menuArrows.setOnClickListener(v -> onMenuArrow2Click(v));
            eyesIcon2.setOnClickListener(v -> onEyesIcon2Click(v));
            helpLayout2.setOnClickListener(v -> onHelp2Click(v));
            soundLayout2.setOnClickListener(v -> onSound2Click(v));
        }

        // On channels matched by ChannelHelper, every eye-protect entry point is hidden. Each one
        // is null-checked, because which ones exist depends on the tier.
        if (ChannelHelper.isCertainChannel(context)) {
            if (eyesText != null) {
                eyesText.setVisibility(View.GONE);
                eyesText.setCompoundDrawables(null, null, null, null);
            }

            if (eyesIcon2 != null) {
                eyesIcon2.setVisibility(View.GONE);
            }

            if (eyesButtonLayout != null) {
                eyesButtonLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void onHelp2Click(View view) {
        requestHelp();
    }

    /**
     * Top-tier compact-menu sound handler. It updates soundIcon2, the icon setMuted picks when
     * itemCount is 3 or more.
     */
    private void onSound2Click(View view) {
        muted = !muted;
        soundIcon2.setImageResource(muted ? R.drawable.ic_live_audio_mute_max : R.drawable.ic_live_audio_speak_max);

        if (soundListener != null) {
            soundListener.onSoundChanged(muted);
        }
    }

    /**
     * Receives the new mute state after each toggle, from any tier's sound control.
     */
    public interface OnSoundListener {
        void onSoundChanged(boolean muted);
    }

    /**
     * Called after the close button has been hidden by a tap.
     */
    public interface OnCloseListener {
        void onClose();
    }

}
