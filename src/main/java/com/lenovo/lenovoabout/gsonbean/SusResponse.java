/*
 * Carries the values of an update-check response as plain mutable strings, with one private field
 * per value and a matching getter and setter. No method checks, converts or defaults anything. A
 * value that is never set stays null, and callers must parse any numeric or flag-like text
 * themselves.
 */
package com.lenovo.lenovoabout.gsonbean;

public class SusResponse {

	private String PackageId;	
	private String RES;
	private String ChannelKey;
	/**
	 * The version code is kept as text, so comparing versions needs parsing first. As strings,
	 * "10" sorts before "9".
	 */
	private String VerCode;
	private String VerName;
	private String DownloadURL;
	private String Size;
	private String UpdateDesc;
	private String FileName;
	/**
	 * This is held as a string rather than a boolean, so the caller's own parsing of this text
	 * decides whether an update is mandatory.
	 */
	private String ForceUpdate;
	private String CustKey;
	public String getPackageId() {
		return PackageId;
	}
	public void setPackageId(String packageId) {
		PackageId = packageId;
	}
	public String getRES() {
		return RES;
	}
	public void setRES(String rES) {
		RES = rES;
	}
	public String getChannelKey() {
		return ChannelKey;
	}
	public void setChannelKey(String channelKey) {
		ChannelKey = channelKey;
	}
	public String getVerCode() {
		return VerCode;
	}
	public void setVerCode(String verCode) {
		VerCode = verCode;
	}
	public String getVerName() {
		return VerName;
	}
	public void setVerName(String verName) {
		VerName = verName;
	}
	public String getDownloadURL() {
		return DownloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		DownloadURL = downloadURL;
	}
	public String getSize() {
		return Size;
	}
	public void setSize(String size) {
		Size = size;
	}
	public String getUpdateDesc() {
		return UpdateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		UpdateDesc = updateDesc;
	}
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getForceUpdate() {
		return ForceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		ForceUpdate = forceUpdate;
	}
	public String getCustKey() {
		return CustKey;
	}
	public void setCustKey(String custKey) {
		CustKey = custKey;
	}
}
