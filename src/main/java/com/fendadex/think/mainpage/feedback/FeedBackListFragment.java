/*
 * Shows the user's feedback list with its count, opens a tapped entry through the navigator, and
 * can mark every entry read. initData2 observes dataSourceLiveData and posts null, so each post,
 * that first one included, triggers one full fetch of the list; the posted item itself is not used
 * by the fetch. Marking all read sends one request, then flips the local read flags and asks the
 * navigator to reload its feedback data.
 */
package com.fendadex.think.mainpage.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.bean.FeedbackListBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.function.SpacesItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 反馈列表页。
 */
public class FeedBackListFragment extends KlzzBaseFragment<CommonActivity> implements FeedbackAndSuggestActivity.DataSourceConsumer,
        View.OnClickListener {

    /**
     * View references bound in onViewCreated; only the mark-all-read and back buttons get click
     * listeners.
     */
    TextView markAllReadButton;
    TextView countText;
    RecyclerView listRecycler;
    ImageView backButton;

    private MutableLiveData<DataSource> dataSourceLiveData = new MutableLiveData<>();
    private FeedbackAndSuggestActivity.FeedbackNavigator callback;
    /**
     * Holds the fetched entries; onClick and onItemClicked read them back and cast them to
     * FeedbackListBean.ListBean.
     */
    private FeedbackListAdapter adapter;

    /**
     * 创建列表 Fragment，并注入页面级导航回调。
     */
    public static FeedBackListFragment newInstance(FeedbackAndSuggestActivity.FeedbackNavigator callback) {
        // The navigator is stored directly and later used by back, mark-all-read and item clicks.
        FeedBackListFragment fragment = new FeedBackListFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_feedback_list;
    }

    @Override
    protected void initData2() {
        // 数据源变化时重新拉取列表。
        dataSourceLiveData.observe(this, this::loadFeedbackList);
        setDataSource(null);
    }

    @Override
    protected void initView2() {
        // Item taps are routed to onItemClicked, and entries are spaced 7dp apart.
        adapter = new FeedbackListAdapter(getBaseActivity(), true);
        adapter.setOnItemClickListener((recyclerView, itemView, position) ->
                onItemClicked(recyclerView, itemView, position));
        listRecycler.setAdapter(adapter);
        listRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        listRecycler.addItemDecoration(new SpacesItemDecoration(AutoSizeUtils.dp2px(getBaseActivity(), 7)));
    }

    @Override
    public void setDataSource(DataSource item) {
        // postValue delivers later on the main thread, where the observer from initData2 reloads
        // the list; item may be null.
        dataSourceLiveData.postValue(item);
    }

    /**
     * 拉取反馈列表。
     */
    private void loadFeedbackList( DataSource dataSource) {
        // Fetches the whole list whatever the argument is; results are handled on the main thread
        // and the call is bound to the lifecycle through autoDispose2.
        ApiService.getInstance().getBaseApi().getFeedbackList()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<HttpResponse<FeedbackListBean>>() {
                    @Override
                    public void onNext(HttpResponse<FeedbackListBean> httpResponse) {
                        FeedbackListBean data = httpResponse.getData();
                        List<FeedbackListBean.ListBean> datas = data.getList();
                        // A null list leaves the previous items and count unchanged; otherwise the
                        // count shows the size with the 条 suffix, e.g. four entries give "4条".
                        if (datas != null) {
                            adapter.setItems(new java.util.ArrayList<DataSource>(datas));
                            countText.setText(datas.size() + "条");
                        }
                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            callback.switchPage(this, 0);
        }else if (id==R.id.tv_allRead){

            // The read request is sent with a null id, whereas the detail page sends one item's
            // id.
            ApiService.getInstance().getBaseApi()
                    .markFeedbackRead(null)
                    .observeOn(RxSchedulers.mainThread())
                    .as(autoDispose2())
                    .subscribe(new HttpObserver<HttpResponse<Object>>() {
                        @Override
                        public void onNext(HttpResponse<Object> objectHttpResponse) {
                            List<DataSource> datas = adapter.getItems();
                            // Only local entries with status 0 become 1, so the list updates
                            // without another fetch; with an empty list neither the redraw nor the
                            // navigator callback runs.
                            if (datas!=null&&datas.size()>0){
                                //更新未读的反馈状态为已读
                                for (DataSource child : adapter.getItems()) {
                                    FeedbackListBean.ListBean e = (FeedbackListBean.ListBean) child;
                                    if (e.getReadStatus ()==0){
                                        e.setReadStatus (1);
                                    }

                                }
                                adapter.notifyDataSetChanged();

                                //更新导航条数字
                                callback.loadFeedbackDetail();
                            }
                        }
                    });

        }
        // Records the click for analytics on every branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markAllReadButton = (TextView) findView(R.id.tv_allRead);
        countText = (TextView) findView(R.id.tv_count);
        listRecycler = (RecyclerView) findView(R.id.rv_list);
        backButton = (ImageView) findView(R.id.iv_back);

        markAllReadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 点击列表项后，切到详情页查看详情
     */
    private void onItemClicked(RecyclerView recyclerView, View itemView, int position) {
        // The tapped entry is passed as is to openDetail; the cast relies on every adapter item
        // being a FeedbackListBean.ListBean, as loadFeedbackList supplies.
        FeedbackListBean.ListBean e = (FeedbackListBean.ListBean) adapter.getItem(position);
        callback.openDetail(e);
    }
}
