package com.fendadex.obberen.pad.course;

import static org.junit.Assert.assertEquals;

import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.obberen.pad.enums.ResourceStatus;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The resource-version comparison the start's H5 step and the course downloads rest on. */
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

        File unpacked = new File(first.getTargetDirOrNull(), "index.js");
        unpacked.getParentFile().mkdirs();
        unpacked.createNewFile();
        manager.onResourceResult(first, ResourceType.H5);

        assertEquals(ResourceStatus.NEWEST, manager.getResourceStatus(action("1_0_1")));
        assertEquals(ResourceStatus.NEED_UPDATE, manager.getResourceStatus(action("1_0_2")));
        unpacked.delete();
        assertEquals(ResourceStatus.NEED_DOWNLOAD, manager.getResourceStatus(action("1_0_1")));
    }
}
