/*
 * Stand-in for the WeChat open SDK (not served by any package registry here): only the members
 * that ShareActivity uses. WeChat itself is not here; see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject {
    public Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
