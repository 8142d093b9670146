/*
 * Checks CourseManager's status verdict on an H5 script resource and the start of its download.
 * action builds a DownloadAction for one version of the same resource key, so successive calls
 * differ only in version and URL. The first test walks the status through the absent, recorded and
 * changed states. The second test makes the size request fail and waits for the listener to hear
 * of it.
 */
package com.fendadex.obberen.pad.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.obberen.pad.enums.ResourceStatus;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The resource-version comparison and the size request the start's H5 step and the course downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceStatusTest {

    private static DownloadAction action(String version) {
        ResourceConfigBean config = new ResourceConfigBean();
        config.setResourceKey("student_h5_script");
        config.setDownloadKey("student_h5_script");
        config.setChapterConfigEnum(ChapterConfigEnum.H5_JS);
        config.setTargetDir("/script");
        config.setUrl("http://127.0.0.1/res/student_h5_script/" + version + ".zip");
        config.setVersion(version);
        DownloadAction action = CourseManager.getInstance().toResource(StorageUtils.getH5Dir(), config);
        action.setConfig(config);
        return action;
    }

    @Test
    public void aSavedVersionIsNewestUntilAnotherIsServed() throws Exception {
        CourseManager manager = CourseManager.getInstance();
        DownloadAction first = action("1_0_1");
        assertEquals(ResourceStatus.NEED_DOWNLOAD, manager.getResourceStatus(first));

        // A file inside the action's target directory counts as unpacked content; deleting it
        // later changes the status.
        File unpacked = new File(first.getTargetDirOrNull(), "index.js");
        unpacked.getParentFile().mkdirs();
        unpacked.createNewFile();
        // Records this action's version as the one on disk, as a finished download would.
        manager.onResourceResult(first, ResourceType.H5);

        assertEquals(ResourceStatus.NEWEST, manager.getResourceStatus(action("1_0_1")));
        // Same key, different version: the recorded 1_0_1 no longer matches the served 1_0_2, so
        // an update is due.
        assertEquals(ResourceStatus.NEED_UPDATE, manager.getResourceStatus(action("1_0_2")));
        unpacked.delete();
        // With the file gone, the recorded version no longer counts and the resource needs a
        // download again.
        assertEquals(ResourceStatus.NEED_DOWNLOAD, manager.getResourceStatus(action("1_0_1")));
    }

    @Test
    public void aFailedSizeRequestReachesTheCaller() throws Exception {
        Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        DownloadAction unreachable = action("1_0_3");
        // Points the request at port 1 on loopback, where the test expects nothing to answer, so
        // the size request fails.
        unreachable.url = "http://127.0.0.1:1/res/student_h5_script/1_0_3.zip";
        List<Throwable> failures = new ArrayList<>();
        CourseManager.getInstance().startDownload(ResourceType.H5, "H5", List.of(unreachable), new DownloadListener() {
            @Override public void afterCheckResources(ResourceType type, Boolean isSuccess, List<DownloadAction> failedList) { }
            @Override public void onCancel() { }
            @Override public void onFailed(ResourceType type, ErrorStage stage, Throwable e) { failures.add(e); }
            @Override public void onProgress(ResourceType type, String key, int progress) { }
            @Override public void onSuccess(ResourceType type) { }
        });
        // eventually polls the condition instead of checking it once, so a failure reported after
        // startDownload returns is still seen.
        assertTrue("the failed HEAD is reported", HomePage.eventually(() -> !failures.isEmpty()));
    }
}
