/*
 * Decides once whether root is available, keeps that answer in a static tri-state Boolean, and
 * runs shell commands through whichever shell is usable. tryRoot probes both shells on a worker
 * thread with a ten-second limit. It then makes sure a busybox binary sits in the app's files
 * directory with mode 755, and turns the answer to false if that step throws. getShell returns a
 * shell only once the answer is true, so every runRootCommand variant yields false or null until a
 * probe has succeeded. initRoot starts the probe in the background, while isRooted runs it inline
 * except on the main thread.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class RootUtils {

	private static final String TAG = "RootUtils";

	/** Stores our singleton instance */
	private static RootUtils root = null;
	private static final int BUFFER_CACHE = 1024;

	private static LenovoShell lenovoShell;
	private static RootShell rootShell;

	/**
	 * The root access must be tri-state. It can be UNKNOWN, ENABLED or DISABLED
	 * UNKNOWN this will be via default, as well if we're trying again..
	 * ENABLED,DISABLED when we know
	 */
	private static Boolean isRoot = null;

	/**
	 * Wraps doRoot so tryRoot can submit it to an executor and bound the wait with a timeout.
	 */
	class TryRootThread implements Callable<Boolean> {
		@Override
		public Boolean call() {
			return doRoot();
		}
	}

	private boolean tryingRoot = false;
	private boolean inited = false;

	/**
	 * This is our RootUtil constructor This is set to private to prevent
	 * instantiation of this class
	 */
	private RootUtils(final Context context) {

		rootShell = new RootShell();
		lenovoShell = new LenovoShell();
		lenovoShell.setLedroidContext(context);
	}

	/**
	 * Builds the single instance lazily from the application context under the class lock; the
	 * shells are static and are set only by that constructor call.
	 */
	public static RootUtils getInstance() {
		synchronized (RootUtils.class) {
			if (root == null) {
				root = new RootUtils(ContextUtil.getContext().getApplicationContext());
			}
		}
		return root;
	}

	/**
	 * Checks the first shell before rootShell; returns null while isRoot is unknown or false,
	 * which every caller here treats as failure.
	 */
	public ShellInterface getShell() {
		if (isRoot != null && isRoot) {
			if (lenovoShell.shellUsable()) {
				return lenovoShell;
			} else if (rootShell.shellUsable()) {
				return rootShell;
			}
		}
		return null;
	}

	/**
	 * Any exception from a usability check is logged and counted as no root, so the future never
	 * completes exceptionally from here.
	 */
	private boolean doRoot() {
		boolean success = false;
		try {
			if (lenovoShell.shellUsable() || rootShell.shellUsable()) {
				success = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return success;
	}

	/**
	 * True while no answer is cached, whether or not a probe is actually in progress.
	 */
	public boolean isRootRunning() {
		LogUtil.i(TAG,"isRootRunning:"+(isRoot == null));
		return isRoot == null;
	}

	/**
	 * On the main thread an unknown answer yields false at once instead of blocking in tryRoot for
	 * up to ten seconds.
	 */
	public boolean isRooted() {
		if (isRoot == null) {
			Looper looper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (looper == mainLooper) {
				LogUtil.i(TAG,"isRooted:isRoot=null,mainLooper!");
				return false;
			} else {
				return tryRoot();
			}
		} else {
			return isRoot;
		}
	}

	public boolean isInitialized() {
		return inited;
	}

	public void initRoot() {
		inited = true;

		new Thread(new Runnable() {
			public void run() {
				tryRoot();
			}
		}).start();
	}

	public boolean isTryingRoot() {
		return this.tryingRoot;
	}

	/**
	 * Synchronized so concurrent callers wait for a single probe; later callers find the cached
	 * answer and return immediately.
	 */
	private synchronized boolean tryRoot() {
		tryingRoot = true;
		try {
			if (isRoot == null) {
				LogUtil.i(TAG,"tryRoot start:isRoot=null");
				ExecutorService exec = Executors.newFixedThreadPool(1);
				TryRootThread task = new TryRootThread();
				Future<Boolean> future = exec.submit(task);
				try {
					// Interruption, an exception from the task, or a timeout each record false.
					isRoot = future.get(10000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					LogUtil.w(e);
					isRoot = false;
				} catch (ExecutionException e) {
					LogUtil.w(e);
					isRoot = false;
				} catch (TimeoutException e) {
					future.cancel(true);
					LogUtil.i(TAG,"tryRoot:time out!");
					isRoot = false;
				} finally {
					exec.shutdown();
					// Makes sure isRoot is never left null after a probe, even if an unchecked
					// exception escapes get.
					if (isRoot == null)
						isRoot = false;
				}
			} else {
				LogUtil.i(TAG,"tryRoot:isRoot="+isRoot);
				return isRoot;
			}
			if (isRoot) {
				try {

					// Runs only after isRoot is true, because changeBusyboxPermission goes through
					// getShell; only an IOException here clears the flag.
					checkIfBusyboxExists(ContextUtil.getContext());
				} catch (IOException e) {
					LogUtil.i(TAG,"tryRoot:checkIfBusyboxExists failed!");
					isRoot = false;
				}
			}
			LogUtil.i(TAG,"tryRoot end:isRoot="+isRoot);
			return isRoot;
		} finally {
			tryingRoot = false;
		}
	}

	/**
	 * If busybox is already among the app's private files, only its mode is reset; otherwise it is
	 * first copied from assets.
	 */
	public void checkIfBusyboxExists(Context mContext) throws IOException {
		String fileNameArray[] = mContext.fileList();
		for (String fileName : fileNameArray) {
			if (fileName.equals("busybox")) {
				changeBusyboxPermission(mContext);
				return;
			}
		}
		prepareBusybox(mContext);
	}

	private void changeBusyboxPermission(Context mContext) throws IOException {
		String filePath = mContext.getFilesDir() + "/busybox";
		String cmd = "chmod 755 " + filePath;
		RootUtils.getInstance().runRootCommand(cmd);
	}

	/**
	 * Copies the asset 1024 bytes at a time, closes both streams, then sets mode 755; on any
	 * IOException the partial file is deleted and the exception rethrown so tryRoot clears root.
	 */
	private void prepareBusybox(Context mContext) throws IOException {
		try {
			InputStream is = mContext.getAssets().open("busybox");
			FileOutputStream fos = mContext.openFileOutput("busybox",
					Context.MODE_PRIVATE);

			byte[] buff = new byte[BUFFER_CACHE];
			try {
				while (true) {
					int read = is.read(buff);
					if (read <= 0)
						break;
					fos.write(buff, 0, read);
				}
			} finally {
				IOUtil.close(is, fos);
			}
			changeBusyboxPermission(mContext);
		} catch (IOException e) {
			Log.w(TAG, e);
			String file = mContext.getFilesDir() + "/busybox";
			if (!new File(file).delete())
				Log.d(TAG, "delete file fail,path:" + file);
			throw e;
		}
	}

	/**
	 * Returns null when no shell is usable, when the shell returns no result, or when the result
	 * holds no output.
	 */
	public String[] runRootCommandForResult(String command) throws IOException {
		ShellInterface shell = getShell();
		if (shell != null) {
			CommandResult cr = shell.runWaitFor(command);
			if (cr != null) {
				return cr.getStandardOutput();
			}
		}
		return null;
	}

	public boolean runRootCommand(String command) throws IOException {
		boolean success = false;
		ShellInterface shell = getShell();
		if (shell != null) {
			CommandResult cr = shell.runWaitFor(command);
			if (cr != null && cr.success()) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * The whole list goes to one runWaitFor call, so a single exit code decides success for the
	 * batch.
	 */
	public boolean runRootCommands(List<String> cmds) throws IOException {
		boolean success = false;
		ShellInterface shell = getShell();
		if (shell != null) {
			CommandResult cr = shell.runWaitFor(cmds);
			if (cr != null && cr.success()) {
				success = true;
			}
		}
		return success;
	}
}
