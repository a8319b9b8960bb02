package com.lenovo.leos.cloud.lcp.sync.modules;

import com.example.server.CloudServer;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPIBase;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.impl.dispatcher.CloudDispatcher;
import com.lenovo.leos.cloud.lcp.sync.impl.dispatcher.TaskDispatcher;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import hostprovider.CallLogStandIn;
import hostprovider.ContactsStandIn;
import hostprovider.TelephonyStandIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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
		LcpConfigHub.init().setTrackService(TrackServiceImpl.getInstance());
		LenovoIDApi.login(user);
	}

	/**
	 * The server answers the user's next call to path with a failure, and later calls as before;
	 * gzip as the path is registered.
	 */
	@SuppressWarnings("unchecked")
	public static void failOnce(String path, boolean gzip, final String user) throws Exception {
		CloudServer server = CloudServer.start();
		Field endpoints = CloudServer.class.getDeclaredField("endpoints");
		endpoints.setAccessible(true);
		final CloudServer.Endpoint real = ((Map<String, CloudServer.Endpoint>) endpoints.get(server)).get(path);
		final AtomicBoolean failed = new AtomicBoolean();
		server.handle(path, gzip, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return user.equals(r.user) && failed.compareAndSet(false, true) ? "{\"result\":1}" : real.answer(r);
			}
		});
	}

	/** Starts a job by its id through the SDK's API, waits for it to finish and gives its result. */
	public static int run(TaskID id, ProblemResolver resolver) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final int[] result = { Integer.MIN_VALUE };
		LCPSyncAPICloudImpl api = LCPSyncAPICloudImpl.getInstance();
		api.setProblemResolver(id, resolver);
		api.setProgressListenter(id, new ProgressListener() {
			public void onStart(Bundle params) {
			}

			public void onProgress(long current, long total, Bundle params) {
			}

			public void onSubProgress(long current, long total, Bundle params) {
			}

			public void onFinish(Bundle params) {
				result[0] = params.getInt("result");
				done.countDown();
			}
		});
		if (id instanceof TaskID.BackupTaskID) {
			api.backup((TaskID.BackupTaskID) id);
		} else if (id instanceof TaskID.RestoreTaskID) {
			api.restore((TaskID.RestoreTaskID) id);
		} else {
			api.sync((TaskID.SyncTaskID) id);
		}
		if (!done.await(120, TimeUnit.SECONDS)) {
			throw new AssertionError(id + " did not finish");
		}
		// The dispatcher lets go of the id just after the finish report.
		java.lang.reflect.Field field = LCPSyncAPIBase.class.getDeclaredField("dispatcher");
		field.setAccessible(true);
		TaskDispatcher dispatcher = (TaskDispatcher) field.get(api);
		while (dispatcher.getRunningTaskID().contains(id)) {
			Thread.sleep(10);
		}
		return result[0];
	}

	public static int run(TaskID id) throws Exception {
		return run(id, null);
	}

	/** The cloud's count for a job's data, as the SDK asks it. */
	public static int count(TaskID id) throws Exception {
		return new CloudDispatcher().getCount(id);
	}
}
