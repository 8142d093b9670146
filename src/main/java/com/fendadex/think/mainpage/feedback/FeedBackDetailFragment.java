/*
 * Shows one feedback thread and lets the user reply with text and up to five images. setDataSource
 * posts the item to dataSourceLiveData, whose observer wipes the reply inputs, and asks
 * FeedbackDetailViewModel to load it. The loaded bean flows through detailLiveData into
 * showDetail, which fills the list, may mark the item read and decides whether the reply button
 * shows. A reply is sent only after the point verification dialog passes. A true result reloads
 * the same item, and pendingScroll makes that reload scroll to the newest entry. Picked images
 * return through onActivityResult, are recompressed on the io scheduler and appended to
 * imagePaths.
 */
package com.fendadex.think.mainpage.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CountTextView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.bean.FeedbackDetailBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.controller.FeedbackController;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.function.SpacesItemDecoration;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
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
 * 反馈详情 Fragment。
 * <p>
 * 生命周期职责：
 * 1. 初始化详情列表、输入框、图片列表，以及反馈状态相关观察者；
 * 2. 切换数据源后加载详情，并提交回复内容与图片。
 */
public class FeedBackDetailFragment extends KlzzBaseFragment<CommonActivity> implements FeedbackAndSuggestActivity.DataSourceConsumer,
        FeedbackAndSuggestActivity.UnsavedChangesChecker, View.OnClickListener {

    /**
     * View references bound in onViewCreated; clicks on the back, reply, cancel and confirm
     * buttons all go to onClick in this fragment.
     */
    RecyclerView listRecycler;
    TextView replyButton;
    Group replyGroup;
    ImageView myAvatarImage;
    CountTextView contentInput;
    RecyclerView photoRecycler;
    TextView cancelButton;
    TextView confirmButton;
    ImageView backButton;

    private FeedbackDetailViewModel detailViewModel;
    private FeedbackReplyViewModel replyViewModel;
    /**
     * Used only to trigger the reset observer registered in initData2; because setDataSource uses
     * postValue, the reset runs later on the main thread rather than inside the call.
     */
    private MutableLiveData<DataSource> dataSourceLiveData = new MutableLiveData<>();
    /**
     * Local paths of the images attached to the reply, kept index-aligned with photoAdapter's
     * items: removePhoto deletes the same position from both, and onActivityResult appends and
     * then hands the whole list to the adapter. The image viewer and submitReply read this same
     * list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private FeedbackAndSuggestActivity.FeedbackNavigator callback;
    /**
     * Item whose detail is shown; its getDataId is used both for loading and for submitReply, and
     * its getType decides in showDetail whether a read mark is sent.
     */
    private DataSource dataSource;
    private SelectPhotoAdapter photoAdapter;
    private FeedbackListAdapter feedbackAdapter;
    /**
     * Set when a reply passes verification and cleared by the next showDetail that has list
     * entries, so only the reload after a send scrolls to the bottom.
     */
    private boolean pendingScroll;
    /**
     * Last loaded detail; while it is null, setReplyVisible keeps the reply button invisible.
     */
    private FeedbackDetailBean detailBean;

    /**
     * 构建详情页实例。
     */
    public static FeedBackDetailFragment newInstance(DataSource dataSource, FeedbackAndSuggestActivity.FeedbackNavigator callback) {
        // The item and navigator go straight into fields; initData2 later passes dataSource to
        // setDataSource, which calls getDataId on it, so the item has to be set before the
        // fragment initialises.
        FeedBackDetailFragment fragment = new FeedBackDetailFragment();
        fragment.dataSource = dataSource;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_feedback_detail;
    }

    @Override
    protected void initData2() {
        detailViewModel = getViewModel(FeedbackDetailViewModel.class);
        // 数据源切换时清空详情视图，等待网络返回后再渲染。
        dataSourceLiveData.observe(this, dataSource -> {
            imagePaths.clear();
            photoAdapter.clearItems();
            feedbackAdapter.clearItems();
            contentInput.setText("");
            setReplyVisible(false);
        });
        detailViewModel.getDetailLiveData().observe(this, this::showDetail);
        replyViewModel = getViewModel(FeedbackReplyViewModel.class);
        // Reply results arrive as booleans on the main thread, with the subscription bound to the
        // fragment lifecycle through autoDispose2; a false result does nothing, so the typed text
        // and images stay for another attempt.
        replyViewModel.getResultLiveData().observeOn(RxSchedulers.mainThread())
                .as(autoDispose2()).subscribe(new HttpObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    ToastHelper.showInfo("发送成功");
                    // Reloading the current item both clears the inputs through the
                    // dataSourceLiveData observer and fetches the thread with the new reply;
                    // showDetail then scrolls, because pendingScroll was set before submitting.
                    setDataSource(dataSource);
                    setReplyVisible(false);
                }
            }
        });
        // Initial load of the item given to newInstance.
        setDataSource(dataSource);
    }

    @Override
    public void setDataSource(DataSource item) {
        // Each call starts a fresh network load and schedules a reset of the inputs, so switching
        // items discards any unsent reply.
        dataSource = item;
        dataSourceLiveData.postValue(dataSource);
        detailViewModel.loadDetail(dataSource.getDataId());
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Input counts as unsaved only while the reply area is open: any non-empty text, or at
        // least one attached image, returns true, and a closed area returns false even if text
        // remains. The same check drives the confirm button through refreshSendButton.
        if (replyGroup.getVisibility() == View.VISIBLE) {
            if (!com.blankj.utilcode.util.StringUtils.isEmpty(contentInput.getText())) return true;
            return imagePaths.size() != 0;
        }
        return false;
    }

    @Override
    protected void initView2() {
        feedbackAdapter = new FeedbackListAdapter(getBaseActivity(), false);
        listRecycler.setAdapter(feedbackAdapter);
        listRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        // The reply button starts invisible and only appears once a loaded detail allows replies,
        // as decided in setReplyVisible.
        replyButton.setVisibility(View.INVISIBLE);
        feedbackAdapter.clearItems();
        Glide.with(myAvatarImage).load(UserInfoManager.getMyInfo().getAvatar())
                .transform(new CircleBorderTransformation())
                .into(myAvatarImage);
        contentInput.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文本变化后实时更新“提交”按钮可用状态。
                refreshSendButton();
            }
        });
        // photoAdapter lives on the fragment rather than on the view, so it is built with its
        // listeners only on the first view creation; on later ones only the previous images and
        // text are cleared.
        boolean firstCreate = photoAdapter == null;
        if (firstCreate) {
            photoAdapter = new SelectPhotoAdapter(getBaseActivity());
            photoAdapter.setOnChildClickListener(R.id.iv_del, (rv, view, position) ->
                    removePhoto(rv, view, position));
            photoAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                private PermissionHelper permissionHelper;

                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Items of view type 0 open the image viewer over imagePaths at the tapped
                    // position; items of type 1 open the picker after the permission request.
                    int itemViewType = photoAdapter.getItemViewType(position);
                    if (itemViewType == 0) {
                        KlzzNavigator.getInstance(getBaseActivity())
                                .toImageViewer(imagePaths, position);
                    } else if (1 == itemViewType) {
                        // Created lazily on the first tap and reused for later taps through this
                        // listener.
                        if (permissionHelper == null) {
                            permissionHelper = new PermissionHelper(FeedBackDetailFragment.this);
                        }
                        permissionHelper.requestPermissionsCombined(new PermissionHelper.PermissionCallback() {
                            @Override
                            public boolean onCallBack(String permission, int result) {
                                // The picker opens only when both storage permissions are granted;
                                // the camera permission is requested too but is not part of this
                                // check. With two images already attached, maxSelectable lets the
                                // picker add three more.
                                if (PermissionHelper.containsAllPermissions(permission, result,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    // 最多可选 5 张图片，结果通过请求码 156 返回
                                    Matisse.from(FeedBackDetailFragment.this)
                                            .choose(MimeType.ofImage())
                                            .countable(true)
                                            .maxSelectable(5 - imagePaths.size())
                                            .capture(true)
                                            .captureStrategy(new CaptureStrategy(true,
                                                    getBaseActivity().getPackageName() + ".provider"))
                                            .restrictOrientation(-1)
                                            .thumbnailScale(0.85f)
                                            .imageEngine(new GlideImageEngine2())
                                            .forResult(156);
                                } else {
                                    LogUtil.logNativeWarn("无法打开自定义相册 Matisse");
                                }
                                return false;
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                LogUtil.logNativeError("选图失败", throwable);
                            }
                        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            });
            // Horizontal strip of attached images with 16dp spacing between items.
            photoRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity(), RecyclerView.HORIZONTAL, false));
            photoRecycler.setAdapter(photoAdapter);
            photoRecycler.addItemDecoration(new SpacesItemDecoration(AutoSizeUtils.dp2px(getBaseActivity(), 16)));
        } else {
            imagePaths.clear();
            photoAdapter.clearItems();
            contentInput.setText("");
        }

        setReplyVisible(false);
    }

    /**
     * 提交按钮状态会根据内容与图片是否新增来变化。
     */
    private void refreshSendButton() {
        // Example: with the area open, empty text and no images, confirm is disabled; typing one
        // character or adding an image enables it.
        confirmButton.setEnabled(hasUnsavedChanges());
    }

    /**
     * 删除一张上传图。
     */
    private void removePhoto(RecyclerView rv, View view, int position) {
        // position comes from the adapter and matches the index in imagePaths, because both lists
        // change together.
        imagePaths.remove(position);
        photoAdapter.removeItem(position);
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results carrying request code 156, the code used when the picker was
        // opened, are handled; a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 156) {
                if (data != null) {
                    List<String> imagePaths = Matisse.obtainPathResult(data);
                    if (imagePaths != null && imagePaths.size() > 0) {
                        // Each picked path is compressed in order, collected into one list and
                        // delivered once on the main thread; for three picks onNext receives three
                        // paths, any of which may be the original if its compression failed. The
                        // subscription is disposed at ON_DESTROY.
                        io.reactivex.Observable.fromIterable(imagePaths)
                                .map((path) -> {
                                    return compressImage(path);
                                })
                                .toList()
                                .toObservable()
                                .subscribeOn(RxSchedulers.io())
                                .observeOn(RxSchedulers.mainThread())
                                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(new HttpObserver<List<String>>() {
                                    @Override
                                    public void onNext(List<String> ret) {
                                        // The field is meant here, since the local imagePaths
                                        // shadows it; appending and then setting the full list
                                        // keeps adapter items and field equal.
                                        FeedBackDetailFragment.this.imagePaths.addAll(ret);
                                        photoAdapter.setItems(FeedBackDetailFragment.this.imagePaths);
                                        // Example: two existing images plus three new ones gives
                                        // five, so the limit toast appears and the next picker
                                        // would allow zero more.
                                        if (FeedBackDetailFragment.this.imagePaths != null &&
                                                FeedBackDetailFragment.this.imagePaths.size() >= 5) {
                                            ToastHelper.showInfo("图片数量已达上限");
                                        }
                                        // 图片列表变化后立即刷新按钮状态。
                                        refreshSendButton();
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * 将用户选择的图片缩放后以 JPEG 写入缓存目录，失败时返回原路径。
     */
    private String compressImage(String imagePath) throws Exception {
        // Runs on the io thread from onActivityResult; the Glide get call blocks until the image
        // is decoded at up to 1024 by 1024 pixels.
        Bitmap bitmap;
        try {
            bitmap = Glide.with(this).asBitmap().load(imagePath).submit(1024, 1024).get();
        } catch (Exception e) {
            e.printStackTrace();
            // If the image cannot be loaded, the original path is returned.
            return imagePath;
        }
        File file = new File(imagePath);
        // The output name gets a random prefix, so images sharing a source file name write to
        // separate cache files.
        String compressPath = StorageUtils.getCacheDirPath() + File.separator
                + UUID.randomUUID().toString() + "_" + file.getName();
        // Writes the bitmap as JPEG at quality 90; it is recycled in finally whether the write
        // succeeds or throws, and only a successful write returns the new cache path.
        if (bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(compressPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return imagePath;
            } finally {
                bitmap.recycle();
            }
            return compressPath;
        }
        // Reached only when Glide hands back a null bitmap.
        return imagePath;
    }

    /**
     * 向服务端提交本次回复的文字与图片。
     */
    private void submitReply() {
        // Sends the current item's id with the present text and image list; the outcome arrives
        // through the result stream subscribed in initData2.
        replyViewModel.submitFeedback(dataSource.getDataId(), contentInput.getText(), imagePaths);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Back hands control to the navigator through switchPage; the reply inputs are left
            // untouched here.
            callback.switchPage(this, 1);
        } else if (id == R.id.tv_reply) {
            setReplyVisible(true);
            // Opening the area also scrolls the thread to its last entry.
            listRecycler.scrollToPosition(feedbackAdapter.getItemCount() - 1);
        } else if (id == R.id.tv_cancel) {
            setReplyVisible(false);
        } else if (id == R.id.tv_confirm) {
            // Submission is gated by the point verification dialog: a wrong answer refreshes it
            // and keeps it open, and a correct one closes it, arms pendingScroll and sends the
            // reply.
            PointVerifyDialog.DialogOptions options = new PointVerifyDialog.DialogOptions()
                    .withCount(3)
                    .enableChinese()
                    .enableShake();
            PointVerifyDialog dialog = new PointVerifyDialog(options, getContext(), getParentFragmentManager(), new PointVerifyDialog.PointVerifyListener() {
                @Override
                public void onWrong(PointVerifyDialog dialog) {
                    dialog.refresh();
                }

                @Override
                public void onCorrect(PointVerifyDialog dialog) {
                    dialog.dismiss();
                    pendingScroll = true;
                    submitReply();
                }
            });
            dialog.show();
        }
        // Records the click for analytics on every branch, including view ids this method does not
        // handle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listRecycler = (RecyclerView) findView(R.id.rv_list);
        replyButton = (TextView) findView(R.id.tv_reply);
        replyGroup = (Group) findView(R.id.replyGroup);
        myAvatarImage = (ImageView) findView(R.id.iv_myImg);
        contentInput = (CountTextView) findView(R.id.countTextView);
        photoRecycler = (RecyclerView) findView(R.id.rv_photo);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        confirmButton = (TextView) findView(R.id.tv_confirm);
        backButton = (ImageView) findView(R.id.iv_back);

        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 显示反馈详情内容。
     */
    private void showDetail(FeedbackDetailBean detail) {
        this.detailBean = detail;
        // Type 0 items get a read request each time their detail is shown; on success the
        // navigator reloads its feedback data, and on failure the error is printed and passed to
        // ApiException.from.
        if (dataSource.getType() == 0) {
            //标记为已读
            ApiService.getInstance().getBaseApi().markFeedbackRead("" + dataSource.getDataId())
                    .observeOn(RxSchedulers.mainThread())
                    .as(autoDispose2())
                    .subscribe(new BaseObserver<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            ApiException.from(e);
                        }

                        @Override
                        public void onNext(@NonNull Object o) {
                            super.onNext(o);
                            callback.loadFeedbackDetail();
                        }
                    });
        }
        // Each fresh detail closes the reply area, which also re-decides the reply button from the
        // new replyEnable value.
        setReplyVisible(false);

        List<FeedbackDetailBean.ListBean> datas = detail.getList();
        // A null or empty list leaves the adapter as the data source observer cleared it and keeps
        // pendingScroll armed.
        if (datas != null && datas.size() > 0) {
            // The first entry serves as the header: it receives the type name as title, the tags
            // and, when a live name is present, that name as subtitle, before the whole list goes
            // to the adapter.
            FeedbackDetailBean.ListBean listBean = datas.get(0);
            FeedbackDetailBean.LiveBean live = detail.getLive();
            if (live != null && !com.blankj.utilcode.util.StringUtils.isEmpty(live.getName())) {
                listBean.setSubTitle(live.getName());
            }
            listBean.setTitle(detail.getTypeName());
            listBean.setTags(detail.getTags());
            feedbackAdapter.setItems(new ArrayList<DataSource>(datas));
            // 提交回复后刷新数据时滚到底部，显示最新追加内容。
            if (pendingScroll) {
                pendingScroll = false;
                // Scrolls to the last index, e.g. position 3 for four entries.
                listRecycler.smoothScrollToPosition(datas.size() - 1);
            }
        }
    }

    /**
     * 展开或收起回复区域，并同步回复按钮与提交按钮状态。
     */
    private void setReplyVisible(boolean visible) {
        replyGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            replyButton.setVisibility(View.INVISIBLE);
        } else {
            // When the area closes, the reply button shows only if the current detail reports
            // replyEnable 1; when it opens, the button is hidden.
            if (detailBean != null && detailBean.getReplyEnable() == 1) {
                replyButton.setVisibility(View.VISIBLE);
            } else {
                replyButton.setVisibility(View.INVISIBLE);
            }
        }
        // Refreshing here disables confirm whenever the area is hidden, since hasUnsavedChanges is
        // false then.
        refreshSendButton();
    }

    /**
     * 持有反馈详情数据的 ViewModel。
     */
    public static class FeedbackDetailViewModel extends BaseViewModel {
        private FeedbackController feedbackController = new FeedbackController(this);
        private MutableLiveData<FeedbackDetailBean> detailLiveData = new MutableLiveData<>();

        public MutableLiveData<FeedbackDetailBean> getDetailLiveData() {
            return detailLiveData;
        }

        public void loadDetail( int id) {

            // The controller writes the loaded bean into detailLiveData, which the fragment
            // observes through showDetail.
            feedbackController.loadFeedbackDetail(id, getDetailLiveData());
        }
    }

}
