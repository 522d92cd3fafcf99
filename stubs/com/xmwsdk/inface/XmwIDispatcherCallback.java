// Stand-in for the XMW channel SDK's callback type (the SDK is served by no registry).
package com.xmwsdk.inface;

public interface XmwIDispatcherCallback {
    void onFinished(int error_code, String data);
}
