/*
 * Holds one shared Authenticator and CosOperator built from a cached service ticket, and hands out
 * per-bucket PilotAPI instances logged in with them. preparePilot rebuilds both whenever either is
 * missing or the ticket differs from the one last used. init forces that rebuild, and
 * createPilotApi runs the check before each login. All three methods synchronize on the single
 * eager instance.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.pilot;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;
import com.lenovo.leos.cloud.lcp.file.pilot2.Authenticator;
import com.lenovo.leos.cloud.lcp.file.pilot2.Config;
import com.lenovo.leos.cloud.lcp.file.pilot2.CosOperator;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.IOException;

public class LeSyncPilotApi {

	/**
	 * Upload write-thread count applied to every CosOperator built here.
	 */
	static final int LESYNC_WRITE_THEAD_COUNT=1;
	
	private static LeSyncPilotApi lesyncPilotApi = new LeSyncPilotApi();

	public static LeSyncPilotApi getIntance() {
		return lesyncPilotApi;
	}

	private Authenticator authenticator;

	private CosOperator cosOperator;

	/**
	 * Ticket the current operator was built from; a different ticket on the next call triggers a
	 * rebuild.
	 */
	private String lastLpsust=null;
	
	private synchronized void preparePilot() throws IOException,
			AuthenticationException {
		long beginTime=System.currentTimeMillis();
		
		String lpsust=LsfWrapper.getCachedST("contact.cloud.example");
		
		LogUtil.devDebug("pilot", "pilot lenovoId.getSt cost time:"+(System.currentTimeMillis()-beginTime));
		
		// The operator is reused while the ticket is unchanged, which avoids reloading pilot
		// parameters and creating a new Authenticator on every call.
		if (null==this.authenticator||null==this.cosOperator||!lpsust.equals(lastLpsust)) {
			PilotUtils.loadPilotParameter();
			LogUtil.devDebug("pilot", "pilot loadPilotParameter cost time:"+(System.currentTimeMillis()-beginTime));
			
			this.authenticator = new Authenticator(Config.DEFAULT);
			this.cosOperator = this.authenticator.getOperatorByLpsust(
					"contact.cloud.example", lpsust);
			this.cosOperator.setWriteThreadCount(LESYNC_WRITE_THEAD_COUNT);
			lastLpsust=lpsust;
		}
		LogUtil.devDebug("pilot", "pilot preparePilot total cost time:"+(System.currentTimeMillis()-beginTime));
	}

	public synchronized void init() throws IOException, AuthenticationException {
		// Clearing both fields makes the rebuild condition true, so pilot parameters are reloaded
		// even when the ticket is the same.
		this.authenticator = null;
		this.cosOperator = null;
		preparePilot();
	}

	public synchronized PilotAPI createPilotApi(String bucketName)
			throws AuthenticationException, IOException {
		// The rebuild check runs first, so the login below always uses an operator built from the
		// latest ticket.
		preparePilot();
		PilotAPI api = PilotAPI.getInstance(bucketName);
		api.ensureLogin(this.authenticator, this.cosOperator);
		return api;
	}

}
