package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po;

import java.io.Serializable;

/**
 * A contact's checksum pair. Two of them are equal when crc and adler are, whatever the contact,
 * so that equal contacts can be found through a map.
 */
public class CheckSumVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public int cid;
	public String sid;
	public String crc;
	public String alger;
	public int photos;

	/**
	 * @param checksum crc and adler, as ChecksumUtil.computeChecksum gives them
	 */
	public static CheckSumVO build(RawContact rawContact, String[] checksum, int photos) {
		CheckSumVO vo = new CheckSumVO();
		vo.cid = rawContact.cid;
		vo.sid = rawContact.sourceid;
		vo.crc = checksum[0];
		vo.alger = checksum[1];
		vo.photos = photos;
		return vo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CheckSumVO)) {
			return false;
		}
		CheckSumVO other = (CheckSumVO) o;
		return String.valueOf(crc).equals(String.valueOf(other.crc)) && String.valueOf(alger).equals(String.valueOf(other.alger));
	}

	@Override
	public int hashCode() {
		return String.valueOf(crc).hashCode() * 31 + String.valueOf(alger).hashCode();
	}
}
