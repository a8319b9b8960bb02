/*
 * Wraps a CustomDBHelper for DocSelectItem rows. The context argument is not used. Lookups and
 * deletes identify a row by path, name and url, while queryAllBy filters on the doc_type column.
 * Writes are synchronized on the DAO instance, and reads are not.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.persist;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;

import java.util.List;

public class DocSelectItemDao {
	private CustomDBHelper<DocSelectItem> customDBHelper = new CustomDBHelper<DocSelectItem>(DocSelectItem.class);
	
	public DocSelectItemDao(Context context){
	}
	
	public DocSelectItem querySingleBy(DocSelectItem item){
		return customDBHelper.querySingleBy("path = ? AND name = ? AND url = ?", new Object[]{item.path, item.name, item.url}, false);
	}
	
	public synchronized void delete(DocSelectItem item) {
		customDBHelper.deleteBy("path = ? AND name = ? AND url = ?", new Object[]{item.path, item.name, item.url});
	}
	
	public synchronized void insert(DocSelectItem item){
		if(item!=null){
			customDBHelper.save(item);
		}
	}
	
	/**
	 * A null or empty list is skipped, and the list is otherwise handed to the helper in one save
	 * call.
	 */
	public synchronized void insert(List<DocSelectItem> items){
		if(items!=null && items.size()>0){
			customDBHelper.save(items);
		}
	}
	
	public List<DocSelectItem> queryAllBy(String docType){
		return customDBHelper.queryBy("doc_type = ?", new Object[]{docType});
	}
	
	public List<DocSelectItem> queryAll(){
		return customDBHelper.queryAll();
	}
	
    public synchronized void deleteAll(){
    	customDBHelper.deleteAll();
    }
}
