/*
 * Stand-in for the device's su root shell: runs each command with the host's /bin/sh, as the
 * current user. No su is asked for.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RootShell extends ShellInterface {

	private volatile Process running;

	@Override
	public CommandResult runWaitFor(String command) throws IOException {
		Process process = new ProcessBuilder("/bin/sh", "-c", command).start();
		running = process;
		try {
			process.getOutputStream().close();
			String out = IOUtil.readText(process.getInputStream());
			String err = IOUtil.readText(process.getErrorStream());
			return new CommandResult(process.waitFor(), out, err);
		} catch (InterruptedException e) {
			process.destroy();
			throw new IOException(e);
		} finally {
			running = null;
		}
	}

	@Override
	public CommandResult runWaitFor(List<String> commands) throws IOException {
		StringBuilder script = new StringBuilder("set -e");
		for (String command : commands) {
			script.append('\n').append(command);
		}
		return runWaitFor(script.toString());
	}

	@Override
	public boolean shellUsable() {
		return new File("/bin/sh").canExecute();
	}

	@Override
	public void abort() {
		Process process = running;
		if (process != null) {
			process.destroy();
		}
	}
}
