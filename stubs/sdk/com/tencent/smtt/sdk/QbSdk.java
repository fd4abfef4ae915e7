// Stand-in for the Tencent X5 web view SDK: the system WebView is always used, so nothing to do.
package com.tencent.smtt.sdk;

public class QbSdk {
    public static void forceSysWebView() {
    }
}
