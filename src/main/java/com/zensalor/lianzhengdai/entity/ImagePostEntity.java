/*
 * Holds an image upload reply, where code 1 means success and data holds the image address.
 */
package com.zensalor.lianzhengdai.entity;

/**
 * Description: 图片上传的返回（code 1 成功）
 */
public class ImagePostEntity {

    private int code;
    /** 图片地址 */
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
