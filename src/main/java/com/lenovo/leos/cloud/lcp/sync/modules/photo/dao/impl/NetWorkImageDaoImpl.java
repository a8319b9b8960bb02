/*
 * Implements the image DAO against the cloud photo service over HTTP. It lists albums, photos,
 * statistics and failed-upload photos, and it creates, renames and deletes albums and photos. Each
 * request builds a URIRoller with PhotoUtils and sends it through one shared HttpRequestMachine.
 * The JSON replies are checked against Protocol.VALUE_RESULT_OK or HttpUtils.isSuccess and then
 * mapped to Album and ImageInfo objects. After a photo delete succeeds, the local private database
 * has the backup tag cleared for each deleted original the server did not list in its reply.
 * Several interface methods that only make sense for on-device data return null, 0 or do nothing
 * here.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl;

import android.content.ContentProviderOperation;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.GzipUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.ImageDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.protocol.Protocol;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.AlbumUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.HttpUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud image access over the network.
 */
public class NetWorkImageDaoImpl implements ImageDao {

	/**
	 * These endpoint paths stay null until ensureUrl copies them from PhotoConstants, so every
	 * reader calls ensureUrl first.
	 */
	private String queryAlbumUrl = null;
	private String queryPhotoUrl = null;
	private String queryFailedPhotoUrl = null;
	private String queryStatisticsUrl = null;
	private String deletePhotoUrl = null;
	/**
	 * Private database of backed-up images, used only to clear backup tags after cloud deletes.
	 */
	private ImagePrivateDBDao privateDBDao = null;
	private HttpRequestMachine httpMachine;
	/**
	 * Persisted chooser store, pruned and emptied by getFailedAlbumList.
	 */
	private DBImageChooserDao dbChooserDao;
	/**
	 * Builds the three collaborators eagerly, while the endpoint fields stay null until first use.
	 */
	public NetWorkImageDaoImpl() {
		privateDBDao = new ImagePrivateDBDao();
		httpMachine = new HttpRequestMachine();
		dbChooserDao = new DBImageChooserDao();
	}

	/**
	 * Lazily fills the relative endpoint paths. Any method that reads one of these fields must
	 * call this first. Album add, update and delete read PhotoConstants directly and do not depend on it.
	 */
	private void ensureUrl() {
		if (queryAlbumUrl == null) {
			queryAlbumUrl = PhotoConstants.PHOTO_QUERY_ALBUMS_URL;
		}
		if (queryPhotoUrl == null) {
			queryPhotoUrl = PhotoConstants.PHOTO_QUERY_PHOTO_URL;
		}
		if (queryStatisticsUrl == null) {
			queryStatisticsUrl = PhotoConstants.PHOTO_QUERY_COUNT_URL;
		}
		if (deletePhotoUrl == null) {
			deletePhotoUrl = PhotoConstants.PHOTO_DELETE_URL;
		}
		// Read only by getFailedImageListByAlbumKey.
		if (queryFailedPhotoUrl == null) {
			queryFailedPhotoUrl = PhotoConstants.PHOTO_QUERY_FAILED_PHOTO_URL;
		}
	}
	
	@Override
	public List<Album> getAlbumList() throws UserCancelException, IOException {
		// Fetches all albums with a single GET and no paging.
		ensureUrl();
		// The album and photo list queries both pair ys=true with gzip handling, so change the
		// flag and the isGzip argument together.
		String url = queryAlbumUrl+"?ys=true";
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
		// The reply body is gunzipped before it is decoded.
		String responseData = httpGetForText(uriRoller,true);
		return convert2AlbumList(responseData);
	}
	
	/**
	 * Plain variant that treats the reply as uncompressed.
	 */
	private String httpGetForText(URIRoller uriRoller) throws IOException {
		return httpGetForText(uriRoller, false);
	}
	
	/**
	 * Reads the whole reply as bytes, gunzips it when asked, then decodes it as UTF-8, and lets
	 * IOException from the transport propagate.
	 */
	private String httpGetForText(URIRoller uriRoller, boolean isGzip) throws IOException {
		byte[] returnData = httpMachine.getForBytes(uriRoller);
		if(isGzip) {
			returnData = GzipUtil.ungzip(returnData);
		}
		return new String(returnData, "UTF-8");
	}
	
	/**
	 * When the result code is not OK this returns an empty list instead of throwing, unlike
	 * convert2PhotoList. Malformed JSON is rethrown as an unchecked IllegalArgumentException.
	 */
	private List<Album> convert2AlbumList(String responseData) {
		List<Album> albumsList = new ArrayList<Album>();
        JSONObject json = null;
        try {
            json = new JSONObject(responseData);

            // optInt yields 0 when "result" is absent, and that is then compared with the OK code.
            int result = json.optInt("result");
            if(result == Protocol.VALUE_RESULT_OK) {
                JSONArray albums = json.optJSONArray("albumlist");
                int length = albums.length();

                for(int i = 0; i < length; i++) {

                    JSONObject album = albums.getJSONObject(i);

                    if(album == null) {
                        continue;
                    }

                    Album newAlbum = new Album();
                    newAlbum.albumId = album.optString("id");
                    newAlbum.albumName = album.optString("name");

                    // The single "cover" URL serves as the album's index path and as both the data
                    // path and the thumbnail of the cover image.
                    newAlbum.indexImagePath = album.optString("cover");

                    int coverMediaType = album.optInt("mediaType");

                    // A cover whose mediaType is video becomes a VideoImageInfo, so callers can
                    // tell it apart by type.
                    ImageInfo image = new ImageInfo();
                    if (coverMediaType == Protocol.MEDIA_TYPE_VIDEO) {
                        image = new VideoImageInfo();
                    }

                    image.dataPath = newAlbum.indexImagePath;
                    image.thumbnail = newAlbum.indexImagePath;
                    newAlbum.coverImage = image;

                    // The server gives one count, which fills both the total and the current image
                    // count.
                    newAlbum.setTotalImageCount(album.optInt("count"));
                    newAlbum.setImagesCount(album.optInt("count"));

                    albumsList.add(newAlbum);
                } // end for
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return albumsList;
    
	}

	/**
	 * Passes limit 0, so no offset or limit is sent and the server returns the whole album.
	 */
	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey) throws JSONException, IOException, BusinessException {
		ensureUrl();
        return getImageListByAlbumKey(albumKey, 0, 0);
    }

	/**
	 * The server answers a photo query in its own order, so the plain page is the sorted one.
	 */
	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey, int begin, int limit)
			throws JSONException, IOException, BusinessException {
		// Delegates straight to the sorted query.
		return getImageListByAlbumKeySorted(albumKey, begin, limit);
	}

    /**
     * A non-OK result throws BusinessException carrying the code and the raw reply. Missing fields
     * become 0 or an empty string through the opt getters.
     */
    private List<ImageInfo> convert2PhotoList(String albumKey, String responseData) throws JSONException, BusinessException {
        ensureUrl();
        List<ImageInfo> photoList = new ArrayList<ImageInfo>();
        JSONObject json = new JSONObject(responseData);
        int result = json.optInt("result");
        if(result != Protocol.VALUE_RESULT_OK) {
            throw new BusinessException("Query imageList error,errorCode:" + result + ",response:" + json.toString());
        }
        JSONArray photos = json.optJSONArray("photolist");
        int length = photos.length();
        for(int i = 0; i < length; i++) {
            JSONObject photo = photos.getJSONObject(i);
            if(photo == null) {
                continue;
            }
            ImageInfo info = new ImageInfo();

            int coverMediaType = photo.optInt("mediaType");
            if (coverMediaType == Protocol.MEDIA_TYPE_VIDEO) {
                info = new VideoImageInfo();
            }

            // The server id becomes _id, which deleteImage and deleteImages later send back as
            // "photoid".
            info._id = photo.optLong("id");
            // bucketId comes from the requested key, not from the reply.
            info.bucketId = albumKey;
            info.title = photo.optString("name");
            info.dataPath = photo.optString("url");
            info.thumbnail = photo.optString("thumbnail");
            info.size = photo.optLong("size");
            info.downUrl = photo.optString("downurl");
            info.cacheKey = photo.optString("cacheKey");
            // The origin key is later matched against the delete reply's "data" list to decide
            // which local backup tags to clear.
            info.originalAdlerKey = photo.optString("origin");
            info.realAdlerKey = photo.optString("compressed");

            photoList.add(info);
        }
        return photoList;
    }

    @Override
    public List<ImageInfo> getImageListByAlbumKeySorted(String albumKey, int begin, int limit)
	        throws JSONException, IOException, BusinessException {
		ensureUrl();
		String url = queryPhotoUrl+"?ys=true";
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
        JSONObject req = new JSONObject();
        req.put("albumid", albumKey);
        // With limit 0 the offset is dropped as well. For example, begin 500 and limit 500 sends
        // offset 500 and limit 500, while begin 500 and limit 0 asks for the whole album.
        if(limit != 0) {
            req.put("offset", begin);
            req.put("limit", limit);
        }
		// The request body is gzipped and the reply gunzipped.
		String responseData = httpPostForText(uriRoller, req.toString(),true);
		return convert2PhotoList(albumKey, responseData);
		
    }
	
	private String httpPostForText(URIRoller uriRoller, String req) throws IOException {
		return httpPostForText(uriRoller, req, false);
	}
	
	/**
	 * The request string is turned into bytes with String.getBytes, which uses the platform
	 * default charset, while the reply is always decoded as UTF-8.
	 */
	private String httpPostForText(URIRoller uriRoller, String req, boolean isGzip) throws IOException {
		byte[] inputBytes = req.getBytes();
		if(isGzip) {
			inputBytes = GzipUtil.gzip(inputBytes);
		}
		byte[] returnData = httpMachine.postForBytes(uriRoller, inputBytes);
		if(isGzip) {
			returnData = GzipUtil.ungzip(returnData);
		}
		return new String(returnData, "UTF-8");
	}
    
	@Override
	public List<ImageInfo> getImageListByIds(String imageIds) {
		// No network call is made here, and the caller gets null.
		ensureUrl();
		return null;
	}

	@Override
	public int[] getAlbumStatistics() throws UserCancelException, IOException, JSONException {
		ensureUrl();
		// Index 0 holds album_count and index 1 holds photo_count. Both stay 0 when the result is
		// not OK.
		int[] sta = new int[2];
		String url = queryStatisticsUrl;
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
		String responseData = httpGetForText(uriRoller);
		JSONObject json = new JSONObject(responseData);
		if (json.optInt("result") == Protocol.VALUE_RESULT_OK) {
			sta[0] = json.optInt("album_count");
			sta[1] = json.optInt("photo_count");
		}
		return sta;
	}

	@Override
	public boolean deleteAlbum(String id) throws UserCancelException,
			IOException, JSONException {
		ensureUrl();
		// The id is concatenated into the query string as given. Unlike the photo queries, this
		// uses the PhotoConstants path directly.
		String url = PhotoConstants.PHOTO_DELETE_ALBUM_URL + "?id="+id;
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
		String responseData = httpGetForText(uriRoller);
		JSONObject json = new JSONObject(responseData);
		if (HttpUtils.isSuccess(json)) {
			return true;
		}
		// A failed reply is handed to HttpUtils.trace before false is returned.
		HttpUtils.trace(json);
		return false;
	}

	@Override
	public boolean deleteAlbum(List<Album> phoneAlbums) throws UserCancelException, IOException, JSONException {
		if(phoneAlbums == null || phoneAlbums.size() == 0) {
			return false;
		}
        for(Album album: phoneAlbums) {
            deleteAlbum(album.albumId);
        }
		return true;
	}
	
	@Override
	public boolean deleteImage(ImageInfo cloudImageInfo) throws UserCancelException, IOException, JSONException {
		ensureUrl();
		// Sends a form-encoded "photoid" parameter, not a JSON body.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("photoid", String.valueOf(cloudImageInfo._id)));
		String url = deletePhotoUrl;
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
		String responseData = httpMachine.postForText(uriRoller, params);
		JSONObject json = new JSONObject(responseData);
		boolean hasSuccess = json.optInt("result") == Protocol.VALUE_RESULT_OK;
		if(hasSuccess) {
			// The reply's "data" array names origin keys that are exempt from local cleanup, and
			// every other deleted image gets its backup tag cleared.
			List<String> existAderlList = buildDelExistList(json);
            List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
			imageInfoList.add(cloudImageInfo);
			removeImageBackupInfoFromCache(existAderlList, imageInfoList);
		}
		return hasSuccess;
	}

	/**
	 * Keeps only the non-empty strings. A missing or empty "data" array gives an empty list, so
	 * every deleted image's origin key is cleared.
	 */
	private List<String> buildDelExistList(JSONObject json) {
		List<String> existList = new ArrayList<String>();
		JSONArray existAdlerArray = json.optJSONArray("data");
		if(existAdlerArray != null && existAdlerArray.length() != 0) {
			for(int i=0; i<existAdlerArray.length(); i++) {
				String existAdler = existAdlerArray.optString(i);
				if (!TextUtils.isEmpty(existAdler)) {
					existList.add(existAdler);
				}
			}
		}
		return existList;
	}
	
	/**
	 * Example: for deleted images with origin keys A and B and a reply "data" of ["B"], only the
	 * rows for A are marked not backed up.
	 */
	private void removeImageBackupInfoFromCache(List<String> existAderlList, List<ImageInfo> lists) {
		for (ImageInfo cloudImageInfo : lists) {
			String originAdler = cloudImageInfo.originalAdlerKey;
			if (!existAderlList.contains(originAdler)) {
				removeImageFromPrivateDB(originAdler);
			}
		}
	}

	/**
	 * One origin key can match several private database rows, and each one has its backup tag set
	 * to false. A null lookup result is skipped.
	 */
	private void removeImageFromPrivateDB(String adler) {
		List<PrivateDBImageVO> voList = privateDBDao.getByAdler(adler);
		if(voList != null) {
			for(PrivateDBImageVO vo : voList) {
                privateDBDao.updateBackupTag(vo.uid, false);
            }
		}
	}
	
	@Override
	public boolean deleteImages(List<ImageInfo> imageList) throws JSONException, IOException {
		boolean hasSuccess = false;
		ensureUrl();
		// nothing to delete, avoid building an empty id string
		if (imageList.isEmpty()) {
			return false;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		StringBuilder idStr = new StringBuilder();
		for (ImageInfo cloudImageInfo : imageList) {
			idStr.append(cloudImageInfo._id).append(",");
		}		
		// Drops the trailing comma. For example, ids 7 and 9 build "7,9," and "7,9" is sent.
		params.add(new BasicNameValuePair("photoid", idStr.substring(0, idStr.length()-1)));
		String url = deletePhotoUrl;
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
		String responseData = httpMachine.postForText(uriRoller, params);
		JSONObject json = new JSONObject(responseData);
		if (json.optInt("result") == Protocol.VALUE_RESULT_OK) {
			hasSuccess = true;
		}
        if (hasSuccess) {
        	List<String> existAderlList = buildDelExistList(json);
        	// Cleanup covers the whole submitted list, matched by origin key, and not only the ids
        	// the server reports.
        	removeImageBackupInfoFromCache(existAderlList, imageList);
        }
        return hasSuccess;
    }


	@Override
	public Map<Long, String> getImageThumbnailMap() {
        ensureUrl();
		return null;
	}

	@Override
	public String getImageThumbnailPath(Long imageId) {
        ensureUrl();
		return null;
	}
	
	@Override
	public long getImageSizeCount() {
		// No size total is kept for cloud images, so this always reports 0.
		return 0;
	}

	@Override
	public List<ImageInfo> getAllImageList() {
		return null;
	}
	
	@Override
	public List<ImageInfo> getAllImageList(int offset, int limit) {
        return null;
    }
	
	@Override
	public boolean updateAlbum(Album phoneAlbum) throws JSONException, UserCancelException, IOException {

		String url = PhotoConstants.PHOTO_UPDATE_ALBUM_URL;
		URIRoller uriRoller = PhotoUtils.getURIRoller(url);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", phoneAlbum.albumId);
        jsonObject.put("name", phoneAlbum.albumName);
        jsonObject.put("desc", Build.MODEL + "#" + phoneAlbum.albumName );//获取手机型号+相册名称
        String responseData = httpPostForText(uriRoller, jsonObject.toString());
        JSONObject json = new JSONObject(responseData);
        boolean success = HttpUtils.isSuccess(json);
        if (success) {
            Album normalAlbum = AlbumUtils.getNormalAlbum();
            if (normalAlbum.albumId.equals(phoneAlbum.albumId)) {
                AlbumUtils.saveNormalAlbum(phoneAlbum);
            }
        }
        return success;
    }

	@Override
	public String createAlbum(Album phoneAlbum) throws JSONException, UserCancelException, IOException {

		URIRoller uriRoller = PhotoUtils.getURIRoller(PhotoConstants.PHOTO_ADD_ALBUM_URL);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", phoneAlbum.albumName);
        jsonObject.put("summary",  Build.MODEL + "#" + phoneAlbum.albumName );//获取手机型号+相册名称
        String responseData = httpPostForText(uriRoller, jsonObject.toString());
        JSONObject json = new JSONObject(responseData);
        String albumId = null;
        if (HttpUtils.isSuccess(json)) {
            albumId = json.optString("albumid");
        } else HttpUtils.trace(json);

        return albumId;
    }

	

	@Override
	public int batchDeleteImage(List<ImageChooser> photoChoosers) throws JSONException, IOException, BusinessException {
		int deleteTotal = 0;
		for(ImageChooser pc: photoChoosers) {
			int chooseAlbumDeleteCount = 0;
			if(pc.getChoiceCount() != 0) {
                int albumImageCount = pc.getAlbumImageCount();
                if(albumImageCount > 500) {
                    // Example: 1200 photos gives 1200/500+1 = 3 pages at most. An album of exactly
                    // 500 takes the single-page branch.
                    int loop = albumImageCount/500 + 1;
                    int begin = 0;
                    int limit = 500;
                    for(int i=0; i<loop; i++) {
                        int deleteCount = pagedDeleteImages(pc, begin, limit, deleteTotal);
                        chooseAlbumDeleteCount += deleteCount;
                        // Deleted photos shift later photos down on the server, so the offset
                        // moves by only the survivors. For example, deleting 120 of the first 500
                        // makes the next offset 380, which is where the photo formerly at 500 now
                        // sits.
                        begin += limit - deleteCount;
                        // Stops paging once the album's deleted count reaches the number of chosen
                        // images.
                        if(chooseAlbumDeleteCount == pc.getChoiceCount())
                            break;
                    }
                } else {
                    int deleteCount = pagedDeleteImages(pc, 0, 500, deleteTotal);
                    chooseAlbumDeleteCount += deleteCount;
                }
			}
			deleteTotal += chooseAlbumDeleteCount;
		}
        return deleteTotal;
	}

    /**
     * Fetches one page, keeps the images the chooser marks as chosen, and deletes them in one
     * request. It returns that count on success, and 0 on failure or when nothing on the page was
     * chosen.
     */
    public int pagedDeleteImages(ImageChooser pc, int begin, int limit, long albumEffect)
            throws JSONException, IOException, BusinessException {
        List<ImageInfo> cloudImages = getImageListByAlbumKey(pc.getAlbumKey(), begin, limit);
        List<ImageInfo> selected = new ArrayList<ImageInfo>();
        for(ImageInfo cloudImage: cloudImages) {
            if(pc.isChoseImage(cloudImage))
                selected.add(cloudImage);
        }
        boolean isSuccess = deleteImages(selected);
        return isSuccess ? selected.size() : 0;
    }
	
	@Override
	public List<Album> getBaseAlbumList() {
		return null;
	}

	@Override
	public List<Album> getTimelineAlbumList() {
		return null;
	}
    
	@Override
	public List<ImageInfo> getImageListByTimeline(String monthKey, int offset, int limit) {
		return null;
	}
	
	@Override
	public List<ImageInfo> getImageListByTimelineSorted(String monthKey, int offset, int limit) {
		//无时光相册
        return null;
    }

	@Override
	public List<Album> getSimpleAlbumList() {
		return null;
	}

	@Override
	public Album getAlbumByAlbumKey(String phoneAlbumId) {
		return null;
	}

	@Override
	public Album getAlbumByTimeline(String monthKey) {
        return null;
    }

    @Override
    public List<Album> getFailedAlbumList() {
        List<ImageChooser> choosers = ChooserUtils.getChoosers();
        List<Album> albums = new ArrayList<Album>();

        for(ImageChooser chooser: choosers) {
            chooser.clearUselessImages();
            dbChooserDao.clearUselessImage(chooser.getAlbumKey());
            if(chooser.getChoiceCount() > 0) {
                Album album = chooser.getAlbum();
                if(album != null) {
                    album.setImagesCount(chooser.getChoiceCount());
                    album.cleanImage();
                    albums.add(album);
                }
            } else {
            	dbChooserDao.delete(chooser.getAlbumKey());
                ChooserUtils.signRemove(chooser.getAlbumKey());
            }
        }

        // Removals are marked inside the loop and announced once after it.
        ChooserUtils.notifyRemove();
        return albums;
    }

	@Override
	public List<ImageInfo> getFailedImageListByAlbumKey(String albumKey,
                                                        boolean isTimeline,
                                                        int begin,
                                                        int limit) throws JSONException, IOException, BusinessException {
		// Returns null when the key is empty or no chooser exists for it.
		List<ImageInfo> list = null;
		if (!TextUtils.isEmpty(albumKey)) {
			ImageChooser photoChooser = ChooserUtils.getChooser(albumKey);
			if (photoChooser != null) {
                ensureUrl();
                List<Long> ids = photoChooser.getUnchoiceImageIds();
                // op 0 sends the chooser's unchosen ids. If there are none, op 1 sends the chosen
                // ids. If neither list exists, op stays 0 and "correct" is omitted.
                int op = 0;
                if(ids == null) {
                    ids = photoChooser.getChoiceImageIds();
                    if(ids != null) {
                        op = 1;
                    }
                }
				String url = queryFailedPhotoUrl;
				URIRoller uriRoller = PhotoUtils.getURIRoller(url);
                JSONObject req = new JSONObject();
                req.put("album", albumKey);
                req.put("op", op);
                // As in the sorted photo query, limit 0 means no paging fields are sent.
                if(limit != 0) {
                    req.put("offset", begin);
                    req.put("limit", limit);
                }
                if(ids != null) {
                    JSONArray idArray = new JSONArray();
                    for(int i=0;i<ids.size();i++) {
                        idArray.put(i, ids.get(i));
                    }
                    req.put("correct", idArray);
                }

                // A plain, non-gzipped POST. The reply goes through convert2PhotoList, so a non-OK
                // result throws BusinessException.
                String responseData = httpPostForText(uriRoller, req.toString());
				list = convert2PhotoList(albumKey, responseData);
			}
		}
		return list;
	}

	@Override
	public List<ImageInfo> getInvalidModifiedDateImageList() {
		return null;
	}

	@Override
	public List<Album> getNewTimelineAlbumList() {
		return null;
	}
	
	@Override
	public List<ImageInfo> getNewImageByTimeLine(String monthKey) {
		return null;
	}
    
	@Override
	public void batchUpdateImage(ArrayList<ContentProviderOperation> operations) {
	}
	
	@Override
	public NewMediaObject getNewMediaObject() {
		return new NewMediaObject();
	}
}
