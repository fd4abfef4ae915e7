// Stand-in for the Moxie SDK's result callback; false leaves the page to the SDK, which closes it.
package com.moxie.client.manager;

public class MoxieCallBack {
    public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
        return false;
    }

    public boolean onError(MoxieContext moxieContext, int errorCode, Throwable error) {
        return false;
    }
}
