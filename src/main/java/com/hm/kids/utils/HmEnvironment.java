package com.hm.kids.utils;

import com.fendadex.obberen.pad.helper.EnvironmentHelper;

/**
 * Environment of the programming course: 0 dev, 1 test (uat), 2 production. Follows the app's
 * environment setting (0 release, 1 uat, 2 dev, 3 pre).
 */
public class HmEnvironment {

    public static int getEnv() {
        switch (EnvironmentHelper.getEnvironment2()) {
            case 0:
                return 2;
            case 2:
                return 0;
            default:
                return 1;
        }
    }
}
