/*
 * Loads course lists from the API and publishes them through two LiveData objects that are created
 * on first use: one for the card list and one for paging info. loadFirstCourses and
 * loadMissCourses both call getCourseList with type 1 or 2 and no missed value. They post the
 * response's page info as a side step, then post its data list. loadEvaluationCourses posts the
 * evaluation list into the same course LiveData. Each subscription is bound to this view model
 * through AutoDispose and handled by an HttpResponseObserver that is given the view model.
 */
package com.fendadex.think.mainpage.introduction;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.bean.CourseAdapterEvaluationBean;
import com.fendadex.obberen.pad.bean.MissCourseWrapperBean;

import java.util.List;

public class CourseCardViewModel extends LoadingViewModel {
    private MutableLiveData<List<CourseAdapterBean>> mCourses;
    private MutableLiveData<PageInfo> mPageInfo;

    /**
     * Created on first call, so observers and posts go through this getter rather than the field.
     */
    public MutableLiveData<List<CourseAdapterBean>> getCoursesLiveData() {
        if (mCourses == null) {
            mCourses = new MutableLiveData<>();
        }
        return mCourses;
    }

    public MutableLiveData<PageInfo> getPageInfoLiveData() {
        if (mPageInfo == null) {
            mPageInfo = new MutableLiveData<>();
        }
        return mPageInfo;
    }

    public void loadFirstCourses() {
        loadCoursesByType(1, null);
    }

    public void loadMissCourses() {
        loadCoursesByType(2, null);
    }

    //评估课程
    public void loadEvaluationCourses() {
        ApiService.getInstance()
                .getBaseApi()
                .getEvaluationList()
                .compose(RxUtils.transformer())
                .flatMap(evaluationBean -> Observable.just(evaluationBean.getList()))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<List<CourseAdapterEvaluationBean>>(this) {
                    @Override
                    public void onSuccess(List<CourseAdapterEvaluationBean> data) {
                        // The raw cast lets the evaluation list share the LiveData typed as
                        // List<CourseAdapterBean>.
                        getCoursesLiveData().postValue((List) data);
                    }
                });
    }

    /**
     * Both public callers pass null for missed, so only the type, 1 or 2, differs.
     */
    private void loadCoursesByType(int type, Integer missed) {
        ApiService.getInstance()
                .getBaseApi()
                .getCourseList(type, missed)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .doOnNext(MissCourseWrapperBean -> {
                    onMissCoursesLoaded(MissCourseWrapperBean);
                })
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<MissCourseWrapperBean>(this) {
                    @Override
                    public void onSuccess(MissCourseWrapperBean data) {
                        getCoursesLiveData().postValue((List) data.getData());
                    }
                });
    }

    /**
     * Copies page, limit and total from the response; an exception thrown here goes to the
     * observer's error path instead of onSuccess.
     */
    private void onMissCoursesLoaded(MissCourseWrapperBean bean) throws Exception {
        MissCourseWrapperBean.PagesBean pages = bean.getPages();
        PageInfo pageInfo = new PageInfo(pages.getPage(), pages.getLimit(), pages.getTotal());
        getPageInfoLiveData().postValue(pageInfo);
    }


    /**
     * Paging values taken from the response; limit is kept as a String.
     */
    public static class PageInfo {
        private int page;
        private String limit;
        private int total;

        public PageInfo(int page, String limit, int total) {
            this.page = page;
            this.limit = limit;
            this.total = total;
        }
    }
}
