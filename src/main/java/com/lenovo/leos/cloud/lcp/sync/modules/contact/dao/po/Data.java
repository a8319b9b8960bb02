package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po;

/**
 * One row of the data table; cid is its _id. sid and stared are those of its raw contact.
 */
public class Data {
	public int cid;
	public int rawContactId;
	public int stared;
	public String mimetype;
	public String sid;
	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public String data6;
	public String data7;
	public String data8;
	public String data9;
	public String data10;
	public byte[] data15;

	@Override
	public String toString() {
		return "Data{" + cid + "," + rawContactId + "," + mimetype + "," + data1 + "}";
	}
}
