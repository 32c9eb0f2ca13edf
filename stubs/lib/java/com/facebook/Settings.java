// Stand-in for the Facebook SDK's settings: holds the application id.
package com.facebook;

/** SDK-wide settings. */
public class Settings {

    private static volatile String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
