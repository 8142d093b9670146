/*
 * Builds an UploadManager directly on the home's activity and cancels it first. It then hands the
 * manager one video and checks that the callback still gets a single result with status 1. The
 * video is a small byte array written to the cache dir, with a bitrate registered for its path in
 * Robolectric's metadata shadow; its cover is a screenshot file. Results go into a
 * CopyOnWriteArrayList, so the callback can add to it while the waiting test reads it without
 * extra locking.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.homework.file.FileResultBean;
import com.fendadex.think.homework.file.FileUploadBean;
import com.fendadex.think.homework.upload.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The little-teacher video upload: a manager whose upload dialog was closed uploads the next video given to it. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerReuseTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000021", "abc123", "小芳");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void anUploadClosedOnceUploadsTheNextVideoWithTheSameManager() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lt.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Robolectric's metadata shadow looks values up by data source path, so the bitrate is
        // keyed by the same path the bean is given.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        FileUploadBean file = new FileUploadBean(video.getPath());
        file.setVideoAlbumPath(AfterClassPages.answerShot("lt_cover.png").getPath());
        UploadManager manager = new UploadManager(home.controller.get());
        // Cancel comes before any upload; the test checks that the manager still uploads after it.
        manager.cancel(); // the upload dialog closed
        List<FileResultBean> uploaded = new CopyOnWriteArrayList<>();
        manager.upload(Collections.singletonList(file), 4099, new UploadManager.UploadCallback() {
            @Override
            public void onUploaded(List<FileResultBean> list) {
                uploaded.addAll(list);
            }

            @Override
            public void onCancel() {
            }
        });
        assertTrue("the video uploaded", HomePage.eventually(() -> !uploaded.isEmpty()));
        // Exactly one file was given, so the first result is the video's.
        assertEquals(1, uploaded.get(0).getStatus());
    }
}
