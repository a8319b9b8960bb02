/*
 * Base for calendar protocol messages. Subclasses supply a root object, toString renders it (or an
 * empty string when the root is null), and toBytes encodes that text as UTF-8, using the platform
 * charset only if UTF-8 is unsupported.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import java.io.UnsupportedEncodingException;

public abstract class BaseCalendarSupportProtocol implements CalendarSupportProtocol {

	protected abstract Object getProtocolRoot();
	
	@Override
	public String toString() {
		return getProtocolRoot()==null?"":getProtocolRoot().toString();
	}

	/*
	 * 默认输出UTF-8字节流
	 */
	@Override
	public byte[] toBytes() {
		String val=toString();
		byte[] bytes=null;
		try{
			bytes=val.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			bytes=val.getBytes();
		}
		return bytes;
	}

	
	
	
}
