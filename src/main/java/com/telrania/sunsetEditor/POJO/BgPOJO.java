/*
 * Plain holder for one background entry; name, version and image are strings, null until set, and
 * only image has a getter.
 */
package com.telrania.sunsetEditor.POJO;

/**
 * One downloadable background of a category. image holds its full URL.
 */
public class BgPOJO {

    private String name;
    private String version;
    private String image;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
