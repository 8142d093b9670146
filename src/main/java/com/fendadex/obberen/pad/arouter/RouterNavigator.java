/*
 * Declares the factory contracts that let one feature module open another module's screens without
 * depending on it at compile time. Every nested interface extends ARouter's IProvider. A caller
 * gets an implementation from ARouter at runtime, and ARouter runs its init(Context) before
 * handing it over. Methods return either an Intent for the caller to start or a BaseFragment<?>
 * for the caller to show; only startAIClass and startLiveClass in Mmears act directly and return
 * nothing. The interfaces share no state and need no call order beyond getting the provider first.
 */
package com.fendadex.obberen.pad.arouter;

import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.DataWrap;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The screens each feature module builds for KlzzNavigator, looked up through ARouter by the
 * module's "/x/navigator" path: fragments for the container's stack, intents for activities.
 */
public interface RouterNavigator {

    /**
     * Every method of the main page provider returns an Intent, so the caller decides when and how
     * the activity is started.
     */
    interface MainPage extends IProvider {
        Intent buildCourseIntent(boolean showLogout);

        Intent buildMineIntent();

        Intent buildTabIntent(int position);

        Intent buildMainIntent();

        Intent buildPlayIntent(String url, boolean flag);

        Intent buildCheckInIntent();

        Intent buildRankIntent();

        Intent buildAboutIntent();

        Intent buildTextIntent(String content, boolean fromLink);

        Intent buildShareIntent(String code);

        Intent buildGradeIntent(int isBindWechat, String phone, int show);

        Intent buildUrlIntent(String phone);

        Intent buildResourceIntent(ArrayList<AppConfigBean.ResList> resList, long fileSize, int position);

        Intent buildFeedbackIntent(FeedbackAndSuggestBean info, String cardId, boolean show);

        Intent buildDataIntent(DataWrap data);

        Intent buildSettingsIntent();

        Intent buildHomeIntent(boolean show);

        Intent buildWebIntent(String url, boolean showLogout);
    }

    /**
     * Mixes activity intents for records and boutique videos with fragment factories that take a
     * whole config bean instead of separate ids.
     */
    interface AiRecord extends IProvider {
        Intent buildRecordIntent(int evaId, int campId, int recordCid);

        BaseFragment<?> createCourseFragment(VipCourseConfigBean bean);

        BaseFragment<?> createCourseDetailFragment(VipCourseConfigBean bean);

        Intent buildRecordDetailIntent(int campId, int recordCid);

        Intent buildBoutiqueIntent(String title, String courseResourceId, BoutiqueConfigBean bean);

        /**
         * Has exactly the same parameter list as buildBoutiqueIntent, so only the method name at
         * the call site picks between the two.
         */
        Intent buildBoutiqueLinkIntent(String title, String courseResourceId, BoutiqueConfigBean bean);

        /**
         * Takes the same three ids as buildRecordIntent and adds the evaluation flag, which the
         * other overload does not pass.
         */
        Intent buildRecordIntentWithFlag(int evaId, int campId, int recordCid, boolean evaluation);

        BaseFragment<?> createNewRecordFragment(NewAIRecordBean bean);

        BaseFragment<?> createCourseReviewFragment(VipCourseConfigBean bean);
    }

    /**
     * Every method of this provider takes evaId, so the same evaluation id flows into the
     * fragment, the submit screen and each report.
     */
    interface Evaluation extends IProvider {
        BaseFragment<?> createEvaluationFragmentByCode(String evaCode, String evaUrl, int evaId);

        Intent buildEvaluationSubmitIntent(int evaId, int evaDetailId, String gameUrl, String topic, String evaCode, JsonObject result);

        Intent buildExaminationReportIntent(int evaId, boolean type);

        BaseFragment<?> createStageReportFragment(int evaId, String gameUrl, String params);

        Intent buildRateReportIntent(int evaId, String courseStep, String code);

        Intent buildTopicReportIntent(int evaId);

        BaseFragment<?> createTopicStateReportFragment(int evaId, String params);

        Intent buildCampReportIntent(int evaId);
    }

    /**
     * The fragment factories return BaseFragment<?>, so callers never see the concrete type
     * argument of the module's fragment.
     */
    interface Homework extends IProvider {
        BaseFragment<?> createHomeworkFragment(int position, int evdId, String title, String gameUrl, boolean localResource, PlayMode playMode);

        BaseFragment<?> createHomeworkReviewFragment(CourseReviewData courseReviewData);

        BaseFragment<?> createHomeworkAnswerFragment(ArrayList<AnswerViewBean> quesData, int currentIndex, ArrayList<ResourceConfigBean> resources);

        /**
         * Takes the same two beans as createLittleTeacherFragment but in reverse order; the
         * compiler catches swapped arguments, but calling the wrong factory still compiles.
         */
        BaseFragment<?> createHomeworkReviewWithTeacher(CourseReviewData courseReviewData, LittleTeacherBean littleTeacherBean);

        /**
         * Activity counterpart of createHomeworkAnswerFragment, with the same three arguments plus
         * url; despite the create prefix it returns an Intent.
         */
        Intent createAnswerViewPageIntent(ArrayList<AnswerViewBean> quesData, int currentIndex, ArrayList<ResourceConfigBean> resources, String url);

        BaseFragment<?> createHomeworkResultFragment(HomeworkResultBean resultBean, HomeWorkDetailBean detailBean, boolean isRedo);

        BaseFragment<?> createLittleTeacherFragment(LittleTeacherBean littleTeacherBean, CourseReviewData courseReviewData);

        BaseFragment<?> createHomeworkDetailFragment(HomeWorkDetailBean detailBean);

        /**
         * Same first six parameters as createHomeworkFragment, plus the trailing sensors string.
         */
        BaseFragment<?> createHomeworkFragmentWithType(int position, int evdId, String title, String gameUrl, boolean localResource, PlayMode playMode, String sensors);
    }

    interface Live extends IProvider {
        BaseFragment<?> createLiveFragment(CourseAdapterClassBean classBean, GoClassBean goClassBean, int type);
    }

    /**
     * Two styles mixed here: the start methods act at once and return void, the rest return
     * Intents. startAIClass takes a parsed JsonObject, while startLiveClass, buildCourseWareIntent
     * and buildPreviewAndReviewIntent take raw JSON strings.
     */
    interface Mmears extends IProvider {
        void startAIClass(JsonObject jsonData);

        Intent buildAIChooseIntent(String level);

        Intent buildAIEnglishListIntent(String level);

        Intent buildAIChineseListIntent(String level);

        Intent buildSpecialSubjectIntent(String level);

        void startLiveClass(String jsonData);

        Intent buildCourseWareIntent(String jsonData);

        Intent buildPreviewAndReviewIntent(String json);

        Intent buildEvaluationIntent(String url);

        Intent buildBrowserIntent(String url, String title, int id);

        Intent buildEvaluationListIntent();
    }

    /**
     * Both playback factories take the same PlaybackPageData, so one page-data object can feed
     * either screen.
     */
    interface Playback extends IProvider {
        BaseFragment<?> createPlaybackFragment(PlaybackPageData pageData);

        BaseFragment<?> createPlaybackReviewFragment(PlaybackPageData pageData);
    }

    interface Preview extends IProvider {
        BaseFragment<?> createPreviewFragment(PreviewPageData previewData);
    }

    interface Review extends IProvider {
        BaseFragment<?> createReviewFragment(CourseReviewData courseReviewData);
    }

    /**
     * Has no parameters, so the caller cannot pass any data into this fragment through the
     * factory.
     */
    interface Spirits extends IProvider {
        BaseFragment<?> createSpiritsFragment();
    }
}
