package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A document, local (path is its folder) or in the cloud (url is where to fetch it). Two entities
 * are the same document when their folder, name and url match.
 */
public class DocumentEntity {

	private long id;
	private String name;
	private String path;
	private String url;
	private Long size;
	private Long lastModif;
	private DocumentTypeEnum type;

	/**
	 * Reads one entry of the cloud document list: id, name, folder, url, size, lastModify and type
	 * (a DocumentTypeEnum name).
	 */
	public static DocumentEntity buildJson2DocumentEntity(JSONObject json) {
		DocumentEntity entity = new DocumentEntity();
		entity.setId(json.optLong("id"));
		entity.setName(json.optString("name"));
		entity.setPath(json.optString("folder"));
		entity.setUrl(json.optString("url"));
		entity.setSize(json.optLong("size"));
		entity.setLastModif(json.optLong("lastModify"));
		String type = json.optString("type");
		if (!TextUtils.isEmpty(type)) {
			try {
				entity.setType(DocumentTypeEnum.valueOf(type));
			} catch (IllegalArgumentException e) {
				entity.setType(null);
			}
		}
		return entity;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getLastModif() {
		return lastModif;
	}

	public void setLastModif(Long lastModif) {
		this.lastModif = lastModif;
	}

	public DocumentTypeEnum getType() {
		return type;
	}

	public void setType(DocumentTypeEnum type) {
		this.type = type;
	}

	/**
	 * The extension without its dot, or "" for a name without one.
	 */
	public String getFileNameExtension() {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DocumentEntity)) {
			return false;
		}
		DocumentEntity other = (DocumentEntity) o;
		return TextUtils.equals(path, other.path) && TextUtils.equals(name, other.name)
				&& TextUtils.equals(url, other.url);
	}

	@Override
	public int hashCode() {
		return (path + "/" + name + "|" + url).hashCode();
	}
}
