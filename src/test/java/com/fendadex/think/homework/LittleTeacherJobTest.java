package com.fendadex.think.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Job 14: the little teacher from the home's action: the chapter's explanation link found, the courseware fetched, the explanation page with its details; once the teacher commented the video, the submit page, the comment. */
@RunWith(RobolectricTestRunner.class)
public class LittleTeacherJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000014", "abc123", "小芳");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    private void open() throws Exception {
        home.openView("little_teacher", "{\"teacherVideoStatus\":{\"status\":0},\"data\":{\"chapterId\":41,\"liveId\":505,\"chapterName\":\"第6课 数一数\","
                + "\"courseResourceId\":\"res_lt1\",\"courseCategory\":\"math\",\"courseStep\":\"6\",\"courseType\":\"13\"},\"publicConfig\":"
                + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
    }

    @Test
    public void theLittleTeacherOpensTheExplanationAndThenTheTeachersComment() throws Exception {
        open();
        HomeworkLittleVideoFragmentNew explanation = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        // The explanation's details: due in 48 hours from the first look.
        TextView limit = explanation.getView().findViewById(R.id.btn_limit_time);
        assertTrue(HomePage.eventually(() -> limit.getText().toString().startsWith("剩余时间：")));
        // Nothing uploaded yet: the record button opens the recording page.
        explanation.getView().findViewById(R.id.btn_record).performClick();
        HomeworkLittleVideoRecordFragment record = AfterClassPages.awaitPage(home, HomeworkLittleVideoRecordFragment.class);
        record.onBackPressedSupport();
        HomePage.idle();
        explanation.onBackPressedSupport();
        HomePage.idle();

        // The video was uploaded and the teacher has reviewed and commented it: the record button leads to the submit page, the comment, the share.
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        AfterClassService.of(home.server).reviewLittleTeacher(uid, 505, home.server.getBaseUrl() + "/lt/505.mp4", "王老师", "讲得很清楚！", 1);
        open();
        explanation = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        HomeworkLittleVideoFragmentNew shown = explanation;
        assertTrue(HomePage.eventually(() -> "已完成".contentEquals(((TextView) shown.getView().findViewById(R.id.btn_limit_time)).getText())));
        explanation.getView().findViewById(R.id.btn_record).performClick();
        HomeworkLittleVideoSubmitFragment submit = AfterClassPages.awaitPage(home, HomeworkLittleVideoSubmitFragment.class);
        assertEquals("已点评", ((TextView) submit.getView().findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(View.VISIBLE, submit.getView().findViewById(R.id.btn_share).getVisibility());
        submit.getView().findViewById(R.id.ic_teacher_comment).performClick();
        assertTrue("the teacher's comment", HomePage.eventually(() -> HomePage.dialogShows("讲得很清楚！")));
        submit.getView().findViewById(R.id.btn_share).performClick();
        HomePage.idle();
        android.widget.ImageView qr = (android.widget.ImageView) HomePage.shownView(R.id.iv_qr_code);
        assertTrue("the share's QR code", HomePage.eventually(() -> qr.getDrawable() != null));
        submit.onBackPressedSupport();
        HomePage.idle();
        explanation.onBackPressedSupport();
        HomePage.idle();
    }
}
