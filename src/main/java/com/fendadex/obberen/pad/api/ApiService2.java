package com.fendadex.obberen.pad.api;

import c.a.l;
import c.a.t;

import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.RefreshAuthBean;
import com.fendadex.obberen.pad.bean.request.CourseRemind;
import com.fendadex.obberen.pad.bean.request.GoOverBean;

import h.y.a_2;
import h.y.c_2;
import h.y.e_2;
import h.y.o;

/**
 * Paths are relative, so the host comes from whatever builds this interface. The review, token and
 * course calls return l; the two Abtest calls return t.
 */
public interface ApiService2 {

    /**
     * 完成复核
     */
    @e_2
    @o("api_index.php/index/review/setReviewFinish")
    l<HttpResponse<GoOverAnswerResultBean>> setReviewFinish(@c_2("subjectId") int subjectId);

    /**
     * 提交复核结果
     */
    @o("api_index.php/index/review/setAnswer")
    l<HttpResponse<GoOverAnswerResultBean>> submitAnswer(@a_2 GoOverBean bean);


    /**
     * 刷新 token
     */
    @o("route_student/token/refresh")
    l<HttpResponse<RefreshAuthBean>> refreshToken();

    /**
     * 获取当前课程的剩余时间
     */
    @o("api_index.php/magic/user/courseRemain")
    l<HttpResponse<CourseRemind>> getCourseRemain();

    /**
     * 获取开关情况
     */
    @o("api_index.php/student/Abtest/getUserModulesStatus")
    t<HttpResponse<JsonObject>> getUserModulesStatus();

    /**
     * 更新激活状态
     */
    @e_2
    @o("api_index.php/student/Abtest/updateActivationStatus")
    t<HttpResponse<JsonObject>> updateActivationStatus(@c_2("code") String code);
}
