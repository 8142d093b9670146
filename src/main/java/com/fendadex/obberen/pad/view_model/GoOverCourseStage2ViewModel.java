/*
 * Drives answer submission for one review stage. processAnswer either posts a skipped answer at
 * once or asks Laya to capture a screenshot into a per-stage file and parks the answer in
 * pendingBeans under its question index. uploadAnswer is then called with that index and the
 * screenshot path: it uploads the image if the file exists, stores the returned image id on the
 * parked bean and posts the answer. answeredIds records the question indices that were submitted
 * this way, so skipAnswer won't post a skip for them. loadStage fetches the stage's results.
 */
package com.fendadex.obberen.pad.view_model;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.SingleDataBinder;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.request.GoOverBean;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.utils.command.receive.mate.Native2LayaMate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GoOverCourseStage2ViewModel extends LoadingViewModel {

    /**
     * Stage number supplied by ViewModeFactory; it names the screenshot folder and is sent in the
     * finish request.
     */
    private int stage;


    /**
     * Answers waiting for their screenshot, keyed by question index; processAnswer fills it and
     * uploadAnswer reads it, and this class never removes entries.
     */
    private SparseArray<GoOverBean> pendingBeans = new SparseArray<>();
    /**
     * Question indices whose answer was posted through uploadAnswer; adding one a second time only
     * logs a warning.
     */
    private HashSet<Integer> answeredIds = new HashSet<>();

    public GoOverCourseStage2ViewModel(int stage) {
        this.stage = stage;

    }


    /**
     * 保存截图路径
     */
    private String screenshotPath(int i) {
        // Example: stage 3 and index 5 give <record dir>/3/screenshot5.jpg, so all shots of a
        // stage share one folder and the same index always maps to the same file name.
        return StorageUtils.getRecordCourseDir() + File.separator + stage + File.separator + "screenshot" + i + ".jpg";
    }

    /**
     * Called from the no-screenshot path of uploadAnswer once the response arrives; it records the
     * index and only logs if it was there already.
     */
    private void markAnswered(int index, final AnswerResult result) throws Exception {
        boolean added = answeredIds.add(index);
        if (!added) {
            LogUtil.logNativeWarn("已记录过此题:" + index);
        }
    }

    /**
     * 上传文件后提交答案
     */
    private ObservableSource<HttpResponse<GoOverAnswerResultBean>> postAnswerAfterUpload(final GoOverBean bean, List<Integer> imageIds) throws Exception {
        // The image id was copied onto the bean in uploadAnswer before this runs, so posting the
        // bean sends it along.
        return postAnswer(bean);
    }

    /**
     * Upload-path counterpart of markAnswered; it runs for each response before the result is
     * mapped.
     */
    private void markAnsweredFromResponse(int currentIndex, HttpResponse response) throws Exception {
        boolean added = answeredIds.add(currentIndex);
        if (!added) {
            LogUtil.logNativeWarn("已记录过此题:" + currentIndex);
        }
    }

    /**
     * 提交答案数据
     */
    private Observable<HttpResponse<GoOverAnswerResultBean>> postAnswer(final GoOverBean bean) {
        return ApiService.getInstance().getSessionApi().submitAnswer(bean);
    }

    /**
     * 获取该阶段的答题结果
     */
    public SingleDataBinder<GoOverAnswerResultBean> loadStage() {
        // Sends setReviewFinish for this stage and binds the transformed result to a
        // SingleDataBinder from LoadingViewModel.
        return ApiService.getInstance().getSessionApi()
                .setReviewFinish(stage)
                .compose(RxUtils.transformer())
                .as(toSingleDataObserver());
    }

    /**
     * Pairs the server's result with the bean that produced it, so the observer knows which
     * question the result belongs to.
     */
    public static class AnswerResult {
        public GoOverAnswerResultBean result;
        public GoOverBean bean;

        public AnswerResult(GoOverAnswerResultBean result, GoOverBean bean) {
            this.result = result;
            this.bean = bean;
        }
    }

    public void processAnswer(GoOverBean bean) {
        // An answer value of 2 takes the skip path: no screenshot is taken and the answer is
        // posted straight away.
        if (bean.getAnswer() == 2) {
            skipAnswer(bean);
            return;
        }

        try {
            String cacheImgPath = screenshotPath(bean.getQuestionIndex());
            File file = new File(cacheImgPath);
            File parentFile = file.getParentFile();
            // Creates the stage folder first, so the path handed to Laya has a parent directory.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // The capture is done on the Laya side from the filePathName in data; uploadAnswer
            // later looks the bean up by this same question index.
            Native2LayaMate.send("mate", new Native2LayaMate.Args("captureScreen").setMainType(2).setData(JsonBuilder2.create().putString("filePathName", cacheImgPath).build()));
            // Parked after send returns; because send catches its own errors, the bean is parked
            // even if sending failed.
            pendingBeans.put(bean.getQuestionIndex(), bean);
        } catch (Throwable e) {
            LogUtil.logNativeError("发送截图指令错误", e);
        }
    }

    /**
     * 提交答案数据
     */
    @LogTag
    public SingleDataBinder<AnswerResult> uploadAnswer(String relationId, final int index, String filePath) {

        GoOverBean goOverBean = pendingBeans.get(index);

        // null2Length0 turns a null path into "", and new File("") does not exist, so a missing
        // path falls into the no-screenshot branch.
        File file = new File(StringUtils.null2Length0(filePath));

        if (!file.exists()) {
            LogUtil.logNativeVerbose("截图数据不存在");
            // Without a screenshot the answer is posted as it is and marked answered when the
            // response arrives.
            return postAnswer(goOverBean)
                    .compose(RxUtils.transformer())
                    .map((bean) -> new AnswerResult(bean, goOverBean))
                    .doOnNext(answerResult -> markAnswered(index, answerResult))
                    .as(toSingleDataObserver());
        }

        List<File> fileList = new ArrayList<>();
        fileList.add(file);

        // The upload service is found by route path; the file goes under a per-user folder and is
        // named relationId + "_" + local name, e.g. r1_screenshot5.jpg. The first returned id is
        // set on the bean before flatMap posts it, so the submitted answer refers to the uploaded
        // image.
        return ((RouterService.IUploadUtil) ARouter.getInstance().build("/mainpage/upload_util").navigation())
                .uploadFiles(fileList, "app/student/goover/" + RouterServices.getLoginService().getUid() + "/", (f, i1) -> relationId + "_" + file.getName())
                .doOnNext(integers -> goOverBean.setAnswerImgId(integers.get(0)))
                .flatMap((q11) -> postAnswerAfterUpload(goOverBean, q11))
                .doOnNext((q11) -> markAnsweredFromResponse(index, q11))
                .compose(RxUtils.transformer())
                .map(bean -> new AnswerResult(bean, goOverBean))
                .as(toSingleDataObserver());
    }

    @LogTag
    public void skipAnswer(final GoOverBean bean) {
        // Posts only skipped answers whose index is not yet in answeredIds; AutoDispose ties the
        // request to this ViewModel, and the index is not added to answeredIds.
        if (bean.getAnswer() == 2 && !answeredIds.contains(bean.getQuestionIndex())) {
            postAnswer(bean)
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new BaseObserver<>());
        } else {
            LogUtil.logNativeInfo("非跳过操作或已提交过答案");
        }
    }


    public static class ViewModeFactory implements ViewModelProvider.Factory {

        private int stage;

        public ViewModeFactory(int stage) {
            this.stage = stage;
        }

        @SuppressWarnings("unchecked")
        @Override
        public @NonNull
        <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Only this ViewModel gets the stage argument; other classes are built by reflection
            // with their no-arg constructor, and failures are rethrown as RuntimeException.
            if (modelClass == GoOverCourseStage2ViewModel.class) {
                return (T) new GoOverCourseStage2ViewModel(stage);
            }
            try {
                return modelClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

}
