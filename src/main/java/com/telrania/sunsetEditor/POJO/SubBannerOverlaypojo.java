/*
 * Carries one overlay entry as four strings filled one by one through setters; only name and image
 * can be read back, and SubBannerPojo reuses the same fields for sticker entries.
 */
package com.telrania.sunsetEditor.POJO;

/**
 * One overlay of a category. name is the file name it is stored under.
 */
public class SubBannerOverlaypojo {

    private String name;
    private String changeTag;
    private String image;
    private String productId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
