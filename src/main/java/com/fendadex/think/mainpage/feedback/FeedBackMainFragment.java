/*
 * Drives a feedback form whose state lives in FeedbackMainViewModel; the fragment forwards each
 * user action to the view model and redraws from what the view model sends back. onViewCreated
 * binds the views, initView2 builds the description counter and the tag and photo lists, and
 * initData2 subscribes to the view model and then loads the issue tags passed to newInstance.
 * initView2 has to run before initData2, because setIssueTags fills the tag adapter that initView2
 * creates. Tag clicks, text edits, the log toggle and picked photos go into the view model. It
 * answers with a validation state that drives the hint and the confirm button, and with image path
 * lists that refill the photo row. Its submit and error signals open dialogs, and picked photos
 * are compressed on the io scheduler before they are added.
 */
package com.fendadex.think.mainpage.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.rx.lifecycle.LifecycleBinder;

import io.reactivex.Observable;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CountTextView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.controller.FeedbackController;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.function.EvenItemDecoration;
import com.fendadex.obberen.pad.function.SpacesItemDecoration;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.view.NoPaddingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Feedback form: one first-level issue tag, with optional second-level tags or a course under it,
 * a description of up to 200 characters, up to 5 photos and an upload-log toggle. Submitting
 * always goes through a point-verify dialog first. It implements UnsavedChangesChecker so the host
 * activity can ask hasUnsavedChanges before leaving.
 */
public class FeedBackMainFragment extends KlzzBaseFragment<CommonActivity> implements FeedbackAndSuggestActivity.UnsavedChangesChecker, View.OnClickListener {
    /**
     * Bound by findView in onViewCreated; every use below assumes that binding has already
     * happened.
     */
    RadioGroup radioGroup;
    RadioButton uploadLogRadio;
    RecyclerView issueTagRecycler;
    FrameLayout issueTagContent;
    TextView necessityDot;
    CountTextView contentCounter;
    RecyclerView photoRecycler;
    NestedScrollView scrollView;
    TextView cancelButton;
    TextView confirmButton;
    NoPaddingTextView suggestTitle;

    private FeedbackMainViewModel viewModel;
    /**
     * Handed unchanged to the view model's submit call once the point check passes.
     */
    private String feedbackSource;
    /**
     * Indexed by tag adapter position; setIssueTags gives the adapter this same list, so a clicked
     * position maps straight to its IssueTag here.
     */
    private List<FeedbackAndSuggestBean.IssueTag> issueTags;
    /**
     * exitFragment receives this fragment on cancel and null after the success dialog is
     * dismissed.
     */
    private FeedbackAndSuggestActivity.FeedbackNavigator listener;
    /**
     * Replaced wholesale by each list from the view model; its size limits how many more photos
     * the picker allows and feeds hasUnsavedChanges.
     */
    private List<String> photoPaths = new ArrayList<>();
    private SpacesItemDecoration photoSpacing;
    /**
     * Created only when still null, so a second pass through setupTagList does not stack another
     * decoration on the list.
     */
    private EvenItemDecoration tagDecoration;
    private FeedbackTagAdapter tagAdapter;
    private SelectPhotoAdapter photoAdapter;
    /**
     * Caches one second-level panel per first-level tag position, so reselecting a tag reuses its
     * panel instead of building a new one.
     */
    private SparseArray<SecondIssueContentView> secondIssueViews = new SparseArray<>();

    /**
     * Assigns the fields directly rather than through a Bundle; issueTags must be non-null before
     * a tag is clicked, since onIssueTagClicked indexes into it.
     */
    public static FeedBackMainFragment newInstance(List<FeedbackAndSuggestBean.IssueTag> issueTagList, String source, FeedbackAndSuggestActivity.FeedbackNavigator listener) {
        FeedBackMainFragment fragment = new FeedBackMainFragment();
        fragment.issueTags = issueTagList;
        fragment.listener = listener;
        fragment.feedbackSource = source;
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.layout_feedback_main;
    }

    @Override
    protected void initData2() {
        // Comes from the BaseViewModelProvider built in createModelProvider; the later
        // getViewModel calls in onClick return the view model that provider holds for this
        // fragment.
        viewModel = getViewModel(FeedbackMainViewModel.class);
        // 监听界面状态
        viewModel.getValidationState().observe(this, this::onUiStateChanged);
        // Every image list update goes through onPhotosChanged, which replaces photoPaths and the
        // adapter items together.
        viewModel.getImagePaths().observe(this, this::onPhotosChanged);
        // Emits whether a submission succeeded; autoDispose2 ties the subscription to this
        // fragment, and results are handled on the main thread.
        viewModel.getSubmitSignal()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean dialogTitle) {
                        // Despite its name, the parameter is the success flag: true opens the
                        // confirmation dialog, false only shows a toast.
                        if (dialogTitle) {
                            // 提交成功，提示用户
                            MessageDialog dialog = new MessageDialog(getBaseActivity())
                                    .setTitle("发送成功")
                                    .setCancelText(null)
                                    .setMessage("发送成功，您的反馈已经收到，请留意工作人员消息回复，感谢您的支持!")
                                    .setConfirmText("确定")
                                    .setCancelable(true)
                                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                                        @Override
                                        public void onDismiss(BaseDialog dialog) {
                                            // Runs on any dismissal, including a touch outside
                                            // because the dialog is cancelable, so every way of
                                            // closing the success dialog leaves the form.
                                            listener.exitFragment(null);
                                        }
                                    });
                            dialog.setButtonListener(new DialogButtonListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            }).show();

                        } else {
                            ToastUtils.show("提交失败");
                        }
                    }
                });
        // Each emitted string is shown as-is in a one-button dialog; both button callbacks simply
        // dismiss it.
        viewModel.getErrorSignal()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onNext(String message) {
                        MessageDialog dialog = new MessageDialog(getBaseActivity());
                        dialog.setCancelText(null);
                        dialog.setConfirmText("确认")
                                .setMessage(message)
                                .setButtonListener(new DialogButtonListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
        // The log toggle starts checked; this sets only the radio, while onClick is what writes
        // the value into the view model.
        uploadLogRadio.setChecked(true);
        // Needs tagAdapter from setupTagList, which is why initView2 has to have run before this
        // point.
        setIssueTags(issueTags);

    }

    @Override
    protected void initView2() {
        contentCounter.setHint("请描述您的问题或建议");
        // Caps the description at 200 characters; the counter view enforces the limit.
        contentCounter.setMaxCount(200);
        contentCounter.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole text after each edit, so the view model always holds the current
                // description and can recompute validation from it.
                viewModel.setDescription(s.toString());
            }
        });
        setupTagList();
        setupPhotoList();
        // The button stays disabled until the first validation state arrives through
        // updateSuggestionHint.
        confirmButton.setEnabled(false);
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 155 is the request code that the picker in setupPhotoList passes to forResult, so only
        // that picker's results are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 155) {
            // 获取选中的图片
            if (data != null) {
                // The paths are compressed one by one in pick order and collected into a single
                // list, so addImages receives the whole batch at once; if any compression throws,
                // the stream ends and none of that batch is added.
                List<String> paths = Matisse.obtainPathResult(data);
                // 处理选中的图片
                if (paths != null && paths.size() > 0) {
                    // 按顺序处理
                    Observable.fromIterable(paths)
                            .map(path ->
                                    compressPhoto(path)).toList()
                            .toObservable().subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .as(LifecycleBinder.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new HttpObserver<List<String>>() {
                                @Override
                                public void onNext(List<String> s) {
                                    // Delivered on the main thread and dropped once the fragment
                                    // reaches ON_DESTROY.
                                    viewModel.addImages(s);
                                }

                            });
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A RadioButton cannot be unchecked by tapping it, so the toggle is driven from the view
        // model's flag. For example, allowSubmit true leads to clearCheck, isChecked becomes
        // false, and the view model gets setAllowSubmit(false).
        if (v.getId() == R.id.rb_uploadLog) {
            FeedbackMainViewModel fragmentViewModel = getViewModel(FeedbackMainViewModel.class);
            if (fragmentViewModel.getAllowSubmit()) {
                radioGroup.clearCheck();
            } else {
                radioGroup.check(R.id.rb_uploadLog);
            }
            // Writes back the radio's state after the change, keeping the view model and the radio
            // in step.
            fragmentViewModel.setAllowSubmit(uploadLogRadio.isChecked());
        } else if (v.getId() == R.id.tv_cancel) {
            if (listener != null) {
                listener.exitFragment(this);
            }
        } else if (v.getId() == R.id.tv_confirm) {
            // Submission always passes through this point-check dialog; the options are fixed
            // here.
            PointVerifyDialog.DialogOptions dialogOptions = new PointVerifyDialog.DialogOptions()
                    .withCount(3)
                    .enableChinese()
                    .enableShake();
            PointVerifyDialog verifyDialog = new PointVerifyDialog(dialogOptions, getContext(), getParentFragmentManager(), new PointVerifyDialog.PointVerifyListener() {
                @Override
                public void onWrong(PointVerifyDialog dialog) {
                    // A wrong answer refreshes the same dialog so the user can try again without
                    // reopening it.
                    dialog.refresh();
                }

                @Override
                public void onCorrect(PointVerifyDialog dialog) {
                    dialog.dismiss();
                    // The result arrives later through getSubmitSignal, not through a return
                    // value.
                    getViewModel(FeedbackMainViewModel.class).submit(getContext(), feedbackSource);
                }
            });
            verifyDialog.show();
        }
        // Called after every branch, so each click on the three wired views is tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroup = (RadioGroup) findView(R.id.radioGroup);
        uploadLogRadio = (RadioButton) findView(R.id.rb_uploadLog);
        issueTagRecycler = (RecyclerView) findView(R.id.rv_issues);
        issueTagContent = (FrameLayout) findView(R.id.fl_issueTagContent);
        necessityDot = (TextView) findView(R.id.tv_necessityDot);
        contentCounter = (CountTextView) findView(R.id.countTextView);
        photoRecycler = (RecyclerView) findView(R.id.rv_photo);
        scrollView = (NestedScrollView) findView(R.id.scroll);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        confirmButton = (TextView) findView(R.id.tv_confirm);
        suggestTitle = (NoPaddingTextView) findView(R.id.tv_suggestTitle);

        // Only these three views use this fragment as click listener; tag, photo and course clicks
        // go through their adapters' or panels' own listeners.
        uploadLogRadio.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // The form counts as dirty when there is description text, at least one photo, or a chosen
        // first-level tag. The log toggle is not counted, and the null check covers a call made
        // before initData2 sets viewModel.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(contentCounter.getText())
                || this.photoPaths.size() != 0
                || (viewModel!=null && viewModel.hasFirstIssue())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the panel for a first-level tag on first use and caches it by position. A cached
     * panel is cleared with resetAllData so each reselection starts empty, and its arrow stays
     * aligned to the tag view from the first build.
     */
    private View createSecondIssueView(View view, FeedbackAndSuggestBean.IssueTag issueTag, int position) {
        SecondIssueContentView contentView = secondIssueViews.get(position);
        if (contentView == null) {
            List tags = issueTag.getTags();
            contentView = new SecondIssueContentView(getBaseActivity());
            contentView.aligningArrows(view);
            contentView.setData(tags, issueTag.getTagSelectType());
            List courses = issueTag.getLives();
            // The course picker is shown only when the tag lists courses; otherwise its row is
            // hidden.
            if (courses != null && courses.size() > 0) {
                SecondIssueContentView finalContentView = contentView;
                contentView.setCourseViewVisibility(View.VISIBLE);
                contentView.setOnCourseClickListener(new View.OnClickListener() {
                    private int[] location = new int[2];
                    private ListSelectPopup popup;

                    // Looks up the chosen course by popup index in the same list the popup was
                    // built from, records its live id in the view model, shows it in the panel and
                    // closes the popup.
                    private void selectCourse(List list, SecondIssueContentView contentView, String str, int index) {
                        FeedbackAndSuggestBean.IssueTag.LivesSelectBean livesSelectBean = (FeedbackAndSuggestBean.IssueTag.LivesSelectBean) list.get(index);
                        viewModel.setLiveId(livesSelectBean.getLiveId());
                        contentView.setCourse(livesSelectBean);
                        popup.dismiss();
                    }

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The popup is built lazily on the first click, using the clicked view's
                        // measured width and a 200dp height, and then kept for later clicks.
                        if (popup == null) {
                            int view2Width = v.getMeasuredWidth();
                            popup = new ListSelectPopup(getBaseActivity(),
                                    view2Width,
                                    AutoSizeUtils.dp2px(getBaseActivity(), 200),
                                    courses,
                                    (str, index) ->
                                            selectCourse(courses, finalContentView, str, index)
                            );
                        }
                        // The popup opens at the view's on-screen x coordinate with a vertical
                        // offset of 0.
                        v.getLocationOnScreen(location);
                        popup.show(v, location[0], 0);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                contentView.setCourseViewVisibility(View.GONE);
            }
            // Second-level tag selections go to the view model as a list on each change.
            contentView.setOnCheckedChangeListener(this::onCourseTagsChanged);
            secondIssueViews.put(position, contentView);
        } else {
            contentView.resetAllData();
        }
        return contentView;
    }

    private void setupTagList() {
        tagAdapter = new FeedbackTagAdapter(getBaseActivity(), true);
        tagAdapter.setOnItemClickListener(this::onIssueTagClicked);
        // Lays the first-level tags out five to a row, filling rows top to bottom.
        issueTagRecycler.setLayoutManager(new GridLayoutManager(getBaseActivity(), 5, LinearLayoutManager.VERTICAL, false));
        issueTagRecycler.setAdapter(tagAdapter);

        // 规划分隔
        if (tagDecoration == null) {
            // The spacing values are given in dp and turned into pixels for the current screen
            // before the decoration is built.
            tagDecoration = new EvenItemDecoration(AutoSizeUtils.dp2px(getBaseActivity(), 5), 0, AutoSizeUtils.dp2px(getBaseActivity(), 5), AutoSizeUtils.dp2px(getBaseActivity(), 10));
            issueTagRecycler.addItemDecoration(tagDecoration);
        }
    }

    private void setupPhotoList() {
        photoAdapter = new SelectPhotoAdapter(getBaseActivity());
        photoAdapter.setOnChildClickListener(R.id.iv_del, this::onPhotoRemoveClicked);
        photoAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // View type 0 is a photo cell and opens the viewer at that position; view type 1
                // is the add cell, which asks for camera and storage permissions before opening
                // the picker.
                int itemViewType = photoAdapter.getItemViewType(position);
                if (itemViewType == 0) {
                    // 预览图片
                    KlzzNavigator.getInstance(getBaseActivity()).toImageViewer((ArrayList<String>) photoPaths, position);
                } else if (1 == itemViewType) {
                    // 添加图片
                    new RxPermissions(getBaseActivity()).requestEachCombined(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            .observeOn(RxSchedulers.mainThread())
                            .as(getBaseActivity().autoDispose())
                            .subscribe(new HttpObserver<Permission>() {
                                @Override
                                public void onNext(Permission permission) {
                                    // requestEachCombined emits a single combined result, so the
                                    // picker opens only when all three permissions are granted.
                                    if (permission.granted) {
                                        // 用户已经同意该权限
                                        Matisse.from(FeedBackMainFragment.this)
                                                .choose(MimeType.ofImage())
                                                .countable(true)
                                                .maxSelectable(5 - photoPaths.size())
                                                .capture(true)
                                                .captureStrategy(
                                                        new CaptureStrategy(true, getBaseActivity().getPackageName() + ".provider")
                                                )
                                                .restrictOrientation(-1)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideImageEngine2())
                                                .forResult(155);
                                    } else {
                                        // On refusal only a tip dialog appears; the picker is not
                                        // opened.
                                        new DeviceTipDialog(getChildFragmentManager(), getBaseActivity(), new DeviceTipDialog.DialogConfig(DeviceTipDialog.STORAGE_PERMISSION_DIALOG, "尚未开启存储和相机权限哦！", "为保障你正常使用，请允许“小树学堂”访问相关权限，点击下方按钮，前往开启存储和相机权限")).show();
                                    }
                                }
                            });
                }
            }
        });
        // Photos scroll horizontally in one row, 16dp apart.
        photoRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setAdapter(photoAdapter);

        if (photoSpacing == null) {
            photoSpacing = new SpacesItemDecoration(AutoSizeUtils.dp2px(getBaseActivity(), 16));
            photoRecycler.addItemDecoration(photoSpacing);
        }
    }

    /**
     * Forwards the panel's current tag list untouched.
     */
    private void onCourseTagsChanged(List tags) {
        viewModel.setSecondIssueTags(tags);
    }

    private void onUiStateChanged(FeedbackMainViewModel.ValidationState state) {
        // One state sets both the hint and the confirm button, so the two always change together.
        updateSuggestionHint(state.descriptionRequired, state.canSubmit);
    }


    /**
     * Adopts the view model's list as the local list; the toast appears on every update that holds
     * 5 or more paths.
     */
    private void onPhotosChanged(List<String> paths) {
        this.photoPaths = paths;
        photoAdapter.setItems(paths);
        if (photoPaths != null
                && photoPaths.size() >= 5) {
            // 图片数量已达上限
            ToastUtils.show("图片数量已达上限");
        }
    }

    /**
     * Single-choice toggle: the clicked tag's new state is taken before all tags are cleared. For
     * example, clicking tag 2 while it is selected gives selected false, every tag ends up
     * cleared, the panel frame empties, and the view model receives null.
     */
    private void onIssueTagClicked(RecyclerView parent, View view, int position) {
        List<FeedbackController.FeedbackTag> items = tagAdapter.getItems();
        boolean selected = !items.get(position).isSelected;
        for (FeedbackController.FeedbackTag item : items) {
            item.setSelected(false);
        }
        items.get(position).setSelected(selected);
        tagAdapter.notifyDataSetChanged();
        issueTagContent.removeAllViews();
        // A panel is added only when the tag has second-level tags; a tag with courses but no tags
        // shows no panel.
        if (selected) {
            FeedbackAndSuggestBean.IssueTag issueTag = issueTags.get(position);
            List tags = issueTag.getTags();
            if (tags != null && tags.size() > 0) {
                View contentView = createSecondIssueView(view, issueTag, position);
                issueTagContent.addView(contentView);
            }
        }
        viewModel.setFirstIssueTag(selected ? issueTags.get(position) : null);
    }

    private void onPhotoRemoveClicked(RecyclerView parent, View view, int position) {
        // Removes the photo by its path taken from the adapter, not by position.
        viewModel.removeImage(photoAdapter.getItem(position));
    }

    // 缩放到 1024x1024 以内后以 JPEG 写入缓存目录，写入失败时返回原路径
    private String compressPhoto(String path) throws Exception {
        // Glide's get blocks the calling thread until the bitmap is decoded within 1024x1024,
        // which is why onActivityResult runs this on the io scheduler.
        Bitmap bitmap = Glide.with(this).asBitmap().load(path).submit(1024, 1024).get();
        File originFile = new File(path);
        // The output keeps the source file's name behind a unique prefix in the cache directory, with JPEG quality 90.
        String newPath = StorageUtils.getCacheDirPath() + File.separator + UUID.randomUUID() + "_" + originFile.getName();
        // Without a decoded bitmap the original path is kept, so the photo is still added, just
        // uncompressed.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(newPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } catch (Exception exception) {
                exception.printStackTrace();
                // A failed write falls back to the original path; the finally block still recycles
                // the bitmap.
                return path;
            } finally {
                // Runs whether or not the write worked; only the path is returned, so the bitmap
                // is no longer needed.
                bitmap.recycle();
            }
            return newPath;
        } else {
            return path;
        }
    }

    private void updateSuggestionHint(boolean required, boolean enableSubmit) {
        // The required marker is visible only when the view model reports that a description is
        // needed.
        necessityDot.setVisibility(required ? View.VISIBLE : View.GONE);
        // SpanUtils applies the size and color to the last appended span, so only the
        // parenthetical hint gets them, and that hint is empty when no description is needed.
        SpanUtils.with(suggestTitle)
                .append("问题描述\\优化建议：")
                .append(required ? "(请描述您的问题)" : "")
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 17))
                .setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_necessity)).create();
        // The button's enabled state comes only from the view model's canSubmit.
        confirmButton.setEnabled(enableSubmit);
    }

    private void setIssueTags(List<FeedbackAndSuggestBean.IssueTag> tags) {
        this.issueTags = tags;
        // The IssueTag list is passed to the adapter as FeedbackTag items through a raw cast; no
        // copy or conversion is made, so adapter positions and issueTags indices refer to the same
        // objects.
        tagAdapter.setItems((List<FeedbackController.FeedbackTag>) (List) tags);
    }
}
