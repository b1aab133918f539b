package com.syrotro.gcloud.msdk.pelronix.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;

import java.util.ArrayList;
import java.util.List;

/** Channel "TestCh" login plugin, found by MSDKPluginLogin by name; records its calls. */
public class TestChLogin implements LoginInterface {
    public static final List<String> CALLS = new ArrayList<>();

    public TestChLogin(String seqID) {
        CALLS.add("new:" + seqID);
    }

    @Override
    public void login(MSDKLoginParams params) {
        CALLS.add("login:" + params.seqID);
    }

    @Override
    public void logout(MSDKBaseParams params) {
        CALLS.add("logout:" + params.seqID);
    }
}
