/*
 * Stand-in for the vendor's system shell service, which this host doesn't have: never usable, so
 * RootUtils takes RootShell.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LenovoShell extends ShellInterface {

	public void setLedroidContext(Context context) {
	}

	@Override
	public CommandResult runWaitFor(String command) throws IOException {
		throw new IOException("no vendor shell on this host");
	}

	@Override
	public CommandResult runWaitFor(List<String> commands) throws IOException {
		throw new IOException("no vendor shell on this host");
	}

	@Override
	public boolean shellUsable() {
		return false;
	}

	@Override
	public void abort() {
	}
}
