/*
 * Drives a simulated sync progress bar. A background thread raises a percentage by one per tick,
 * holds it at 98 and reports it out of 100 to a listener. The tick interval starts at 1000 ms.
 * estimateProgress resets it from a cost estimate built from the contact and portrait checksum
 * responses and the stored sync rule. After that, each tick nudges it toward the real task
 * progress fed in through onTaskUpdateProgress. startProgress may be called once, endProgress
 * stops the thread, and pause and resume only gate ticking.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.progress;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.ContactSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class ProgressMocker {
	
	
	private Context context;
	private SyncChecksumResponse contactChecksum;
	private PhotoChecksumResponse portraitChecksum;
	
	/**
	 * Takes the application context from ContextUtil and a fresh RawContactDao. The update thread
	 * is only created here; it runs once startProgress is called, and a Thread instance can be
	 * started just once.
	 */
	public ProgressMocker(MockProgressListener mockProgressListener) {
		super();
		this.context = ContextUtil.getContext();
		assert context != null;
		this.contactDao = BizFactory.newRawContactDao();
		this.mockProgressListener = mockProgressListener;
		this.progressUpdate = new ProgressUpdateThread();
	}

	private MockProgressListener mockProgressListener;
	
	private ProgressUpdateThread progressUpdate;
	
	private RawContactDao contactDao;
	
	/**
	 * Last percentage the update thread reported, read by estimateProgress and
	 * repairEstimateProgress.
	 */
	private int currentMockProgress;
	
	
	/**
	 * Real progress pushed in by onTaskUpdateProgress, compared directly with the mock percentage
	 * to speed ticking up or slow it down.
	 */
	private int currentTaskProgress;
	
	
	public void startProgress() {
		progressUpdate.start();
	}
	
	public void endProgress() {
		progressUpdate.stopUpdate();
	}
	
	public void pauseProgress() {
		progressUpdate.pauseUpdate();
	}
	
	public void resumeProgress() {
		progressUpdate.resumeUpdate();
	}
	
	
	
	private int estimateProgressUpdateInternal;
	
	
	private static final int MIN_PROGRESS_UPDATE_INTERNAL = 200;
	
	
	private static final int MAX_PROGRESS_UPDATE_INTERNAL = 6000;
	
	
	private static final int STEP_PROGRESS_UPDATE_INTERNAL_INCREASE = 600;
	
	private static final int STEP_PROGRESS_UPDATE_INTERNAL_DECREASE = 400;
	
	
	/**
	 * Milliseconds the update thread sleeps between one-point steps. It is volatile because the
	 * estimate thread and repairEstimateProgress write it while the update thread reads it. The
	 * estimate may set any value, but the next tick clamps it to 200..6000.
	 */
	private volatile int currentProgressUpdateInternal = 1000;
	
	
	/**
	 * Runs the estimate on a separate thread so the contact count query does not block the caller.
	 * The result is written under the instance lock that repairEstimateProgress also takes.
	 */
	public void estimateProgress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				float estimateTime = computeSyncCost();
				synchronized (ProgressMocker.this) {
					// Spreads the estimated time over the percent still left: with an estimate of
					// 20 at mock progress 60, the interval is 20*1000/40 = 500 ms. The cast
					// applies to estimateTime alone, so its fraction is dropped before scaling.
					// The divisor is at least 2 because the mock value never passes 98.
					estimateProgressUpdateInternal = (int)estimateTime * 1000 / (100 - currentMockProgress);
					currentProgressUpdateInternal = estimateProgressUpdateInternal;
				}
			}
		}).start();
	}

	private float computeSyncCost() {
		return computeBackupCost() + computeRestoreCost();
	}
	
	private float computeBackupCost() {
		
		return BackupCostBaseline.computeBackupCost(getBackupContact(), getBackupPortrait());
	}
	
	/**
	 * Counts contacts expected to go up. On a first backup this is all local contacts. Otherwise
	 * it follows CONTACT_SYNC_RULE: the local rule sums all six client and server lists, the cloud
	 * rule gives none, and any other value sums the client add, diff and delete lists. A missing
	 * checksum gives 0.
	 */
	private int getBackupContact() {
		int count = 0;
		if(contactChecksum != null) {
			if(contactChecksum.getSyncType() == SyncChecksumResponse.SYNC_TYPE_FIRST_BACKUP) {
				count = contactDao.queryLocalContactNumber();
			} else {
				int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", ContactSyncTask.CONTACT_RULE_AUTO);
				switch(syncRule) {
				case ContactSyncTask.CONTACT_RULE_LOCAL:
					count = contactChecksum.getContactCAdd().size() + contactChecksum.getContactCDiff().size() + contactChecksum.getContactCDel().size()
					+ contactChecksum.getContactSAdd().size() + contactChecksum.getContactSDiff().size() + contactChecksum.getContactSDel().size();
					break;
				case ContactSyncTask.CONTACT_RULE_CLOUD:
					count = 0;
					break;
				default :
					count = contactChecksum.getContactCAdd().size() + contactChecksum.getContactCDiff().size() + contactChecksum.getContactCDel().size();
				}
			} 
			
		}
		return count;
	}
	
	/**
	 * Portrait upload count by the same rule. The local rule adds server diff and delete entries
	 * to the client ones, the cloud rule gives 0, and the default counts client diffs and adds
	 * only.
	 */
	private int getBackupPortrait() {
		int count = 0;
		if(portraitChecksum != null) {
			int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", ContactSyncTask.CONTACT_RULE_AUTO);
			switch(syncRule) {
			case ContactSyncTask.CONTACT_RULE_LOCAL:
				count = portraitChecksum.getPortraitCDiff().size() + portraitChecksum.getPortraitCAdd().size() + portraitChecksum.getPortraitSDiff().length() + portraitChecksum.getPortraitSDel().size();
				break;
			case ContactSyncTask.CONTACT_RULE_CLOUD:
				count = 0;
				break;
			default:
				count = portraitChecksum.getPortraitCDiff().size() + portraitChecksum.getPortraitCAdd().size();
			}
			
		}
		
		return count;
	}
	
	private float computeRestoreCost() {
		return RestoreCostBaseline.computeBackupCost(getRestoreContact(), getRestorePortrait());
	}
	
	/**
	 * Mirror of the upload count. The local rule restores nothing, the cloud rule sums all six
	 * lists, and the default sums server diff, delete and add lists.
	 */
	private int getRestoreContact() {
		int count = 0;
		if(contactChecksum != null ) {
			int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", ContactSyncTask.CONTACT_RULE_AUTO);
			switch(syncRule) {
			case ContactSyncTask.CONTACT_RULE_LOCAL:
				count = 0;
				break;
			case ContactSyncTask.CONTACT_RULE_CLOUD:
				count = contactChecksum.getContactSDiff().size() + contactChecksum.getContactSDel().size() + contactChecksum.getContactSAdd().size()
				+ contactChecksum.getContactCDiff().size() + contactChecksum.getContactCDel().size() + contactChecksum.getContactCAdd().size();
				break;
			default:
				count = contactChecksum.getContactSDiff().size() + contactChecksum.getContactSDel().size() + contactChecksum.getContactSAdd().size();
			}
		}
		return count;
	}
	
	private int getRestorePortrait() {
		int count = 0;
		if(portraitChecksum != null) {
			int syncRule = SettingTools.readInt("CONTACT_SYNC_RULE", ContactSyncTask.CONTACT_RULE_AUTO);
			switch(syncRule) {
			case ContactSyncTask.CONTACT_RULE_LOCAL:
				count = 0;
				break;
			case ContactSyncTask.CONTACT_RULE_CLOUD:
				// Each portrait list here may be null and then counts as zero.
				count = (portraitChecksum.getPortraitCDiff() == null ? 0 : portraitChecksum.getPortraitCDiff().size()) +
						(portraitChecksum.getPortraitSDiff() == null ? 0 :portraitChecksum.getPortraitSDiff().length()) +
						(portraitChecksum.getPortraitSAdd() == null ? 0 :portraitChecksum.getPortraitSAdd().length());
				break;
			default:
				count = (portraitChecksum.getPortraitSDiff() == null ?0 : portraitChecksum.getPortraitSDiff().length()) +
						(portraitChecksum.getPortraitSAdd() == null ? 0 :portraitChecksum.getPortraitSAdd().length());
			}
		}
		return count;
	}
	
	private static class BackupCostBaseline {
		
		private static final float contactBaseCost = 8f;
		
		private static final float contactStepCost = 0.45f;
		

		private static final int CONTACT_COST_STEP_SIZE = 100;
		
		
		private static final float onePortraitCost = 2.2f;
		
		
		/**
		 * The cost is 0 when there is nothing to move. Otherwise it is a base of 8 plus 0.45 per
		 * started block of 100 contacts plus 2.2 per portrait. For example, 250 contacts and 3
		 * portraits give 8 + (2+1)*0.45 + 6.6 = 15.95.
		 */
		public static float computeBackupCost(int contactNum, int portraitNum) {
			float cost = 0;
			
			if(contactNum > 0 || portraitNum > 0) {
				
				float contactCost = 0;
				if(contactNum > 0) {
					contactCost = (contactNum / CONTACT_COST_STEP_SIZE + 1) * contactStepCost;
				}
				
				float portraitCost = 0;
				if(portraitNum > 0) {
					portraitCost = onePortraitCost * portraitNum;
				}
				
				cost = contactBaseCost + contactCost + portraitCost;
			}
			
			return cost;
		}
	}
	
	private static class RestoreCostBaseline {
		
		private static final float contactBaseCost = 17f;
		
		private static final float contactStepCost = 4.8f;
		
	
		private static final int CONTACT_COST_STEP_SIZE = 100;
		
		
		private static final float onePortraitCost = 1.8f;
		
		
		/**
		 * Same shape as the backup cost with heavier contact weights. For example, 250 contacts
		 * and no portraits give 17 + 3*4.8 = 31.4.
		 */
		public static float computeBackupCost(int contactNum, int portraitNum) {
			float cost = 0;
			
			if(contactNum > 0 || portraitNum > 0) {
				
				float contactCost = 0;
				if(contactNum > 0) {
					contactCost = (contactNum / CONTACT_COST_STEP_SIZE + 1) * contactStepCost;
				}
				
				float portraitCost = 0;
				if(portraitNum > 0) {
					portraitCost = onePortraitCost * portraitNum;
				}
				
				cost = contactBaseCost + contactCost + portraitCost;
			}
			
			return cost;
		}
	}
	
	class ProgressUpdateThread extends Thread  {
		
		volatile boolean bContinuUpdateProgress = true;
		
		volatile boolean bTaskRuning = true;
		
		int curProgress ;

		@Override
		public void run() {
			curProgress = 0;
			// Exits only after stopUpdate. While paused, it keeps looping without reporting or
			// sleeping.
			while(bTaskRuning) {
				if(bContinuUpdateProgress) {
					curProgress += 1;
					// Held at 98 so the mock bar never shows completion by itself.
					curProgress = (curProgress > 98 ? 98 : curProgress);
					notifyProgress(curProgress);
					repairEstimateProgress();
					try {
						// The interval is reread on every tick, so estimate and repair changes
						// take effect on the next step. An interrupt is only logged and the loop
						// carries on.
						Thread.sleep(currentProgressUpdateInternal);
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
		
		
		public void stopUpdate() {
			bTaskRuning = false;
		}
		
		
		public void pauseUpdate() {
			bContinuUpdateProgress = false;
		}
		
		
		public void resumeUpdate() {
			bContinuUpdateProgress = true;
		}
		
	}
	
	/**
	 * When the mock is more than 10 points ahead of the real task, the interval grows by 600 ms;
	 * when it is more than 10 behind, the interval shrinks by 400 ms. The result is clamped to
	 * 200..6000. For example, mock 40, task 25 and interval 1000 give 1600.
	 */
	private synchronized void repairEstimateProgress() {
		int gap = currentMockProgress - currentTaskProgress;
		int internalTmp = currentProgressUpdateInternal;
		if(gap > 10) {
			internalTmp = currentProgressUpdateInternal + STEP_PROGRESS_UPDATE_INTERNAL_INCREASE;
		} else if(gap < -10) {
			internalTmp = currentProgressUpdateInternal - STEP_PROGRESS_UPDATE_INTERNAL_DECREASE;
		}
		if(internalTmp > MAX_PROGRESS_UPDATE_INTERNAL) {
			internalTmp = MAX_PROGRESS_UPDATE_INTERNAL;
		}
		if(internalTmp < MIN_PROGRESS_UPDATE_INTERNAL) {
			internalTmp = MIN_PROGRESS_UPDATE_INTERNAL;
		}
		currentProgressUpdateInternal = internalTmp;
	}
	
	public SyncChecksumResponse getContactChecksum() {
		return contactChecksum;
	}
	public void setContactChecksum(SyncChecksumResponse contactChecksum) {
		this.contactChecksum = contactChecksum;
	}
	public PhotoChecksumResponse getPortraitChecksum() {
		return portraitChecksum;
	}
	public void setPortraitChecksum(PhotoChecksumResponse portraitChecksum) {
		this.portraitChecksum = portraitChecksum;
	}
	
	public void onTaskUpdateProgress(int newProgress) {
		this.currentTaskProgress = newProgress;
	}
	
	/**
	 * Called by the update thread on each tick. It stores the value for the estimate and repair
	 * steps, then reports it with a fixed total of 100. If no listener is set, the callback is
	 * skipped.
	 */
	public void notifyProgress(int newProgress) {
		this.currentMockProgress = newProgress;
		if(mockProgressListener != null) {
			mockProgressListener.onMockProgress(currentMockProgress, 100);
		}
	}
	
	public interface MockProgressListener {
		
		public void onMockProgress(int progress, int total);
	}
	
	
}
