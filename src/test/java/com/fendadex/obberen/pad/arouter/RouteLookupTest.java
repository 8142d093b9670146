package com.fendadex.obberen.pad.arouter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route map that the Application hands ARouter at start: the services the screens ask for resolve. */
@RunWith(RobolectricTestRunner.class)
public class RouteLookupTest {
    @Test
    public void servicesResolveThroughTheAppsRouteMap() {
        RouterService.ILogin login = RouterServices.getLoginService();
        assertNotNull("/mainpage/loginimpl", login);
        assertFalse("a fresh install is signed out", login.isLoggedIn());
        assertNotNull("/app/mainImpl", RouterServices.getAppService());
    }
}
