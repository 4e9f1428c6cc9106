package com.telrania.sunsetEditor.POJO;

/**
 * One sticker category (refCode 201); its file has the same shape as an overlay category's.
 */
public class StickerCategoryPojo extends OverlayCategoryPojo {
}
