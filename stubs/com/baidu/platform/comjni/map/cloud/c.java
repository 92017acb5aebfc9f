// Stand-in for the Baidu SDK's internal class `c` (not served): the Runnable that b.java posts
// to hand a result to its owner's f(String) on the owner's handler thread.
package com.baidu.platform.comjni.map.cloud;

class c implements Runnable {
    private final b callback;
    private final String result;

    c(b callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.owner.f(result);
    }
}
