package com.lenovo.leos.cloud.lcp.sync.modules;

import com.example.server.CloudServer;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.track.TrackService;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import hostprovider.CallLogStandIn;
import hostprovider.ContactsStandIn;
import hostprovider.TelephonyStandIn;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;

/**
 * What the app's start does for these jobs (sign-in and tracking services, the host providers),
 * plus the local cloud server and a signed-in user of the test's own.
 */
public final class PimCloudEnv {
	private PimCloudEnv() {
	}

	public static void start(String user) throws Exception {
		Robolectric.buildContentProvider(CallLogStandIn.class).create("call_log");
		Robolectric.buildContentProvider(TelephonyStandIn.class).create("sms;mms;mms-sms");
		Robolectric.buildContentProvider(ContactsStandIn.class).create("com.android.contacts");
		CloudServer.start();
		LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
		// Task events are tracked into nothing here.
		LcpConfigHub.init().setTrackService((TrackService) Proxy.newProxyInstance(TrackService.class.getClassLoader(),
				new Class<?>[] { TrackService.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
		LenovoIDApi.login(user);
	}

	/** Runs a job as the dispatcher does, on the caller's thread, and gives its result. */
	public static int run(CloudTask task) {
		task.start();
		return task.getResult();
	}
}
