/*
 * Plain data holder for one banner entry: every field is a string set through bean-style accessors
 * with no checks, so each is null until its setter runs.
 */
package com.telrania.sunsetEditor.POJO;

/**
 * One promoted app of the banner list (refCode 539). Image and icon hold full URLs.
 */
public class BannerPOJO {

    private String imageNew;
    private String promoApp;
    private String refCode;
    private String icon;
    private String cta;
    private String version;
    private String packageDesc;
    private String packageId;
    private String packageName;
    private String frameType;

    public String getImageNew() {
        return imageNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getPromoApp() {
        return promoApp;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }
}
