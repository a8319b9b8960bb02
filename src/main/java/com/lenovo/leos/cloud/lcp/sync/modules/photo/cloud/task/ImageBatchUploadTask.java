/*
 * Backs up the user's chosen local photos and videos to a cloud bucket. It first opens the upload
 * client and reads free cloud space, then loads the selection in pages and starts a checksum pass
 * on each page. Each image goes to a two-thread pool, where a server-side match from the checksum
 * pass or a duplicate key being uploaded in this run lets it skip the transfer. Other images are
 * validated and sent as a resumable upload. Each successful image is recorded in the private
 * database, removed from its chooser and reported as progress.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.DeviceUtil;
import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.common.util.TimeoutGuard;
import com.lenovo.leos.cloud.lcp.common.util.TimeoutSupportListener;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.entity.EntityInputPipe;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.impl.simple.SimpleMetaInfo;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.pilot.LeSyncPilotApi;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.NetworkTaskExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskThreadPoolExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.UserSpaceUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.ImagePrivateDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.LocalMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.AlbumUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChoiceImageProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.MediaContentTypeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBatchUploadTask extends ImageTask {
    private static final String TAG = "ImageBatchUploadTask";
    private static final int UPLOAD_PROGRESS_TIMEOUT = 60000;
    public static final int UPLOAD_TYPE_HTTP = 1;
    public static final int UPLOAD_TYPE_PILOT = 2;
    public static final int RETRY_TIMES = 2;
    /**
     * Two worker threads upload images in parallel, so the counters and shared lists below are
     * touched from more than one thread.
     */
    private TaskThreadPoolExecutor imageSyncPool = new TaskThreadPoolExecutor(2);
	private ImageChecksumTask checksumTask;
	/**
	 * Free cloud space, set in prepareUpload and lowered after each upload; volatile because pool
	 * threads read it in validateImageInfo while the decrement happens under the lock on this.
	 */
	private volatile long availableSpace;
    /**
     * Original checksum keys already claimed by a worker in this run; only read or changed inside
     * the synchronized checkIsUploading.
     */
    private List<String> uploadingAdlerList = new ArrayList<String>();
	private List<ImageInfo> uploadImageQueue ;
    protected ImagePrivateDBDao privateDBDao;
    protected JSONObject serverConfig;

    public ImageBatchUploadTask() {
    	super(TaskID.BackupTaskID.PHOTO);
    	this.mediaManager = LocalMediaManagerImpl.getInstance();
    	this.privateDBDao = new ImagePrivateDBDao();
    	this.checksumTask = new ImageChecksumTask(networkExecutor);
    	this.imageProvider = ChoiceImageProvider.getInstance(ChoiceImageProvider.PROVIDER_TYPE_LOCAL); 
    	// Resumable-upload state files for this task live under the photo break path plus
    	// "backup/", and the directory is created here so later uploads can write into it.
    	this.breakFilePath = new StringBuilder(String.valueOf(BreakpointFileUtil.getBreakFilePath("Photo"))).append("backup").append(File.separator).toString();
    	File breakfile = new File(breakFilePath);
    	if(!breakfile.exists()){
    		breakfile.mkdirs();
    	}
    }
    
    @Override
    protected void startImageTask() throws JSONException, IOException,ClientDbException, BusinessException {
        long start = System.currentTimeMillis();
        
        try {
            backupImagesByChoice();
        } finally {
            // When nothing was counted as total, added or failed, the result is forced to 110
            // before cleanup, so onFinish does not stamp a last-backup time for such a run.
            if (countOfTotal + countOfAdd + failedCount == 0) {
                result = 110;
            }
            
            onFinish();

            LogUtil.devDebug(TAG, "startImageTask total cost:" + (System.currentTimeMillis() - start) + ",flow:" + realFlow);
        }    
    }
    
    /**
     * Runs prepareUpload through the network executor, then uploads the selection page by page;
     * the finally block waits for all queued workers only once, after every page has been
     * submitted, then prunes emptied choosers.
     */
    private void backupImagesByChoice() throws IOException,JSONException,ClientDbException,BusinessException {
    	networkExecutor.execute(new NetworkTaskExecutor.Executer(){
    		@Override
    		public Object execute() throws IOException,UserCancelException,AuthenticationException {
    			prepareUpload();
    			return null;
    		}
    	});
    	checkCancelOperation();
        uploadImageQueue = new ArrayList<ImageInfo>(500);
        try{
        	int totalCount = ChooserUtils.getTotalChoiceCount();
        	if(totalCount > 500){
        		int begin = 0;
        		int limit = 0;
        		// Pages are counted as totalCount / 500 + 1; for 1203 chosen items that gives 3
        		// pages starting at 0, 500 and 1000 with limits 500, 500 and 203.
        		int count = totalCount / 500 + 1;
        		// upload the selection in pages of 500
        		for (int i = 0; i < count && !isCancelled(); i++) {
    				begin = i * 500;
    				limit = (totalCount - begin) > 500? 500 : (totalCount - begin);
    				uploadImageQueue = getImageList(begin, limit);
    				pagedUpload();
        		}	
        	}else{
				int limit = totalCount;
				uploadImageQueue = getImageList(0, limit);
				pagedUpload();
        	}
        } finally {
        	imageSyncPool.waitFinish();
            imageProvider.notifyRemove();
            updateChooserInfo();
        }
    }
    
    /**
     * Asks the provider for exactly count items, retrying up to QUERY_IMAGE_RETRY_TIME times with
     * a one-second pause between attempts. A short or null list after the last try raises
     * ClientDbException, so a partial page is never uploaded.
     */
    protected List<ImageInfo> getImageList(int begin, int count) throws IOException,ClientDbException,JSONException,BusinessException {
    	List<ImageInfo> imageList = null;
		for (int i = 0; i < QUERY_IMAGE_RETRY_TIME; i++) {
			checkCancelOperation();
			try {
				imageList = imageProvider.getImageList(begin, count);
				if (imageList != null && imageList.size() == count) {
					break;
				}
				Thread.sleep(1l * 1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (imageList == null || imageList.size() != count) {
			throw new ClientDbException("query imageList failed");
		}
		LogUtil.devDebug("feier", " size " + imageList.size() + " limit " + count);
		return imageList;
    }
    
    /**
     * Any chooser left with zero choices after the run is marked for removal, and listeners are
     * then told once.
     */
    private void updateChooserInfo() {
        List<ImageChooser> chooserList = ChooserUtils.getChoosers();
        for (ImageChooser chooser : chooserList) {
            if (chooser.getChoiceCount() == 0) {
                ChooserUtils.signRemove(chooser.getAlbumKey());
            }
        }
        ChooserUtils.notifyRemove();
    }
    
    /**
     * Starts the checksum pass for the current page, then queues one worker per image.
     * checkCancelOperation throws to stop submission on cancel, while an interrupt only ends the
     * loop. Workers left in the pool keep running after this returns.
     */
    public void pagedUpload() throws UserCancelException,AuthenticationException {
        final Map<String, Boolean> existImageMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
        checksumTask.start(uploadImageQueue);
        for (final ImageInfo image : uploadImageQueue) {
			checkCancelOperation();
			if (isInterruptTask())
				break;
            imageSyncPool.execute(new Runnable(){
            	@Override
            	public void run(){
            		// A queued worker that starts after cancellation does nothing, not even the
            		// initial 5% progress report.
            		if (isCancelled()) return;
            		notifyProgress(image, 0.05f);
                    waitChecksumFinish(existImageMap, image);
                    uploadOneImage(existImageMap, image);
            	}
            });
        }
    }
    
    /**
     * Atomically tests and claims an image's original key, so when two images share a key only the
     * first worker uploads and the second is treated as already done. The empty-key test is in
     * isImageUploading only, so an empty key is added here but never reported as uploading.
     */
    private synchronized boolean checkIsUploading(List<String> uploadingAdlerList,ImageInfo image) {
        boolean isUploading = false;
        if(isImageUploading(uploadingAdlerList, image)) {
            isUploading = true;
        } else {
            uploadingAdlerList.add(getUploadAdlerKey(image));
        }
        
        return isUploading;
    }
    
    /**
     * Merges the checksum pass's results for this image into the page-wide map, keyed by original
     * checksum key, with true meaning the server already holds that content.
     */
    private void waitChecksumFinish(Map<String, Boolean> existImageMap,ImageInfo image) {
        Map<String,Boolean> checksumMap = checksumTask.get(image);
        if(checksumMap != null) {
            existImageMap.putAll(checksumMap);
        }
    }
    
    /**
     * Decides one image's outcome. A server match, or the same key claimed by another worker,
     * counts as success without a transfer. Otherwise the image is validated and uploaded. A
     * failure is counted only if the task was not cancelled meanwhile.
     */
    private void uploadOneImage(Map<String, Boolean> existImageMap,final ImageInfo image) {
        ImageChooser chooser = ChooserUtils.getChooser(image);
        if (isCancelled()) {
        	return;
        }
        if(isNeedBackup(existImageMap, image)) {
            if (checkIsUploading(uploadingAdlerList, image)) {
                successupload(chooser, existImageMap, image);
                return;
            }
            
            if (!validateImageInfo(image)) {
                // An invalid image fails the task only when it is the only item; in a larger batch
                // it is quietly dropped from the selection and shown as complete.
                if (countOfTotal == 1) {
                	increaseFailedCount();
                	broadcastProgress(image, -1.0f);
                } else {
                	removeFromChooser(chooser, image);
                	broadcastProgress(image, 1.0f);
                }
                return;
            }
            
            
            boolean success = startUpload(image);
            if (success) {
            	successupload(chooser, existImageMap, image);
            	increaseFlow(image.size);
            } else if(!isCancelled()){
                LogUtil.e("image upload failed");
                increaseFailedCount();
                broadcastProgress(image, -1.0f);
            }
        } else {
            successupload(chooser, existImageMap, image);
        }

    }

	/**
	 * Marks the image done in its chooser, records the result in the task database and removes it
	 * from the stored choice; nothing happens without a chooser.
	 */
	private void removeFromChooser(ImageChooser chooser, ImageInfo image) {
		if(chooser != null) {
			chooser.updateSuccess(image, true);
			updateDBTaskInfo(chooser.getAlbum(), image, true);
			deleteChoiceImage(image);
		}
	}

	/**
	 * Wraps upload in the network executor. A network-error result code is turned into an
	 * IOException there, and any exception from the call ends up as false. Only result code 0
	 * counts as success.
	 */
	private boolean startUpload(final ImageInfo image) {
		boolean success = false;
		try {
			success = (Boolean) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
				@Override
				public Object execute() throws IOException, UserCancelException, AuthenticationException {
					int result = upload(image);
					if(ResultCodeUtil.isResultNetErr(result)){
						throw new IOException("Network error,result=" + result);
					}
					setResult(result);
					return result == 0 ? true : false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Shared success path for real uploads, server matches and in-run duplicates; it updates
	 * counters, flags the image as backed up, clears it from the selection, records it locally and
	 * reports 100%.
	 */
	private void successupload(ImageChooser chooser, Map<String, Boolean> existImageMap, ImageInfo image) {
		long stime = System.currentTimeMillis();
		increaseSuccessCount();
		increaseBackupCount(chooser);
		image.isBackup = PhotoConstants.PHOTO_ISBACKUP_TRUE;
		removeFromChooser(chooser, image);
		saveUploadSuccessPrivateDB(existImageMap, image);
		Log.d("updateTag:", String.valueOf(System.currentTimeMillis() - stime));
		broadcastProgress(image, 1.0f);
	}
    
    /**
     * The original file's checksum key identifies an image for de-duplication, both within this
     * run and against the server map.
     */
    private String getUploadAdlerKey(ImageInfo image) {
        return image.originalAdlerKey;
    }
    
    private boolean isImageUploading(List<String> uploadingAdlerList,ImageInfo image) {
        return !TextUtils.isEmpty(image.originalAdlerKey) && uploadingAdlerList.contains(getUploadAdlerKey(image));
    }
    
    /**
     * Synchronized because album counters are bumped from both pool threads.
     */
    private synchronized void increaseBackupCount(ImageChooser chooser) {
        if(chooser != null) {
            Album album = chooser.getAlbum();
            if(album != null) {
                album.increaseBackupImagesCount();
            }
        }
    }
    
    /**
     * Inserts the image's record, flags every stored record with the same original key as backed
     * up, and marks the key present in the page map. A later image in this page with that key then
     * skips the upload.
     */
    private void saveUploadSuccessPrivateDB(Map<String,Boolean> existImageMap, ImageInfo image) {
    	savePrivateDB(image);
        if(image.originalAdlerKey != null) {
            updateAllBackupTag(image.originalAdlerKey);
        }
        existImageMap.put(image.originalAdlerKey, true);
    }
    
    /**
     * The stored row links the local UID to both checksum keys, so getOriginalAdlerKey can reuse
     * the original key instead of reading the file again.
     */
    private void savePrivateDB(ImageInfo imageInfo) {
        PrivateDBImageVO vo = new PrivateDBImageVO();
        vo.uid = PhotoUtils.getPhotoLocalUID(imageInfo);
        vo.originalAdler = imageInfo.originalAdlerKey;
        vo.compressAdler = imageInfo.realAdlerKey;
        privateDBDao.insert(vo);
    }
    
    private void updateAllBackupTag(String adler) {
        List<PrivateDBImageVO> voList = privateDBDao.getByAdler(adler);
        for(PrivateDBImageVO vo : voList) {
            privateDBDao.updateBackupTag(vo.uid, true);
        }
    }

    /**
     * Three cases from the map: no entry means upload, true means the server has it (the fast
     * counter is bumped and the upload skipped), false means upload.
     */
    private boolean isNeedBackup(Map<String,Boolean> existImageMap,ImageInfo imageInfo) {
    	boolean needBackup = true;
        Boolean isExist = existImageMap.get(getUploadAdlerKey(imageInfo));
        if (isExist != null && isExist) {
        	increaseFastCount();
        }
    	if (isExist == null) return needBackup;
    	if (isExist) {
    		needBackup = false;
    	}
    	return needBackup;
    }
 
    protected void prepareUpload() throws IOException,UserCancelException,AuthenticationException {
    	long stime = System.currentTimeMillis();
    	// A stored result of 699 makes preparation fail with an IOException before any client is
    	// created.
    	if (result == 699) {
        	throw new IOException("Network error,result=" + getResult());
        }
    	this.pilot = LeSyncPilotApi.getIntance().createPilotApi(IMAGE_BUCKET_NAME);
    	LogUtil.devDebug(TAG, "prepareUpload createPilotApi cost:" + (System.currentTimeMillis() - stime));
        // Index 1 of the cloud size array is taken as the space still free, which later bounds
        // each file in validateImageInfo.
        availableSpace = UserSpaceUtil.getCloudSize()[1];
        LogUtil.devDebug(TAG, "prepareUpload getCloudSize cost:" + (System.currentTimeMillis() - stime));
    }
    
    /**
     * Sends one validated image and returns 0 on success, 1 if cancelled before sending, or the
     * code from resolveFailedResult. getPhotoMetaInfo runs first because it sets image.size, which
     * names the breakpoint file and is subtracted from free space.
     */
    protected int upload(ImageInfo image) {
    	LogUtil.d("image real upload");
    	int result = 0;
    	if (isCancelled()) return 1;
    	long stime = System.currentTimeMillis();
    	TimeoutSupportListener listener = getPhotoPregressListener(image);
    	Bundle bundle = new Bundle();
		try {
			LogUtil.d(image.tmpUploadFilePath + ", validate upload :" + (System.currentTimeMillis() - stime));
			FileEntity<SimpleMetaInfo> metaInfo = getPhotoMetaInfo(image);
			SimpleMetaInfo info = metaInfo.getMetaInfo();
			Map<String, String> callbackdata = info == null? null : info.getData();
			LogUtil.d(image.tmpUploadFilePath + ", prepare upload :" + (System.currentTimeMillis() - stime));
			EntityInputPipe ip = new EntityInputPipe(metaInfo, 
					new FileBaseBreakpointSupport(new StringBuilder(String.valueOf(breakFilePath)).append(PhotoUtils.buildUniqueCode(image.dataPath)).append(".").append(image.size).append(".break").toString()));
			ip.setProgressListener(listener);
			if(isCancelled()) return 1;
			// onStart is called only once sending is certain; onFinish in the finally block runs
			// on every path after the listener is created, including the early cancel return.
			listener.onStart(bundle);
			PilotFuture.PilotResult res = startFuture(pilot.upload(ip, callbackdata));
			LogUtil.d(image._id + ", finish upload :" + (System.currentTimeMillis() - stime));
			result = resolveFailedResult(res);
			// A transfer also counts as done when the progress listener saw every byte, unless the
			// failure code is 11.
			if(res.isOK() || (((PhotoProgressListener)listener.getDelegatedListener()).isFinish() && result != 11)){
				synchronized (this) {
					// Locked on this because the two workers may finish at once.
					this.availableSpace -= image.size;
				}
				return 0;
			} else if (result == 405) {
				AlbumUtils.clearNormalAlbum();
			}
		} finally {
			listener.onFinish(bundle);
		}
		return result;
	}
    
    /**
     * Wraps the per-image progress listener in a timeout guard built with the 60000 value; when it
     * warns, every pilot future is cancelled.
     */
    protected TimeoutSupportListener getPhotoPregressListener(ImageInfo image) {
    	return new TimeoutSupportListener(new PhotoProgressListener(image), UPLOAD_PROGRESS_TIMEOUT, new TimeoutGuard.TimeoutCallBackListener() {
			@Override
			public void warning(TimeoutGuard guard) {
				cancelAllPilotFuture();
			}});
    }
    
    @Override
    protected long getImageSize(ImageInfo info) {
        if (info != null && !TextUtils.isEmpty(info.tmpUploadFilePath)) {
            File tempFile = new File(info.tmpUploadFilePath);
            if (tempFile.exists()) {
                return tempFile.length();
            }
        }
        return super.getImageSize(info);
    }
       
    /**
     * Builds the upload entity and callback fields, and as side effects stores both checksum keys
     * on the image and sets image.size to the upload file's length. Width and height come from a
     * bounds-only decode of the upload file, so no pixels are loaded.
     */
    public FileEntity<SimpleMetaInfo> getPhotoMetaInfo(ImageInfo image) {
        File oriFile = new File(image.dataPath);
        String oriAdler = getOriginalAdlerKey(image);
        File upLoadFile = new File(image.tmpUploadFilePath);
        String real = getRealAdlerKey(image, oriAdler);
        image.originalAdlerKey = oriAdler;
        image.realAdlerKey = real;
        Log.d(TAG, "Upload image:" + image.dataPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.tmpUploadFilePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        FileEntity<SimpleMetaInfo> metaInfo = new FileEntity<SimpleMetaInfo>(
                upLoadFile, MediaContentTypeUtil.getContentType(image));
        SimpleMetaInfo data = new SimpleMetaInfo();

        // A missing album id is sent as "0".
        data.set("callback_albumid", (albumId == null) ? "0" : albumId);
        data.set("callback_deviceId", DeviceUtil.getDeviceId());
        data.set("callback_fromApp", "LeSync");
        data.set("callback_photo", oriFile.getName());
        data.set("callback_width", String.valueOf(width));
        data.set("callback_height", String.valueOf(height));
        data.set("callback_cacheKey", image.cacheKey);
        data.set("callback_realAdlerKey", real);
        data.set("callback_originAdlerKey", oriAdler);
        data.set("callback_mediatype", image.getMediaType());
        metaInfo.setMetaInfo(data);

        image.size = upLoadFile.length();

        return metaInfo;
    }

    /**
     * Reuses the original key saved in the private database for this local UID; otherwise it
     * computes it from the file, which gives an empty string when the file is missing.
     */
    private String getOriginalAdlerKey(ImageInfo image) {
        String oriAdler = "";
        PrivateDBImageVO vo = privateDBDao.getByUid(PhotoUtils.getPhotoLocalUID(image));
        if(vo != null) {
            oriAdler = vo.originalAdler;
        } else {
            oriAdler = this.readImageByte2Adler(image.dataPath);
        }
        return oriAdler;
    }
    
    /**
     * The real key differs only when the uploaded file is not the original; every path in
     * validateImageInfo sets the upload path to the data path, so there the two keys match.
     */
    private String getRealAdlerKey(ImageInfo image,String oriAdler) {
        String real = oriAdler;
        if (!image.dataPath.equals(image.tmpUploadFilePath)) {
            real = this.readImageByte2Adler(image.tmpUploadFilePath);
        }
        return real;
    }
    
    private String readImageByte2Adler(String srcPath) {
        return readImageByte2Adler(new File(srcPath));
    }
    
    private String readImageByte2Adler(File srcFile) {
        String adler = "";
        if (srcFile != null && srcFile.exists()) {
            adler = CrcAdlerUtil.getAdlerByFile(srcFile);
            Log.d(TAG, String.valueOf(adler));
            LogUtil.d(srcFile.getAbsolutePath() + ",size:" + srcFile.length()
                    + ",adler:" + adler);
        }
        return adler;
    }
    
    /**
     * Checks run in order: a path is present, the file exists, there is room in the cloud, then
     * either video or size limit plus image check. The space check is skipped when availableSpace
     * is zero or less. Videos skip the size limit and decoding. Each rejection records its own
     * result code.
     */
    protected boolean validateImageInfo(ImageInfo image) {
        boolean validate = false;
        if (TextUtils.isEmpty(image.dataPath)) {
        	LogUtil.e("upload image failed, path is empty:");
            setResult(8);
        } else {
            File imageFile = new File(image.dataPath);
            if (!imageFile.exists() || !imageFile.isFile()) {
            	LogUtil.e("upload image failed, file not exist:");
                setResult(8);
            } else if (availableSpace > 0 && imageFile.length() > availableSpace) {
                setResult(11);
            } else if (image instanceof VideoImageInfo) {
                validate = true;
                image.tmpUploadFilePath = image.dataPath;
            } else if (imageFile.length() > PhotoConstants.PHOTO_UPLOAD_MAX_SIZE) {
                setResult(12);
            } else {
                image.tmpUploadFilePath = image.dataPath;
                // GIFs are accepted without the bounds decode.
                if("GIF".equals(PhotoUtils.getImageFormat(imageFile))){
                	validate = true;
                }else{
                	validate = touchAndRotateImage(image);
                }
            }
        }
        return validate;
    }
    
    /**
     * Accepts a still image when a bounds-only decode reports a width and height of at least 1; an
     * exception rejects it with result 13.
     */
    private boolean touchAndRotateImage(ImageInfo image) {
        boolean validate = false;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.dataPath, opts);
            if(opts.outWidth < 1 || opts.outHeight < 1) {
            	setResult(13);
            } else {
            	validate = true;
            }
        } catch (Exception e) {
        	LogUtil.e(e);
            setResult(13);
        } catch (Error e) {
        	LogUtil.e(e);
        	// an Error while reading the bounds does not reject the image
        	validate = true;
        }
        return validate;
    }

	/**
	 * Deletes files in the shared temp image directory and then the directory, and saves the
	 * last-backup time only when the final result is 0.
	 */
	private void onFinish() {
		String tmpFilePath = ExternalStorage.getStorageRootPath() + "/data/com.lenovo.leos.cloud.sync/images";
		File tmpFile = new File(tmpFilePath, "temp");
		File[] files = tmpFile.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		if (tmpFile.exists() && tmpFile.delete()) {
			Log.d(TAG, "delete tmp file success");
		}
		if(result == 0) {
			SettingTools.saveLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, System.currentTimeMillis());
		}
	}
	
	   /**
	    * Per-image listener that reports upload progress to 99%, keeping 100% for the success
	    * path. It records whether all bytes were sent, which upload reads after the transfer.
	    */
	   private class PhotoProgressListener implements ProgressListener {
		   private int lastProgress = 0;
		   private ImageInfo info;
		   public boolean isFinish = false;

		   public PhotoProgressListener(ImageInfo info) {
			this.info = info;
		}

		@Override
	        public void onStart(Bundle bundle) {
		    }

	        @Override
	        public void onFinish(Bundle bundle) {
	        }

	        @Override
	        public void onProgress(long current, long total, Bundle bundle) {
	        	if (isCancelled()) return;
	        	if (current == total) {
	        		isFinish = true;
	        	}
	            // Broadcasts only when the whole percentage rises; 250 of 1000 bytes gives 25%,
	            // reported as 0.99 × 0.25 = 0.2475.
	            int percent = (int) (((float) current / total) * 100);
	            if (lastProgress < percent) {
	                lastProgress = percent;
	                broadcastProgress(info, 0.99f * current / total);
	            }
	        }

	        @Override
	        public void onSubProgress(long current, long total, Bundle bundle) {
	        }

	        public boolean isFinish() {
	            return isFinish;
	        }
	    }

	@Override
	protected String getDefaultTrackType() {
		return "V1_PHOTO_BACKUP_DEFAULT_FINISH";
	}
	
	@Override
	protected void onFinishImageTask() {
		if (countOfAdd > 0) {
			refreshUserSpace();
		}
	}
	
	@Override
	public void cancel(){
		super.cancel();
		checksumTask.cancel();
	}
	
	/**
	 * Clears the cached user space string, then queries fresh space on a new background thread.
	 */
	private void refreshUserSpace() {
		SettingTools.saveString("user_space", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserSpaceUtil.queryCloudUserSpace();
			}
		}).start();
	}
}
