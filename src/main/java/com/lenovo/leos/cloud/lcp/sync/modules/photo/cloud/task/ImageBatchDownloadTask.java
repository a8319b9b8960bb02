/*
 * Restores the user's chosen cloud photos into a download folder on the largest external storage.
 * startImageTask fetches the chosen images from the cloud image provider in pages of at most 500
 * and hands each image to a small worker pool. Each worker either finds the file already on disk
 * and fakes progress, or streams it from the cloud with a resumable breakpoint file and checks its
 * size. After a success, the worker updates counters, the chooser and album state, and private-DB
 * backup tags. After all pages, the task waits for the pool, prunes emptied choosers and asks the
 * media scanner to index the folder.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task;

import android.content.Context;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.NetworkTaskExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskThreadPoolExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.ImagePrivateDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.CloudMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChoiceImageProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.MediaScanner;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ImageBatchDownloadTask extends ImageTask {
	private static final String TAG = "ImageBatchDownloadTask";
	
	public static final int STATUS_ONGOING_BACKUP_DOING = 6;
	private TaskThreadPoolExecutor imageSyncPool = new TaskThreadPoolExecutor(2);
	/**
	 * Holds the failure code from the last cloud download on the current worker thread.
	 * doDownloadImage clears it before calling downloadFromCloud and reads it afterwards, so codes
	 * from different images never mix.
	 */
	private final ThreadLocal<Integer> downloadResult = new ThreadLocal<Integer>();
	private List<ImageInfo> imageList;
	private ImagePrivateDBDao privateDBDao ;

	private String currentUserName;

	
	/**
	 * Reads the user name once here, so a task serves one account. The breakpoint folder ends in
	 * "restore" and is created up front so that FileBaseBreakpointSupport can write its files
	 * there.
	 */
	public ImageBatchDownloadTask(){
		super(TaskID.RestoreTaskID.PHOTO);
		rootPath = ExternalStorage.getBiggestStorageRootPath() + PhotoConstants.PHOTO_DOWNLOAD_PATH;
		imageList = new ArrayList<ImageInfo>();
		mediaManager = CloudMediaManagerImpl.getInstance();
		privateDBDao = new ImagePrivateDBDao();
		imageProvider = ChoiceImageProvider.getInstance(ChoiceImageProvider.PROVIDER_TYPE_CLOUD);
		currentUserName = LsfWrapper.getUserName();
		breakFilePath = BreakpointFileUtil.getBreakFilePath("Photo")+"restore"+File.separator;
		File breakfile = new File(breakFilePath);
		if(!breakfile.exists()){
			breakfile.mkdirs();
		}
	}

	/**
	 * clearTempFile runs before pilot is set, and pilot must be set before restoreChosenImages,
	 * because every downloadFromCloud call uses it.
	 */
	@Override
	protected void startImageTask() throws JSONException, IOException,BusinessException {
		clearTempFile();
		pilot = PilotAPI.getInstance(IMAGE_BUCKET_NAME);
		restoreChosenImages();
	}
	

	private void clearTempFile() {
		File photoRootPath = new File(rootPath);
		photoRootPath.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.getName().toLowerCase().contains(".tmp");
			}
		});
		
		photoRootPath.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File arg0, String arg1) {
				return false;
			}
			
		});
	}

	@Override
	protected void onFinishImageTask() {
		sendBroadcast();
	}



	
	/**
	 * 完成后，扫描下载目录，通知媒体库有数据变化
	 */
	private void sendBroadcast() {
		new MediaScanner(context).scan(new File(rootPath));
	}
	
	
	
	
	
	/**
	 * Only submits work and returns at once. Each page's downloads finish later on pool threads,
	 * and restoreChosenImages waits for them in its finally block. A cancel is checked both before
	 * each submit and again when the task starts on a pool thread.
	 */
	private void startDownload() throws BusinessException {
		if(imageList == null){
		}else{
			for(final ImageInfo imageInfo : imageList){
				checkCancelOperation();
				if(isInterruptTask()){
					break;
				}
				final ImageChooser chooser = ChooserUtils.getChooser(imageInfo);
				imageSyncPool.execute(new Runnable(){
					
					@Override
					public void run() {
						if(isCancelled() == false){
							downloadOneImage(chooser,imageInfo);
						}
					}
					
				});
			}
		}
	}

	/**
	 * Broadcasts progress 0 at the start, then 1 on success or -1 on failure. An out-of-space
	 * IOException sets result 11 without adding a failure. A FileNotFoundException counts as a
	 * failure only when exactly one image is being restored.
	 */
	private void downloadOneImage(ImageChooser chooser,ImageInfo imageInfo) {
		broadcastProgress(imageInfo, 0);
		try{
			if(startDownload(imageInfo)){
				increaseFlow(imageInfo.size);
				increaseSuccessCount();
				broadcastProgress(imageInfo, 1);
				
				// Chooser and album bookkeeping happens only when the image belongs to a chooser.
				// The private-DB record and backup tags are written either way.
				if (chooser != null){
					chooser.updateSuccess(imageInfo, false);
					updateDBTaskInfo(chooser.getAlbum(), imageInfo, false);
					increaseDownloadCount(chooser.getAlbum());
					deleteChoiceImage(imageInfo);
				}
				savePrivateDB(imageInfo);
				if (imageInfo.originalAdlerKey != null){
					updateAllBackupTag(imageInfo.originalAdlerKey);
				}
				if (imageInfo.realAdlerKey != null){
					updateAllBackupTag(imageInfo.realAdlerKey);
				}
				
				
			} else {
				// A false return after a cancel is not counted as a failure.
				if(isCancelled() == false){
					increaseFailedCount();
					broadcastProgress(imageInfo, -1);
				}
			}
		} catch (IOException ioe) {
			if (notEnoughSpaceException(ioe)) {
				setResult(11);
			}else if(ioe instanceof FileNotFoundException){
				setResult(8);
				if(countOfTotal == 1){
					increaseFailedCount();
				}
			}else{
				setResult(-2);
				increaseFailedCount();
			}
			LogUtil.e(ioe);
			broadcastProgress(imageInfo, -1);
		} catch (BusinessException e) {
			setResult(-2);
			increaseFailedCount();
			LogUtil.e(e);
			broadcastProgress(imageInfo, -1);
		} catch(JSONException e){
			setResult(-2);
			increaseFailedCount();
			LogUtil.e(e);
			broadcastProgress(imageInfo, -1);
		}
	}


	/**
	 * Synchronized because two pool workers can update the same Album at once.
	 */
	private synchronized void increaseDownloadCount(Album album) {
		if(album != null){
			album.increaseBackupImagesCount();
		}
	}

	/**
	 * Marks every private-DB row with this Adler key as backed up, so local copies of the same
	 * content share the tag.
	 */
	private void updateAllBackupTag(String adler){
		List<PrivateDBImageVO> voList = privateDBDao.getByAdler(adler);
		for (PrivateDBImageVO vo : voList){
			privateDBDao.updateBackupTag(vo.uid, true);
		}
	
	}


	/**
	 * The uid comes from the id-suffixed target path, not from the timestamped name
	 * downloadFromCloud may pick, combined with the cloud size as a string.
	 */
	private void savePrivateDB(ImageInfo imageInfo) {
		PrivateDBImageVO vo = new PrivateDBImageVO();
		String filePath = PhotoUtils.filterFileName(imageInfo.title);
		File targetFile = getTargetFile(imageInfo, filePath);
		vo.uid = PhotoUtils.getPhotoLocalUID(targetFile.getAbsolutePath(), String.valueOf(imageInfo.size));
		vo.originalAdler = imageInfo.originalAdlerKey;
		vo.compressAdler = imageInfo.realAdlerKey;
		privateDBDao.insert(vo);
	}
	

	@Override
	protected boolean notEnoughSpaceException(IOException e) {
		// Only an out-of-space error takes the result 11 path in downloadOneImage.
		return PhotoUtils.onNoneSpaceIOException(context, e);
	}

	private void restoreChosenImages() throws JSONException,IOException,BusinessException {
		notifyProgress(5);
		try {
			final int imageCount = ChooserUtils.getTotalChoiceCount();
			if (imageCount > 500) {
				// query and download the chosen images in pages of 500
				int loop = imageCount/500 + 1 ;
				for (int i = 0; i < loop;i++){
					if (isCancelled()){
						break;
					}
					checkCancelOperation();
					final int curOffset = i * 500;
					final int limit = (imageCount - curOffset) > 500 ? 500: (imageCount - curOffset);
					
					// Each page replaces imageList. Tasks already queued from the previous page
					// keep their own ImageInfo captured in the Runnable.
					imageList = (List<ImageInfo>) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
						@Override
						public Object execute() throws IOException, BusinessException,JSONException {
							return getImageList(curOffset,limit);
						}
					});
					startDownload();
				}
				
			} else  {
				imageList = (List<ImageInfo>) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
					@Override
					public Object execute() throws IOException, BusinessException,JSONException {
						return getImageList(0,imageCount);
					}
				});
				startDownload();
			}
		} finally {
			// Waiting here comes first, so chooser counts are final before emptied choosers are
			// marked for removal, even if the loop threw or was cancelled.
			imageSyncPool.waitFinish();
			updateChooserInfo();
			imageProvider.notifyRemove();
		}
		
		
	}
	
	/**
	 * Accepts a page only if its size equals limit exactly. A null or short page is retried after
	 * a one-second sleep, up to QUERY_IMAGE_RETRY_TIME tries, and then a BusinessException ends
	 * the restore.
	 */
	protected List<ImageInfo> getImageList(int offset, int limit) throws IOException, BusinessException, JSONException {
		List<ImageInfo> imageList = null;
		for (int i = 0; i < QUERY_IMAGE_RETRY_TIME; i++) {
			checkCancelOperation();
			try {
				imageList = imageProvider.getImageList(offset, limit);
				if (imageList != null && imageList.size() == limit) {
					break;
				} else {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		if (imageList == null || imageList.size() != limit) {
			throw new BusinessException("query imageList failed");
		}
		return imageList;
	}

	/**
	 * Marks for removal every chooser whose remaining choice count fell to zero. deleteChoiceImage
	 * lowers that count as images succeed.
	 */
	private void updateChooserInfo(){
		for (ImageChooser chooser : ChooserUtils.getChoosers()){
			if (chooser.getChoiceCount() == 0){
				ChooserUtils.signRemove(chooser.getAlbumKey());
			}
		}
		ChooserUtils.notifyRemove();
	}

	
	/**
	 * An image counts as already restored when its id-suffixed target file exists. It then takes
	 * the fast path: simulated progress and a fast count instead of a download.
	 */
	private boolean startDownload(final ImageInfo imageInfo) throws  IOException, BusinessException, JSONException {
		if (checkLesyncDownloadFileExist(context, imageInfo, currentUserName)) {
			mokeProgress(imageInfo);
			increaseFastCount();
			return true;
		} else {
			return doDownloadImage(imageInfo);
		}
	}

	private boolean doDownloadImage(final ImageInfo imageInfo) throws IOException, BusinessException, JSONException {
		boolean success = (Boolean) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
			@Override
			public Object execute() throws UserCancelException, AuthenticationException, IOException {
				downloadResult.remove();
				boolean success = downloadFromCloud(imageInfo);
				Integer failedResult = downloadResult.get();
				// Only a failure whose stored code ResultCodeUtil classes as a network error
				// becomes an IOException. Other failures return false to downloadOneImage.
				if (!success && failedResult != null && (ResultCodeUtil.isResultNetErr(failedResult))) {
					throw new IOException("Network error,result=" + failedResult);
				}
				return success;
			}
		});
		return success;
	}
	
	/**
	 * Returns true only when the folder exists or can be created and the id-suffixed target file
	 * is present.
	 */
	private boolean checkLesyncDownloadFileExist(Context context, ImageInfo imageInfo, String userName) {
		final File dir= new File(rootPath);
		
		boolean result = true;
		if (!dir.exists()) {
			// If the folder cannot be created, this reports no existing file and leaves the error
			// to downloadFromCloud.
			if (dir.mkdirs() == false) {
				result = false;
			}
		}
		if (result) {
			String filePath = PhotoUtils.filterFileName(imageInfo.title);
			File targetFile = getTargetFile(imageInfo, filePath);
			return targetFile.exists();
			
		} else {
			return false;
		}
		
	}
	
	
	public boolean downloadFromCloud(ImageInfo imageInfo) throws UserCancelException,FileNotFoundException {
		checkCancelOperation();
		File file;
		boolean result = false;
		final File dir = new File(rootPath);
		
		// The space check multiplies availableSize by 1024 against the byte size. With
		// availableSize 2048, an image must be smaller than 2,097,152 to proceed.
		long availableSize = ExternalStorage.getSystemAvailableSize(dir);
		if (hasAvailableSpace(imageInfo, availableSize) == false){
			setResult(11);
			return false;
		}
		
		if (dir.exists() == false){
			if (dir.mkdirs() == false) {
				throw new FileNotFoundException("创建图片下载文件失败");
			}
		}
		
		String filePath = PhotoUtils.filterFileName(imageInfo.title);
		file = getTargetFile(imageInfo, filePath);
		// A clash is avoided by naming the file after the filtered title plus the current time in
		// milliseconds, without the image id. For example, "IMG.jpg" becomes
		// "IMG-1700000000000.jpg".
		if (file.exists()){
			filePath = appendSuffix(filePath, String.valueOf(System.currentTimeMillis()));
			file = new File(new File(rootPath), filePath);
		}

		// The breakpoint file is keyed by the target path's unique code and the expected size, so
		// a retry of the same file and size can resume.
		FileBaseBreakpointSupport fileBaseBreakpointSupport = new FileBaseBreakpointSupport(breakFilePath+PhotoUtils.buildUniqueCode(file.getAbsolutePath())+"."+imageInfo.size+".break");
		FileOutputPipe outputPipe = new FileOutputPipe(imageInfo.downUrl,imageInfo.size, file.getAbsolutePath(),fileBaseBreakpointSupport,new ProgressListener() {
			private int lastProgress = 0;
			
			@Override
			public void onStart(Bundle data) {
			}
			
			@Override
			public void onSubProgress(long current, long total, Bundle data) {
			}
			
			@Override
			public void onProgress(long current, long total, Bundle data) {
				// Broadcasts only when the whole-number percent rises, and scales progress by 0.99
				// so that 1 stays reserved for downloadOneImage's success broadcast.
				int percent = (int)(1f*current/total*100);
				if(lastProgress < percent){
					lastProgress = percent;
					broadcastProgress(imageInfo, 0.99f*current/total);
				}
			}
			
			@Override
			public void onFinish(Bundle data) {
			}
		});
		
		{
			// When cancelled, nothing is downloaded and false is returned without a result code.
			if (isCancelled() == false) {
				PilotFuture.PilotResult pilotRet = startFuture(pilot.download(outputPipe));
				if (pilotRet.isOK()) {
					imageInfo.tmpUploadFilePath = file.getAbsolutePath();
					// A size mismatch sets result 13 if the server is reachable, or 699 if not,
					// and the image fails: its file is deleted below.
					result = checkFileSize(file.length(), imageInfo.size);
					if (result) {
						setResult(0);
					}
				} else {
					int failedResult = this.resolveFailedResult(pilotRet);
					downloadResult.set(failedResult);
					setResult(failedResult);
				}
				// Deletes a partial or wrong-sized file so that a later run does not take it for a
				// finished download.
				if (result == false  && file != null && file.exists()) {
					file.delete();
				}
			}
		}
		return result;
	}
	

	
	
	/**
	 * Writes the result field directly instead of calling setResult.
	 */
	private boolean checkFileSize(long realSize, long cloudImageSize) {
		boolean result = true;
		if (realSize != cloudImageSize) {
			LogUtil.devDebug(TAG, "Real file size:" + realSize + " cloud image size:" + cloudImageSize);
			result = false;
			if (NetWorkUtil.isServerReachable()) {
				this.result = 13;
			} else {
				this.result = 699;
			}
		}
		return result;
	}


	private boolean hasAvailableSpace(ImageInfo imageInfo, long availableSize) {
		return availableSize * 1024 > imageInfo.size;
	}

	/**
	 * Inserts "-suffix" before the last dot. "a.b.jpg" with "7" gives "a.b-7.jpg", "photo" gives
	 * "photo-7", and ".hidden" gives "-7.hidden".
	 */
	private String appendSuffix(String filePath, String suffix) {
		String str = "";
		int dotPos = filePath.lastIndexOf('.');
		if (dotPos >= 0){
			str = filePath.substring(0, dotPos);
			str += "-" + suffix;
			str += filePath.substring(dotPos);
		} else {
			str = filePath + "-" + suffix;
		}
		return str;
	}
	
	/**
	 * Broadcasts 0.33 and then 0.99, about 250 ms apart, so a skipped image still shows movement.
	 * An interrupt only prints the trace and skips the remaining steps.
	 */
	private void mokeProgress(ImageInfo imageInfo) {
		broadcastProgress(imageInfo, 0.33f);
		try {
			Thread.sleep(250);
			broadcastProgress(imageInfo, 0.99f);
			Thread.sleep(250);
		} catch (InterruptedException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Names the file after the filtered title plus the image _id. For example, "IMG.jpg" with _id
	 * 42 gives "IMG-42.jpg" under rootPath.
	 */
	private File getTargetFile(ImageInfo imageInfo, String destFilePath) {
		String destFileName = appendSuffix(destFilePath, String.valueOf(imageInfo._id));
		return new File(new File(rootPath), destFileName);
	}
	@Override
	protected String getDefaultTrackType() {
		return "V1_PHOTO_RESTORE_DEFAULT_FINISH";
	}
}
