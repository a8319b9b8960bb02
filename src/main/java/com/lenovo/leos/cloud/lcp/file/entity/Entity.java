package com.lenovo.leos.cloud.lcp.file.entity;

/**
 * Something to store in the cloud, with its meta info.
 */
public class Entity<M extends MetaInfo> {

	private M metaInfo;

	public Entity(M metaInfo) {
		this.metaInfo = metaInfo;
	}

	public M getMetaInfo() {
		return metaInfo;
	}

	public void setMetaInfo(M metaInfo) {
		this.metaInfo = metaInfo;
	}
}
