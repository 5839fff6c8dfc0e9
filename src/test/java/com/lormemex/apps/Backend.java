package com.lormemex.apps;

import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import togo.server.TogoServer;
import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.AppConfig2;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;
import unnamed.ResponseStatus;
import unnamed.ViewHelper;

/** The backend replacement for one test class, and waiting on the main looper for its answers. */
public final class Backend {

    /** Starts the backend replacement on a free port and points the app's setting at it. */
    public static TogoServer start() throws Exception {
        // Port 0 lets the system pick a free port, so servers started by different test classes
        // never collide.
        TogoServer server = TogoServer.start(0);
        // This must be set before any screen or request is built, so that the app's API calls
        // reach this server.
        System.setProperty("TOGO_API_SERVER", server.baseUrl());
        return server;
    }

    /** A session as the log-in screen leaves it: the token and the user info stored. */
    public static void logIn(TogoServer server, String phone) {
        call(MobileApiProtocol.verifyCodeRequest(phone));
        UserBaseResponse login = call(MobileApiProtocol.loginRequest(phone, server.lastSmsCode(phone)));
        // The token is set both in memory and in the stored preferences, so code reading either
        // sees the session.
        AppConfig2.token = login.body.token;
        PrefsStore.putString("common", "token", login.body.token);
        UserInfoResponse info = call(MobileApiProtocol.userInfoRequest());
        AppConfig2.setUserInfo(info.body);
    }

    /** Runs one request of the app's network layer and returns its answer. */
    public static <T> T call(ApiRequest<T> request) {
        // A one-element array lets the anonymous callback hand back the answer. It is still null
        // if the callback gives no object.
        final Object[] result = new Object[1];
        request.setCallback(new ApiCallback<T>() {
            @Override
            public void onResult(String url, T object, ResponseStatus status) {
                result[0] = object;
            }
        }).execute(new ViewHelper(RuntimeEnvironment.getApplication()));
        // The callback arrives through the main looper, so the looper is driven until the request
        // reports done.
        waitUntil(request::isDone);
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Lets the app's time and the network run until done. */
    public static void waitUntil(BooleanSupplier done) {
        // The limit is 15 s of wall time. Each round sleeps 10 ms so background network threads
        // get real time, then idles the main looper.
        long end = System.currentTimeMillis() + 15000;
        Screens.idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Screens.sleep(10);
            Screens.idle();
        }
    }

    private Backend() {
    }
}
