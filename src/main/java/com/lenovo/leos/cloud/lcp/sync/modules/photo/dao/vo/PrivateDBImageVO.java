package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;

/**
 * What the device knows of a local photo's backup: its checksums and whether it is in the cloud.
 */
@Table(name = "private_image")
public class PrivateDBImageVO extends DBModel<PrivateDBImageVO> {

	@Column(name = "uid", unique = true)
	public String uid;

	@Column(name = "original_adler")
	public String originalAdler;

	@Column(name = "compress_adler")
	public String compressAdler;

	@Column(name = "is_backup")
	public int isBackup;

	@Column(name = "mark")
	public String mark;

	@Override
	public PrivateDBImageVO clone() {
		PrivateDBImageVO copyObj = new PrivateDBImageVO();
		copyObj.uid = this.uid;
		copyObj.originalAdler = this.originalAdler;
		copyObj.compressAdler = this.compressAdler;
		copyObj.isBackup = this.isBackup;
		copyObj.mark = this.mark;
		return copyObj;
	}
}
