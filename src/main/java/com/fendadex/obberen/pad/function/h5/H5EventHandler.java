/*
 * Handles H5 messages for a Laya fragment: "requestOpenView" asks native code to open a page, and
 * "en_send_card_success_time" reports course timing. For an open request, handleRequestOpenView
 * parses the message into H5BaseData, looks up its subModule in H5EventAction, replies with a
 * Native or H5 result, and dispatchOpenView then routes to a screen through KlzzNavigator. Most
 * routes first send the H5 UI shutdown message through shutdownH5Ui and then navigate. The
 * course-timing path reports to the mmears service and may push an en_ai_course_start message back
 * to H5 through showAiReminder.
 */
package com.fendadex.obberen.pad.function.h5;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.h5_event_data.EnCourseNoticeBean;
import com.fendadex.obberen.pad.bean.h5_event_data.EnEvaluationGradingBean;
import com.fendadex.obberen.pad.bean.h5_event_data.EnPreviewHomeworkBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5BaseData;
import com.fendadex.obberen.pad.bean.h5_page_params.MMEvaluationDataBean;
import com.fendadex.obberen.pad.enums.H5EventAction;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;

import java.util.List;

import org.json.JSONObject;

public class H5EventHandler extends H5MessageHandler {

    public H5EventHandler(BaseLayaFragment fragment) {
        super(fragment);
    }

    /**
     * Passes the inner data's value and type plus the outer desc to the test-evaluation screen;
     * the H5 UI is left open.
     */
    private void showEvaluation(MMEvaluationDataBean.DataBeanX dataBeanX) {
        MMEvaluationDataBean.DataBeanX.DataBean data = dataBeanX.getData();
        KlzzNavigator.fromFragment(fragment)
                .toMagicEarsTestEvaluation(data.getValue(), dataBeanX.getDesc(), data.getType());
    }

    private void dispatchOpenView(H5BaseData data, H5BaseData.DataBean dataBean, H5EventAction subModule) {
        JsonObject param = dataBean.getParam();
        // Enum values without a case fall through and do nothing beyond the result already sent.
        switch (subModule) {
            case en_open_preView:
                // Nothing is opened here; a listener carrying this handler, the request and its
                // param is registered with the mmears service.
                RouterServices.getMmearsService().registerMmearsListener(new H5OpenViewCallback(this, data, param));
                break;
            case en_evaluation_monthly:
            case en_evaluation_phase:
                // A missing or JSON-null param opens the evaluation list; otherwise the param is
                // parsed, and the evaluation screen opens only when parsing and getData both give
                // a value.
                if(null==param || param.isJsonNull()){
                    KlzzNavigator.fromFragment(fragment).toMagicEarsEvaluationList();
                }else{
                    NullableValue.ofNullable(GsonUtils.fromJson(param.toString(), MMEvaluationDataBean.class))
                            .map(MMEvaluationDataBean::getData)
                            .ifPresent(it -> {
                                showEvaluation(it);
                            });
                }
                break;
            case en_evaluation_grading:
                // A missing or JSON-null param shows an error toast; otherwise it must contain data. It is parsed before the H5 UI
                // is shut down, so a parse failure leaves the H5 UI open.
                if(null==param || param.isJsonNull()){
                    ToastHelper.showError("数据出错");
                    break;
                }
                EnEvaluationGradingBean enEvaluationGradingBean = GsonUtils.fromJson(param.toString(), EnEvaluationGradingBean.class);
                shutdownH5Ui(data);
                KlzzNavigator.fromFragment(fragment).toAIEnglishList(String.valueOf(enEvaluationGradingBean.getData().getRankLevel()));
                break;
            case en_assessment_center:
                // Opens the list without shutting down the H5 UI.
                KlzzNavigator.fromFragment(fragment).toMagicEarsEvaluationList();
                break;
            case en_open_review:
            case en_open_preClass:
                // A null or JSON-null param shows an error toast; a parsed bean without data does
                // nothing, not even a toast.
                if(null!=param && !param.isJsonNull()){
                    EnPreviewHomeworkBean enPreviewHomeworkBean = GsonUtils.fromJson(param.toString(), EnPreviewHomeworkBean.class);
                    if(null!=enPreviewHomeworkBean && null!=enPreviewHomeworkBean.getData()){
                        EnPreviewHomeworkBean.DataBeanX dataBeanX = enPreviewHomeworkBean.getData();
                        EnPreviewHomeworkBean.DataBeanX.DataBean dataBean1 = dataBeanX.getData();
                        // Builds the page parameter from the inner course data plus the outer desc
                        // as topic; putString is used for the id and teacher name, putValue for
                        // the rest.
                        JsonElement noticeParam = JsonBuilder2.create()
                                .putString("classroom_id", dataBean1.getCourseId()) //课堂号
                                .putString("teacher_name", dataBean1.getTeacherName()) //老师姓名
                                .putValue("lesson", dataBean1.getLesson())
                                .putValue("level", dataBean1.getLevel())
                                .putValue("unit", dataBean1.getUnit())
                                .putValue("courseType", dataBean1.getCourseType())
                                .putValue("startTime", dataBean1.getStartTime())
                                .putValue("endTime", dataBean1.getEndTime())
                                .putString("topic", dataBeanX.getDesc()) //标题
                                .build();
                        shutdownH5Ui(data);
                        KlzzNavigator.fromFragment(fragment).toMagicEarsPreviewAndReview(noticeParam.toString());
                    }
                }else{
                    ToastHelper.showError("数据出错");
                }
                break;
            case en_open_preReview:
                // Only the param's "data" element is forwarded. If its toString() is empty, a
                // toast is shown and the method returns before the H5 UI is shut down.
                JsonElement reviewData = JsonUtils.getJsonObject(param,"data");
                if(TextUtils.isEmpty(reviewData.toString())){
                    ToastUtils.showShort("数据异常");
                    return;
                }
                shutdownH5Ui(data);
                KlzzNavigator.fromFragment(fragment).toMagicEarsPreviewAndReview(reviewData.toString());
                break;
            case en_open_topicLesson:
                shutdownH5Ui(data);
                // param must hold a "level" entry read as a string; it is read after the H5 UI has
                // already been shut down.
                KlzzNavigator.fromFragment(fragment).toMagicEarsSpecialSubject(param.get("level").getAsString());
                break;
            case en_chinese_teacher_ai:
                Log.e("debug ---- ", "en_chinese_teacher_ai");
                shutdownH5Ui(data);
                // Passes the "data" element itself rather than its string form.
                KlzzNavigator.fromFragment(fragment).toMagicEarsAIClass(JsonUtils.getJsonObject(param,"data"));
                break;
            case en_open_lookCourse:
                JsonElement openLookCourseElement = JsonUtils.getJsonObject(param,"data");
                if(TextUtils.isEmpty(openLookCourseElement.toString())){
                    ToastUtils.showShort("数据出错");
                    return;
                }
                shutdownH5Ui(data);
                KlzzNavigator.fromFragment(fragment).toMagicEarsCourseWare(openLookCourseElement.toString());
                break;
            case en_open_liveClass:
                if(null!=param && !param.isJsonNull()){
                    LogFacade.infoNative("params is :"+param.toString());
                    shutdownH5Ui(data);
                    // The whole param, not only its data, is passed on as a string.
                    KlzzNavigator.fromFragment(fragment).toMagicEarsLiveClass(param.toString());
                }else{
                    ToastHelper.showError("数据出错!");
                }
                break;
            case en_open_ai_course_list:
              if (null!=param && !param.isJsonNull()){
                  // All three fields are read before shutdown. Example: cnStatus true and enStatus
                  // false opens the Chinese list for level; both false shows an error toast after
                  // the H5 UI is already shut down.
                  boolean cnStatus = param.get("cnStatus").getAsBoolean();
                  boolean enStatus = param.get("enStatus").getAsBoolean();
                  String level = param.get("level").getAsString();
                  shutdownH5Ui(data);
                  if(cnStatus && enStatus){
                      KlzzNavigator.fromFragment(fragment).toAIChoose(level);
                  }else if(cnStatus && !enStatus){
                      KlzzNavigator.fromFragment(fragment).toAIChineseList(level);
                  }else if(!cnStatus && enStatus){
                      KlzzNavigator.fromFragment(fragment).toAIEnglishList(level);
                  }else{
                      ToastHelper.showError("数据出错!");
                  }
              }else{
                  ToastHelper.showError("数据出错!");
              }
                break;
            // This route and the next only call the mmears service and leave the H5 UI open.
            case en_help:
                RouterServices.getMmearsService().resetMmears();
                break;
            case en_system_setting:
                RouterServices.getMmearsService().startMmears();
                break;


        }
    }

    /**
     * Does nothing unless the mmears service is ready. Its id is parsed as JSON and the "data"
     * object taken; when GlobalState is enabled and that object exists, every key in it is copied
     * into an en_ai_course_start message with msgid "live", which is sent to H5.
     */
    private void showAiReminder(){
        RouterService.Mmears mmearsService = RouterServices.getMmearsService();
        if (mmearsService.isMmearsReady()){
            LogFacade.infoNative("show ai reminder");
            JsonObject jsonObject = GsonUtils.fromJson(mmearsService.getMmearsId(), JsonObject.class).getAsJsonObject("data");
            if (GlobalState.isEnabled() && jsonObject != null){
                H5Message h5Message = H5Message.create();
                h5Message.setAction("en_ai_course_start");
                h5Message.setMsgid("live");
                for (String key : jsonObject.keySet()) {
                    h5Message.addDataProperty(key,jsonObject.get(key));
                }
                LogFacade.infoNative("h5Message.send()");
                h5Message.send();
            }
        }
    }

    @Override
    protected void handleAction(String action, JSONObject jsonObject) throws Exception {
        // Any other action is ignored.
        switch (action) {
            case "requestOpenView":
                handleRequestOpenView(jsonObject);
                break;
            case "en_send_card_success_time": {
                // getJSONObject throws if "data" is missing, and the exception propagates out of
                // handleAction.
                EnCourseNoticeBean enCourseNoticeBean = GsonUtils.fromJson(jsonObject.getJSONObject("data").toString(), EnCourseNoticeBean.class);

                // Walks bean, then courseData, then data; the resulting list is checked for null
                // below.
                List<EnCourseNoticeBean.CourseDataBean.DataBean> courseDataList = NullableValue.ofNullable(enCourseNoticeBean)
                        .map(EnCourseNoticeBean::getCourseData)
                        .map(EnCourseNoticeBean.CourseDataBean::getData)
                        .get();
                if (courseDataList != null && courseDataList.size() > 0) {
                    // A non-empty list is reported to the mmears service with the current
                    // timestamp, the prepare time, the list as JSON and the flag true.
                    RouterServices.getMmearsService().reportMmearsEvent(enCourseNoticeBean.getCurrentTimestamp(), enCourseNoticeBean.getPrepareTime(), GsonUtils.toJson(courseDataList), true);
                    // 课程状态为 4 或 5 时不展示提醒
                    boolean needShow = true;
                    // Example: statuses [1, 4] stop the loop at 4, so no reminder is shown; [1, 2]
                    // leaves needShow true and the reminder is shown.
                    for (EnCourseNoticeBean.CourseDataBean.DataBean dataBean  : courseDataList){
                        if (dataBean.getCourseStatus()== 4 || dataBean.getCourseStatus()== 5){
                            needShow = false;
                            break;
                        }
                    }
                    if (needShow){
                        showAiReminder();
                    }
                }else {
                    // A null or empty list is not reported but still triggers the reminder.
                    LogFacade.infoNative("courseDataList empty");
                    showAiReminder();
                }
            }
            break;
        }
    }

    /**
     * The result goes back to H5 before any routing. An unknown subModule makes valueOf throw
     * IllegalArgumentException, which is answered with an H5 result and stops there; a known one
     * gets a Native result and is then dispatched.
     */
    protected void handleRequestOpenView(JSONObject jsonObject) {
        H5BaseData data = parseData(jsonObject);
        H5BaseData.DataBean dataBean = data.getData();
        H5EventAction subModule;
        try {
            subModule = H5EventAction.valueOf(dataBean.getSubModule());
            sendNativeResult(data);
        } catch (IllegalArgumentException e) {
            sendH5Result(data);
            return;
        }
        dispatchOpenView(data, dataBean, subModule);
    }




}
