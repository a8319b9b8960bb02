/*
 * Saves, looks up and clears phone-number location records through a generic database helper keyed
 * by the number column. Every method catches and logs exceptions instead of throwing them, so
 * callers never see a failure.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.MobileGeoLocationModel;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;

import java.util.List;

public class MobilGeoLocationDaoImpl implements MobilGeoLocationDao{
	private CustomDBHelper<MobileGeoLocationModel> customDBHelper = new CustomDBHelper<MobileGeoLocationModel>(MobileGeoLocationModel.class);
	
	@Override
	public void add(List<MobileGeoLocationModel> itemList) {
		try {
			customDBHelper.save(itemList);
		} catch (Exception e) {
			LogUtil.e("add MobileGeoLocationModel error:"+e);
		}

	}

	@Override
	public String queryByMobile(String mobile) {
		String location = "";
		MobileGeoLocationModel model;
		try {
			model = customDBHelper.querySingleBy("msisdn=?", new String[]{mobile}, false);
			if (model != null) {
				location = model.geolocation;
				if (!TextUtils.isEmpty(model.operator)) {
					location +=  model.operator;
				}
			}
		} catch (Exception e) {
			LogUtil.e("queryByMobile error:"+e);
		}

		return location;
	}

	@Override
	public void deleteAll() {
		try {
			customDBHelper.deleteAll();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
