// Stand-in for the Baidu SDK's internal class `c` (not served): the Runnable that b.java posts
// to hand a result to its owner's f(String) on the owner's handler thread.
package com.baidu.platform.comjni.map.cloud;

class c implements Runnable {
    private final b owner;
    private final String result;

    c(b owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.a_3.f(result);
    }
}
