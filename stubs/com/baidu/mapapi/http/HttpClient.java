// Stand-in for the Baidu map SDK's HttpClient (not served): only the callback types that the
// app's com/baidu/platform/comjni/map/cloud/b.java extends and reads.
package com.baidu.mapapi.http;

public class HttpClient {
    public enum HttpStateError {
        NETWORK_ERROR,
        SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }
}
