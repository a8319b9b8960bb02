/*
 * Adapts the account SDK's static API to the LenovoPsService interface, so the rest of the app
 * talks to one service type. Most methods pass straight through, using either a caller's Context
 * or the application Context captured at construction. Asynchronous token requests wrap the
 * caller's LsfOnAuthenListener in a small proxy, and the UKI query wraps a Callback in an
 * anonymous listener. Constructing an instance also registers a logout listener with the SDK, so
 * each logout the SDK reports sends a package-scoped status broadcast.
 */
package com.lenovo.leos.cloud.lcp.common.util.lsf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.Context4BindServiceUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;

import java.util.Locale;

public class LsfService4_5_0 implements LenovoPsService {
    /**
     * 注册监听注销回调结果
     */
    private OnLogoutFinishListener logoutFinishListener = new OnLogoutFinishListener() {
        @Override
        public void onLogoutFinish() {
            broadcastLoginAction();
        }
    };

    /**
     * Application context taken from ContextUtil at construction; the methods without a Context
     * parameter use it instead of a caller-supplied one.
     */
    private Context context;
    public LsfService4_5_0(){
        this.context  = ContextUtil.getContext();
        // Hooks the logout listener above into the SDK as soon as the service is created.
        LenovoIDApi.setLogoutFinishListener(logoutFinishListener);
    }

    @Override
    public void init(Context lsfContext){
        // Passes null for both remaining SDK init arguments.
        LenovoIDApi.init(lsfContext, null, null);
    }

    @Override
    public String[] getServerAddresses(String productId) {
        return null;
    }

    @Override
    public String[] getServerAddresses(String productId, Locale defaultLocale) {
        return null;
    }

    @Override
    public String getRegistLogcation(String productId, String locale) {
        return LenovoIDApi.getRegistLogcation(context, productId, locale);
    }

    @Override
    public String getUserName() {
        return LenovoIDApi.getUserName(context);
    }

    @Override
    public String getStData(String product, boolean fromServer) {
        return LenovoIDApi.getStData(context, product, fromServer);
    }

    @Override
    public void getStData(Context ctx, String product, final LsfOnAuthenListener lsfListener, boolean fromServer) {
        // The listener is wrapped so the SDK receives its own listener type; a null listener stays
        // null rather than becoming an empty proxy.
        LenovoIDApi.getStData(ctx, product, OnAuthenListenerProxy.wrap(lsfListener), fromServer);
    }

    @Override
    public String getDeviceId() {
        return LenovoIDApi.getDeviceId(context);
    }

    @Override
    public int getStatus() {
        // Resolves the context held by Context4BindServiceUtil's reference and delegates to
        // getStatus(Context), so the result is 2 or 1.
        return getStatus(Context4BindServiceUtil.getReference().get());
    }

    @Override
    public void showAccountPage(Context ctx, String product) {
        LenovoIDApi.showAccountPage(ctx, product);
    }

    @Override
    public String getLastErrorString(){
        return LenovoIDApi.getLastErrorString(context);
    }

    @Override
    public boolean isOnline() {
        // Asks the service configured in LcpConfigHub, not necessarily this instance, and treats
        // status 2, which getStatus(Context) returns for ONLINE, as online.
        int status = LcpConfigHub.init().getLenovoPsService().getStatus();
        return (2 == status);
    }

    @Override
    public void asyncGetST(Context ctx, String product, final LsfOnAuthenListener listener, boolean fromServer, Bundle trace) {
        LenovoIDApi.getStData(ctx, product, OnAuthenListenerProxy.wrap(listener), fromServer, trace);
    }

    @Override
    public void asyncAutoRegisterLogin(Context ctx, String product, final LsfOnAuthenListener listener, boolean fromServer, Bundle trace) {
        // Same shape as asyncGetST, but goes through the SDK's quick-login variant of the token
        // request.
        LenovoIDApi.getStDataByQuickLogin(ctx, product, OnAuthenListenerProxy.wrap(listener), fromServer, trace);
    }

    @Override
    public String getST(Context ctx, String product, boolean fromServer) {
        return LenovoIDApi.getStData(ctx, product, fromServer);
    }

    @Override
    public String getDeviceId(Context ctx) {
        return LenovoIDApi.getDeviceId(context);
    }

    @Override
    public String getUserId(Context ctx) {
        // Result contract: empty string when the lookup finds no account or id, and null only when
        // the lookup throws, since the exception is logged and swallowed.
        String uid = null;
        try {
            uid = getUserIDByToken(ctx);
            if (uid == null) {
                uid = "";
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return uid;
    }

    @Override
    public String getUserName(Context ctx) {
        return LenovoIDApi.getUserName(ctx);
    }

    /**
     * 在线返回2，否则返回1
     */
    @Override
    public int getStatus(Context ctx) {
        // Maps the SDK's enum to the interface's int codes: ONLINE gives 2, and any other value,
        // including null, gives 1.
        return (LOGIN_STATUS.ONLINE == LenovoIDApi.getStatus(ctx))?2:1;
    }

    /**
     * Adapts the interface's LsfOnAuthenListener to the SDK's OnAuthenListener, forwarding the
     * success flag and token string unchanged.
     */
    static class OnAuthenListenerProxy implements OnAuthenListener {
        LsfOnAuthenListener target = null;

        OnAuthenListenerProxy(LsfOnAuthenListener target) {
            this.target = target;
        }

        @Override
        public void onFinished(boolean happy, String st) {
            // wrap never builds a proxy around null, but this check also keeps direct construction
            // with a null target harmless.
            if (target != null) {
                target.onFinished(happy, st);
            }
        }

        public static OnAuthenListener wrap(LsfOnAuthenListener target) {
            return (target != null) ? new OnAuthenListenerProxy(target) : null;
        }
    }

    private static String getUserIDByToken(Context ctx) {
        String lpsUid = null;
        // Requests account info using the contact token from LsfWrapper and the contact service
        // realm; a null result makes the method return null.
        AccountInfo userInfo = LenovoIDApi.getUserId(ctx, LsfWrapper.getST_Contact(), "contact.cloud.lps.lenovo.com");
        if(userInfo != null){
            lpsUid = userInfo.getUserId();
        }
        return lpsUid;
    }
    private void broadcastLoginAction() {
        try {
            String pkgname = ContextUtil.getContext().getPackageName();
            // The action is prefixed with the package name, e.g. package "a.b" gives
            // "a.b.android.intent.action.LENOVOUSER_STATUS", so each app using this code
            // broadcasts its own action.
            Intent loginAction = new Intent(pkgname + ".android.intent.action.LENOVOUSER_STATUS");
            ContextUtil.getContext().sendBroadcast(loginAction);
        } catch (Exception e) {
            // Failures are printed and dropped, so the logout callback never throws back into the
            // SDK.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void getUkiInfo(final Callback callback) {
        // Uses the same bound-service context as getStatus().
        Context ctx = Context4BindServiceUtil.getReference().get();
        getUkiInfo(ctx, callback);
    }

    @Override
    public void getUkiInfo(Context ctx,final Callback callback) {
        LenovoIDApi.getUkiInfo(ctx, new OnUkiInfoListener() {
            @Override
            public void onResult(UkiInfo ukiInfo) {
                // The SDK result, possibly null, is passed on only when a callback was supplied.
                if (callback != null) {
                    callback.callback(ukiInfo);
                }
            }
        }, "contact.cloud.lps.lenovo.com");
    }
}
