/*
 * Reply screen for one feedback item: it shows the item's date, author avatar, content and a photo
 * link, and lets the user write a reply with up to five photos. setDataSource stores the item and
 * posts it to a LiveData that initData2 observes, so each new item re-runs initView2. initView2
 * fills the header, then either builds the photo list on its first run or wipes the previous
 * draft. Photos picked in Matisse are compressed on the io scheduler and appended to imagePaths,
 * which the adapter mirrors. Confirm opens a point verification dialog, and only a correct answer
 * submits through FeedbackReplyViewModel; a true result shows a toast and asks the navigator to
 * open the item's detail.
 */
package com.fendadex.think.mainpage.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.ObservableSubscribeProxy;

import com.bumptech.glide.Glide;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CountTextView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.helper2.GlideImageEngine2;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.function.SpacesItemDecoration;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.view.NoPaddingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * The host activity pushes items in through DataSourceConsumer and asks UnsavedChangesChecker
 * whether reply text or photos would be lost.
 */
@Deprecated
public class FeedbackReplyFragment extends KlzzBaseFragment<CommonActivity> implements FeedbackAndSuggestActivity.UnsavedChangesChecker, FeedbackAndSuggestActivity.DataSourceConsumer, View.OnClickListener {
    TextView dateView;
    TextView msgStateView;
    TextView seePhotoView;
    ImageView userImgView;
    NoPaddingTextView issueTitleView;
    NoPaddingTextView issueSubTitleView;
    TagFlowLayout tagsLayout;
    TextView contentView;
    ImageView myImgView;
    CountTextView countTextView;
    RecyclerView photoRecycler;
    TextView cancelView;
    TextView confirmView;
    ImageView backView;

    private SelectPhotoAdapter photoAdapter;
    /**
     * Paths of the photos attached to the draft, in the same order as photoAdapter's items;
     * removePhoto and onActivityResult change both together, and the list's size caps Matisse
     * picks at five in total.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The item being replied to; setDataSource sets it directly, while initView2, submitFeedback
     * and onClick read it without a null check.
     */
    private DataSource dataSource;
    /**
     * Set only through newInstance; success, back and cancel all call methods on it.
     */
    private FeedbackAndSuggestActivity.FeedbackNavigator dataSourceCallback;
    private FeedbackReplyViewModel viewModel;

    /**
     * Carries each non-null item to the UI; postValue lets setDataSource be called from any
     * thread, and the observer added in initData2 runs only while this fragment's lifecycle is
     * active.
     */
    private MutableLiveData<DataSource> dataSourceLiveData = new MutableLiveData<>();

    /**
     * The navigator is set on the instance, not through arguments, as on the other feedback pages.
     */
    public static FeedbackReplyFragment newInstance(FeedbackAndSuggestActivity.FeedbackNavigator callback) {
        FeedbackReplyFragment fragment = new FeedbackReplyFragment();
        fragment.dataSourceCallback = callback;
        return fragment;
    }

    /**
     * Confirm is enabled only while hasUnsavedChanges is true, so a reply with no text and no
     * photos cannot be sent.
     */
    private void updateSubmitState(){
        confirmView.setEnabled(hasUnsavedChanges());
    }

    private void submitFeedback() {
        // Passes the field imagePaths itself; the view model turns each path into a File before
        // the upload.
        viewModel.submitFeedback(dataSource.getDataId(), countTextView.getText(), imagePaths);
    }

    private void onDataSourceChanged(DataSource dataSource) {
        initView2();
    }

    /**
     * Removes the same position from the path list and from the adapter so the two stay aligned.
     */
    private void removePhoto(RecyclerView recyclerView, View itemView, final int position) {
        imagePaths.remove(position);
        photoAdapter.removeItem(position);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // A null item is stored but not posted, so the screen keeps showing the last item.
        if (null != dataSource) {
            dataSourceLiveData.postValue(dataSource);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_feedback_reply;
    }

    @Override
    protected void initData2() {
        viewModel = getViewModel(FeedbackReplyViewModel.class);
        viewModel.getResultLiveData().observeOn(RxSchedulers.mainThread()).as(autoDispose2()).subscribe(new HttpObserver<Boolean>() {

            @Override
            public void onNext(Boolean aBoolean) {
                // Only a true result acts: it shows a toast and hands dataSource back to the
                // navigator, and false does nothing here.
                if (aBoolean) {
                    ToastHelper.showInfo("发送成功");
                    dataSourceCallback.openDetail(dataSource);
                }
            }
        });
        // Each posted item re-runs initView2, which also clears any reply still being written.
        dataSourceLiveData.observe(this,dataSource->{
            onDataSourceChanged(dataSource);
        });
    }

    @Override
    protected void initView2() {
        // dataSource must already be set when this runs, since the lines below dereference it.
        dateView.setText(dataSource.getDate());
        msgStateView.setVisibility(View.GONE);
        // The see-photo link appears only when the item has at least one image; onClick then opens
        // those images from index 0.
        if (null != dataSource.getImages() && dataSource.getImages().size() > 0) {
            seePhotoView.setVisibility(View.VISIBLE);
        } else {
            seePhotoView.setVisibility(View.GONE);
        }
        Glide.with(userImgView).load(dataSource.getUserImg()).transform(new CircleBorderTransformation()).into(userImgView);

        // Title, subtitle and tags are not used on this page and stay hidden.
        issueTitleView.setVisibility(View.GONE);
        issueSubTitleView.setVisibility(View.GONE);
        tagsLayout.setVisibility(View.GONE);

        contentView.setText(dataSource.getContent());

        Glide.with(myImgView).load(UserInfoManager.getMyInfo().getAvatar()).transform(new CircleBorderTransformation()).into(myImgView);

        // Every edit re-checks whether confirm should be enabled.
        countTextView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // The adapter, layout manager and spacing decoration are set up only on the first run,
        // because each addItemDecoration call adds another decoration; later runs reset the draft
        // instead.
        if (null == photoAdapter) {
            photoAdapter = new SelectPhotoAdapter(getBaseActivity());
            photoAdapter.setOnChildClickListener(R.id.iv_del, (recyclerView, itemView, position) -> {
                removePhoto(recyclerView, itemView, position);
            });
            photoAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

                private PermissionHelper permissionHelper;
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    //点击项的 view type
                    int itemViewType = photoAdapter.getItemViewType(position);
                    //预览类型
                    if (itemViewType == 0) {
                        // Opens the viewer on the tapped photo, using the adapter position as the
                        // index into imagePaths.
                        KlzzNavigator.getInstance(getBaseActivity()).toImageViewer(imagePaths, position);
                    } else if (1 == itemViewType) {
                        //添加类型
                        if(null==permissionHelper){
                            // Created lazily and kept by this listener, so repeated taps on the
                            // add item reuse one helper.
                            permissionHelper=new PermissionHelper(FeedbackReplyFragment.this);
                        }
                        permissionHelper.requestPermissionsCombined(new PermissionHelper.PermissionCallback() {
                            @Override
                            public boolean onCallBack(String type, int code) {
                                // Matisse opens only when both storage permissions are granted;
                                // camera is requested but not checked here. The request code 156
                                // passed to forResult must match the one checked in
                                // onActivityResult.
                                if (PermissionHelper.containsAllPermissions(type, code, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    // 自定义 UI
                                    com.zhihu.matisse.Matisse.from(FeedbackReplyFragment.this)
                                                .choose(com.zhihu.matisse.MimeType.ofImage())
                                                .countable(true)
                                                .maxSelectable(5 - imagePaths.size())// 剩余可选数量，总数上限为5
                                                .capture(true)
                                                .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, getBaseActivity().getPackageName() + ".provider"))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideImageEngine2())
                                                .forResult(156);
                                } else {
                                    LogUtil.logNativeWarn("无法打开自定义相册 Matisse");
                                }

                                return false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtil.logNativeError("选图失败",e);
                            }
                        },Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            });
            // Photos scroll in one horizontal row with 16 dp between items, converted to pixels
            // for this screen.
            photoRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false));

            photoRecycler.setAdapter(photoAdapter);
            int hSpace = AutoSizeUtils.dp2px(getBaseActivity(), 16);
            photoRecycler.addItemDecoration(new SpacesItemDecoration(hSpace));
        } else {
            // For a new item the earlier photos and text are dropped, and updateSubmitState below
            // then disables confirm.
            imagePaths.clear();
            photoAdapter.clearItems();
            countTextView.setText("");
        }
        updateSubmitState();
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and results that carry no data.
        if (resultCode != Activity.RESULT_OK || requestCode != 156 || data == null) return;
        // This local list shadows the field, which is why the code below names
        // FeedbackReplyFragment.this.imagePaths.
        List<String> imagePaths = com.zhihu.matisse.Matisse.obtainPathResult(data);

        if (imagePaths == null || imagePaths.size() <= 0) return;

        ObservableSubscribeProxy<List<String>> imagePathPaths;
        // Each picked path is compressed in order on the io scheduler and collected into one list,
        // so the UI gets a single update. If any compression throws, the whole batch errors and no
        // photo is added. The subscription is disposed at ON_DESTROY.
        imagePathPaths = io.reactivex.Observable.fromIterable(imagePaths)
                .<String>map(path ->compressAndSaveImage(path))
                .toList().toObservable()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(FeedbackReplyFragment.this, Lifecycle.Event.ON_DESTROY)));

        imagePathPaths.subscribe(new HttpObserver<List<String>>() {
            @Override
            public void onNext(List<String> xx) {
                // Appends to the existing draft: for example, two photos plus three picks gives
                // five, which also shows the limit toast.
                FeedbackReplyFragment.this.imagePaths.addAll(xx);
                // The adapter receives the full list again, not only the new paths.
                photoAdapter.setItems(FeedbackReplyFragment.this.imagePaths);
                if (FeedbackReplyFragment.this.imagePaths != null && 5 <= FeedbackReplyFragment.this.imagePaths.size())
                    ToastHelper.showInfo("图片数量已达上限");
                updateSubmitState();
            }
        });
    }

    /**
     * Compresses to a 1024x1024 target and writes JPEG at quality 90 into the cache dir under a
     * unique name ending with the source file name. Each source gets its own copy. If loading gives no
     * bitmap or the write fails, the original path is returned. This runs on the io scheduler from
     * onActivityResult.
     */
    private String compressAndSaveImage(String imagePath) throws Exception {
        // 使用 Glide 加载并压缩图片
        Bitmap bitmap = Glide.with(this)
                .asBitmap()
                .load(imagePath)
                .submit(1024, 1024) // 设置目标分辨率
                .get();

        File file = new File(imagePath);

        String filePathName = StorageUtils.getCacheDirPath() + File.separator + UUID.randomUUID() + "_" + file.getName();

        // 将压缩后的 Bitmap 写入到新的文件路径
        if (null != bitmap) {
            try (FileOutputStream out = new FileOutputStream(filePathName)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return imagePath;
            } finally {
                // Runs on both the success and the failure path; only the file path is used after
                // this point, never the bitmap.
                bitmap.recycle(); // 回收内存
            }
            return filePathName;
        }
        return imagePath;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Back and cancel both leave through the navigator's switchPage with 2, the same call for
        // either button.
        if (id == R.id.iv_back || id == R.id.tv_cancel) {
            dataSourceCallback.switchPage(FeedbackReplyFragment.this, 2);
        } else if (id == R.id.tv_seePhoto) {
            KlzzNavigator.getInstance(getBaseActivity()).toImageViewer(dataSource.getImages(), 0);
        } else if (id == R.id.tv_confirm) {
            // Confirm does not submit directly: the PointVerifyDialog must be answered first. A
            // wrong answer shows the parent verification failure dialog and sends nothing, and
            // only onCorrect dismisses the dialog and submits.
            PointVerifyDialog.DialogOptions options = new PointVerifyDialog.DialogOptions()
                    .withCount(3)
                    .enableChinese()
                    .enableShake();
            new PointVerifyDialog(options, getContext(), getParentFragmentManager(), new PointVerifyDialog.PointVerifyListener() {
                @Override
                public void onWrong(PointVerifyDialog dialog) {
                    ParentVerifyDialog
                            .showVerifyFailed(((FragmentActivity) getContext()), "该操作权限仅限家长操作哦！请通过家长身份验证进行问题反馈");
                }

                @Override
                public void onCorrect(PointVerifyDialog dialog) {
                    dialog.dismiss();
                    submitFeedback();
                }
            }).show();
        }
        // Reports every click to the analytics tracker, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, and initView2 and updateSubmitState read these fields, so
        // those methods must run after this one.
        dateView = (TextView) findView(R.id.tv_date);
        msgStateView = (TextView) findView(R.id.tv_msgState);
        seePhotoView = (TextView) findView(R.id.tv_seePhoto);
        userImgView = (ImageView) findView(R.id.userImg);
        issueTitleView = (NoPaddingTextView) findView(R.id.tv_issueTitle);
        issueSubTitleView = (NoPaddingTextView) findView(R.id.tv_issueSubTitle);
        tagsLayout = (TagFlowLayout) findView(R.id.fl_tags);
        contentView = (TextView) findView(R.id.tv_content);
        myImgView = (ImageView) findView(R.id.iv_myImg);
        countTextView = (CountTextView) findView(R.id.countTextView);
        photoRecycler = (RecyclerView) findView(R.id.rv_photo);
        cancelView = (TextView) findView(R.id.tv_cancel);
        confirmView = (TextView) findView(R.id.tv_confirm);
        backView = (ImageView) findView(R.id.iv_back);

        // This fragment handles all four clicks in onClick, which switches on the view id.
        seePhotoView.setOnClickListener(FeedbackReplyFragment.this);
        cancelView.setOnClickListener(FeedbackReplyFragment.this);
        confirmView.setOnClickListener(FeedbackReplyFragment.this);
        backView.setOnClickListener(FeedbackReplyFragment.this);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // True when the reply text is non-empty or at least one photo is attached; the host
        // activity asks this, and updateSubmitState uses it to gate confirm.
        return !com.blankj.utilcode.util.StringUtils.isEmpty(countTextView.getText())||imagePaths.size()!=0;
    }

}
