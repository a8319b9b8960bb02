package com.lenovo.leos.cloud.lcp.file.entity;

/**
 * An entity that is its meta info alone, with no file.
 */
public class MetadataEntity<M extends MetaInfo> extends Entity<M> {

	public MetadataEntity(M metaInfo) {
		super(metaInfo);
	}
}
