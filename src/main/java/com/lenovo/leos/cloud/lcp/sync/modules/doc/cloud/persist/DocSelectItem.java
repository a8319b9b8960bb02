package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.persist;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;

/**
 * A document the user chose for the next backup or restore.
 */
@Table(name = "doc_select_item")
public class DocSelectItem extends DBModel<DocSelectItem> {

	@Column(name = "name")
	public String name;
	@Column(name = "path")
	public String path;
	@Column(name = "type")
	public String type;
	@Column(name = "url")
	public String url;
	@Column(name = "file_name_extension")
	public String fileNameExtension;
	@Column(name = "doc_type")
	public String docType;
	@Column(name = "size")
	public Long size;
	@Column(name = "last_modif")
	public Long lastModif;
	@Column(name = "doc_id")
	public long docId;

	@Override
	public DocSelectItem clone() {
		DocSelectItem item = new DocSelectItem();
		item.name = name;
		item.path = path;
		item.type = type;
		item.url = url;
		item.fileNameExtension = fileNameExtension;
		item.docType = docType;
		item.size = size;
		item.lastModif = lastModif;
		item.docId = docId;
		return item;
	}
}
