/*
 * Holds one scan's image, decoded text, and code type (TYPE_QR or TYPE_EAN).
 */
package com.syderix;

import android.graphics.Bitmap;

public class ScanResult {

    public static final int TYPE_QR=0;
    public static final int TYPE_EAN=1;

    /*返回扫码图片*/
    public Bitmap bitmap;
    /* 返回的扫码结果*/
    public String content;
    /*返回的码类型*/
    public int type;
}
