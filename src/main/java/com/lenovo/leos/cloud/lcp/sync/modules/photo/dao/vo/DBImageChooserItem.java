/*
 * Stores one row per image whose selection state was recorded in an album chooser, tied to its
 * parent DBImageChooser through the imageChooser column. convertFrom turns a list of ids into
 * unsaved rows that all share one parent and one choice type.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册内选择的备份或忽略的图片<br/>
 */
@Table(name = "image_chooser_item")
public class DBImageChooserItem extends DBModel<DBImageChooserItem> {
	//选择状态
	public static final String CHOICE_TYPE_CHECKED   = "checked";   //选中
    public static final String CHOICE_TYPE_UNCHECKED = "unchecked"; //反选
    public static final String CHOICE_TYPE_IGNORE    = "ignore";    //忽略
    
    @Column(name = "imageChooser")
    public DBImageChooser imageChooser;
    
    /**
     * The unique flag covers the whole table, so an image id can have only one row, whichever
     * chooser it belongs to.
     */
    @Column(name = "image_id",unique= true)
    public long imageId;
    
	/**
	 * <p>用于记录在一个相册中选择的图片是选中的、反选的还是忽略的 <br/>
	 * 
	 * <p>若choice值为{@link #CHOICE_TYPE_UNCHECKED},则表示是反选的 <br>
	 */
	@Column(name = "choice_type")
	public String choiceType;
	
	public DBImageChooserItem() {
		
	}
    
	public DBImageChooserItem(DBImageChooser imageChooser,long imageId,String choiceType){
		this.imageChooser = imageChooser;
		this.imageId = imageId;
		this.choiceType= choiceType;
	}
    
    /**
     * A null id list gives an empty list. Duplicate ids produce duplicate rows, which the unique
     * image_id column will not accept together.
     */
    public static List<DBImageChooserItem> convertFrom(DBImageChooser imageChooser, List<Long> checkedList,String choiceType){
    	List<DBImageChooserItem> list = new ArrayList<DBImageChooserItem>();
    	if(checkedList!=null){
	    	for(Long item : checkedList){
	    		list.add(new DBImageChooserItem(imageChooser, item,choiceType));
	    	}
    	}
    	return list;
    }
    
    public DBImageChooserItem clone(){
    	return new DBImageChooserItem(this.imageChooser,this.imageId,this.choiceType);
    }
}
