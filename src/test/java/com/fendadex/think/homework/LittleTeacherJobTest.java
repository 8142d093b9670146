package com.fendadex.think.homework;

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

/** Job 14: the little teacher from the home's action: the chapter's explanation link found, the courseware fetched, the explanation page. */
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

    @Test
    public void theLittleTeacherOpensTheChaptersExplanation() throws Exception {
        home.openView("little_teacher", "{\"teacherVideoStatus\":{\"status\":0},\"data\":{\"chapterId\":41,\"liveId\":505,\"chapterName\":\"第6课 数一数\","
                + "\"courseResourceId\":\"res_lt1\",\"courseCategory\":\"math\",\"courseStep\":\"6\",\"courseType\":\"13\"},\"publicConfig\":"
                + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
        HomeworkLittleVideoFragmentNew explanation = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        HomePage.idle();
        explanation.onBackPressedSupport();
        HomePage.idle();
    }
}
