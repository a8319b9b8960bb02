/*
 * Runs one contact sync pass between the device and the cloud: it counts contacts on both sides,
 * gathers checksums for contacts, group memberships and photos, and then runs a contact, a group
 * and a photo performer in that order. startTask drives the steps, and each step stores its
 * response in a field that a later step reads, so the order cannot change: the contact checksum
 * response must exist before the deletion check, and the group response must exist before
 * syncGroup. The shared field result carries the outcome: 0 lets the chain go on, 1 is set when
 * the deletion check stops the run, and 2 marks a bad checksum. Progress is reported as a step
 * number plus a 0..1 fraction. notifyStepProgress turns these into an overall percentage for
 * ProgressMocker, which calls back onMockProgress. When the task finishes, notifyFinish records
 * the sync time and the server version and saves a snapshot of local state, either inline or on a
 * background thread.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactBackupPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactChangeVerifyChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactChecksumMocker;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactChecksumPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactRestorePerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactSyncCloudPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactSyncLocalPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactSyncPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group.GroupBackupPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group.GroupRestorePerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group.GroupV2SyncCloudPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group.GroupV2SyncLocalPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group.GroupV2SyncPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.BasePhotoSyncPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoBackupPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoRestorePerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoSyncCache;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoSyncCloudPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoSyncLocalPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct.PhotoSyncPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.progress.ProgressMocker;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.GroupDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.ContactPortrait;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.ContactMetadataManager;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.impl.ContactMetadataManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactPhotoProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactRuntimeCacheHolder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the performers' step progress and for the mocker's simulated progress,
 * so every progress report passes through notifyStepProgress and onMockProgress.
 */
public class ContactSyncTask extends CloudTask implements StepProgressListener,
		ProgressMocker.MockProgressListener {

	/**
	 * Keys passed to problemResolver.resolve; the resolver answers questions about sync type and
	 * continuation, and receives the save-status begin and end signals.
	 */
	public final static String PROBLEM_SYNC_CONTACT_PHOTO = "problemSyncContactPhoto";
	public final static String PROBLEM_SYNC_TYPE = "problemSyncType";
	public final static String PROBLEM_SYNC_RULE = "problemSyncRule";
	public final static String PROBLEM_SYNC_RULE_CONTINUE = "problemSyncRuleContinue";
	public final static String PROBLEM_REAPER_TYPE = "problemReaperType";
	public final static String PROBLEM_SYNC_RULE_LOCAL_EMPTY = "problemSyncEuleLocalEmpty";
	public final static String PROBLEM_SYNC_RULE_CLOUD_EMPTY = "problemSyncEuleCloudEmpty";

	public static final String PROBLEM_SYNC_CONTACT_SAVE_STATUS_BEGIN = "problemSyncContactSaveStatusBegin";
	public static final String PROBLEM_SYNC_CONTACT_SAVE_STATUS_END = "problemSyncContactSaveStatusEnd";

	/* ParametersBundle:联系人强制增加当前进度通知*/
	public static final String CONTACT_FORCE_NOTIFY = "CONTACT_FORCE_NOTIFY";
	/* ParametersBundle:合并本地同名联系人 */
	public static final String CONTACT_LOCAL_MERGE = "CONTACT_LOCAL_MERGE";

	/* ParametersBundle */
	public static final String CONTACT_NAME_LIST = "CONTACT_NAME_LIST";

	/**
	 * onClickSync = 0; onClickBackup = 1; onClickRestore = 2; onClickSyncLeftBtn = 3; onClickSyncRightBtn = 4;onSync=5; onRemoteSync = 6;
	 */
	public final static int CONTACT_REAPER_TYPE_SYNC = 0;
	public final static int CONTACT_REAPER_TYPE_BACKUP = 1;
	public final static int CONTACT_REAPER_TYPE_RESTORE = 2;
	public final static int CONTACT_REAPER_TYPE_BACKUP_ONEKEY = 3;
	public final static int CONTACT_REAPER_TYPE_RESTORE_ONEKEY = 4;
	public final static int CONTACT_REAPER_TYPE_AUTO = 5;
	public final static int CONTACT_REAPER_TYPE_REMOTE = 6;

	/* 同步任务类型 */
	public final static int CONTACT_SYNC_TYPE_SYNC = 0;
	/**
	 * Values the resolver returns for PROBLEM_SYNC_TYPE: restore picks the Restore performers,
	 * backup picks the Backup performers, and any other value picks the rule-driven sync
	 * performers.
	 */
	public final static int CONTACT_SYNC_TYPE_BACKUP = 1;
	public final static int CONTACT_SYNC_TYPE_RESTORE = 2;

	/* 同步默认规则 */
	public final static int CONTACT_RULE_AUTO = 0;
	/**
	 * Values stored under the "CONTACT_SYNC_RULE" setting: LOCAL picks the *Local performers,
	 * CLOUD picks the *Cloud performers, and AUTO or any unknown value picks the plain performers.
	 */
	public final static int CONTACT_RULE_LOCAL = 1;
	public final static int CONTACT_RULE_CLOUD = 2;

	/**
	 * 联系人同步报告阶段
	 * 注意：此变量是公知常识，请勿随意改动！！！！！！！因为客户端需要识别阶段与当前进度换算的进度
	 */
	public final static int ONGOING_BEGIN_SYNC = 2;
    /**
     * Step numbers must rise in the order the steps run, because setProgressStep only ever moves
     * forward and ignores a smaller number.
     */
    public final static int ONGOING_C_SYNC_CHECKSUM = 3;

	/*进度报告，请勿随互乱动！！！*/
	public final static int ONGOING_G_SYNC_CHECK_LOCAL = 4;
	public final static int ONGOING_G_SYNC_CHECK_SERVER = 5;
	public final static int ONGOING_P_SYNC_CHECK_LOCAL = 6;
	public final static int ONGOING_P_SYNC_CHECK_SERVER = 7;
	public final static int ONGOING_SYNC_ENCRPYT = 8;
	public final static int ONGOING_SYNC_GZIP = 9;
	public final static int ONGOING_C_SYNC = 10;
	public final static int ONGOING_GROUP_SYNC = 11;
	public final static int ONGOING_P_SYNC = 12;

    /**
     * Static, so every task instance shares it; it is true only while saveStatusInBackground's
     * thread runs saveStatus, and it is reset in a finally block even if saving fails.
     */
    private static boolean bDoingSnapshot = false;

	/**
	 * Fetched in syncChecksum and compared with the saved version; saveLastestSyncInfo may refetch
	 * it after data changed and persists it only when it is greater than 0.
	 */
	private long currentCloudVersion;
	
	/*最近的一次联系人数量, 查询本地与云端字段版本变化的联系人使用*/
	private int cloudContactCount;
	/**
	 * Both counts are set in checkLocalCloudData and decide the checksum path and
	 * checkIfValidSyncType; validateLocalCloudStatus refreshes them after a sync that changed
	 * data.
	 */
	private int localContactCount;

	private RawContactDao contactDao;
	private GroupDaoImpl groupDao;

	/**
	 * Filled by loadAllGroup before the group checksum request is built; the request turns each
	 * membership row's group id into a title through groupCid2TitleMap.
	 */
	private Map<Integer, String> groupCid2TitleMap = new HashMap<Integer, String>();
	private Map<String, Integer> groupTitle2CidMap = new HashMap<String, Integer>();

	/**
	 * The performers are kept in fields so that cancel() can reach whichever one is running at the
	 * time.
	 */
	ContactSyncPerformer contactPerformer;
	GroupV2SyncPerformer groupPerformer;
	BasePhotoSyncPerformer photoPerformer;
	private ContactChecksumPerformer checksumPerformer;

    /**
     * Set to false when the user declines or nothing changed; that skips the snapshot in
     * saveStatus and makes saveLastestSyncInfo reuse the version fetched before the sync.
     */
    private boolean bDoDataChanged = true;
    /**
     * Gates both the photo checksum and the photo sync; nothing in this class reassigns it.
     */
    private boolean bDoSyncPhoto = true;

	/* 用户决策耗时 */
	private long thinkTime;

	/**
	 * Params returned by each performer, merged and summed in getParams. They are written inside
	 * synchronized(this) because getParams is synchronized on the same object.
	 */
	private Bundle groupBundle, contactBundle, photoBundle;
	private Bundle contactChecksumBundle;
	private Bundle numberBundle;

	/**
	 * Filled per photo by addPortraitSyncCache while the photo checksum request is built, then
	 * handed to the photo performer, which reads the photo checksums from it.
	 */
	private PhotoSyncCache photoCidLengthCache = new PhotoSyncCache();

	private PhotoChecksumResponse portraitChecksumResponse;
	private SyncChecksumResponse contactChecksumResponse;
	private SyncChecksumResponse groupChecksumRespnse;

	private ProgressMocker progressMocker;
	private int curMockProgress;
	
	
	/**
	 * groupDao is bound to getUserName() at construction, so the user must already be known when
	 * the task is created.
	 */
	public ContactSyncTask() {
		super(TaskID.SyncTaskID.CONTACT);
		contactDao = BizFactory.newRawContactDao();
		groupDao = new GroupDaoImpl(getUserName());
		progressMocker = new ProgressMocker(this);
	}

	/**
	 * Drops the stored server sids and raw-contact versions for this user, so the next checksum
	 * sees no contact as linked to the cloud.
	 */
	private void clearContactPrivateData() {
		long cstart = System.currentTimeMillis();
		PrivateContactData.clearContactSid(getUserName());
		PrivateContactData.clearRawContactVersion(getUserName());
		long cend = System.currentTimeMillis();
		LogUtil.d("DEBUG_TAG", "clearContactPrivateData:" + (cend - cstart));
	}
	

	/**
	 * Each check that fails returns early and leaves result as that check set it. syncGroup runs
	 * only if syncContact returned 0, and syncPhoto runs only if syncGroup returned 0.
	 */
	@Override
	protected void startTask() throws BusinessException, IOException {
		progressMocker.startProgress();
		
		if(!checkLocalCloudData()) {/* 步骤1:校验本地、云端是否有数据，若都没有，则退出同步 */
			Log.d("DEBUG_TAG", "本地、云端数据为空，退出同步");
			return;
		}
		
		if (0 != syncChecksum()) {/* 步骤2:对云端联系人汇总校验和进行求比对、分析结果，如果结果为内部错误，则退出同步 */
			Log.d("DEBUG_TAG", "Checksum校验错误，退出同步");
			return;
		}
		
		long beforeSyncThink = System.currentTimeMillis();

		if (!checkIfContinueAndSyncRule()) {/* 步骤3:判断是否点击后续同步流程、点击规则；如果取消同步，则退出同步 */
			Log.d("DEBUG_TAG", "用户取消或者删除联系人数量过大，退出同步");
			return;
		}
		
		if (!checkIfDataChanged()) {/* 步骤6:判断联系人部分是否有数据发生变化，若有则显示加密、压缩进度；如果联系人数据没有发生变化，则退出同步 */
			Log.d("DEBUG_TAG", "没有数据变化，退出同步");
			return;
		}
		
		if (!checkIfValidSyncType()) {/* 步骤7:备份时本地无数据、恢复时云端无数据，则退出同步 */
			Log.d("DEBUG_TAG", "用户取消或者删除联系人数量过大，退出同步");
			return;
		}

		long afterSyncThink = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "user choose Think####:" + (afterSyncThink - beforeSyncThink));

		startSyncProgressSimulation();/* 步骤8:启动自然流程进度模拟器，开始上报进度给用户 */
		
		/* 按照联系人、群组、图像的顺序进行同步 */
		if ((0 == syncContact())/* 步骤9:联系人部分同步 */
		 && (0 == syncGroup())/* 步骤10：联系人与群组的关系同步 */) {
			syncPhoto();/* 步骤11:联系人图像同步 */
		}
	}

	/**
	 * 步骤2:对云端联系人汇总校验和进行求比对、分析结果
	 * 
	 * @return 0:没有错误；其他：错误码
	 * @throws UserCancelException
	 */
	protected int syncChecksum() throws IOException, BusinessException, UserCancelException {
		// Picks one of three ways to build the contact checksum and returns result, which the
		// chosen path may set. If nothing fails, a later step stops or goes on based on that
		// value.
		checkCancelOperation();

		long beforeChecksum = System.currentTimeMillis();

		// The server version is read before the saved one, so it can be compared with the version
		// saved after the last successful sync.
		currentCloudVersion = doFetchServerVersion();
		
		long savedCloudVersion = ContactDButil.readLastServerVersion(); /* 当前数据库保存的版本号，在计算与同步后，最新的版本将会保存在这里 */
		checkCancelOperation();
		
		/* setProgressStep用于设置当前任务所在的步骤：如下是联系人checksum，所以设置为3 */
		setProgressStep(ONGOING_C_SYNC_CHECKSUM);
		
		// The fast path needs three things: an unchanged cloud version, the fast-check flag
		// (validateLocalCloudStatus sets it only when the cloud and local counts matched), and
		// stored sids. For example, version 42 both times with matching counts builds the contact
		// response from local changes alone.
		if(currentCloudVersion == savedCloudVersion
				&& SettingTools.readBoolean("CONTACT_SYNC_FAST_CHECK_LOCAL_ALLOWED", false)
				&& PrivateContactData.containsContactSid(getUserName())) {
			/* 如果当前版本号与上次保存的一致，并且上次的本地联系人条数与云端的一致，那么检查本地是否有改动 */
			checksumWhenCloudNoChange(bDoSyncPhoto);
		} else if(cloudContactCount == 0
				&& localContactCount > 0
				&& CONTACT_RULE_LOCAL == SettingTools.readInt("CONTACT_SYNC_RULE", CONTACT_RULE_AUTO)) {
			/* 如果云端没有数据且规则为以本地为准，则直接进行首次备份 */
			checksumFirstBackupCloudNoData(bDoSyncPhoto);
		} else {
			/* 否者，按最通用的流程执行 */
			checksumWhenCloudChange(bDoSyncPhoto);
		}
		long endChecksum = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "endChecksum:" + (endChecksum - beforeChecksum));
		return result;
	}
	
	/**
	 * The order matters: the sync time and version are saved while result is still known, then the
	 * snapshot runs, and the step is set to Integer.MAX_VALUE so that notifyStepProgress reports
	 * 100 before the base class finishes.
	 */
	@Override
	protected void notifyFinish() {
		//同步成功时记录备份/恢复的时间
		recordSyncTime();
		
		/*重置记录本地变更的游标，下次再取最新的游标*/
		ContactMetadataManagerImpl.getInstance().resetLastestLocalChange();
		/*清除RawContactCache*/
		ContactRuntimeCacheHolder.getInstance().clearCache();		
		
		saveLastestSyncInfo();
		
		asyncSaveStatus();
		progressMocker.endProgress();
		setProgressStep(Integer.MAX_VALUE);
		
		Log.d("DEBUG_TAG", "++++++++++++++++++TotalTime:" + (System.currentTimeMillis() - startTime));
		Log.d("DEBUG_TAG", "++++++++++++++++++SyncTime = TotalTime - ThinkTime:" + ((System.currentTimeMillis() - startTime) - thinkTime));

		super.notifyFinish();
	}
	
	/**
	 * For a backup, photos are also synced when the server lists deleted contacts (contactSDel),
	 * even if the photo response reports no change. Other sync types rely only on the photo
	 * response's flag. Both responses must be present.
	 */
	private boolean isPhotoChanged() {
		boolean isPortraitSync = true;
		int syncType = resolveContactSyncType();
		if(CONTACT_SYNC_TYPE_BACKUP == syncType) {
			List<Long> contactSDel = this.contactChecksumResponse.getContactSDel();
			if (!portraitChecksumResponse.isPhotoChanged() && contactSDel.size() <= 0) {
				isPortraitSync = false;
			}
		} else {
			isPortraitSync = portraitChecksumResponse.isPhotoChanged();
		}
		
		return isPortraitSync;
	}
	
	/**
	 * A restore with no cloud contacts, or a backup with no local contacts, makes the run stop; a
	 * plain sync always passes. result is not changed here.
	 */
	private boolean checkIfValidSyncType() {
		boolean valid = true;
		int syncType = resolveContactSyncType();
		if(CONTACT_SYNC_TYPE_RESTORE == syncType) {
			if(cloudContactCount <= 0) {
				valid = false;
			}
		} else if(CONTACT_SYNC_TYPE_BACKUP == syncType) {
			if(localContactCount <= 0) {
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * Both checksum responses are handed over before the contact sync starts, so the mocker can
	 * estimate the total work up front.
	 */
	private void startSyncProgressSimulation() {
		progressMocker.setContactChecksum(contactChecksumResponse);
		progressMocker.setPortraitChecksum(portraitChecksumResponse);
		progressMocker.estimateProgress();
	}

	/**
	 * Runs only on success. A backup stores today's date as yyyy-MM-dd with the flag true, and a
	 * restore stores the date with the flag false; a plain sync leaves both settings unchanged.
	 */
	private void recordSyncTime() {
		if (result == 0) {
			int syncType = resolveContactSyncType();
			if (CONTACT_SYNC_TYPE_BACKUP == syncType) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				SettingTools.saveString("CONTACT_SYNC_TIME", format.format(new Date()));
                SettingTools.saveBoolean("CONTACT_SYNC_TYPE", true);
			} else if (CONTACT_SYNC_TYPE_RESTORE == syncType) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SettingTools.saveString("CONTACT_SYNC_TIME", format.format(new Date()));
                SettingTools.saveBoolean("CONTACT_SYNC_TYPE", false);
			}
		}
	}

	/**
	 * The checks short-circuit: groups are checked only if contacts show no change, and photos
	 * only if neither contacts nor groups changed. A change moves the progress through the encrypt
	 * and gzip steps.
	 */
	private boolean checkIfDataChanged() throws UserCancelException {

		boolean changed;

		checkCancelOperation();
		
		/**
		 * 步骤6:判断联系人部分是否有数据发生变化，若有则显示加密、压缩进度； 如果联系人数据没有发生变化，则退出同步
		 */
		changed = isContactChecksumSync(contactChecksumResponse);
		
		checkCancelOperation();

		if (!changed) {
			changed = isGroupChecksumSync(groupChecksumRespnse);
		}
		checkCancelOperation();
		
		if (bDoSyncPhoto && !changed) {
			//同步联系人头像
			changed = isProtraitChecksumSync(portraitChecksumResponse);
		}
		checkCancelOperation();

		if (changed) {
			mockEncrpyt();//模拟加密、压缩阶段的进度
			mockGzip();
		}
		bDoDataChanged = changed;
		return changed;
	}

	/**
	 * Fraction added per tick by virtualNetWork; 0.05 every 100 ms passes 1.0 after about 20
	 * ticks, roughly two seconds.
	 */
	private float step = 0.05f;
	private boolean doingNetWork = true;
	/**
	 * Runs virtualNetWork once on a single-thread pool; shutdown() lets that thread end after the
	 * runnable returns, and the caller does not wait for it.
	 */
	private void startVirtualChecksumTask() {
		doingNetWork = true;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		pool.execute(virtualNetWork);
		pool.shutdown();
	}
	
	private void stopVirtualChecksumTask() {
		doingNetWork = false;
	}
	/**
	 * Fills the current step with simulated progress while the local checksum work runs. It stops
	 * when the fraction passes 1.0, when stopVirtualChecksumTask clears doingNetWork, or when the
	 * task is cancelled.
	 */
	Runnable virtualNetWork = new Runnable() {
		@Override
		public void run() {
			float curProgress = 0;
			while (doingNetWork && !isCancelled()) {
				curProgress = curProgress + step;
				if (curProgress > 1.0f) {
					break;
				}
				
				notifyStepProgress(curProgress);
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * The contact checksum comes from the recorded local changes through ContactChecksumMocker,
	 * not from the server. The request carries only the sids of locally deleted contacts. The
	 * group and photo checksums still go to the server.
	 */
	private void checksumWhenCloudNoChange(boolean isAutoSyncContactPhoto) throws BusinessException, IOException {
		startVirtualChecksumTask();
		
		long startchecksum = System.currentTimeMillis();
		
		LocalChange localChange = queryLocalChange();
		contactChecksumResponse = new ContactChecksumMocker().checksum(localChange);
		
		checksumPerformer = new ContactChecksumPerformer(this);
		SyncChecksumRequest checksumRequest = new SyncChecksumRequest();
		for(Long sid : localChange.delList) {
			checksumRequest.addContactLocalDeleteSid(sid);
		}
		checksumPerformer.setChecksumRequest(checksumRequest);
		checksumPerformer.setChecksumResponse(contactChecksumResponse);
		
		long endcontact = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "mock contact checksum:" + (endcontact - startchecksum));
		
		groupPhotoChecksum(isAutoSyncContactPhoto);
		
		stopVirtualChecksumTask();
		
		long endphoto = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "mock group photo checksum:" + (endphoto - endcontact));
	}

	private LocalChange queryLocalChange() {
		ContactMetadataManager metaManager = ContactMetadataManagerImpl.getInstance();
		return metaManager.getLastestLocalChange(this);
	}
	
	/**
	 * The response is built from {"result":0} and marked SYNC_TYPE_FIRST_BACKUP, so
	 * isContactChecksumSync reports a change even though every list is empty. The group response
	 * is built the same way, so groups show no differences. A photo checksum error sets result to
	 * 2 and throws.
	 */
	private void checksumFirstBackupCloudNoData(boolean isAutoSyncContactPhoto) throws BusinessException, IOException {
        
        long startchecksum = System.currentTimeMillis();
		try {
			JSONObject respRoot = new JSONObject();
			respRoot.put("result", 0);
			contactChecksumResponse = new SyncChecksumResponse(respRoot.toString());
			//NOTICE 约定为备份操作
			contactChecksumResponse.setSyncType(SyncChecksumResponse.SYNC_TYPE_FIRST_BACKUP);
			checksumPerformer = new ContactChecksumPerformer(this);

			SyncChecksumRequest checksumRequest = new SyncChecksumRequest();
			checksumPerformer.setChecksumRequest(checksumRequest);
			checksumPerformer.setChecksumResponse(contactChecksumResponse);

			//群组响应暂时设为空
			groupChecksumRespnse = new SyncChecksumResponse(respRoot.toString());

			if (isAutoSyncContactPhoto) {/* 如果这里任务是“客户端触发整套流程”，则开始同步图像部分。 */
				doPortraitChecksum();
				if (isChecksumError(portraitChecksumResponse)) {
					result = 2;
					throw new BusinessException();
				}
			}
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
		long endcontact = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "checksumFirstBackupCloudNoData checksum:" + (endcontact - startchecksum));
	}
	
	/**
	 * The group and photo checksums run only if the contact checksum performer left result at 0;
	 * otherwise syncChecksum returns that code and startTask stops.
	 */
	private void checksumWhenCloudChange(boolean isAutoSyncContactPhoto) throws BusinessException, IOException {
		doContactChecksum();

		if (result == 0) {
			groupPhotoChecksum(isAutoSyncContactPhoto);
		}
	}

	/**
	 * The group checksum runs first, then the photo checksum if enabled. An error in either
	 * response, including a null response, sets result to 2 and throws, so startTask never reaches
	 * the sync steps.
	 */
	private void groupPhotoChecksum(
			boolean isAutoSyncContactPhoto) throws IOException,
			BusinessException, UserCancelException {
		// 步骤4.1:群组部分checksum，首先需要访问本地，把所有有关联的群组读出来，按照ID、名字等放入待发送的checksumRequest中。然后访问服务端的群组checksum，把响应结果作为反馈赋值到groupChecksumRespnse中。
		doGroupChecksum();

		if (isChecksumError(groupChecksumRespnse)) {
			result = 2;
			throw new BusinessException(groupChecksumRespnse == null ? "groupChecksumRespnse is null" : groupChecksumRespnse.toString());
		}
		checkCancelOperation();

		if (isAutoSyncContactPhoto) {/* 如果这里任务是“客户端触发整套流程”，则开始同步图像部分。 */
			doPortraitChecksum();
			if (isChecksumError(portraitChecksumResponse)) {
				result = 2;
				throw new BusinessException(portraitChecksumResponse == null ? "portraitChecksumResponse is null" : portraitChecksumResponse.toString());
			}
		}

		checkCancelOperation();
	}

	/**
	 * Counts client-side differences plus server-side additions and differences; any total above 0
	 * means a change. For example, 0 + 2 + 0 gives true. A null response counts as no change.
	 */
	private boolean isProtraitChecksumSync(
			PhotoChecksumResponse portraitResponse) {
		boolean isChanged = false;
		if (portraitResponse != null) {
			int cdiff = portraitResponse.getPortraitCDiff().size();
			int sadd = portraitResponse.getPortraitSAdd().length();
			int sdiff = portraitResponse.getPortraitSDiff().length();
			
			if (cdiff + sadd + sdiff > 0) {
				isChanged = true;
			}
		}

		return isChanged;
	}

	/**
	 * The same rule as for photos, applied to group membership lists; a null response means no
	 * change.
	 */
	private boolean isGroupChecksumSync(SyncChecksumResponse groupChecksumRespnse) {
		boolean isChanged = false;
		if (groupChecksumRespnse != null) {
			int cdiff = groupChecksumRespnse.getGroupCDiff().size();
			int sadd = groupChecksumRespnse.getGroupSAdd().size();
			int sdiff = groupChecksumRespnse.getGroupSDiff().size();

			if (cdiff + sadd + sdiff > 0) {
				isChanged = true;
			}
		}

		return isChanged;
	}

	/**
	 * Sums all six add, delete and diff lists; for example, 3 server additions give true. A
	 * first-backup response counts as changed even when every list is empty.
	 */
	private boolean isContactChecksumSync(SyncChecksumResponse contactChecksumResponse) {
		boolean isChanged = false;
		if(contactChecksumResponse != null) {
			int cadd = contactChecksumResponse.getContactCAdd().size();
			int cdel = contactChecksumResponse.getContactCDel().size();
			int cdiff = contactChecksumResponse.getContactCDiff().size();
			int sadd = contactChecksumResponse.getContactSAdd().size();
			int sdel = contactChecksumResponse.getContactSDel().size();
			int sdiff = contactChecksumResponse.getContactSDiff().size();
			if(contactChecksumResponse.getSyncType() == SyncChecksumResponse.SYNC_TYPE_FIRST_BACKUP) {
				//特别约定当服务端提供的数据为0时，该值为1时表示备份操作
				isChanged = true;
			}else if(cadd + cdel + cdiff + sadd + sdel + sdiff > 0) {
			   isChanged = true;
			}
		}
		
		return isChanged;
	}

	/**
	 * 步骤3:判断是否点击后续同步流程
	 * 
	 * @return
	 */
	private boolean checkIfContinueAndSyncRule() {
		boolean bContinue = true;

		int cDelCount = contactChecksumResponse.getContactCDel().size();
		int sDelCount = contactChecksumResponse.getContactSDel().size();
		int threshold = 20;
		if (cDelCount >= threshold
				|| sDelCount >= threshold) {
			if(problemResolver == null) {
				bContinue = false;
			}else {
				progressMocker.pauseProgress();
				long thinkBegin = System.currentTimeMillis();

				Object ret = problemResolver.resolve(PROBLEM_SYNC_RULE_CONTINUE, null);

				thinkTime = System.currentTimeMillis() - thinkBegin;
				progressMocker.resumeProgress();
				if (ret != null && ret instanceof Boolean) {
					bContinue = (Boolean) ret;
				} else {
					bContinue = false;
				}
			}
		}
		
		bDoDataChanged = bContinue;

		if(!bContinue) {
			result = 1;
		}
		return bContinue;
	}

	/**
	 * A null response counts as an error, as does any response whose result code is not 0.
	 */
	private boolean isChecksumError(ContactProtocol contactChecksumResponse) {
		boolean isError = false;
		if (contactChecksumResponse == null
				|| contactChecksumResponse.getResult() != 0) {
			isError = true;
		}
		return isError;
	}

    /**
     * 检测本地和服务端是否存在联系人数据
     * 
     * @return true 存在 false 不存在
     * @throws IOException
     * @throws BusinessException
     */
	private boolean checkLocalCloudData() throws IOException, BusinessException {
		boolean hasData = false;
		ContactRuntimeCacheHolder.getInstance().tryRereshContactCache();

		long validateStart = System.currentTimeMillis();
		setProgressStep(ONGOING_BEGIN_SYNC);

		notifyStepProgress(0.2f);
		cloudContactCount = doFetchServerContactCount();/* 云端联系人数 */
		long fetchcount = System.currentTimeMillis();
		notifyStepProgress(0.4f);

		//本地数据库中联系人的数量
		localContactCount = contactDao.queryLocalContactNumber();
		long fetchLocalCount  = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "fetchLocalCount:" + (fetchLocalCount - fetchcount));

		notifyStepProgress(0.6f);

		//检测联系人数据
		if (cloudContactCount != 0 || localContactCount > 0) {
			// Exactly one side is empty. Stale sids and the change cursor are cleared, then the
			// run stops if the chosen type would copy from the empty side. Otherwise the rule is
			// forced toward the side that has data: cloud when local is empty, local when the
			// cloud is empty.
			if (cloudContactCount == 0 || localContactCount == 0) {
				clearContactPrivateData();
				ContactMetadataManagerImpl.getInstance().resetLastestLocalChange();
				
				//判断未进行同步时，是否选择了备份/恢复
				boolean localChange = true;
				int contactSyncType = resolveContactSyncType();
				if (localContactCount == 0 && contactSyncType == CONTACT_SYNC_TYPE_BACKUP) {
					localChange = false;
				} else if (cloudContactCount == 0 && contactSyncType == CONTACT_SYNC_TYPE_RESTORE) {
					localChange = false;
				}
				if (!localChange) {
					return hasData;
				}
				
				if (localContactCount == 0) {
					//本地被清空,恢复
					SettingTools.saveInt("CONTACT_SYNC_RULE", CONTACT_RULE_CLOUD);
				} else {
					//云端删除,备份
					SettingTools.saveInt("CONTACT_SYNC_RULE", CONTACT_RULE_LOCAL);
				}
			}

			notifyStepProgress(0.8f);

			long validateEnd = System.currentTimeMillis();
			Log.d("DEBUG_TAG", "validate time:" + (validateEnd - validateStart));
			
			hasData = true;
		} else {
            //如果服务端和本地都不存在联系人，则清空对应的缓存数据
			clearContactPrivateData();
		}
		return hasData;
	}

	/**
	 * Cancels every performer that has been created so far, then cancels the base task.
	 */
	@Override
	public void cancel() {
		if (checksumPerformer != null) {
			checksumPerformer.cancel();
		}
		if (contactPerformer != null) {
			contactPerformer.cancel();
		}
		if (groupPerformer != null) {
			groupPerformer.cancel();
		}
		if (photoPerformer != null) {
			photoPerformer.cancel();
		}
		super.cancel();
		return;
	}

	/**
	 * The params, response and result are read right after start() returns, and the caller relies
	 * on result to decide whether to run the group and photo checksums.
	 */
	private void doContactChecksum() {
		checksumPerformer = new ContactChecksumPerformer(this);
		checksumPerformer.start();
		synchronized (this){
		contactChecksumBundle = checksumPerformer.getParams();
		}
		contactChecksumResponse = checksumPerformer.getChecksumResponse();
		result = checksumPerformer.getResult();
	}

	/**
	 * Builds the membership request (step 4), posts it (step 5) and parses the reply. A reply that
	 * is not valid JSON sets result to 2 and throws a BusinessException.
	 */
	private void doGroupChecksum() throws IOException,
			BusinessException {
		setProgressStep(ONGOING_G_SYNC_CHECK_LOCAL);
		long groupstart = System.currentTimeMillis();

        // 返回本地所有联系人与群组的关系，构建group请求包
		SyncChecksumRequest requestBody = buildGroupCheckSumRequest();

		long buildGroupEnd = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "buildGroupEnd:" + (buildGroupEnd - groupstart));

		BizURIRoller roller = getURIRoller("v5/checksum.action");

		setProgressStep(ONGOING_G_SYNC_CHECK_SERVER);

		String json = postForText(roller, requestBody.toBytes(), true);

		try {
			groupChecksumRespnse = new SyncChecksumResponse(json);
		} catch (JSONException e) {
			result = 2;
			throw new BusinessException(e);
		}

		long groupResponseTime = System.currentTimeMillis();

		Log.d("DEBUG_TAG", "group ChecksumResponse:" + (groupResponseTime - buildGroupEnd));
	}

	/**
	 * The performer is given checksumPerformer, so it works from the same checksum request and
	 * response that syncChecksum prepared. It returns the performer's result, which controls
	 * whether syncGroup runs.
	 */
	private int syncContact() throws UserCancelException {
		checkCancelOperation();
		long contactStart = System.currentTimeMillis();

		setProgressStep(ONGOING_C_SYNC);
		contactPerformer = createContactPerformer(checksumPerformer);
		contactPerformer.start();
		synchronized (this) {
			contactBundle = contactPerformer.getParams();
		}

		result = contactPerformer.getResult();

		long contactEnd = System.currentTimeMillis();

		Log.d("DEBUG_TAG", "syncContact####:" + (contactEnd - contactStart));
		return result;
	}

	/**
	 * Uses the contact and group checksum responses built earlier. A nonzero result stops the
	 * photo sync in startTask.
	 */
	private int syncGroup() throws UserCancelException {
		checkCancelOperation();
		long groupStart = System.currentTimeMillis();
		setProgressStep(ONGOING_GROUP_SYNC);
		groupPerformer = createGroupPerformer(contactChecksumResponse,
				groupChecksumRespnse);
		groupPerformer.start();
		// groupBundle holds the group performer's params.
		synchronized (this) {
			groupBundle = groupPerformer.getParams();
		}
		result = groupPerformer.getResult();
		long groupEnd = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "syncGroup####:" + (groupEnd - groupStart));
		return result;
	}

	/**
	 * Restore and backup types pick fixed performers; anything else picks one by the stored sync
	 * rule.
	 */
	private GroupV2SyncPerformer createGroupPerformer(
			SyncChecksumResponse contactChecksumResponse,
			SyncChecksumResponse groupChecksumRespnse) {
		int syncType = resolveContactSyncType();
		return (CONTACT_SYNC_TYPE_RESTORE == syncType) ? createGroupRestorePerformer(
				contactChecksumResponse, groupChecksumRespnse)
				: (CONTACT_SYNC_TYPE_BACKUP == syncType ? createGroupBackupPerformer(
						contactChecksumResponse, groupChecksumRespnse)
						: createGroupSyncPerformer(contactChecksumResponse,
								groupChecksumRespnse));
	}

	private GroupV2SyncPerformer createGroupRestorePerformer(
			SyncChecksumResponse contactChecksumResponse,
			SyncChecksumResponse groupChecksumRespnse) {
		return new GroupRestorePerformer(this,
				contactChecksumResponse, groupChecksumRespnse);
	}

	private GroupV2SyncPerformer createGroupBackupPerformer(
			SyncChecksumResponse contactChecksumResponse,
			SyncChecksumResponse groupChecksumRespnse) {
		return new GroupBackupPerformer(this,
				contactChecksumResponse, groupChecksumRespnse);
	}

	/**
	 * 创建联系人与群组关系的同步任务对象（组装请求参数、发送请求、分析响应）。
	 * 
	 * @param contactChecksumResponse
	 * @param groupChecksumRespnse
	 * @return
	 */
	private GroupV2SyncPerformer createGroupSyncPerformer(
			SyncChecksumResponse contactChecksumResponse,
			SyncChecksumResponse groupChecksumRespnse) {
		int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", CONTACT_RULE_AUTO);
		switch (syncRule) {
		case CONTACT_RULE_LOCAL:
			groupPerformer = new GroupV2SyncLocalPerformer(this, contactChecksumResponse, groupChecksumRespnse);
			break;

		case CONTACT_RULE_CLOUD:
			groupPerformer = new GroupV2SyncCloudPerformer(this, contactChecksumResponse, groupChecksumRespnse);
			break;

		case CONTACT_RULE_AUTO:
		default:
			groupPerformer = new GroupV2SyncPerformer(this, contactChecksumResponse, groupChecksumRespnse);
			break;
		}
		return groupPerformer;
	}

    /**
     * 构建group 请求包
     * 
     * @return
     */
	private SyncChecksumRequest buildGroupCheckSumRequest() {
		SyncChecksumRequest checksumRequest = new SyncChecksumRequest();
		checksumRequest.checkInitContactGroupReq();
		checksumRequest.setVersion(ContactDButil.readLastServerVersion());

		Map<String, List<String>> groupSid2TitlesMap = findAllContactGroupReq();
		checksumRequest.addGroupByAllGroupsMap(groupSid2TitlesMap);
        return checksumRequest;
	}

	/**
	 * 获取获取本地数据库中群组的key和key所对应准备作为请求参数的群组
	 * 
	 * @return 本地联系人的关系群组
	 */
	private Map<String, List<String>> findAllContactGroupReq() {
		loadAllGroup();
		final Map<String, List<String>> allContactGroupReq = new HashMap<String, List<String>>();
		contactDao.traverseContactGroupData(new RawContactDao.DataVisitor() {
			@Override
			public boolean onVisit(Data data, int cur, int total) {
				buildGroupCheckSum(data);
				ContactSyncTask.this.notifyStepProgress(((float)cur+1)/total);
				return true;
			}

			private void buildGroupCheckSum(Data data) {
				String sid = PrivateContactData.getContactSid(data.rawContactId, ContactSyncTask.this.getUserName());
				if (!TextUtils.isEmpty(sid))
					putSidAndGroup(allContactGroupReq, data, sid);
			}

			private void putSidAndGroup(
					Map<String, List<String>> allContactGroupReq, Data data,
					String sid) {
				String groupId = data.data1;
				if(!TextUtils.isEmpty(groupId) && TextUtils.isDigitsOnly(groupId)) {
					Integer cid = Integer.valueOf(groupId);
					String title = groupCid2TitleMap.get(cid);
					if (!TextUtils.isEmpty(title)) {
						List<String> titlesBySid = allContactGroupReq.get(sid);
						if (titlesBySid == null)
							titlesBySid = new ArrayList<String>();
						titlesBySid.add(title);
						allContactGroupReq.put(sid, titlesBySid);
					}
				}

			}
		});
		return allContactGroupReq;
	}

    /**
     * 加载所有群组
     */
	private void loadAllGroup() {
		groupDao.traverseAllGroup(new GroupDao.GroupVisitor(){
			@Override
			public boolean onVisit(Group group, int cur, int total) {
				groupCid2TitleMap.put(group.cid, group.title);
				groupTitle2CidMap.put(group.title, group.cid);
				return !isCancelled();
			}});
	}

	/**
	 * Asks the resolver each time it is called, so it must answer the same way throughout a run. A
	 * missing resolver or a null answer means a plain sync.
	 */
	private int resolveContactSyncType() {
		return problemResolver != null
				&& problemResolver.resolve(PROBLEM_SYNC_TYPE, null) != null ? (Integer) problemResolver.resolve(PROBLEM_SYNC_TYPE, null) : CONTACT_SYNC_TYPE_SYNC;
	}

	/**
	 * The same three-way choice as for groups: restore, backup, or the rule-driven sync performer.
	 */
	private ContactSyncPerformer createContactPerformer(
			ContactChecksumPerformer checksumPerformer) {
		int syncType = resolveContactSyncType();

		return (CONTACT_SYNC_TYPE_RESTORE == syncType) ? createContactRestorePerformer(checksumPerformer)
				: (CONTACT_SYNC_TYPE_BACKUP == syncType ? createContactBackupPerformer(checksumPerformer)
						: createContactSyncPerformer(checksumPerformer));
	}

	private ContactSyncPerformer createContactRestorePerformer(
			ContactChecksumPerformer checksumPerformer) {
		return new ContactRestorePerformer(
				this, checksumPerformer);
	}
	
	private ContactSyncPerformer createContactBackupPerformer(
			ContactChecksumPerformer checksumPerformer) {
		return new ContactBackupPerformer(this, checksumPerformer);
	}

	/**
	 * Stores the choice in contactPerformer for cancel(); AUTO and unknown rules use
	 * ContactSyncPerformer.
	 */
	private ContactSyncPerformer createContactSyncPerformer(
			ContactChecksumPerformer checksumPerformer) {
		int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", CONTACT_RULE_AUTO);
		switch (syncRule) {
		case CONTACT_RULE_LOCAL:
			contactPerformer = new ContactSyncLocalPerformer(this, checksumPerformer);
			break;

		case CONTACT_RULE_CLOUD:
			contactPerformer = new ContactSyncCloudPerformer(this, checksumPerformer);
			break;

		case CONTACT_RULE_AUTO:
		default:
			contactPerformer = new ContactSyncPerformer(this, checksumPerformer);
			break;
		}
		return contactPerformer;
	}

    /**
     * 联系人头像同步
     */
	private int syncPhoto() throws BusinessException, IOException {
		checkCancelOperation();
        if(bDoSyncPhoto && isPhotoChanged()) { /* 对于客户端触发整套流程，才运行联系人图像/群组部分的同步流程 */
        	long photoStart = System.currentTimeMillis();
            setProgressStep(ONGOING_P_SYNC);
            photoPerformer = createPhotoPerformer(photoCidLengthCache, portraitChecksumResponse);
            photoPerformer.start();
            photoBundle = photoPerformer.getParams();
            result = photoPerformer.getResult();
            long photoEnd = System.currentTimeMillis();
            Log.d("DEBUG_TAG", "syncPhoto####:" + (photoEnd - photoStart));
        }
		return result;
	}

    /**
     * 创建联系人头像同步的实例
     * 
     * @param cache 数据保存在Map中
     * @param portraitResponse 联系人头像Checksum响应数据
     * @return
     */
	private BasePhotoSyncPerformer createPhotoPerformer(PhotoSyncCache cache, PhotoChecksumResponse portraitResponse) {
		int syncType = resolveContactSyncType();

		return (CONTACT_SYNC_TYPE_RESTORE == syncType) ? createPhotoRestorePerformer(
				cache, portraitResponse)
				: (CONTACT_SYNC_TYPE_BACKUP == syncType ? createPhotoBackupPerformer(
						cache, portraitResponse)
						: createPhotoSyncPerformer(cache, portraitResponse));
	}

	private BasePhotoSyncPerformer createPhotoRestorePerformer(
			PhotoSyncCache cache, PhotoChecksumResponse portraitResponse) {
		return new PhotoRestorePerformer(this,
				cache, portraitResponse);
	}

	private BasePhotoSyncPerformer createPhotoBackupPerformer(PhotoSyncCache cache,PhotoChecksumResponse portraitResponse) {
		return new PhotoBackupPerformer(this, cache, portraitResponse, contactChecksumResponse);
	}

	private BasePhotoSyncPerformer createPhotoSyncPerformer(PhotoSyncCache cache,PhotoChecksumResponse portraitResponse) {
		int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", CONTACT_RULE_AUTO);
		switch (syncRule) {
		case CONTACT_RULE_LOCAL:
			photoPerformer = new PhotoSyncLocalPerformer(this, cache,portraitResponse);
			break;

		case CONTACT_RULE_CLOUD:
			photoPerformer = new PhotoSyncCloudPerformer(this, cache,portraitResponse);
			break;

		case CONTACT_RULE_AUTO:
		default:
			photoPerformer = new PhotoSyncPerformer(this, cache,portraitResponse);
			break;
		}
		return photoPerformer;
	}
	
	/**
	 * After a data change, it refetches both counts. Equal counts allow the fast checksum path
	 * next time; for example, 120 and 120 set the flag true, while 120 and 119 set it false.
	 */
	private void validateLocalCloudStatus() {
		if(bDoDataChanged) {
			cloudContactCount = ContactUtil.doQueryCloudContactNumber();
			localContactCount = contactDao.queryLocalContactNumber();
		}
		
		if(cloudContactCount != localContactCount) {
			SettingTools.saveBoolean("CONTACT_SYNC_FAST_CHECK_LOCAL_ALLOWED", false);
		}else {
			SettingTools.saveBoolean("CONTACT_SYNC_FAST_CHECK_LOCAL_ALLOWED", true);
		}
	}
	
	/**
	 * The task-type setting defaults to 2. With 2 the snapshot runs on this thread; any other
	 * value runs it on a new thread while isDoingSnapshot() reports true.
	 */
	private void asyncSaveStatus() {
		if (problemResolver != null) {
			problemResolver.resolve(PROBLEM_SYNC_CONTACT_SAVE_STATUS_BEGIN, null);
		}
		
		int taskType = SettingTools.readInt("CONTACT_SYNC_TASK_TYPE", 2);
		if(taskType != 2) {
			saveStatusInBackground();
		} else {
			saveStatus();
		}
	}
	
	private void saveStatusInBackground() {
		bDoingSnapshot = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				saveStatus();
				} finally {
					bDoingSnapshot = false;
				}
			}
		}).start();
	}

	/**
	 * The snapshot, the rule reset, the checksum map and the count check run only after a
	 * successful sync that changed data. Persisting and the END signal happen every time. Both
	 * Exception and Error are caught and logged, so the background thread does not end with an
	 * exception.
	 */
	private void saveStatus() {
		try {
			ContactRuntimeCacheHolder.getInstance().tryRereshContactCache();
			if (result == 0 && bDoDataChanged) {
				doSnapshotRawContact();
				SettingTools.saveInt("CONTACT_SYNC_RULE", CONTACT_RULE_AUTO);
				SettingTools.saveBoolean("CONTACT_SYNC_NOTIFY_USER_CHOOSE", false);
				saveContactChecksumValue();
				validateLocalCloudStatus();
			}

			PrivateContactData.persist(mContext);
			if (problemResolver != null) {
				problemResolver.resolve(PROBLEM_SYNC_CONTACT_SAVE_STATUS_END, null);
			}
			if (checksumPerformer != null
					&& checksumPerformer.getChecksumRequest() != null) {
				LogUtil.i(checksumPerformer.getChecksumRequest().toString());
			}
			if (contactChecksumResponse != null) {
				LogUtil.i(contactChecksumResponse.toString());
			}
		} catch (Exception ex) {
			LogUtil.e(ex);
		} catch (Error err) {
			LogUtil.e(err);
		}
	}

    /**
     * 保存最新版本的联系人数据（在同步完成后）.
     * 
     */
	private void doSnapshotRawContact() {
		PrivateContactData.clearRawContactVersion(getUserName());

        //保存一份联系人的Map key:本地contact_id value:服务端sid
        //此处利用了clone的方法，在更改keyMap的同时值不会发生改变
		Map<Integer, String> contactMap = PrivateContactData.getClonedContactData(getUserName()).keyMap();
		final Set<Integer> tempCIds = new HashSet<Integer>(contactMap.keySet());

		contactDao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
			@Override
			public boolean onVisit(RawContact contact, int cur, int total) {
				if (!TextUtils.isEmpty(contact.sourceid)) {
					PrivateContactData.setRawContactVersion(contact.cid, contact.version, getUserName());
					tempCIds.remove(contact.cid);
				}
				return true;
			}
		}, "deleted = 0", null);
		
		//如果最后tempCIds中还有值，说明上次sid的联系人已经被删除，直接在存储的Map中删掉对应联系人sid
		for(Integer cid : tempCIds) {
			PrivateContactData.delContactSid(cid,getUserName());
		}
	}

	/**
	 * Runs only on success. The version is refetched only if data may have changed, and it is
	 * written together with the user name only when it is greater than 0.
	 */
	private void saveLastestSyncInfo() {
		if (result == 0) {
		    /*
		     * 1.bDoDataChanged为真，数据可能发生变化，重新获取云端版本号
		     * 2.bDoDataChanged为假，沿用同步前获取的版本号
		     */
		    if (bDoDataChanged) {
		    	currentCloudVersion = ContactUtil.getServerVersion();
			}

			if (currentCloudVersion > 0) {
				ContactDButil.writeLastServerVersion(mContext, currentCloudVersion);
				SettingTools.saveString("CONTACT_LAST_SYNC_USER", getUserName());
			}
		}
	}

    /**
     * 保存联系人和checksum校验和.
     */
	protected void saveContactChecksumValue() {
		ContactChangeVerifyChecksumBuilder builder = new ContactChangeVerifyChecksumBuilder(this);
		ContactChecksumBuilder.ChecksumResult checksumResult = builder.buidChecksum();
        //联系人本地ID and checksum
		Map<Integer, CheckSumVO> checksumMap = checksumResult.allContactChecksumObjectMap;
		PrivateContactData.setContactChecksumMap(mContext, getUserName(), checksumMap);
	}

	/**
	 * Works like doGroupChecksum, but for photos: it builds the request under step 6, posts it
	 * under step 7, and sets result to 2 if the reply cannot be parsed.
	 */
	private void doPortraitChecksum() throws IOException, BusinessException {
		setProgressStep(ONGOING_P_SYNC_CHECK_LOCAL);
		long portraitStart = System.currentTimeMillis();

		PhotoChecksumRequest requestBody = buildPortraitCheckSumRequest();

		long buildPortraitEnd = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "buildPortraitEnd:" + (buildPortraitEnd - portraitStart));

		BizURIRoller roller = getURIRoller("v5/photo/checksum.action");

		setProgressStep(ONGOING_P_SYNC_CHECK_SERVER);

		String json = postForText(roller, requestBody.toBytes(), true);

		try {
			portraitChecksumResponse = new PhotoChecksumResponse(json);
		} catch (JSONException e) {
			result = 2;
			throw new BusinessException(e);
		}

		long portraitResponseTime = System.currentTimeMillis();

		Log.d("DEBUG_TAG", "portrait ChecksumResponse:" + (portraitResponseTime - buildPortraitEnd));
	}

    /**
     * 构建头像checksum请求包
     * 
     * @return
     * @throws IOException
     */
	private PhotoChecksumRequest buildPortraitCheckSumRequest() throws IOException {
		PhotoChecksumRequest checksumRequest = new PhotoChecksumRequest();
		checksumRequest.checkInitPortraitReq();
		checksumRequest.checkInitContactGroupReq();
		checksumRequest.setVersion(ContactDButil.readLastServerVersion());

		final Map<Integer, RawContact> rawContactMap = new HashMap<Integer, RawContact>();
		List<Data> portraitDataList = new ArrayList<Data>();

		final StringBuilder sb = new StringBuilder();
		final int total;
		long start = System.currentTimeMillis();

        // 返回所有头像图片的联系人
        // data15中存放头像信息(byte[])
		portraitDataList.addAll(queryContactPhotoDatas());
		
		long endQueryPortrait = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "query contact protrait :" + (endQueryPortrait - start));

		if (portraitDataList.size() > 0) {
			for (Data data : portraitDataList) {
				sb.append(",").append(data.rawContactId);
			}
			sb.deleteCharAt(0);

			contactDao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
				@Override
				public boolean onVisit(RawContact contact, int cur, int total) {
					rawContactMap.put(contact.cid, contact);
					return true;
				}
			}, "_id in (" + sb.toString() + ")", null);
			long endQueryRawContact = System.currentTimeMillis();
			Log.d("DEBUG_TAG", "query endQueryRawContact :" + (endQueryRawContact - endQueryPortrait));

			int cur = 0;
			total = portraitDataList.size();
			for (Data data : portraitDataList) {
				buildPortraitCheckSum(checksumRequest, data, rawContactMap);

				notifyStepProgress(((float)cur+1)/total);
				cur++;
			}
			
			long endBuild = System.currentTimeMillis();
			Log.d("DEBUG_TAG", "query endBuild :" + (endBuild - endQueryRawContact));
		}

		return checksumRequest;
	}

	/**
	 * 返回所有头像图片的联系人
	 * 
	 * @return
	 */
	private List<Data> queryContactPhotoDatas() {
		final List<Data> portraitDataList = new ArrayList<Data>();
		contactDao.traverseContactPhotoData(new RawContactDao.DataVisitor() {
			@Override
			public boolean onVisit(Data data, int cur, int total) {
				portraitDataList.add(data);
				return !isCancelled();//需要支持停止同步功能
			}
		});

		return portraitDataList;
	}

	/**
	 * The client value is the Adler-32 of the stored photo bytes. The server value is the Adler-32
	 * of the photo stream for the contact, and it is computed only when no cached entry matches
	 * the client value; if no stream opens, the client value is used. The request uses the sid
	 * when there is one, otherwise the local id.
	 */
	private void buildPortraitCheckSum(PhotoChecksumRequest checksumRequest,
			Data data, Map<Integer, RawContact> rawContactMap)
			throws IOException {
		byte[] b = null;
		
	    String sid = PrivateContactData.getContactSid(data.rawContactId, getUserName());
		RawContact rawcontact = rawContactMap.get(data.rawContactId);
		b = data.data15;
		if (b != null && b.length > 0 && rawcontact != null) {
			int cid = data.rawContactId;
			String clientAdler = String.valueOf(CrcAdlerUtil.computeAdler32(b));
			String serverAdler = null;
			
            //查询缓存的联系人头像校验值
			ContactPortrait portrait = PrivateContactData.getContactPortrait(data.rawContactId, getUserName());
			
			if (portrait == null
					|| !clientAdler.equals(portrait.clientAdler)) {
				//如果缓存中根据本次客户端数据能找到记录则直接读出来，否则重新计算
			    Log.d("DEBUG_TAG", "invoke ContactPhotoProxy.getContactPhotoLength");
				InputStream portraitInputStream = ContactPhotoProxy.openContactPhotoInputStream(mContext, rawcontact.contactId);
				if(portraitInputStream != null) {
				    serverAdler = String.valueOf(CrcAdlerUtil.computeAdler32(portraitInputStream));
				} else {
					serverAdler = clientAdler;
				}
				ContactPortrait cportrait = ContactPortrait.build(cid, serverAdler, clientAdler);
				PrivateContactData.saveContactPortrait(mContext, cportrait,getUserName());
			} else {
				serverAdler = portrait.serverAdler;
			}

			//没有Sid时按本地ID添加，存在Sid时按Sid添加
			if (TextUtils.isEmpty(sid)) {
				checksumRequest.addClientPortrait(data.rawContactId,serverAdler);
			} else {
				checksumRequest.addPortrait(sid, serverAdler);
			}

			//保存所有头像缓存数据
			addPortraitSyncCache(clientAdler, serverAdler, cid, sid, data);

		}
		
		//释放头像byte[]占用的内存
		data.data15 = null;
	}
	

	/**
	 * Records, per contact id, the client and server checksums and, for linked contacts, the data
	 * row id. It also groups contact ids by client checksum, so two contacts with identical photo
	 * bytes share one set.
	 */
	private void addPortraitSyncCache(String clientAdler, String serverAdler, int cid, String sid, Data data) {
		photoCidLengthCache.getCid2LenMap().put(cid, clientAdler);
		photoCidLengthCache.getCid2ServerLenMap().put(cid, serverAdler);
		
		if (!TextUtils.isEmpty(sid)) {
			//linkedContactFieldIdMap
			photoCidLengthCache.getCid2fieldIdMap().put(cid, data.cid);
		}
		
		Set<Integer> cids = photoCidLengthCache.getLen2CidsMap().get(clientAdler);
		if (cids == null) {
			cids = new HashSet<Integer>();
		}
		cids.add(cid);
		photoCidLengthCache.getLen2CidsMap().put(clientAdler, cids);
	}


	/**
     * 从服务端查询联系人条数.
     * 
     * @return
     * @throws IOException
     * @throws BusinessException
     */
	protected int doFetchServerContactCount() throws IOException, BusinessException {
		long startcount = System.currentTimeMillis();
		
		BizURIRoller roller = getURIRoller("v4/count.action");

		LogUtil.d("DEBUG_TAG", "fetchCount getURIRoller:" + (System.currentTimeMillis() - startcount));

		String respString = getHttpMachine().getForText(roller);

		JSONObject response;
		try {
			response = new JSONObject(respString);
		} catch (JSONException e) {
			if (NetWorkUtil.isServerReachable()) {
				LogUtil.w(respString);
				throw new BusinessException(e);
			}else{
				throw new IOException("not login wifi:" + e.getMessage());
			}
		}
		long endcount = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "fetchCount:" + (endcount - startcount));
		return response.optInt("count", -1);
	}


	/**
     * 向服务端查询当前最新数据版本号.
     * 
     * @return long返回的版本号
     * @throws IOException
     * @throws BusinessException
     */
	protected Long doFetchServerVersion() throws IOException, BusinessException {
		BizURIRoller roller = getURIRoller("v4/version.action");

		long beforeFetchVersion = System.currentTimeMillis();

		String respString = getForText(roller, true);

		JSONObject response;
		try {
			response = new JSONObject(respString);
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
		long endFetchVersion = System.currentTimeMillis();
		Log.d("DEBUG_TAG", "endFetchVersion:" + (endFetchVersion - beforeFetchVersion));
		return response.optLong("version");
	}

	/**
	 * Protected so that a subclass can point the task at other endpoints.
	 */
	protected BizURIRoller getURIRoller(String buzzURL) {
		return ContactUtil.getURIRoller(buzzURL);
	}

	/**
	 * The final real_flow and gzip_flow are the sums over the group, contact, photo and checksum
	 * bundles, and they overwrite the partial sums that addOther2Bundle left. For example, 100 +
	 * 200 + 50 + 30 gives real_flow 380. The result key is added only on failure.
	 */
	@Override
	public synchronized Bundle getParams() {
		Bundle bundle = super.getParams();
		
		long real_flow_all = 0;
		long gzip_flow_all = 0;

		long real_flow;
		long gzip_flow;

		if (groupBundle != null) {
			addOther2Bundle(bundle, groupBundle);
			real_flow = groupBundle.getLong("real_flow", 0);
			gzip_flow = groupBundle.getLong("gzip_flow", 0);
			real_flow_all += real_flow;
			gzip_flow_all += gzip_flow;
		}

		if (contactBundle != null) {
			addOther2Bundle(bundle, contactBundle);
			real_flow = contactBundle.getLong("real_flow", 0);
			gzip_flow = contactBundle.getLong("gzip_flow", 0);

			real_flow_all += real_flow;
			gzip_flow_all += gzip_flow;
		}

		if (photoBundle != null) {
			addOther2Bundle(bundle, photoBundle);
			real_flow = photoBundle.getLong("real_flow", 0);
			gzip_flow = photoBundle.getLong("gzip_flow", 0);

			real_flow_all += real_flow;
			gzip_flow_all += gzip_flow;
		}
		
		if(contactChecksumBundle != null) {
			real_flow = contactChecksumBundle.getLong("real_flow", 0);
			gzip_flow = contactChecksumBundle.getLong("gzip_flow", 0);
			real_flow_all += real_flow;
			gzip_flow_all += gzip_flow;
		}

		bundle.putLong("real_flow", real_flow_all);
		bundle.putLong("gzip_flow", gzip_flow_all);

		if (numberBundle != null) {
			addOther2Bundle(bundle, numberBundle);
		}
		
		bundle.putInt("progressstate", getProgressStep());
		//错误码(可能还会有其他输出参数)
		if (result != 0) {
			bundle.putInt("result", getResult());
		}
		
		return bundle;
	}

	/**
	 * putAll would overwrite the flow keys, so they are read first and added back afterwards; for
	 * example, 100 already present plus 40 in other gives 140. All other keys from later bundles
	 * replace earlier ones.
	 */
	private void addOther2Bundle(Bundle bundle, Bundle other) {
		long rf = bundle.getLong("real_flow", 0);
		long gf = bundle.getLong("gzip_flow", 0);

		bundle.putAll(other);

		long real_flow = bundle.getLong("real_flow", 0);
		long gzip_flow = bundle.getLong("gzip_flow", 0);

		real_flow = rf + real_flow;
		gzip_flow = gf + gzip_flow;

		bundle.putLong("real_flow", real_flow);
		bundle.putLong("gzip_flow", gzip_flow);
	}

	/**
	 * A progressstate in the params that differs from the current step is adopted, but only if it
	 * moves forward. A forced notice passes the params through with the last mocked percentage;
	 * otherwise cur/total becomes the step fraction.
	 */
	@Override
	public boolean onStepProgress(int cur, int total, Bundle params) {

		int step = params == null ? -1 : params.getInt(
				"progressstate", -1);
		if (step != -1 && curProgressStep != step) {
			setProgressStep(params.getInt("progressstate"));
		}
		
		if (params != null && params.getBoolean(CONTACT_FORCE_NOTIFY, false)) {
			params.putInt("progressstate", getProgressStep());
			notifyProgress(curMockProgress, params);
		}else {
			notifyStepProgress((cur * 1.0f) / (total * 1.0f));
		}
		
		return true;
	}

	/**
	 * Steps only advance. The old step is closed at 1.0 before the switch; for example, moving
	 * from 3 to 4 first reports the checksum step's full 10 percent. For Integer.MAX_VALUE a
	 * second call reports 100.
	 */
	@Override
	protected void setProgressStep(int progressStep) {
		if (progressStep > curProgressStep) {
			/* 当进度变化时，已经前进到下一个阶段时，把上一个阶段的最终进度告知，避免中间有进度没被告知 */
			notifyStepProgress(1.0f);
			curProgressStep = progressStep;
			if (curProgressStep == Integer.MAX_VALUE) {
				notifyStepProgress(1.0f);
			}
		}
	}

	private void mockEncrpyt() {
		setProgressStep(ONGOING_SYNC_ENCRPYT);
	}

	private void mockGzip() {
		setProgressStep(ONGOING_SYNC_GZIP);
	}

	/**
	 * Maps the fraction within the current step onto a fixed share of the total. For example,
	 * contact sync at 0.5 gives (int)17.5 + 24 = 41. The shares run from begin at 1–5 to photos at
	 * 65–100. Only values above 0 reach the mocker.
	 */
	public void notifyStepProgress(float progress) {
		int currentTaskProgress = 0;
		switch (getProgressStep()) {
		case 1:
			notifyProgress(0.0f);
			break;

		case ONGOING_BEGIN_SYNC: /* 稍微做点表面工作，本来就跑得快 */
			currentTaskProgress = (int) (progress * 4 + 1);
			break;

		case ONGOING_C_SYNC_CHECKSUM: /* 联系人checksum在整体流程中占比 5% */
			currentTaskProgress = (int) (progress * 5) + 5;
			break;

		case ONGOING_G_SYNC_CHECK_LOCAL: /* 本地群组联系人情况整理，给予2% */
			currentTaskProgress = (int) (progress * 2) + 10;
			break;

		case ONGOING_G_SYNC_CHECK_SERVER: /* 请求服务端关于本地群组联系人情况的分析，在整体流程中占比 2%*/
			currentTaskProgress = (int) (progress * 2) + 12;
			break;

		case ONGOING_P_SYNC_CHECK_LOCAL: /* 头像部分本地头像的情况整理 */
			currentTaskProgress = (int) (progress * 6) + 14;
			break;

		case ONGOING_P_SYNC_CHECK_SERVER: /* 头像部分服务端情况的分析 */
			currentTaskProgress = (int) (progress * 2) + 20;
			break;

		case ONGOING_SYNC_ENCRPYT: /* 模拟的加密流程，给予1% */
			currentTaskProgress = (int) (progress * 1) + 22;
			break;

		case ONGOING_SYNC_GZIP: /* 模拟的压缩流程 */
			currentTaskProgress = (int) (progress * 1) + 23;
			break;

		case ONGOING_C_SYNC: /* 联系人部分的同步，在整体流程中占比 35% */
			currentTaskProgress = (int) (progress * 35) + 24;
			break;

		case ONGOING_GROUP_SYNC: /* 联系人与群组的关系，给予5% */
			currentTaskProgress = (int) (progress * 5) + 60;
			break;

		case ONGOING_P_SYNC: /* 联系人头像部分，在整体流程中占比 35% */
			currentTaskProgress = (int) (progress * 35) + 65;
			break;

		case Integer.MAX_VALUE:
			notifyProgress(100.0f);
			break;

		default:
			break;
		}

		if (currentTaskProgress > 0) {
			progressMocker.onTaskUpdateProgress(currentTaskProgress);
		}
	}

	/**
	 * The latest mocked percentage is kept so that forced notices in onStepProgress report the
	 * same number the user already sees.
	 */
	@Override
	public void onMockProgress(int curProgress, int totalProgress) {
		notifyProgress(curProgress);
		curMockProgress = curProgress;
	}

	public static boolean isDoingSnapshot() {
		return bDoingSnapshot;
	}
    /**
     * Returns the cloud count from the start of the run, or the refreshed count if
     * validateLocalCloudStatus ran.
     */
    @Override
    protected int getChangeNumber() {
        return this.cloudContactCount;
    }
    
	@Override
	protected boolean isTrackEvent() {
		return true;
	}
    

	@Override
	protected String getDefaultTrackType() {
		return "V1_CONTACT_SYNC_DEFAULT_FINISH";
	}

}
