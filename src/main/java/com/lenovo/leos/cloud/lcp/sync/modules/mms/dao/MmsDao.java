package com.lenovo.leos.cloud.lcp.sync.modules.mms.dao;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface MmsDao {
	List<RequestMmsEntity> getMmsEntities(Context context);

	Integer doQueryLocalMmsNumber(Context context);

	/**
	 * @return the path of the zip holding the message, or null when it cannot be read
	 */
	String doZipSelectedEntityByPduId(Context context, String pduId);

	boolean exists(Context context, RequestMmsEntity entity, List<RequestMmsEntity> localEntities);

	/**
	 * Inserts the message unpacked into dir.
	 */
	void createMms(Context context, RequestMmsEntity entity, File dir) throws IOException, JSONException;

	void removeDamagedDataAfterException(Context context, RequestMmsEntity entity);

	/**
	 * Turns the lock flag of the matching local message over (the cloud holds the other one).
	 */
	void updateMms(Context context, long date, int type, String address);
}
