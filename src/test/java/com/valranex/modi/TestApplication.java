package com.valranex.modi;

import android.app.Application;

import com.tencent.gcloud.httpdns.DnsResolveTask;

/** The app's Application in every test: HttpDNS queries (the 1 s warm-up too) go to this machine, never to the servers the code names. */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DnsResolveTask.sServerAddress = "127.0.0.1:9";
    }
}
