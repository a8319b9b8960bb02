/*
 * Persists the documents a user selected as DocSelectItem rows tagged with a category string and
 * reads them back as DocumentEntity objects. Each getInstance call builds a new instance with its
 * own DAO, using the application context. Rows are converted by entity2Item on write and by
 * item2Entity on read.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.persist;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager.DocCacheManager;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.DocChooseResult;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class DocSelectItemDBUtil {
	private Context context;
	private DocSelectItemDao docSelectItemDao;
	
	private DocSelectItemDBUtil(){
		context = ContextUtil.getContext();
		docSelectItemDao = new DocSelectItemDao(context);
	}
	
	public static DocSelectItemDBUtil getInstance(){
		return new DocSelectItemDBUtil();
	}

	/**
	 * A null or empty list writes nothing. Otherwise each entity is inserted separately under the
	 * same category.
	 */
	public void saveSelectedItems(List<DocumentEntity> selectedList, String docType) {
		if(selectedList!=null && selectedList.size()>0){
			for(DocumentEntity entity : selectedList){
				docSelectItemDao.insert(entity2Item(entity, docType));
			}
		}
	}
	
	/**
	 * The DAO deletes by path, name and url, so the empty category passed here has no effect on
	 * which rows go.
	 */
	public void delete(DocumentEntity entity){
		docSelectItemDao.delete(entity2Item(entity, ""));
	}
	
	/**
	 * Prefers IMPORTANT_DOC rows and reads OTHER_DOC only when there are none, so the two
	 * categories are never mixed. For example, 0 important rows and 4 other rows give docType
	 * OTHER_DOC and a count of 4.
	 */
	public DocChooseResult querySelectedItems(){
		List<DocumentEntity> docList = new ArrayList<DocumentEntity>();
		String docType = DocCacheManager.IMPORTANT_DOC;
		List<DocSelectItem> items = docSelectItemDao.queryAllBy(DocCacheManager.IMPORTANT_DOC);
		if(items==null || items.size()==0){
			docType = DocCacheManager.OTHER_DOC;
			items = docSelectItemDao.queryAllBy(docType);
		}
		
		for(DocSelectItem item : items){
			docList.add(item2Entity(item));
		}
		
		return new DocChooseResult(false, docList, docType, docList.size());
	}
	
	public void cleanItems() {
		docSelectItemDao.deleteAll();
	}
	
	private DocSelectItem entity2Item(DocumentEntity entity, String docType){
		DocSelectItem item = new DocSelectItem();
		item.name = entity.getName();
		item.path = entity.getPath();
		item.size = entity.getSize();
		// Only the first extension name is stored, so a "docx" file reads back as WORD via
		// fromExtension. The type must be non-null.
		item.type = entity.getType().getFirstName();
		item.url = entity.getUrl();
		item.fileNameExtension = entity.getFileNameExtension();
		item.docId = entity.getId();
		item.lastModif = entity.getLastModif();
		item.docType = docType;
		return item;
	}
	
	/**
	 * fileNameExtension and the category are not copied back. The type stays unset when the stored
	 * name is empty, and it is null when no constant matches.
	 */
	private DocumentEntity item2Entity(DocSelectItem item){
		DocumentEntity entity = new DocumentEntity();
		entity.setId(item.docId);
		entity.setLastModif(item.lastModif);
		entity.setName(item.name);
		entity.setPath(item.path);
		entity.setSize(item.size);
		entity.setUrl(item.url);
		if(!TextUtils.isEmpty(item.type)){
			DocumentTypeEnum docType = DocumentTypeEnum.fromExtension(item.type);
			entity.setType(docType);
		}
		return entity;
	}
}
