package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends
        HttpClient.ProtoResultCallback {

    final a a_3;

    b(a owner) {
        this.a_3 = owner;
    }

    @Override
    public void onSuccess(String result) {
        // The raw result is stored before either dispatch path runs.
        a_3.h = result;

        if(a_3.a()) {
            a_3.f(result);
        } else {
            // When a_3.a() is false, the result is posted through a_3.g instead of handled inline.
            a_3.g.post(new c(this, result));
        }
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // Network errors report -3; every other failure reports 1.
        if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
            a.access$4400(a_3, -3);
        } else {
            a.access$4400(a_3, 1);
        }
    }
}
