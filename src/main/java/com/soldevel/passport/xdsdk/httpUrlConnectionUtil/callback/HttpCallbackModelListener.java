package com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback;

/**
 * Result of a request made by HttpUrlConnectioHelper: the reply parsed as JSON, or the failure.
 */
public interface HttpCallbackModelListener {
    void onFinish(Object response);
    void onError(Exception e);
}
