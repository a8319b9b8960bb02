package com.lenovo.leos.cloud.lcp.sync.modules;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.example.server.CloudServer;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.BackgroundTaskUtil;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import hostprovider.MediaStoreStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.LongConsumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's start does for the media jobs (sign-in and tracking services, the media store),
 * plus the local cloud server and a signed-in user of the test's own.
 */
public final class MediaCloudEnv {
	private MediaCloudEnv() {
	}

	public static String start() throws Exception {
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		CloudServer.start();
		LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
		LcpConfigHub.init().setTrackService(TrackServiceImpl.getInstance());
		String user = "media" + System.nanoTime();
		LenovoIDApi.login(user);
		return user;
	}

	/**
	 * Gives the device a busybox (handing each applet to the host's tool of that name) and, as the
	 * host app's start does, lets RootUtils find the root shell.
	 */
	public static void startRoot() throws Exception {
		File busybox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "busybox");
		write(busybox, "#!/bin/sh\nexec \"$@\"\n".getBytes("UTF-8"));
		busybox.setExecutable(true);
		RootUtils.getInstance().initRoot();
		while (RootUtils.getInstance().isRootRunning()) {
			Thread.sleep(10);
		}
	}

	/**
	 * Starts a job through the SDK's API, as a caller does, and waits for it while the main looper
	 * keeps running; gives the bundle the job finished with.
	 */
	public static Bundle run(TaskID id, ProblemResolver resolver) throws Exception {
		return run(id, resolver, null);
	}

	/**
	 * As run, handing each sub-progress of the job (0 to 100) to subProgress on the job's thread.
	 */
	public static Bundle run(TaskID id, ProblemResolver resolver, final LongConsumer subProgress) throws Exception {
		final Bundle[] finished = new Bundle[1];
		LCPSyncAPI api = LCPSyncAPICloudImpl.getInstance();
		api.setProblemResolver(id, resolver);
		api.setProgressListenter(id, new ProgressListener() {
			public void onStart(Bundle params) {
			}

			public void onProgress(long current, long total, Bundle params) {
			}

			public void onSubProgress(long current, long total, Bundle params) {
				if (subProgress != null) {
					subProgress.accept(current);
				}
			}

			public void onFinish(Bundle params) {
				finished[0] = params;
			}
		});
		if (id instanceof TaskID.BackupTaskID) {
			api.backup((TaskID.BackupTaskID) id);
		} else if (id instanceof TaskID.RestoreTaskID) {
			api.restore((TaskID.RestoreTaskID) id);
		} else {
			api.sync((TaskID.SyncTaskID) id);
		}
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (BackgroundTaskUtil.getInstance().getBackgroundTaskCount() > 0);
		return finished[0];
	}

	public static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	public static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
