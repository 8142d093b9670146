/*
 * Shows the guide screen before an evaluation starts: it reads the evaluation record passed as a
 * JSON string extra, loads the guide text through EvaluationModel, and launches the evaluation
 * once its course resources are downloaded. When the sort type ends up as BATTALION (categories 3
 * and 6), one tap on the action button starts. Any other sort type requires holding the button for
 * five seconds, counted by a Handler that posts one message per second and stops when the finger
 * lifts. Starting runs startCourse, whose download callback reaches onCourseFinished and then
 * submitAndFinish, which opens the evaluation page with the same JSON and closes this screen.
 */
package com.fendadex.think.evaluation.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.EvaluationGuideBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.enums.SortType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测评指南
 */
@Route(path = "/evaluation/guide")
public class EvaluationGuideActivity extends CommonActivity implements View.OnClickListener {
    private TextView tvContent;
    private TextView tvHint;
    private TextView tvAction;
    private ImageView ivBack;
    private Handler handler;
    /**
     * Evaluation record parsed from the "data" extra; startCourse and submitAndFinish serialize it
     * back to a string, so any key it holds travels on to the course and the evaluation page.
     */
    private JSONObject data;

    /**
     * Seconds the action button must be held; the first tick comes one second after the press, so
     * with 5 the course starts on the fifth tick.
     */
    private final int TOTAL = 5;
    private int count = TOTAL;
    /**
     * True whenever no press is in progress; onCountdownTick checks it so a tick arriving after
     * the finger lifts or after submission does nothing.
     */
    private boolean released = true;

    /**
     * Packs the arguments into one JSON object under the "data" extra, with courseJson nested as
     * courseConfig. No status is written, so initData reads status 0 and leaves the action
     * button's layout text unchanged.
     */
    public static Intent newIntent(int evaId,int categoryId, String name, String code, String gameUrl, JsonObject courseJson) {
        Intent intent = new Intent(Utils.getApp(), EvaluationGuideActivity.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", evaId);
        jsonObject.addProperty("categoryId", categoryId);
        jsonObject.addProperty("gameUrl", gameUrl);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("code", code);
        jsonObject.add("courseConfig", courseJson);
        intent.putExtra("data", jsonObject.toString());
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation_guide;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initData() {
        try {
            if (getIntent().getStringExtra("data") != null) {
                // Every occurrence of the text "evaId" in the JSON is rewritten to "id", so the
                // record is read through "id" either way.
                data = new JSONObject(getIntent().getStringExtra("data").replace("evaId", "id"));
            } else {
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            return;
        }
        RouterService.ILogin loginService = RouterServices.getLoginService();
        // Without a logged-in user the method returns before observing the guide or attaching
        // listeners, leaving handler null; onDestroy's null check covers that path.
        if (!loginService.isLoggedIn()) {
            ToastHelper.showInfo("登录状态异常，请重新登录");
            loginService.logout();
            loginService.checkLoginState();
            return;
        }
        getViewModel(EvaluationModel.class).getGuideLiveData().observe(this, this::showGuideContent);
        try {
            getViewModel(EvaluationModel.class).loadGuide(data.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.showError("出了点小问题");
            finish();
        }
        // The Handler uses the looper of the thread running initData and routes every message to
        // onCountdownTick.
        handler = new Handler(this::onCountdownTick);
        // Status 1, 2 and 3 pick the button label; any other value, including a missing status,
        // keeps the layout's label.
        switch (data.optInt("status")) {
            case 1:
                tvAction.setText(R.string.ceping_btn_continue);
                break;
            case 2:
                tvAction.setText(R.string.ceping_btn_reset);
                break;
            case 3:
                tvAction.setText(R.string.ceping_guide_bnt_hint);
                break;
        }
        // Only categories 2 to 6 change GlobalState.sortType; any other id keeps whatever value is
        // already there, and that value still decides the branch below.
        int categoryId = data.optInt("categoryId");
        if (categoryId == 2) { //专项测评
            GlobalState.sortType = SortType.SPECIAL;
        } else if (categoryId == 4) {
            GlobalState.sortType = SortType.RANK;
        } else if (categoryId == 5) { //新闯关
            GlobalState.sortType = SortType.NEW_STAGE;
        } else if (categoryId == 3 || categoryId == 6) {
            GlobalState.sortType = SortType.BATTALION;
        }
        // Only NEW_STAGE replaces the content notice in the hold branch.
        if (GlobalState.sortType == SortType.BATTALION) {
            tvContent.setText(getString(R.string.ceping_guide_battalion_notice_1));
            tvHint.setText(getString(R.string.ceping_guide_battalion_notice_2));
            tvAction.setOnClickListener(this::onActionClick);
        } else {
            if (GlobalState.sortType == SortType.NEW_STAGE) {
                tvContent.setText(getString(R.string.ceping_guide_stage_notice_1));
            }
            tvAction.setOnTouchListener(this::onActionTouch);
        }
    }

    private void submitAndFinish() {
        // 开始测评
        KlzzNavigator.getInstance(this).toEvaluationPage(data.toString());
        // Marks the button released so a tick still queued is ignored while the activity finishes.
        released = true;
        finish();
    }

    private void showGuideContent(EvaluationGuideBean bean) {
        String content = bean.getGuideContent();
        // An empty guide leaves the notice text set in initData, or the layout default, on screen.
        if (StringUtils.isEmpty(content)) {
            return;
        }
        Spanned spanned = Html.fromHtml(content);
        tvContent.setText(spanned);
    }

    private boolean onCountdownTick(Message message) {
        // Clearing queued messages first keeps at most one tick pending.
        handler.removeMessages(0);
        if (released) {
            return true;
        }
        // Example with TOTAL 5: ticks at 1, 2, 3 and 4 seconds show 4, 3, 2 and 1, and the tick at
        // 5 seconds drops count to 0 and starts the course without posting again.
        count--;
        if (count <= 0) {
            startCourse();
            return false;
        }
        if (count > 0)
            handler.sendEmptyMessageDelayed(0, 1000);
        tvHint.setText(Html.fromHtml(String.format(getString(R.string.ceping_guide_rank_notice_2), count + "")));
        return true;
    }

    @SensorsDataInstrumented
    private void onActionClick(View view) {
        startCourse();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returning false in every case lets the view keep its own touch handling; the listener only
     * watches down and up.
     */
    private boolean onActionTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press restarts the countdown from TOTAL, so a partial hold never carries
                // over.
                released = false;
                count = TOTAL;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting cancels the pending tick and restores the hint to 5 seconds.
                handler.removeMessages(0);
                released = true;
                tvHint.setText(Html.fromHtml(String.format(getString(R.string.ceping_guide_rank_notice_2), "5")));
                if (count < 0) {
                    return false;
                }
                count = TOTAL;
                break;
        }
        return false;
    }

    private void onCourseFinished(CourseAdapterClassBean classBean) {
        EvaluationDetailBean evaluationDetailBean = (EvaluationDetailBean) classBean.getFlag();
        // When the course bean carries no flag, the download ends without opening the evaluation
        // page or closing this screen.
        if (evaluationDetailBean == null) {
            return;
        }
        submitAndFinish();
    }

    private void startCourse() {
        String dataString = data.toString();
        // Gson maps the record onto EvaluationDetailBean, and the raw JSON string is also stored
        // as its params.
        EvaluationDetailBean evaluationDetailBean = GsonUtils.fromJson(dataString, EvaluationDetailBean.class);
        evaluationDetailBean.reBuildCourseConfig(true);
        evaluationDetailBean.setParams(dataString);
        CourseAdapterClassBean courseAdapterClassBean = evaluationDetailBean.createCourseAdapterBean();
        ArrayList liveChapterConfigs = new ArrayList<>();
        // Live items already held in GlobalState come first, followed by this course's own chapter
        // configs, and the combined list is downloaded together.
        liveChapterConfigs.addAll(GlobalState.getLiveItems());
        liveChapterConfigs.addAll(courseAdapterClassBean.getBuildLiveChapterConfigs());
        // Resources are fetched under the COURSES type keyed by the course id as a string; the
        // completion callback continues to onCourseFinished.
        CourseResourceDownloader.downloadCourse(this, ResourceType.COURSES, courseAdapterClassBean.getId() + "",
                courseAdapterClassBean.getResourceMsg(), liveChapterConfigs, () -> {
                    onCourseFinished(courseAdapterClassBean);
                }, null);
    }

    @Override
    protected void initView() {
        tvContent = findViewById(R.id.tv_evaluation_guide_content);
        tvHint = findViewById(R.id.tv_evaluation_guide_hint);
        tvAction = findViewById(R.id.evaluation_guide_action);
        ivBack = findViewById(R.id.iv_evaluation_guide_back);
        ivBack.setOnClickListener(this);

        // The hint starts at the full five seconds, matching TOTAL.
        tvHint.setText(Html.fromHtml(String.format(getString(R.string.ceping_guide_rank_notice_2), "5")));
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dataString = getIntent().getStringExtra("data");
        // Missing or empty data shows a toast and closes the screen before anything is parsed.
        if (TextUtils.isEmpty(dataString)) {
            ToastUtils.show("数据异常");
            finish();
            return;
        }
        try {
            data = new JSONObject(dataString.replace("evaId", "id"));
            int status = data.optInt("status");
            // Status 2, the reset label, stores count 0 before the record is copied into
            // featureJson.
            if (status == 2) {
                data.put("count", 0);
            }
            // A fresh featureJson replaces any earlier one; optString and optInt fill missing keys
            // with empty text and 0.
            GlobalState.featureJson = new JsonObject();
            GlobalState.featureJson.addProperty("title", data.optString("title"));
            GlobalState.featureJson.addProperty("gameUrl", data.optString("gameUrl"));
            GlobalState.featureJson.addProperty("code", data.optString("code"));
            GlobalState.featureJson.addProperty("id", data.optInt("id"));
            GlobalState.featureJson.addProperty("count", data.optInt("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_evaluation_guide_back) {
            onBackPressedSupport();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Pending ticks are dropped so onCountdownTick cannot start a course after the
            // activity is destroyed.
            handler.removeMessages(0);
        }
        super.onDestroy();
    }
}
