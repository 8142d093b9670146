/*
 * User and server details that LaunchParams reads from the global config.
 */
package com.fendadex.obberen.pad.launch;

import com.google.gson.JsonObject;

public interface LaunchInfoProvider {
    JsonObject getCookie();

    int getId();

    String getAfterClassApiBase();

    String getName();

    String getHeaderImg();
}
