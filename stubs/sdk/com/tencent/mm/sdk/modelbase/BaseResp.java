/*
 * Stand-in for the WeChat open SDK (not served by any package registry here): only the members
 * that ShareActivity uses. WeChat itself is not here; see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
