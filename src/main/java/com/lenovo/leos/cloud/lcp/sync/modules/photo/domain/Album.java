/*
 * Holds one photo album's metadata plus one loaded page of its images, and answers paging
 * questions from offset, the loaded list and imagesCount. Paging callers set offset and
 * imagesCount, append pages through setImagesList, and reset with cleanAlbum or cleanImage before
 * reloading. Backup and restore progress live in separate counters, which ImageChooser reads when
 * it counts choices. Parcelling carries only the identity, text fields, imagesCount and cover
 * image, while Java serialization carries all instance fields.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Parcelable, Serializable {

	private static final long serialVersionUID = -1677812011278407387L;
	/**
	 * Sole key for equals and hashCode: two albums are equal only when the other's id is non-null
	 * and matches.
	 */
	public String albumId;
	/** 影集名称 */
	public String albumName;
	/** 最后修改时间 */
	public String lastModifyTime;
	/** 缩略图路径 */
	public String indexImagePath;
	public ImageInfo coverImage;
	/** 相册的图片 */
	public LinkedList<ImageInfo> imagesList = new LinkedList<ImageInfo>();


	// 原始的相册图片总数.
	private int imagesCount;
	
	/** 分页起点 */
	public int offset;

	/** 包含删除和更新的图片总数(服务器备份图片数) */
	private int backupImagesCount;

	// 恢复的图片总数
	private int restoreImagesCount;
	
	private int totalImageCount;
	
	public int getImagesCount() {
		return imagesCount;
	}

	public void setImagesCount(int imagesCount) {
		this.imagesCount = imagesCount;
	}

	public int getBackupImagesCount() {
		return backupImagesCount;
	}

	public void setBackupImagesCount(int backupImagesCount) {
		this.backupImagesCount = backupImagesCount;
	}

	public void increaseBackupImagesCount() {
		this.backupImagesCount++;
	}

	public void increaseRestoreImagesCount() {
		this.restoreImagesCount++;
	}

	public int getRestoreImagesCount() {
		return restoreImagesCount;
	}

	public void setRestoreImagesCount(int restoreImagesCount) {
		this.restoreImagesCount = restoreImagesCount;
	}

	public List<ImageInfo> getImagesList() {
		return imagesList;
	}

	/**
	 * 该页是否有图片
	 * 
	 * @return
	 */
	public boolean hasImages() {
		return imagesList.size() > 0;
	}

	/**
	 * 图片总数与分页起点加已加载图片数一致时返回 true。
	 * 
	 * @return
	 */
	public boolean isFinalPage() {
		// With imagesCount 100, offset 80 and 20 loaded images the sum is 100, so this returns
		// true; any mismatch returns false.
		return getImagesCount() == offset + imagesList.size();
	}

	/**
	 * 是否本页
	 * 
	 * @return
	 */
	public boolean isInCurPage(int currentItem) {
		// The lower bound is inclusive and the upper exclusive: offset 20 with 10 loaded images
		// accepts 20 through 29, which is ten values.
		return currentItem < offset + imagesList.size() && currentItem >= offset;
	}

	/**
	 * 是否本页已经到底了。
	 * 
	 * @return
	 */
	public boolean isPageBottom() {
		// An empty page whose offset already equals imagesCount is final but not the bottom,
		// because hasImages is false.
		return hasImages() && isFinalPage();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[albumId:").append(albumId);
		sb.append(",").append("albumName:").append(albumName);
		sb.append(",").append("lastModifyTime:").append(lastModifyTime);
		sb.append(",").append("imageIndexPath:").append(indexImagePath);
		sb.append(",").append("imagesCount:").append(getImagesCount());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Keeps the caller's list itself, so later appends go into that same list.
	 */
	public void setImagesList(LinkedList<ImageInfo> imagesLists) {
		this.imagesList = imagesLists;
	}

	/**
	 * 将图片追加到当前的图片列表中。
	 */
	public void setImagesList(List<ImageInfo> imagesList) {
		// Appends in order without touching offset, so calling this once per page builds the list
		// cumulatively.
		for (ImageInfo imageInfo : imagesList) {
			this.imagesList.add(imageInfo);
		}
		// this.imagesList is typed LinkedList, so this picks the LinkedList overload and reassigns
		// the same list instead of recursing.
		setImagesList(this.imagesList);
	}

	public int pendingCount = 0;

	/**
	 * Expects a name and a photolist array of id, name, url and size entries; a missing key or
	 * wrong type throws JSONException. albumId, counts and offset keep their defaults.
	 */
	public static Album getAlbum(String albumJson) throws JSONException {
		Album album = new Album();
		JSONObject albumJsonObject = new JSONObject(albumJson);
		album.albumName = albumJsonObject.getString("name");
		LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();
		JSONArray imageJsons = albumJsonObject.getJSONArray("photolist");
		for (int i = 0; i < imageJsons.length(); i++) {
			ImageInfo image = new ImageInfo();
			JSONObject imageJson = imageJsons.getJSONObject(i);
			image._id = imageJson.getInt("id");
			image.title = imageJson.getString("name");
			image.downUrl = imageJson.getString("url");
			image.size = imageJson.getInt("size");
			imageList.add(image);
		}
		// imageList is a LinkedList, so the replacing overload runs rather than the appending one.
		album.setImagesList(imageList);

		return album;
	}

	public static Album clone(Album currentAlbum) {
		// Keeps the runtime subclass but copies only metadata and imagesCount, sharing coverImage;
		// the copy starts with an empty list, zero offset and zero counters.
		Album clone = currentAlbum instanceof TimelineAlbum ? new TimelineAlbum() : new Album();
		clone.albumId = currentAlbum.albumId;
		clone.albumName = currentAlbum.albumName;
		clone.lastModifyTime = currentAlbum.lastModifyTime;
		clone.indexImagePath = currentAlbum.indexImagePath;
		clone.coverImage = currentAlbum.coverImage;
		clone.imagesCount = currentAlbum.imagesCount;

		return clone;
	}

	/**
	 * Resets paging and the backup counter; imagesCount, totalImageCount and restoreImagesCount
	 * survive.
	 */
	public void cleanAlbum() {
		offset = 0;
		pendingCount = 0;
		backupImagesCount = 0;
		imagesList = new LinkedList<ImageInfo>();
	}

	/**
	 * Same as cleanAlbum except that backupImagesCount is kept.
	 */
	public void cleanImage() {
		offset = 0;
		pendingCount = 0;
		imagesList = new LinkedList<ImageInfo>();
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly; the image list, offset, pendingCount
	 * and other counters are not written, so a parcelled album arrives with an empty page.
	 */
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(albumId);
		out.writeString(albumName);
		out.writeString(lastModifyTime);
		out.writeString(indexImagePath);
		out.writeInt(imagesCount);
		out.writeSerializable(coverImage);
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		public Album[] newArray(int size) {
			return new Album[size];
		}

		public Album createFromParcel(Parcel in) {
			Album album = new Album();
			album.albumId = in.readString();
			album.albumName = in.readString();
			album.lastModifyTime = in.readString();
			album.indexImagePath = in.readString();
			album.imagesCount = in.readInt();
			album.coverImage = (ImageInfo) in.readSerializable();
			return album;
		}
	};

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof Album) {
			Album album = (Album) o;
			if (album.albumId != null) {
				ret = album.albumId.equals(this.albumId);
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Agrees with equals for non-null ids; with a null id it falls back to the identity hash.
		return this.albumId == null ? super.hashCode() : this.albumId.hashCode() + 9080;
	}
	
	public void setTotalImageCount(int totalSize) {
		totalImageCount = totalSize;
	}
	
	public int getTotalImageCount() {
		return totalImageCount;
	}
}
