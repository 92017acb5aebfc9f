// Stand-in for the Baidu SDK's internal cloud-search class `a` (not served), holding exactly the
// members the app's b.java uses: the raw result h, the delivery handler g, a() telling whether
// the caller already runs on g's thread, f(result) handling a result and access$4400 reporting
// an error code. Nothing in the app starts a cloud search, so results and errors are only logged.
package com.baidu.platform.comjni.map.cloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class a {
    String h;
    final Handler g = new Handler(Looper.getMainLooper());

    boolean a() {
        return Looper.myLooper() == g.getLooper();
    }

    void f(String result) {
        Log.i("BaiduCloud", "result: " + result);
    }

    static void access$4400(a owner, int error) {
        Log.i("BaiduCloud", "error: " + error);
    }
}
