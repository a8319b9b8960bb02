/*
 * Plain data holder for one splash-picture record; its public fields are set either directly or
 * through the ten-argument constructor.
 */
package com.lenovo.calendar.splashpic;

public class SplashPicInfo {
    public int id;
    public String recImage = null;
	public int level;
	public String recUrl = null;
	public int status = 0;
    public int recType = 0;
	public String recId = null;
	public String pushTime = null;
	public String expireTime = null;
	public String recTitle = null;
	public String splashPath = null;
	/**
	 * Prints only id, push and expire times, splash path and status; the other fields are left out
	 * of the text.
	 */
	@Override
	public String toString() {
		
		return 
			"mId = "+id+
			", mPushtime = "
			+pushTime+
			", mExpiretime = "
			+expireTime+
			", mSplashpath = "
			+splashPath+
			", mStatus =" 
			+status;
	}
    
	public SplashPicInfo (){}
	
	/**
	 * Copies each argument into the matching field; splashPath has no argument, so it stays null
	 * until it is assigned directly.
	 */
	public SplashPicInfo (int id,
			 String recimage,
			 int level,
			 String recurl,
			 int status,
			 int rectype,
			 String recid,
			 String pushtime,
			 String expiretime,
			 String rectitle){		
		
		this.id = id;
        recImage = recimage;
        this.level = level;
        recUrl = recurl;
        this.status = status;
        recType = rectype;
        recId = recid;
		pushTime = pushtime;
		expireTime = expiretime;			
		recTitle = rectitle;
	}
}
