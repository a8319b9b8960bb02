/*
 * Stand-in for the device's su root shell: runs each file command with the host's /bin/sh, as the
 * current user. No su is asked for. What would change the device rather than its files is not run
 * on the host: mount answers as done (it only changes the device's mount state), reboot and the
 * package manager (pm) answer as failed.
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
		CommandResult device = onDevice(command);
		if (device != null) {
			return device;
		}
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
			CommandResult device = onDevice(command);
			script.append('\n').append(device == null ? command : device.success() ? "true" : "false");
		}
		return runWaitFor(script.toString());
	}

	/**
	 * The device's own answer to a command that is not run on the host, by its program (also as a
	 * busybox applet); null for the rest.
	 */
	private static CommandResult onDevice(String command) {
		String[] words = command.trim().split("\\s+");
		String name = words[0].substring(words[0].lastIndexOf('/') + 1);
		if (name.equals("busybox") && words.length > 1) {
			name = words[1];
		}
		if (name.equals("mount")) {
			return new CommandResult(0, "", "");
		}
		return name.equals("reboot") || name.equals("pm") ? new CommandResult(1, "", name + ": not run on this host") : null;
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
