package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import java.io.IOException;
import java.util.List;

/**
 * Base for root shells. RootUtils hands out an implementation only after its shellUsable()
 * returned true.
 */
public abstract class ShellInterface {

	/**
	 * execute one command
	 *
	 * @param command
	 * @return CommandResult
	 * @throws IOException
	 */
	public abstract CommandResult runWaitFor(String command) throws IOException;

	/**
	 * execute a batch of command
	 *
	 * @param commands
	 * @return CommandResult
	 * @throws IOException
	 */
	public abstract CommandResult runWaitFor(List<String> commands) throws IOException;

	/**
	 * judge if shell is usable
	 */
	public abstract boolean shellUsable();

    abstract public void abort();
}
