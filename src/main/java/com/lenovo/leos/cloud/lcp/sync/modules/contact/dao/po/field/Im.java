/*
 * Maps an instant-messaging contact item whose flag holds the IM protocol name, not its home or
 * work type. The flag is converted through PROTOCOL_2_DATA to and from Android's protocol columns,
 * data5 and data6, while the value uses the base data1 handling. A row with no protocol defaults
 * to QQ.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

public class Im extends Field {
	
	private static final long serialVersionUID = -111698962985104225L;
	
	//最常用的取值
	public  static final String FLAG_HOME = "HOME";	
	public  static final String FLAG_WORK = "WORK";	
	public  static final String FLAG_OTHER = "OTHER";	
	
	public static final String PROTOCOL_AIM = "AIM";
	public static final String PROTOCOL_MSN = "MSN";
	public static final String PROTOCOL_YAHOO = "YAHOO";
	public static final String PROTOCOL_SKYPE = "SKYPE";
	public static final String PROTOCOL_QQ = "QQ";
	public static final String PROTOCOL_GOOGLE_TALK = "GOOGLE_TALK";
	public static final String PROTOCOL_ICQ = "ICQ";
	public static final String PROTOCOL_JABBER = "JABBER";
	public static final String PROTOCOL_NETMEETING = "NETMEETING";
	public static final String PROTOCOL_CUSTOM = "CUSTOM";
	
	/**
	 * Home, work and other type table; the flag overrides in this class consult PROTOCOL_2_DATA
	 * instead.
	 */
	public final static Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();
	public final static Bimap<String, Integer> PROTOCOL_2_DATA = new Bimap<String, Integer>();
	
	static{
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Im.TYPE_CUSTOM);
		FLAG_2_TYPE.add(FLAG_HOME, CommonDataKinds.Im.TYPE_HOME);
		FLAG_2_TYPE.add(FLAG_WORK, CommonDataKinds.Im.TYPE_WORK);
		FLAG_2_TYPE.add(FLAG_OTHER, CommonDataKinds.Im.TYPE_OTHER);
		
		PROTOCOL_2_DATA.add(PROTOCOL_CUSTOM, CommonDataKinds.Im.PROTOCOL_CUSTOM);
		PROTOCOL_2_DATA.add(PROTOCOL_AIM, CommonDataKinds.Im.PROTOCOL_AIM);
		PROTOCOL_2_DATA.add(PROTOCOL_MSN, CommonDataKinds.Im.PROTOCOL_MSN);
		PROTOCOL_2_DATA.add(PROTOCOL_YAHOO, CommonDataKinds.Im.PROTOCOL_YAHOO);
		PROTOCOL_2_DATA.add(PROTOCOL_SKYPE, CommonDataKinds.Im.PROTOCOL_SKYPE);
		PROTOCOL_2_DATA.add(PROTOCOL_QQ, CommonDataKinds.Im.PROTOCOL_QQ);
		PROTOCOL_2_DATA.add(PROTOCOL_GOOGLE_TALK, CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
		PROTOCOL_2_DATA.add(PROTOCOL_ICQ, CommonDataKinds.Im.PROTOCOL_ICQ);
		PROTOCOL_2_DATA.add(PROTOCOL_JABBER, CommonDataKinds.Im.PROTOCOL_JABBER);
		PROTOCOL_2_DATA.add(PROTOCOL_NETMEETING, CommonDataKinds.Im.PROTOCOL_NETMEETING);
	}
	
	
	public Im(){
		this.mimetype = MIMETYPE_IM;

	}
	
	/**
	 * Writes the protocol code to data5: "QQ" gives data5 "4", and an unmapped name such as "Foo"
	 * is stored as PROTOCOL_CUSTOM (-1) with "Foo" in data6. data2 and data3 are not written.
	 */
	protected void flagToData(Data data) {
		Integer typeId = PROTOCOL_2_DATA.getV(flag);
		if (typeId == null) {
			data.data5 = String.valueOf(CommonDataKinds.Im.PROTOCOL_CUSTOM);
			data.data6 = flag;
		} else {
			data.data5 = String.valueOf(typeId);
		}
	}
	
	/**
	 * Reverse of flagToData: data5 "4" gives "QQ", and PROTOCOL_CUSTOM takes the label from data6.
	 * A parse failure prints its stack trace and falls through to the QQ default, as does a
	 * missing data5.
	 */
	protected void fetchFlagFromData(Data data) {	
		try {
			if(data != null && data.data5 != null) {
			    int typeId = Integer.parseInt(data.data5);
                if(CommonDataKinds.Im.PROTOCOL_CUSTOM == typeId){
                	this.flag = data.data6;
                }else{
                	this.flag=	this.getFlagName(typeId);
                }
			}
		} catch(Exception e) {		
			ThrowableExtension.printStackTrace(e);		
		}
		if (this.flag == null) {
			this.flag = getNullFlagValue();
		}
	}
	
	/**
	 * Both lookups go through the protocol table, so the base flagToData logic would also treat
	 * flags as protocols.
	 */
	protected Integer getTypeId(String typeStr) {
		return PROTOCOL_2_DATA.getV(typeStr);
	}
	
	protected String getFlagName(int typeId) {
		return PROTOCOL_2_DATA.getK(typeId);
	}
	
	protected String getNullFlagValue() {
		return PROTOCOL_QQ;
	}
	
	/**
	 * 除类型和内容外，协议(flag)也参与比较。
	 */
	public boolean equals(Object obj) {
		// Adds the flag to the base comparison, so the same handle on two protocols is unequal;
		// flag must be non-null here. The inherited hashCode stays consistent because equal
		// objects share mimetype and value string.
		return obj != null && obj instanceof Field ? mimetype.equals(((Field) obj).mimetype)
				&& flag.equals(((Field) obj).flag) && toString().equals(obj.toString()) : false;
	}
}
