/* Stand-in for the WeChat SDK's API handle (an outside SDK): see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
