/*
 * Produces normalised strings from contact fields for matching: phone numbers reduced to digits
 * without the China country prefix, and names as character-sorted or concatenated text. The name
 * methods expect the field value to be a JSONObject with name-part keys.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.StringUtil;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class FieldFormatUtil {
	private static final int MOBILE_TEL_NUM_LENGTH = 13;  // 中国境内手机号码长度(含国家编号)
	
    /**
     * 格式化手机，去掉到非数字,并去掉国家编号
     */
    public static String formatPhone(Field pField){
    	// A null field gives an empty string; otherwise its toString text is formatted.
    	return pField == null ? "" : formatPhone(pField.toString());
    } 
    
    /**
     * 格式化手机，去掉非数字,并去掉国家编号
     */
    public static String formatPhone(String phone){
    	String result = "";
    	if(TextUtils.isEmpty(phone)){
    		return result;	
    	}
    	result = phone.replaceAll("[^0-9]", "");
    	// Only a 13-digit number starting with "861" is treated as a mobile number carrying
    	// country code 86, and dropping two digits leaves the 11-digit mobile. Example: "+86
    	// 138-0013-8000" becomes "8613800138000", then "13800138000".
    	if(result.length() == MOBILE_TEL_NUM_LENGTH && result.startsWith("861")){
    		// 去关关键字（国际编号）
    		result =result.substring(2); 
    	}
    	return result;
    }
    
    /**
     * 格式化姓名字段，以用于排序
     * 去掉全部的 tab ,空格 ,逗号, 句点
     * 转换成全小写
     * 按字典序排序
     */    
	public static String formatName(Field pField){
		// Sorting the characters makes the key independent of part order: given "Wei" and family
		// "Li" give "weili", sorted to "eiilw", the same as with the parts swapped. The prefix is
		// not included.
		String result = "";
		if(pField != null && pField.value != null){
			JSONObject val = (JSONObject) pField.value;
			StringBuffer sb = new StringBuffer();
			sb.append(optJsonString(val, "givenName"));
			sb.append(optJsonString(val, "familyName"));
			sb.append(optJsonString(val, "middleName"));
			sb.append(optJsonString(val, "suffix"));
			String str = sb.toString().replaceAll("[\\t ,.]", "").toLowerCase(Locale.SIMPLIFIED_CHINESE);
			char[] c = str.toCharArray();
			Arrays.sort(c);
			result = new String(c);		
		}
 		return result;
	}
	
	/**
	 * 拼接名字：有显示名时直接使用，否则按 前缀 + 姓 + 中间名 + 名 + 后缀 拼接
	 */
	public static String compositeName(Field pField){
		String result="" ;
		if(pField != null && pField.value != null){
			// Requires pField to be a StructuredName; any other subclass throws
			// ClassCastException.
			StructuredName nameField = (StructuredName)pField;	
			if(StringUtil.isNotBlank(nameField.getDisplayName())){
				result = nameField.getDisplayName();	 			
			}else{
				// Parts missing from the JSON contribute empty strings to the concatenation.
				JSONObject val = (JSONObject) pField.value;
				String givenName = optJsonString(val, "givenName");
				String familyName = optJsonString(val, "familyName");
				String prefixName = optJsonString(val, "prefix");
				String middleName = optJsonString(val, "middleName");
				String suffixName = optJsonString(val, "suffix");
				//需要考虑国内外的情况，先只考虑国内
				result = prefixName + familyName + middleName + givenName + suffixName;				
			}					
		}
		return result;
	}
	
	private static String optJsonString(JSONObject jobj,String valKey){
		String result="";
		// optString returns an empty string rather than null for a missing key, so the result is
		// never null.
		if(jobj.optString(valKey) != null){
			result = jobj.optString(valKey);
		}
		return result;
	}
}
