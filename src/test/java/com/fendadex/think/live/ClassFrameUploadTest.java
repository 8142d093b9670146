package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.obberen.pad.recording.RecordingChannel;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** The class's recorded frames: written to slices on the device, each slice queued and uploaded; a refused slice kept and sent again when the recording ends. */
@RunWith(RobolectricTestRunner.class)
public class ClassFrameUploadTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = LiveClassHome.open();
    }

    @After
    public void tearDown() throws Exception {
        RecordCleaner.stopAll();
        home.close();
    }

    @Test
    public void aRefusedSliceIsKeptAndUploadedWhenTheRecordingEnds() throws Exception {
        LiveService live = LiveService.of(home.server);
        String uid = RouterServices.getLoginService().getUid();
        // The app_config's record module is on (value 1); the splash sets the bucket from its recordingChannel, 3: every user.
        RecordCleaner.setUploadBucket(3);
        live.failFrames(1);
        RecordingChannel channel = RecordCleaner.getChannel(uid, "room_701");
        channel.start();
        channel.write("{\"f\":1},");
        channel.write("{\"f\":1},");
        channel.write("{\"f\":2},");
        // The slice goes up when the channel changes files (every 5 s): the stand-in refuses it, the file stays on the device.
        assertTrue("the slice was sent", HomePage.eventually(() -> live.framesRefused() == 1));
        File room = new File(StorageUtils.getRecordingDir(), uid + File.separator + "room_701");
        HomePage.idle();
        assertEquals(Collections.emptyList(), live.frames("room_701"));
        String[] kept = room.list();
        assertTrue("the refused slice kept", kept != null && kept.length >= 1);
        java.util.Arrays.sort(kept);

        // The class ends: recording stops, the kept slice is sent again and the room's result reported.
        channel.enable();
        assertTrue("the result reported", HomePage.eventually(() -> live.framesFinished("room_701") != null));
        assertEquals(Collections.singletonList("{\"f\":1},{\"f\":2},"), live.frames("room_701"));
        assertEquals("1", live.framesFinished("room_701"));
        assertFalse("the uploaded slice deleted", new File(room, kept[0]).exists());
    }

    @Test
    public void aSliceStillInFlightWhenTheRecordingEndsIsSentAndTheResultReported() throws Exception {
        LiveService live = LiveService.of(home.server);
        RecordCleaner.setUploadBucket(3);
        RecordingChannel channel = RecordCleaner.getChannel(RouterServices.getLoginService().getUid(), "room_702");
        channel.start();
        channel.write("{\"f\":1},");
        // The stand-in answers nothing for a while: the slice sent at the first file change (5 s) is in flight when the class ends.
        synchronized (live) {
            for (long end = System.currentTimeMillis() + 6500; System.currentTimeMillis() < end; ) HomePage.idle();
            channel.enable();
        }
        assertTrue("the result reported", HomePage.eventually(() -> live.framesFinished("room_702") != null));
        assertEquals("1", live.framesFinished("room_702"));
    }
}
