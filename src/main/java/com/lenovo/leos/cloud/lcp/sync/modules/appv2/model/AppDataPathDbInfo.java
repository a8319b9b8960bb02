package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

/**
 * Where an app keeps its data beyond its own data folder, and what under it is left out.
 * Several paths are joined by commas.
 */
public class AppDataPathDbInfo {

	private final String packageName;
	private String dataPath;
	private String removePath;

	public AppDataPathDbInfo(String packageName) {
		this.packageName = packageName;
	}

	public AppDataPathDbInfo(String packageName, String dataPath, String removePath) {
		this.packageName = packageName;
		this.dataPath = dataPath;
		this.removePath = removePath;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * The package name stands as the label.
	 */
	public String getPackageLable() {
		return packageName;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getRemovePath() {
		return removePath;
	}

	public void appendDataPath(String path) {
		dataPath = join(dataPath, path);
	}

	public void appendRemovePath(String path) {
		removePath = join(removePath, path);
	}

	private static String join(String list, String path) {
		if (path == null || path.length() == 0) {
			return list;
		}
		return list == null || list.length() == 0 ? path : list + "," + path;
	}
}
