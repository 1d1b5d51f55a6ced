/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which is not served here.
 * There is no WeChat app on the device, so registering the app with WeChat fails, as the SDK's
 * registration does when WeChat is not installed.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Registers the app id with the WeChat app; false when that is not possible. */
    boolean registerApp(String appId);
}
