/*
 * Plain holder for one overlay category, filled field by field through setters; nothing is checked
 * or derived, so any field may be null.
 */
package com.telrania.sunsetEditor.POJO;

/**
 * One overlay category (refCode 270). id is the refCode of its item list; packageId names its folder.
 */
public class OverlayCategoryPojo {

    private String name;
    private String version;
    private String packageId;
    private String id;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
