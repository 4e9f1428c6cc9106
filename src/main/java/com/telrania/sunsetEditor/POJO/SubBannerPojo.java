package com.telrania.sunsetEditor.POJO;

/**
 * One sticker of a category; its entry has the same shape as an overlay's.
 */
public class SubBannerPojo extends SubBannerOverlaypojo {
}
