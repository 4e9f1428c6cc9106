/*
 * Holds one app entry with a name, an id that the grid adapter opens as a URI, and an icon image
 * string that Picasso loads; the annotation names it "AppSettings" for Parse.
 */
package com.telrania.sunsetEditor;

import com.parse.ParseClassName;

@ParseClassName("AppSettings")
public class AppSettings{

    private String appName;
    private String appId;
    private String appIconImage;

    public String getAppIconImage() {
        return appIconImage;
    }

    public void setAppIconImage(String appIconImage) {
        this.appIconImage = appIconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
