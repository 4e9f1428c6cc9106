/*
 * Plain holder for one promo entry: each string field has a matching getter and setter, unchecked
 * and null until set.
 */
package com.telrania.sunsetEditor.POJO;

/**
 * One rotating promo icon (refCode 599). appId is the store URL; packageAp the bare package name.
 */
public class PlayStorePOJO {

    private String name;
    private String icon;
    private String appId;
    private String packageAp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageAp() {
        return packageAp;
    }

    public void setPackageAp(String packageAp) {
        this.packageAp = packageAp;
    }
}
