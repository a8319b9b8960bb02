package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo;

/**
 * Links a local reminder (type 1), birthday (2) or to-do (3) to its server id for a user.
 */
public class SyncMetadata {

	private long id;
	private long cid;
	private long sid;
	private String userName;
	private int type;
	private String ex1;
	private String ex2;
	private String ex3;
	private String ex4;
	private String ex5;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEx1() {
		return ex1;
	}

	public void setEx1(String ex1) {
		this.ex1 = ex1;
	}

	public String getEx2() {
		return ex2;
	}

	public void setEx2(String ex2) {
		this.ex2 = ex2;
	}

	public String getEx3() {
		return ex3;
	}

	public void setEx3(String ex3) {
		this.ex3 = ex3;
	}

	public String getEx4() {
		return ex4;
	}

	public void setEx4(String ex4) {
		this.ex4 = ex4;
	}

	public String getEx5() {
		return ex5;
	}

	public void setEx5(String ex5) {
		this.ex5 = ex5;
	}

	/** Whether the sync table has the ex columns (ex3 holds the content checksum last synced). */
	public static boolean HasExColumn = false;

	@Override
	public String toString() {
		return "SyncMetadata[id=" + id + ", cid=" + cid + ", sid=" + sid + ", user=" + userName + ", type=" + type + "]";
	}

}
