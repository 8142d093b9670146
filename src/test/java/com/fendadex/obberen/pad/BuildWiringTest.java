package com.fendadex.obberen.pad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's wiring: the manifest package, aapt's R for it and for the other R packages, read by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {
    @Test
    public void resourcesOfEveryRPackageResolveInTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.fendadex.obberen.pad", app.getPackageName());
        assertEquals(R.string.app_name, com.fendadex.common.R.string.app_name);
        assertEquals(R.string.app_name, com.hm.kids.R.string.app_name);
        assertEquals(app.getString(R.string.app_name), app.getString(com.fendadex.think.mainpage.R.string.app_name));
    }
}
