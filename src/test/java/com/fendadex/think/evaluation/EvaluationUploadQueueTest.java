package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.think.evaluation.EvaluationSteps.evaluation;
import static com.fendadex.think.evaluation.EvaluationSteps.laya;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.evaluation.detail.EvaluationTestFragment;
import com.fendadex.think.homework.HomeworkUploadQueueTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screenshot queue an evaluation's page hands its unsent screenshots to when it closes: a homework one queued there stays homework. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationUploadQueueTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = EvaluationSteps.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /** A homework done: its first question answered with a screenshot, then the finish; back to the home. */
    private void homework(int work) throws Exception {
        AfterClassService.of(home.server).addHomework(work, "课后巩固" + work, "res_hw" + work, 2);
        HomeworkUploadQueueTest.answer(home, work);
    }

    @Test
    public void aQueuedHomeworkScreenshotGoesUpAsHomeworkNotWithTheEvaluationsOnes() throws Exception {
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        LiveService.of(home.server).failSignatures(1);
        homework(806);
        eventually(() -> false); // lets the refused signing settle: the screenshot stays queued
        home.openView("evaluation_lesson", evaluation(home.server, 32, 4, "res_eva32").toString());
        EvaluationTestFragment test = home.shown(EvaluationTestFragment.class);
        // The evaluation's screenshot fails to go up at once, so the page hands it to the queue when it is left.
        LiveService.of(home.server).failSignatures(1);
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"captureScreenComplete\",\"data\":{\"filePath\":\"" + AfterClassPages.answerShot("answer32.png")
                + "\",\"page\":1,\"submitData\":{\"answer\":\"1\",\"time\":12}}}}");
        eventually(() -> false);
        test.getView().findViewById(R.id.iv_evaluation_answer_back).performClick();
        HomePage.idle();
        HomePage.shownView(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        eventually(() -> false);
        homework(807);
        assertTrue("the new screenshot uploaded", eventually(() -> AfterClassService.of(home.server).answerImage(uid, 807, 1) != null));
        assertTrue("the queued homework one with it", eventually(() -> AfterClassService.of(home.server).answerImage(uid, 806, 1) != null));
    }
}
