/*
 * Persists one album's image-selection settings as a row, and rebuilds an ImageChooser from that
 * row and the DBImageChooserItem rows linked to it. buildChooserItems loads those item rows
 * through their imageChooser column and sorts their image ids by choice type into the chooser.
 * clone copies only this row's own four columns, not its items.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个实体和ImageChooser的功能一致，用作数据库存储并映射成数据库表image_chooser<br/>
 * <br/>
 * 字段说明在本类的field中<br/>
 */
@Table(name = "image_chooser")
public class DBImageChooser extends DBModel<DBImageChooser> {
   
	/**
	 * These are the values of albumType. ALBUM_TYPE_NORMAL is 0, which is also what an unset int
	 * field holds.
	 */
	public static final int ALBUM_TYPE_NORMAL = 0;
	
	//按照时间线备份的
	public static final int ALBUM_TYPE_TIMELINE = 1;

	@Column(name = "album_id")
	public String albumId;

	@Column(name = "album_name")
	public String albumName;

	//相册的类型
	@Column(name = "album_type")
	public int albumType;
	
	/**
	 * 该相册的选择方式
	 */
	@Column(name = "choice_mode")
	public int choiceMode;

	/**
	 * Each linked item goes into one bucket by its choiceType. An item whose choiceType is null or
	 * any other string is dropped, because the constant is the receiver of equals. A null item
	 * list leaves all three lists empty.
	 */
	public ImageChooser buildChooserItems(Album album) { 
		ImageChooser chooser = new ImageChooser(album);
		chooser.setChooserMode(this.choiceMode);
		List<Long> checkedList = new ArrayList<Long>();
		List<Long> unCheckedList = new ArrayList<Long>();
		List<Long> ignoreList = new ArrayList<Long>();
        List<DBImageChooserItem> items = getMany(DBImageChooserItem.class,"imageChooser");
        if(items!=null){
				for(DBImageChooserItem item : items){	
					if(DBImageChooserItem.CHOICE_TYPE_CHECKED.equals(item.choiceType)){
						checkedList.add(item.imageId);
					}else if(DBImageChooserItem.CHOICE_TYPE_UNCHECKED.equals(item.choiceType)){
						unCheckedList.add(item.imageId);
					}else if(DBImageChooserItem.CHOICE_TYPE_IGNORE.equals(item.choiceType)){
						ignoreList.add(item.imageId);
					}
				}
		}
		// The check list normally holds the checked ids, but in CHOICE_MODE_BIZ it is replaced by
		// the unchecked ids. For example, items checked {1} and unchecked {2,3} give a check list
		// of {2,3} in that mode and {1} otherwise.
		chooser.setCheckList(checkedList);
		if (chooser.getChoiceMode() == ImageChooser.CHOICE_MODE_BIZ) {
			chooser.setCheckList(unCheckedList);
		}
		chooser.setIgnoreList(ignoreList);
		return chooser;
	}
	
	public DBImageChooser clone() {
		DBImageChooser copyObj = new DBImageChooser();
		copyObj.albumId = this.albumId;
		copyObj.albumName = this.albumName;
		copyObj.albumType = this.albumType;
		copyObj.choiceMode = this.choiceMode;
		return copyObj;
	}

}
