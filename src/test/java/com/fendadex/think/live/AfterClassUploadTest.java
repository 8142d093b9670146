package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.fendadex.backend.BackendServer;
import com.fendadex.backend.LiveService;
import android.view.View;


import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;


import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** After a live class its recording (the courseware frames) is zipped and uploaded, and the server saves the record (a failed upload: AfterClassUploadRetryTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class AfterClassUploadTest {
    HomePage home;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        home = LiveClassHome.open();
        server = home.server;
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void theClassRecordingIsUploadedAfterLeaving() throws Exception {
        // The splash sets the frame upload's bucket from app_config's recordingChannel (3: every user).
        RecordCleaner.setUploadBucket(3);
        // The class goes on until the recording's first slice (the channel changes files every 5 s) is sent.
        int uid = recordAndLeaveClass(() -> !LiveService.of(server).frames("room_801").isEmpty());
        // When the class ends the recording channel is flushed and the room's result reported.
        assertTrue("the frames finished", HomePage.eventually(() -> LiveService.of(server).framesFinished("room_801") != null));
        assertEquals(Collections.singletonList("\"1\":[{\"page\":1}],\"2\":[{\"page\":2}],\"3\":[{\"page\":3}],"), LiveService.of(server).frames("room_801"));
        // The recording is closed, zipped (named by room and user), signed and put to the storage, and the server saves the record.
        String cosPath = "playback_record/playback_801/playback_student/playback_room_801_" + uid + ".zip";
        assertTrue("uploaded and recorded", HomePage.eventually(() -> !LiveService.of(server).records(uid).isEmpty()));
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getUpload(cosPath)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("{\"frameData\":{\"1\":[{\"page\":1}],\"2\":[{\"page\":2}],\"3\":[{\"page\":3}]}}",
                entries.get("playback_room_801/playback_student.json"));
        assertTrue(LiveService.of(server).records(uid).get(0).startsWith("801/"));
        // Once the server has it, the local zip is removed.
        assertTrue(HomePage.eventually(() -> !new File(StorageUtils.getResourceDir(), "liveCourseDir/zip/playback_room_801_" + uid + ".zip").exists()));
    }

    int recordAndLeaveClass() throws Exception {
        return recordAndLeaveClass(() -> true);
    }

    /** Enters class 801, lets the courseware record three frames, waits until the class has gone on long enough and leaves by the menu; the user's id. */
    int recordAndLeaveClass(BooleanSupplier classGoesOnUntil) throws Exception {
        LiveService.of(server).scheduleClass(801, "第8课 时钟", "cw_801", -60);
        home.openView("live_course", LiveClassHome.liveCourseParam(server, 801));
        LiveClassFragment live = home.shown(LiveClassFragment.class);
        View menuClose = live.getActivity().getWindow().getDecorView().findViewById(R.id.iv_video_close);
        // The courseware records the class: ready, then its frames (each a time key and its actions).
        LiveClassHome.courseware(BridgeAction.sendPlaybackDataToNative, "{\"args\":{\"type\":\"playbackRecord\",\"action\":\"ready\"}}");
        for (int i = 1; i <= 3; i++) {
            LiveClassHome.courseware(BridgeAction.sendPlaybackDataToNative, "{\"args\":{\"type\":\"playbackRecord\",\"action\":\"sendData\",\"frameData\":{\"" + i + "\":[{\"page\":" + i + "}]}}}");
        }
        assertTrue("the class went on", HomePage.eventually(classGoesOnUntil));
        menuClose.performClick();
        assertTrue("left the class", HomePage.eventually(() -> !live.isAdded()));
        HomePage.idle();
        HomePage.idle();
        return Integer.parseInt(RouterServices.getLoginService().getUid());
    }
}
