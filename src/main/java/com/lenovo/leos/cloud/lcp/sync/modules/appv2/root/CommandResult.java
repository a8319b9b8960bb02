/*
 * Holds the outcome of one shell run: an exit code, standard output as an array of lines, and
 * standard error text. success() is true only for a non-null exit code of zero.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import java.util.List;

public class CommandResult {

	private final Integer exitValue;
	private final String standardOutput[];
	private final String standardError;

	public CommandResult(final Integer exitValueIn, final String stdoutIn, final String stderrIn) {
		if (stdoutIn != null) {
			standardOutput = stdoutIn.split("\n");
		} else {
			standardOutput = null;
		}
		exitValue = exitValueIn;
		standardError = stderrIn;
	}

	public CommandResult(final Integer exitValueIn, final List<String> stdoutIn) {
		exitValue = exitValueIn;
		// An empty list is stored as null, just like a null one, so getStandardOutput never
		// returns a zero-length array.
		if (stdoutIn != null && stdoutIn.size() > 0) {
			standardOutput = stdoutIn.toArray(new String[stdoutIn.size()]);
		} else {
			standardOutput = null;
		}
		standardError = null;
	}

	public CommandResult(final Integer exitValueIn) {
		this(exitValueIn, null, null);
	}

	public String[] getStandardOutput() {
		return standardOutput;
	}

	public String getStandardError() {
		return standardError;
	}

	public boolean success() {
		return exitValue != null && exitValue.intValue() == 0;
	}
}
