/*
 * Receives the outcome of an HTTP request made for its owner: a successful response string is
 * stored in owner.h and then handled, and a failure is passed to the owner as a numeric code.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends
        HttpClient.ProtoResultCallback {

    final a owner;

    b(a owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        // The result is stored before either branch runs, so owner.h holds it whichever path
        // handles it.
        owner.h = result;

        if(owner.a()) {
            owner.f(result);
        } else {
            // When owner.a() is false, the result is posted through owner.g instead of handled inline.
            owner.g.post(new c(this, result));
        }
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // A network error is reported as -3, and any other failure state as 1.
        if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
            a.access$4400(owner, -3);
        } else {
            a.access$4400(owner, 1);
        }
    }
}
