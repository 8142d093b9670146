package com.fendadex.think.live;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A failed upload of the class recording is shown over the home and retried from there (one home per class: the class releases Laya). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class AfterClassUploadRetryTest {
    private final AfterClassUploadTest base = new AfterClassUploadTest();

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() throws Exception {
        base.tearDown();
    }

    @Test
    public void aFailedUploadIsShownAndRetried() throws Exception {
        LiveService.of(base.server).failSignatures(1);
        int uid = base.recordAndLeaveClass();
        // The signing fails: the failure shows over the home with its retry, and the zip stays.
        View decor = base.home.controller.get().getWindow().getDecorView();
        assertTrue("failure shown", HomePage.eventually(() -> decor.findViewById(R.id.tv_restart_upload) != null));
        assertTrue(new File(StorageUtils.getResourceDir(), "liveCourseDir/zip/playback_room_801_" + uid + ".zip").isFile());
        assertTrue(LiveService.of(base.server).records(uid).isEmpty());
        decor.findViewById(R.id.tv_restart_upload).performClick();
        assertTrue("uploaded on retry", HomePage.eventually(() -> !LiveService.of(base.server).records(uid).isEmpty()));
        assertTrue("failure gone", HomePage.eventually(() -> decor.findViewById(R.id.tv_restart_upload) == null));
    }
}
