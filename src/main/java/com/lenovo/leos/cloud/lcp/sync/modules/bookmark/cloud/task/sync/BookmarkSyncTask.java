/*
 * Runs a two-round bookmark sync with the server. First, every local bookmark is sent as a title
 * and checksum along with the last saved version, and the reply sorts titles into add, delete and
 * diff lists. Those lists drive a second request that uploads full local bookmarks, asks for
 * server copies back and names server-side deletions, while s_del titles are deleted locally on
 * the spot. Bookmarks returned for revert are written to the local store, the reply's version is
 * kept for the next round, and the task reports through the inherited result field.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.sync;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol.BookmarkChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol.BookmarkChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol.BookmarkProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol.BookmarkSyncRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol.BookmarkSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po.Bookmark;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.dao.BookmarkDao;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.dao.GreenTeaBookmarkImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.util.BookmarkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BookmarkSyncTask extends CloudTask {

	private static final String TAG = "BookmarkBackupTask";

	/**
	 * Settings key for the version sent in the checksum request; it is read with default 0 and
	 * updated only after a successful sync.
	 */
	public static final String BOOKMARK_VERSION = "BOOKMARK_VERSION";

	/**
	 * Filled while building the checksum request and read when c_add or c_diff titles must be
	 * turned back into full bookmarks; a repeated title keeps only the last bookmark visited.
	 */
	private Map<String, Bookmark> title2Bean = new HashMap<String, Bookmark>();

	private BookmarkDao bookmarkDao = new GreenTeaBookmarkImpl();

	/**
	 * Counts entries in the reply's backed list and bookmarks written locally from its revert
	 * list.
	 */
	private int countOfBacked;
	private int countOfRevert;

	public BookmarkSyncTask() {
		super(TaskID.SyncTaskID.BOOKMARK);
	}

	@Override
	protected void startTask() throws UserCancelException, IOException {
		int localCount = bookmarkDao.getLocalCount(mContext);
		// With no local bookmarks, neither request is sent and result is set to 110.
		if (localCount == 0) {
			result = 110;
		} else {
			// 对比
			BookmarkChecksumResponse checksumRsp = startCompareBookmark();

			// 同步
			if (result == 0) {
				// The sync round runs only if result is still 0 after the checksum post.
				onStartTask(checksumRsp);
			}
		}
	}

	private BookmarkChecksumResponse startCompareBookmark()
			throws UserCancelException, IOException {
		final BookmarkChecksumRequest checksumRequest = buildChecksumRequest();
		return doNetBookmarkChecksum(checksumRequest);
	}

	private BookmarkChecksumResponse doNetBookmarkChecksum(
			BookmarkChecksumRequest checksumRequest) throws IOException {
		String requestUrl = "v1/bookmark/checksum?ys=true";
		URIRoller roller = BookmarkUtil
				.getBookmarkURIRoller(mContext, requestUrl);
		String respStr = postForText(roller, checksumRequest.toBytes(), true);
		return new BookmarkChecksumResponse(respStr);
	}

	private BookmarkChecksumRequest buildChecksumRequest()
			throws UserCancelException {
		// Version 0 is sent when nothing has been saved yet.
		int version = SettingTools.readInt(BOOKMARK_VERSION, 0);
		final BookmarkChecksumRequest checksumRequest = new BookmarkChecksumRequest(
				version);
		bookmarkDao.traverseAll(mContext, new BookmarkDao.Visitor() {
			@Override
			public boolean onVisit(Bookmark bookmark, int cur, int total) {
				boolean breakTraverse = false;
				if (bookmark != null) {
					// The map must be filled here, before any reply, since the sync step looks
					// bookmarks up by the titles the server echoes back.
					title2Bean.put(bookmark.getTitle(), bookmark);
					// The checksum is built from url and favicon only, so a change to visits or
					// date alone does not make a title differ.
					String checksum = BookmarkUtil.buildMarkChecksum(
							bookmark.getUrl(), bookmark.getFavicon());
					checksumRequest.addData(bookmark.getTitle(), checksum);
					// Cancellation is checked after the current bookmark has already been added,
					// and it turns the return value to false.
					if (isCancelled()) {
						breakTraverse = true;
					}
				}
				return !breakTraverse;
			}
		});
		return checksumRequest;
	}

	private void onStartTask(BookmarkChecksumResponse checksumRsp)
			throws UserCancelException, IOException {
		BookmarkSyncResponse backupResponse = doBookmarkSync(checksumRsp);

		// A non-zero server result sets result to -2. Only a zero result applies the backed and
		// revert lists and saves the reply's version for the next checksum round.
		if (backupResponse == null) {
			result = 0;
		} else if (backupResponse.getResult() != 0) {
			result = -2;
		} else {
			// Backed entries are only counted; nothing is changed locally for them.
			operaterBacked(backupResponse);

			// 回写
			operaterRevert(backupResponse);

			// Only a positive version is saved, as the calendar sync does.
			if (backupResponse.getVersion() > 0) {
				SettingTools.saveInt(BOOKMARK_VERSION, backupResponse.getVersion());
			}
		}
	}

	private void operaterRevert(BookmarkSyncResponse backupResponse) {
		if (backupResponse.hasRevert()) {
			backupResponse
					.traverseRevert(new BookmarkSyncResponse.BookmarkSyncVisitor() {

						@Override
						public void onVisit(float progress, Bookmark bookmark) {
							// Each reverted bookmark is created locally as received, including its
							// sid.
							bookmarkDao.create(mContext, bookmark);
							countOfRevert++;
						}
					});
		}
	}

	private void operaterBacked(BookmarkSyncResponse backupResponse) {
		if (backupResponse.hasBacked()) {
			backupResponse
					.traverseBacked(new BookmarkSyncResponse.BookmarkSyncVisitor() {

						@Override
						public void onVisit(float progress, Bookmark bookmark) {
							countOfBacked++;
						}
					});
		}
	}

	private BookmarkSyncResponse doBookmarkSync(BookmarkChecksumResponse checksumRsp)
			throws UserCancelException, IOException {
		BookmarkSyncRequest backupRequest = buildSyncRequest(checksumRsp);
		return doNetBookmarkSync(backupRequest);
	}

	private BookmarkSyncResponse doNetBookmarkSync(
			BookmarkSyncRequest backupRequest) throws IOException {
		String requestUrl = "v1/bookmark/sync?ys=true";
		URIRoller roller = BookmarkUtil
				.getBookmarkURIRoller(mContext, requestUrl);
		String respStr = postForText(roller, backupRequest.toBytes(), true);
		return new BookmarkSyncResponse(respStr);
	}

	private BookmarkSyncRequest buildSyncRequest(final BookmarkChecksumResponse checksumRsp)
			throws UserCancelException {
		// The device id goes into the sync request only; the checksum request carries just the
		// version and data.
		String deviceId = LsfWrapper.getDeviceId();
		final BookmarkSyncRequest requestBody = new BookmarkSyncRequest(deviceId);

		// Order matters: backed and revert entries are added first, then s_del titles are deleted
		// from the local store before the sync request is even sent, so those deletions stand
		// whatever the sync reply says.
		addBackedCAddCdiff(requestBody, checksumRsp);
		addRevertSAddSDiff(requestBody, checksumRsp);

		deleteLocalSDel(checksumRsp);
		addCDelete(requestBody, checksumRsp);
		return requestBody;
	}

	private void addCDelete(final BookmarkSyncRequest requestBody,
			final BookmarkChecksumResponse checksumRsp) {
		// b.c_del 要在服务端被删除的。
		if (checksumRsp.hasCDel()) {
			checksumRsp.traverse(
					BookmarkProtocol.KEY_C_DEL, new BookmarkChecksumResponse.BookmarkChecksumVisitor() {

						@Override
						public void onVisit(float progress, String title) {
							requestBody.addDelete(title);
						}
					});
		}
	}

	private void deleteLocalSDel(final BookmarkChecksumResponse checksumRsp) {
		// a.s_del 说明需要客户端删除的。
		if (checksumRsp.hasSDel()) {
			checksumRsp.traverse(
					BookmarkProtocol.KEY_S_DEL, new BookmarkChecksumResponse.BookmarkChecksumVisitor() {

						@Override
						public void onVisit(float progress, String title) {
							bookmarkDao.delete(mContext, title);
						}
					});
		}
	}

	private void addRevertSAddSDiff(final BookmarkSyncRequest requestBody,
			final BookmarkChecksumResponse checksumRsp) {
		// c.s_add_s_diff 需要从服务端回写到客户端的数据标记
		BookmarkChecksumResponse.BookmarkChecksumVisitor addSAddSDiffV = new BookmarkChecksumResponse.BookmarkChecksumVisitor() {

			@Override
			public void onVisit(float progress, String title) {
				requestBody.addRevert(title);;
			}
		};
		
		if (checksumRsp.hasSAdd()) {
			checksumRsp.traverse(
					BookmarkProtocol.KEY_S_ADD, addSAddSDiffV);
		}

		// s_add and s_diff share one visitor, so a title in both lists is added to revert twice.
		if (checksumRsp.hasSDiff()) {
			checksumRsp.traverse(
					BookmarkProtocol.KEY_S_DIFF, addSAddSDiffV);
		}
	}

	private void addBackedCAddCdiff(final BookmarkSyncRequest requestBody,
			final BookmarkChecksumResponse checksumRsp) {
		// d.c_add_c_diff 需要从客户端备份到服务端的数据标记
		BookmarkChecksumResponse.BookmarkChecksumVisitor addCAddCDiffV = new BookmarkChecksumResponse.BookmarkChecksumVisitor() {

			@Override
			public void onVisit(float progress, String title) {
				// Looks up the bookmark saved during the checksum round, using the title that
				// comes from the server reply.
				Bookmark bookmark = title2Bean.get(title);
				requestBody.addBacked(bookmark);
			}
		};
		
		if (checksumRsp.hasCAdd()) {
			checksumRsp.traverse(BookmarkProtocol.KEY_C_ADD, addCAddCDiffV);
		}

		if (checksumRsp.hasCDiff()) {
			checksumRsp.traverse(
					BookmarkProtocol.KEY_C_DIFF, addCAddCDiffV);
		}
	}

}
