package com.lenovo.leos.cloud.lcp.file.entity;

/**
 * Describes what an entity is stored as: the name/value pairs sent along with it.
 */
public abstract class MetaInfo {

	public abstract String toJsonString();
}
