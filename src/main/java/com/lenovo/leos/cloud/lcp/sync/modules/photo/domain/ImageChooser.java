/*
 * Tracks which images of one album the user picked for a batch backup or restore, in one of three
 * modes. In single mode imageIds lists the chosen images. In all and biz modes every image counts
 * as chosen and imageIds lists the exclusions, so chooseImage removes ids and unChooseImage adds
 * them. ignoreImageIds holds images dropped from all-mode counts, while biz mode drops already
 * backed-up images through the album's backup counter. As a batch runs, updateSuccess and
 * clearUselessImages move finished ids between the lists, and getChoiceIds or getCheckList hand
 * the ids to the caller.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageChooser implements Parcelable, Serializable {
    public static final int CHOICE_MODE_SINGLE = 0;//备份单本时
    public static final int CHOICE_MODE_ALL = 1;//备份所有图片时
    public static final int CHOICE_MODE_BIZ = 2;//非升级备份

	private static final long serialVersionUID = -7492092861155274561L;

	public static final Parcelable.Creator<ImageChooser> CREATOR = new Creator<ImageChooser>() {

		@Override
		public ImageChooser[] newArray(int size) {
			return new ImageChooser[size];
		}

		@Override
		public ImageChooser createFromParcel(Parcel source) {
			//相册
			ClassLoader loader = ImageChooser.class.getClassLoader();
			// Reads in the order writeToParcel writes: album, mode, then ids; positions and the
			// ignore set come back empty.
			Album album = source.readParcelable(loader);
			ImageChooser imageChooser = new ImageChooser(album);
			//选择模式
			imageChooser.choiceMode = source.readInt();
			//选中的照片
			imageChooser.imageIds = source.readArrayList(loader);
			return imageChooser;
		}
	};


	private Album album = null;//当前的相册
	private int choiceMode = 0;//选择模式
	private List<Long> imageIds = new ArrayList<Long>();//选中Id
	/**
	 * Parallel to imageIds by index in single mode: position i belongs to imageIds entry i.
	 */
	private List<Integer> imagePositions = new ArrayList<Integer>();//选中照片在相册中的位置
	private Set<Long> ignoreImageIds = new HashSet<Long>();//可忽略的Id
	/**
	 * A null album is rejected at once because every count method reads it.
	 */
	public ImageChooser(Album album) {
		if(album == null){
			throw new IllegalArgumentException("albumKey must not be null");
		}
		this.album = album;
	}
	
	public Album getAlbum(){
		return album;
	}
	
	public String getAlbumKey(){
		return album.albumId;
	}
	/**
	 * 返回当前相册图片数
	 * @return
	 */
	public int getAlbumImageCount(){
		return album.getImagesCount();
	}
	
	/**
	 * 返回当前相册图片总数
	 * @return
	 */
	public int getAlbumTotalImageCount(){
		return album.getTotalImageCount();
	}
	
	/**
	 * 返回已选图片Id
	 * @return
	 */
	public List<Long> getChoiceImageIds(){
		// In other modes imageIds holds exclusions, so there is no chosen list to return.
		if(choiceMode == CHOICE_MODE_SINGLE){
			return imageIds;
		}
		return null;
	}
	
	/**
	 * 返回未选图片Id
	 * @return
	 */
	public List<Long> getUnchoiceImageIds(){
		if(choiceMode == CHOICE_MODE_SINGLE){
			return null;
		}
		// Ignored ids come first, in the set's unspecified order, followed by the explicit
		// exclusions.
		List<Long> ignoreIds = new ArrayList<Long>();
		for(Long imageId : ignoreImageIds){
			ignoreIds.add(imageId);
		}
		for(Long imageId : imageIds){
			ignoreIds.add(imageId);
		}
		return ignoreIds;
	}
	
	/**
	 * 检查当前图片是否选中
	 * @param img
	 * @return
	 */
	public boolean isChoseImage(ImageInfo img){
		// In all mode an id in neither list is selected; in biz mode an already backed-up image is
		// unselected even without an exclusion entry.
		boolean selected = true;
		if(choiceMode == CHOICE_MODE_SINGLE){
			selected = imageIds.contains(img._id);
		}else if(choiceMode == CHOICE_MODE_ALL){
			selected =!  (imageIds.contains(img._id) || ignoreImageIds.contains(img._id));
		}else {
			selected = !( imageIds.contains(img._id)|| img.isBackuped());
		}
		return selected;
	}
	
	public void setChooserMode(int mode){
		this.choiceMode = mode;
		// Ids and positions are cleared because their meaning flips between chosen and excluded
		// across modes; ignoreImageIds is kept.
		imageIds.clear();
		imagePositions.clear();
	}
	
	public int getChoiceMode(){
		return choiceMode;
	}
	
	
	public String getChoiceIds(){
		String choiceIds = new String("");
		// All three modes join imageIds; an unknown mode returns the empty string.
		switch(choiceMode){
			case CHOICE_MODE_SINGLE:
				choiceIds = convertToString(imageIds);
				break;
			case CHOICE_MODE_ALL:
				choiceIds = convertToString(imageIds);
				break;
			case CHOICE_MODE_BIZ:
				choiceIds = convertToString(imageIds);
				break;
		}
		return choiceIds;
	}
	
	private String convertToString(List<Long> imageIds){
		StringBuilder sb = new StringBuilder();
		for(Long imageId : imageIds){
			sb.append(imageId).append(',');
		}
		String ids = sb.toString();
		// Strips the trailing comma: ids 5 and 9 become "5,9", and an empty list stays empty.
		if(!TextUtils.isEmpty(ids)){
			ids = ids.substring(0,ids.length()-1);
		}
		return ids;
	}
	
	/**
	 * 清空已选图片
	 */
	public void clearChoseImages(){
		choiceMode = CHOICE_MODE_SINGLE;
		imageIds.clear();
		imagePositions.clear();
	}
	
	/**
	 * 添加选中图片Id
	 * @param img
	 */
	public void chooseImage(ImageInfo img){
		if(choiceMode == CHOICE_MODE_SINGLE){
			imageIds.add(img._id);
		}else if(choiceMode == CHOICE_MODE_ALL){
			imageIds.remove(img._id);
		}else {
			imageIds.remove(img._id);
		}
	}
	/**
	 * 添加选中图片Id
	 * @param imageId
	 */
	public void chooseImage(Long imageId,int imagePosition){
		// Only single mode records ids and positions here; other modes ignore the call.
		if(choiceMode == CHOICE_MODE_SINGLE){
			imageIds.add(imageId);
			imagePositions.add(imagePosition);
		}
	}
	
	/**
	 * 添加选中图片Id
	 * @param img
	 */
	public void chooseImage(ImageInfo img, int imagePosition){
		if(choiceMode == CHOICE_MODE_SINGLE){
			imageIds.add(img._id);
			imagePositions.add(imagePosition);
		}else if(choiceMode == CHOICE_MODE_ALL){
			imageIds.remove(img._id);
		}else {
			imageIds.remove(img._id);
		}
	}
	
	
	public int getChoiceImagePosition(Long imageId){
		int position = 0;
		if(choiceMode == CHOICE_MODE_SINGLE){
			// Finds the id's index in imageIds and returns the position stored at that index;
			// other modes return 0.
			position = imagePositions.get(imageIds.indexOf(imageId));
		}	
		
		return position;
	}
	/**
	 * 移除选中图片
	 * @param img
	 */
	public void unChooseImage(ImageInfo img){
		if(choiceMode == CHOICE_MODE_SINGLE){
			// The position is removed by index before the id, since removing the id first would
			// change what indexOf returns.
			if(imagePositions.size() > imageIds.indexOf(img._id)){
				imagePositions.remove(imageIds.indexOf(img._id));
			}
			
			imageIds.remove(img._id);
		}else if(choiceMode == CHOICE_MODE_ALL){
			imageIds.add(img._id);
		}else {
			imageIds.add(img._id);
		}
	}

	public int getChoiceCount(){
		if(choiceMode == CHOICE_MODE_SINGLE){
			return imageIds.size();
		}else if(choiceMode == CHOICE_MODE_ALL){
			// Example: total 100 with 3 exclusions and 10 ignored gives 87 chosen.
			return album.getTotalImageCount() - imageIds.size() - ignoreImageIds.size();
		}else {
            // Backed-up images count as unchosen: total 100, 2 exclusions and 40 backed up gives
            // 58.
            return album.getTotalImageCount() - imageIds.size() - album.getBackupImagesCount();
        }
	}
	
	public boolean isCheckedPart(){
	    return getChoiceCount()>0;
	}
	
	public boolean isCheckedAll(){
		if(choiceMode == CHOICE_MODE_SINGLE){
			// Single mode is full only when chosen plus backed-up covers the total, e.g. 30 + 20
			// of 50, and an empty choice is never full; other modes are full while nothing is
			// excluded.
			return imageIds.size() == 0 ? false: album.getTotalImageCount() ==  imageIds.size() + album.getBackupImagesCount();
		}else {
			return imageIds.size() == 0 ;
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}



	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match createFromParcel; positions and the ignore set are not written.
		parcel.writeParcelable(album, flags);
		parcel.writeInt(choiceMode);
		parcel.writeList(imageIds);
	}
	//如果图片更新成功了的 处理选择与忽略id集合
	public synchronized void updateSuccess(ImageInfo image,boolean isBackup){
		// Takes the only lock in this class. Single mode drops a finished image from the chosen
		// list; all mode adds it as an exclusion so it stops counting; biz mode ignores a
		// backed-up image on backup and otherwise excludes it.
		switch (choiceMode) {
		case CHOICE_MODE_SINGLE:
			imageIds.remove(image._id);
			break;
		case CHOICE_MODE_ALL:
			imageIds.add(image._id);
			break;
		case CHOICE_MODE_BIZ:
			if(isBackup){
				if(image.isBackuped())
					ignoreImageIds.add(image._id);
			}else{
				imageIds.add(image._id);
			}
			break;
		}
	}
	//清除不需要的照片
	public void clearUselessImages(){
		switch (choiceMode) {
		case CHOICE_MODE_ALL:
			//将未选中的Id移入忽略集合
			for(Long id : imageIds){
				ignoreImageIds.add(id);
			}
			imageIds = new ArrayList<Long>();
			break;
		case CHOICE_MODE_BIZ:
			// Biz-mode counts never read the ignore set; only getUnchoiceImageIds does.
			ignoreImageIds = new HashSet<Long>();
			break;
		}
	}
	//获得需要执行批量操作的Id集合
	public List<Long> getCheckList(){
		return imageIds;
	}
	public void setCheckList(List<Long> checks ){
		// Stores the caller's list itself, so later changes on either side are shared.
		this.imageIds =  checks;
	}
	public void addCheckList(List<Long> checks ){
		this.imageIds.addAll(checks);
	}
	//获得需忽略的Id集合
	public List<Long> getIgnoreList(){
		return new ArrayList<Long>(ignoreImageIds);
	}
	public void setIgnoreList(List<Long> ignores){
		this.ignoreImageIds = new HashSet<Long>(ignores);
	}
	
	public void setPositionList(List<Integer> positions) {
		this.imagePositions = positions;
	}
	@Override
    public ImageChooser clone(){
		// The album is shared, not copied; setChooserMode runs first because it clears the lists
		// that the copies then replace.
		ImageChooser newChooser = new ImageChooser(album);
		newChooser.setChooserMode(getChoiceMode());
		newChooser.setCheckList(new ArrayList<Long>(getCheckList()));
		newChooser.setIgnoreList(new ArrayList<Long>(getIgnoreList()));
		newChooser.setPositionList(new ArrayList<Integer>(this.imagePositions));
		return newChooser;
	}
}
