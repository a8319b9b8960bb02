/*
 * Groups the fixed strings used for tracking into one final class with nested interfaces, one per
 * area such as contacts, messages, photos, apps or network. Most constants are event identifiers
 * built from segments in a set order: the "V1_" prefix, the area, the operation, how it was
 * started, and a closing phase such as CLICK, START or FINISH. The rest are short keys, mostly
 * camelCase, in COMMON, TOKEN and NETWORK, which name fields rather than events. Nothing here
 * holds state or runs code; every member is a compile-time String constant read through its
 * interface, for example TrackConstants.SMS.BACKUP_ONEKEY_CLICK.
 */
package com.lenovo.leos.cloud.lcp.common.track;

/**
 * Declared final, so it cannot be subclassed. Fields of an interface are implicitly public, static
 * and final, so each nested interface acts only as a namespace. That keeps same-named constants
 * apart: BACKUP_ONEKEY_CLICK appears in CONTACT, SMS, PHOTO, CALLLOG and APP with a different
 * value in each.
 */
public final class TrackConstants {

	/**
	 * The word "DEFAULT" is also the trigger segment inside many event values, e.g.
	 * CONTACT.SYNC_DEFAULT_FINISH is "V1_CONTACT_SYNC_DEFAULT_FINISH". Because every member is a
	 * compile-time constant, Java copies its value into each class that reads it, so a changed
	 * value takes effect there only after that class is compiled again.
	 */
	public static final String DEFAULT_PLACEHOLDER = "DEFAULT";
	
	/**
	 * Mixes two kinds of constant: client-wide events whose area segment is CLIENT instead of a
	 * data type, and plain keys that name fields.
	 */
	public interface COMMON{
		
		/**
		 * Its value matches its own name, unlike the camelCase keys further down this interface.
		 */
		public static final String APP_CHANNEL = "APP_CHANNEL";

		/**
		 * These two events follow the V1_ format, but no other nested interface holds them, since
		 * they belong to no single data type.
		 */
		public static final String CLIENT_DAILY_ICON_CLICK = "V1_CLIENT_DAILY_ICON_CLICK";
		public static final String CLIENT_DAILY_USERRINFO_REPORT = "V1_CLIENT_DAILY_USERRINFO_REPORT";
		
		/**
		 * A single value outside the V1_ event format and outside the camelCase key style.
		 */
		public static final String CATEGORY = "SYNCit";
		/**
		 * The keys from here on are camelCase. ERROR_INFO maps to "errorMsg", so a search for a
		 * key's text must use the value, not the constant's name.
		 */
		public static final String USER_NAME = "userName";
		public static final String DEVICE_ID = "deviceId";
		public static final String DEVICE_MODEL = "deviceModel";
		public static final String ERROR_INFO = "errorMsg";
		public static final String VERSION_CODE = "versionCode";
		public static final String VERSION_NAME = "versionName";
		
		/**
		 * UPLOAD_DOWNLOAD_FILE_SIZE is one key shared by both transfer directions rather than a
		 * separate key per direction.
		 */
		public static final String LSF_APK_VERSION = "lsfApkVersion";
		public static final String DATA_NUMBER = "dataNumber";
		public static final String UPLOAD_DOWNLOAD_FILE_SIZE = "uploadDownloadFileSize";
	}
	
	/**
	 * Covers sync, backup, restore, boot wizard and SD card events. Most user actions come as a
	 * CLICK and FINISH pair with the same stem, while automatic runs pair START with FINISH.
	 */
	public interface CONTACT{

		/**
		 * Only the FINISH phase exists for the default sync; no matching CLICK or START constant
		 * is declared for it.
		 */
		public static final String SYNC_DEFAULT_FINISH               	="V1_CONTACT_SYNC_DEFAULT_FINISH";
		
		/**
		 * The automatic sync opens with START where user-driven actions open with CLICK.
		 */
		public static final String SYNC_AUTO_START               		="V1_CONTACT_SYNC_AUTO_START";
		public static final String SYNC_AUTO_FINISH               		="V1_CONTACT_SYNC_AUTO_FINISH";

		/**
		 * BACKUP_PHOTO_FINISH has no CLICK partner, unlike the MAINPAGE and REMOTE pairs around
		 * it.
		 */
		public static final String BACKUP_MAINPAGE_CLICK               		="V1_CONTACT_BACKUP_MAINPAGE_CLICK";
		public static final String BACKUP_MAINPAGE_FINISH               	="V1_CONTACT_BACKUP_MAINPAGE_FINISH";
		public static final String BACKUP_PHOTO_FINISH               	="V1_CONTACT_BACKUP_PHOTO_FINISH";
		public static final String BACKUP_REMOTE_CLICK               	="V1_CONTACT_BACKUP_REMOTE_CLICK";
		public static final String BACKUP_REMOTE_FINISH               	="V1_CONTACT_BACKUP_REMOTE_FINISH";
		
		/**
		 * The ONEKEY pair, the AUTO pair and the TIPSONEKEY pair below share the BACKUP stem and
		 * differ only in their trigger and phase segments.
		 */
		public static final String BACKUP_ONEKEY_CLICK               	="V1_CONTACT_BACKUP_ONEKEY_CLICK";
		public static final String BACKUP_ONEKEY_FINISH               	="V1_CONTACT_BACKUP_ONEKEY_FINISH";
		public static final String BACKUP_AUTO_START               	="V1_CONTACT_BACKUP_AUTO_START";
		public static final String BACKUP_AUTO_FINISH               	="V1_CONTACT_BACKUP_AUTO_FINISH";		
		/**
		 * This per-area tips event carries the CONTACT segment. TIPSONEKEY.TIPSONEKEY_CLICK at the
		 * end of the class has no area segment and is a separate value.
		 */
		public static final String BACKUP_TIPSONEKEY_CLICK  			="V1_CONTACT_BACKUP_TIPSONEKEY_CLICK";
		public static final String BACKUP_TIPSONEKEY_FINISH  			="V1_CONTACT_BACKUP_TIPSONEKEY_FINISH";
		public static final String BACKUP_DEFAULT_FINISH               	="V1_CONTACT_BACKUP_DEFAULT_FINISH";
		
		/**
		 * Restore has MAINPAGE, ONEKEY and DEFAULT triggers but no AUTO pair, unlike backup above.
		 */
		public static final String RESTORE_MAINPAGE_CLICK              	="V1_CONTACT_RESTORE_MAINPAGE_CLICK";
		public static final String RESTORE_MAINPAGE_FINISH               ="V1_CONTACT_RESTORE_MAINPAGE_FINISH";
		
		public static final String RESTORE_ONEKEY_CLICK               	="V1_CONTACT_RESTORE_ONEKEY_CLICK";
		public static final String RESTORE_ONEKEY_FINISH               	="V1_CONTACT_RESTORE_ONEKEY_FINISH";
		public static final String RESTORE_DEFAULT_FINISH               ="V1_CONTACT_RESTORE_DEFAULT_FINISH";
		
		
		/**
		 * Boot wizard events come as a START and FINISH pair. The same two stems recur in SMS,
		 * CALLLOG, CALENDAR and WIFICONF.
		 */
		public static final String BOOT_WIZARD_START          			="V1_CONTACT_BOOT_WIZARD_START";
		public static final String BOOT_WIZARD_FINISH         			="V1_CONTACT_BOOT_WIZARD_FINISH";
		
		/**
		 * Six SD card constants follow: DEFAULT_FINISH plus an ONEKEY CLICK and FINISH pair, each
		 * for backup and for restore. SMS, CALLLOG, CALENDAR, APP_DATA, APP and MMS repeat these
		 * six stems, differing only in the area segment.
		 */
		public static final String SDCARD_BACKUP_DEFAULT_FINISH         ="V1_CONTACT_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_CONTACT_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_CONTACT_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_CONTACT_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_CONTACT_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_CONTACT_SDCARD_RESTORE_ONEKEY_FINISH";
	}

	/**
	 * Has no sync events, and splits the main page entry into CONTENT and CONTACT variants for
	 * both backup and restore.
	 */
	public interface SMS{

		/**
		 * CONTENT and CONTACT each form their own CLICK and FINISH pair, so a main page backup has
		 * four values here instead of the two in CONTACT.
		 */
		public static final String BACKUP_MAINPAGE_CONTENT_CLICK        = "V1_SMS_BACKUP_MAINPAGE_CONTENT_CLICK";
		public static final String BACKUP_MAINPAGE_CONTENT_FINISH       = "V1_SMS_BACKUP_MAINPAGE_CONTENT_FINISH";
		public static final String BACKUP_MAINPAGE_CONTACT_CLICK        = "V1_SMS_BACKUP_MAINPAGE_CONTACT_CLICK";
		public static final String BACKUP_MAINPAGE_CONTACT_FINISH       = "V1_SMS_BACKUP_MAINPAGE_CONTACT_FINISH";
		
		public static final String BACKUP_ONEKEY_CLICK               	= "V1_SMS_BACKUP_ONEKEY_CLICK";
		public static final String BACKUP_ONEKEY_FINISH               	= "V1_SMS_BACKUP_ONEKEY_FINISH";
		public static final String BACKUP_AUTO_START               		= "V1_SMS_BACKUP_AUTO_START";
		public static final String BACKUP_AUTO_FINISH               	= "V1_SMS_BACKUP_AUTO_FINISH";		
		public static final String BACKUP_TIPSONEKEY_CLICK  			= "V1_SMS_BACKUP_TIPSONEKEY_CLICK";
		public static final String BACKUP_TIPSONEKEY_FINISH  			= "V1_SMS_BACKUP_TIPSONEKEY_FINISH";
		public static final String BACKUP_DEFAULT_FINISH               	= "V1_SMS_BACKUP_DEFAULT_FINISH";
		
		/**
		 * Mirrors the backup main page split above, with RESTORE in place of BACKUP.
		 */
		public static final String RESTORE_MAINPAGE_CONTENT_CLICK       = "V1_SMS_RESTORE_MAINPAGE_CONTENT_CLICK";
		public static final String RESTORE_MAINPAGE_CONTENT_FINISH      = "V1_SMS_RESTORE_MAINPAGE_CONTENT_FINISH";
		public static final String RESTORE_MAINPAGE_CONTACT_CLICK       = "V1_SMS_RESTORE_MAINPAGE_CONTACT_CLICK";
		public static final String RESTORE_MAINPAGE_CONTACT_FINISH      = "V1_SMS_RESTORE_MAINPAGE_CONTACT_FINISH";
		
		public static final String RESTORE_ONEKEY_CLICK               	="V1_SMS_RESTORE_ONEKEY_CLICK";
		public static final String RESTORE_ONEKEY_FINISH               	="V1_SMS_RESTORE_ONEKEY_FINISH";
		public static final String RESTORE_DEFAULT_FINISH               ="V1_SMS_RESTORE_DEFAULT_FINISH";
		
		public static final String BOOT_WIZARD_START          			="V1_SMS_BOOT_WIZARD_START";
		public static final String BOOT_WIZARD_FINISH         			="V1_SMS_BOOT_WIZARD_FINISH";
		
		/**
		 * Holds the same six SD card stems as CONTACT, with SMS as the area segment.
		 */
		public static final String SDCARD_BACKUP_DEFAULT_FINISH			="V1_SMS_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_SMS_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_SMS_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_SMS_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_SMS_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_SMS_SDCARD_RESTORE_ONEKEY_FINISH";
	}
	
	/**
	 * Constant names here differ from their values. FILE_UPDATE_BY_ID holds
	 * "V1_PROFILES_UPDATEBYID_DEFAULT_FINISH": the FILE_ part is absent and UPDATE_BY_ID loses its
	 * underscores.
	 */
	public interface PROFILES{

		/**
		 * All three values end in DEFAULT_FINISH, and no START or CLICK counterpart is declared
		 * for them.
		 */
		public static final String FILE_UPDATE_BY_ID   					="V1_PROFILES_UPDATEBYID_DEFAULT_FINISH";
		public static final String FILE_UPLOAD_BREAKPOINT   				="V1_PROFILES_UPLOAD_BREAKPOINT_DEFAULT_FINISH";
		public static final String FILE_DOWNLOAD_BREAKPOINT   				="V1_PROFILES_DOWNLOAD_BREAKPOINT_DEFAULT_FINISH";

	}	
	
	/**
	 * Splits the backup main page into ALBUM and TIMELINE pairs. In place of the AUTO pair used by
	 * other areas, it has CONTINUE pairs for both backup and restore.
	 */
	public interface PHOTO{

		public static final String BACKUP_MAINPAGE_ALBUM_CLICK                      	="V1_PHOTO_BACKUP_MAINPAGE_ALBUM_CLICK";
		public static final String BACKUP_MAINPAGE_ALBUM_FINISH                     	="V1_PHOTO_BACKUP_MAINPAGE_ALBUM_FINISH";
		public static final String BACKUP_MAINPAGE_TIMELINE_CLICK                   	="V1_PHOTO_BACKUP_MAINPAGE_TIMELINE_CLICK";
		public static final String BACKUP_MAINPAGE_TIMELINE_FINISH                  	="V1_PHOTO_BACKUP_MAINPAGE_TIMELINE_FINISH";
		public static final String BACKUP_ONEKEY_CLICK               					="V1_PHOTO_BACKUP_ONEKEY_CLICK";
		public static final String BACKUP_ONEKEY_FINISH               					="V1_PHOTO_BACKUP_ONEKEY_FINISH";
		/**
		 * CONTINUE_AUTO_* uses START and FINISH, while CONTINUE_* below uses CLICK and FINISH, so
		 * the trigger and the phase together tell the two apart.
		 */
		public static final String BACKUP_CONTINUE_AUTO_START               			="V1_PHOTO_BACKUP_CONTINUE_AUTO_START";
		public static final String BACKUP_CONTINUE_AUTO_FINISH               			="V1_PHOTO_BACKUP_CONTINUE_AUTO_FINISH";		
		public static final String BACKUP_CONTINUE_CLICK  								="V1_PHOTO_BACKUP_CONTINUE_CLICK";
		public static final String BACKUP_CONTINUE_FINISH  								="V1_PHOTO_BACKUP_CONTINUE_FINISH";
		public static final String BACKUP_DEFAULT_FINISH               					="V1_PHOTO_BACKUP_DEFAULT_FINISH";
		
		/**
		 * Only backup has a TIPSONEKEY pair here; restore has none.
		 */
		public static final String BACKUP_TIPSONEKEY_CLICK  							= "V1_PHOTO_BACKUP_TIPSONEKEY_CLICK";
		public static final String BACKUP_TIPSONEKEY_FINISH  							= "V1_PHOTO_BACKUP_TIPSONEKEY_FINISH";
		
		public static final String RESTORE_MAINPAGE_CLICK             					="V1_PHOTO_RESTORE_MAINPAGE_CLICK";
		public static final String RESTORE_MAINPAGE_FINISH             					="V1_PHOTO_RESTORE_MAINPAGE_FINISH";
		
		public static final String RESTORE_ONEKEY_CLICK               					="V1_PHOTO_RESTORE_ONEKEY_CLICK";
		public static final String RESTORE_ONEKEY_FINISH              					="V1_PHOTO_RESTORE_ONEKEY_FINISH";
		public static final String RESTORE_CONTINUE_AUTO_START         					="V1_PHOTO_RESTORE_CONTINUE_AUTO_START";
		public static final String RESTORE_CONTINUE_AUTO_FINISH          				="V1_PHOTO_RESTORE_CONTINUE_AUTO_FINISH";
		public static final String RESTORE_DEFAULT_FINISH              					="V1_PHOTO_RESTORE_DEFAULT_FINISH";
		
		/**
		 * With RESTORE_CONTINUE_AUTO_* above, restore has the same two CONTINUE pairs as backup.
		 */
		public static final String RESTORE_CONTINUE_CLICK             					="V1_PHOTO_RESTORE_CONTINUE_CLICK";
		public static final String RESTORE_CONTINUE_FINISH            					="V1_PHOTO_RESTORE_CONTINUE_FINISH";

	}
	
	/**
	 * Every value ends in "_DEFAULT_FINISH". The constant names leave that ending out and repeat
	 * GALLERY_ at their start.
	 */
	public interface GALLERY{

		public static final String GALLERY_GET_INSTANCE           = "V1_GALLERY_GET_INSTANCE_DEFAULT_FINISH";
		public static final String GALLERY_MOVE_PHOTO             = "V1_GALLERY_MOVE_PHOTO_DEFAULT_FINISH";
		public static final String GALLERY_DELETE_PHOTO           = "V1_GALLERY_DELETE_PHOTO_DEFAULT_FINISH";
		public static final String GALLERY_DELETE_ALBUM           = "V1_GALLERY_DELETE_ALBUM_DEFAULT_FINISH";
		public static final String GALLERY_RENAME_ALBUM           = "V1_GALLERY_RENAME_ALBUM_DEFAULT_FINISH";
		public static final String GALLERY_ADD_NEW_PHOTO          = "V1_GALLERY_ADD_NEW_PHOTO_DEFAULT_FINISH";
		public static final String GALLERY_ADD_ALBUM              = "V1_GALLERY_ADD_ALBUM_DEFAULT_FINISH";
		public static final String GALLERY_SHARE_PHOTOS_AS_ALBUM  = "V1_GALLERY_SHARE_PHOTOS_AS_ALBUM_DEFAULT_FINISH";
		public static final String GALLERY_SHARE_A_PHOTO          = "V1_GALLERY_SHARE_A_PHOTO_DEFAULT_FINISH";
		public static final String GALLERY_SHARE_EXTERNAL         = "V1_GALLERY_SHARE_EXTERNAL_DEFAULT_FINISH";
		public static final String GALLERY_ROTATE_PHOTO           = "V1_GALLERY_ROTATE_PHOTO_DEFAULT_FINISH";
		/**
		 * "V1_GALLERY_DOWNLOAD_PHOTO_FROM_URL_DEFAULT_FINISH" and the next value,
		 * "V1_GALLERY_DOWNLOAD_PHOTO_DEFAULT_FINISH", share the prefix
		 * "V1_GALLERY_DOWNLOAD_PHOTO_". A prefix match on that text hits both, so whole values
		 * must be compared; SAVE_PHOTO_FROM_URL and SAVE_PHOTO overlap the same way.
		 */
		public static final String GALLERY_DOWNLOAD_PHOTO_FROM_URL= "V1_GALLERY_DOWNLOAD_PHOTO_FROM_URL_DEFAULT_FINISH";
		public static final String GALLERY_DOWNLOAD_PHOTO         = "V1_GALLERY_DOWNLOAD_PHOTO_DEFAULT_FINISH";
		public static final String GALLERY_SAVE_PHOTO_FROM_URL    = "V1_GALLERY_SAVE_PHOTO_FROM_URL_DEFAULT_FINISH";
		public static final String GALLERY_SAVE_PHOTO             = "V1_GALLERY_SAVE_PHOTO_DEFAULT_FINISH";
	}
	
	/**
	 * Values use the FILEMANAGE segment, while names begin with DIRECTORY_FILE, DIRECTORY_STORE or
	 * DIRECTORY_. The interface name does not appear in any value.
	 */
	public interface DIRECTORY_FILE{
		public static final String DIRECTORY_FILE_GET_DATA   	= "V1_FILEMANAGE_GET_DATA_DEFAULT_FINISH";
		public static final String DIRECTORY_STORE_DELETE_LIST	= "V1_FILEMANAGE_DELETE_LIST_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_SAVE        	= "V1_FILEMANAGE_SAVE_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_DELETE_BY_ID 	= "V1_FILEMANAGE_DELETE_BY_ID_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_RENAME      	= "V1_FILEMANAGE_RENAME_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_MOVE         	= "V1_FILEMANAGE_MOVE_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_GET_OUTSIDE_URL="V1_FILEMANAGE_GET_OUTSIDE_URL_DEFAULT_FINISH";
		/**
		 * These two batch entries end in DEFAULT_START, while every other value in this interface
		 * ends in DEFAULT_FINISH.
		 */
		public static final String DIRECTORY_STORE_BATCH_DOWNLOAD_FILE= "V1_FILEMANAGE_BATCH_DOWNLOAD_FILE_DEFAULT_START";
		public static final String DIRECTORY_STORE_BATCH_UPLOAD_FILE= "V1_FILEMANAGE_BATCH_UPLOAD_FILE_DEFAULT_START";
		public static final String DIRECTORY_FILE_UPLOAD_FILE  	= "V1_FILEMANAGE_UPLOAD_FILE_DEFAULT_FINISH";
		public static final String DIRECTORY_FILE_ADD_DIR      	= "V1_FILEMANAGE_ADD_DIR_DEFAULT_FINISH";
		/**
		 * "V1_FILEMANAGE_ADD_DIR_DEFAULT_FINISH" is not a prefix of these two values, because
		 * BY_PATH and BY_ID come before DEFAULT. Still, a match on "V1_FILEMANAGE_ADD_DIR" alone
		 * would hit all three.
		 */
		public static final String DIRECTORY_STORE_ADD_DIR_BY_PATH = "V1_FILEMANAGE_ADD_DIR_BY_PATH_DEFAULT_FINISH";
		public static final String DIRECTORY_STORE_ADD_DIR_BY_ID   = "V1_FILEMANAGE_ADD_DIR_BY_ID_DEFAULT_FINISH";
		public static final String DIRECTORY_GET_INSTANCE      	= "V1_FILEMANAGE_GET_INSTANCE_DEFAULT_FINISH";
	}
	/**
	 * Follows CONTACT's layout without sync events and without the PHOTO and REMOTE backup
	 * entries.
	 */
	public interface CALLLOG{
		
		public static final String BACKUP_MAINPAGE_CLICK                 = "V1_CALLLOG_BACKUP_MAINPAGE_CLICK";
		public static final String BACKUP_MAINPAGE_FINISH                = "V1_CALLLOG_BACKUP_MAINPAGE_FINISH";
		
		public static final String BACKUP_ONEKEY_CLICK              	= "V1_CALLLOG_BACKUP_ONEKEY_CLICK";
		public static final String BACKUP_ONEKEY_FINISH               	= "V1_CALLLOG_BACKUP_ONEKEY_FINISH";
		public static final String BACKUP_AUTO_START               		= "V1_CALLLOG_BACKUP_AUTO_START";
		public static final String BACKUP_AUTO_FINISH               	= "V1_CALLLOG_BACKUP_AUTO_FINISH";		
		/**
		 * TIPSONEKEY pair for call logs, carrying the CALLLOG area segment.
		 */
		public static final String BACKUP_TIPSONEKEY_CLICK  			= "V1_CALLLOG_BACKUP_TIPSONEKEY_CLICK";
		public static final String BACKUP_TIPSONEKEY_FINISH  			= "V1_CALLLOG_BACKUP_TIPSONEKEY_FINISH";
		public static final String BACKUP_DEFAULT_FINISH               	= "V1_CALLLOG_BACKUP_DEFAULT_FINISH";
		
		public static final String RESTORE_MAINPAGE_CLICK               = "V1_CALLLOG_RESTORE_MAINPAGE_CLICK";		
		public static final String RESTORE_MAINPAGE_FINISH              = "V1_CALLLOG_RESTORE_MAINPAGE_FINISH";
		
		public static final String RESTORE_ONEKEY_CLICK               	="V1_CALLLOG_RESTORE_ONEKEY_CLICK";
		public static final String RESTORE_ONEKEY_FINISH               	="V1_CALLLOG_RESTORE_ONEKEY_FINISH";
		public static final String RESTORE_DEFAULT_FINISH               ="V1_CALLLOG_RESTORE_DEFAULT_FINISH";
		
		public static final String BOOT_WIZARD_START          			="V1_CALLLOG_BOOT_WIZARD_START";
		public static final String BOOT_WIZARD_FINISH         			="V1_CALLLOG_BOOT_WIZARD_FINISH";
		
		public static final String SDCARD_BACKUP_DEFAULT_FINISH         ="V1_CALLLOG_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_CALLLOG_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_CALLLOG_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_CALLLOG_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_CALLLOG_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_CALLLOG_SDCARD_RESTORE_ONEKEY_FINISH";
	}
	
	/**
	 * Cloud backup and restore have only a DEFAULT_FINISH each, with no MAINPAGE or ONEKEY
	 * triggers. The SD card group below still carries the full six stems.
	 */
	public interface CALENDAR{
		
		public static final String SYNC_DEFAULT_FINISH               	="V1_CALENDAR_SYNC_DEFAULT_FINISH";
		
		public static final String SYNC_AUTO_START               		= "V1_CALENDAR_SYNC_AUTO_START";
		public static final String SYNC_AUTO_FINISH               		= "V1_CALENDAR_SYNC_AUTO_FINISH";
		
		/**
		 * The name reads SDK_SYNC, but the value puts SYNC before SDK and adds DEFAULT:
		 * "V1_CALENDAR_SYNC_SDK_DEFAULT_CLICK". The second entry ends in AUTO_START, so its phase
		 * segment is two words long.
		 */
		public static final String SDK_SYNC_CLICK                       = "V1_CALENDAR_SYNC_SDK_DEFAULT_CLICK";
		public static final String SDK_SYNC_AUTO_START                  = "V1_CALENDAR_SYNC_SDK_DEFAULT_AUTO_START";
		
		/**
		 * A lone FINISH value with SUPPORT after SYNC; no START or CLICK partner is declared.
		 */
		public static final String SYNC_SUPPORT_DEFAULT_FINISH			="V1_CALENDAR_SYNC_SUPPORT_DEFAULT_FINISH";
		
		public static final String BACKUP_DEFAULT_FINISH               	= "V1_CALENDAR_BACKUP_DEFAULT_FINISH";
		
		public static final String RESTORE_DEFAULT_FINISH               ="V1_CALENDAR_RESTORE_DEFAULT_FINISH";
		
		public static final String BOOT_WIZARD_START          			="V1_CALENDAR_BOOT_WIZARD_START";
		public static final String BOOT_WIZARD_FINISH         			="V1_CALENDAR_BOOT_WIZARD_FINISH";
		
		public static final String SDCARD_BACKUP_DEFAULT_FINISH			="V1_CALENDAR_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_CALENDAR_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_CALENDAR_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_CALENDAR_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_CALENDAR_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_CALENDAR_SDCARD_RESTORE_ONEKEY_FINISH";
	}
	
	/**
	 * Every value begins "V1_APP_DATA_", which also starts with "V1_APP_". A filter on "V1_APP_"
	 * therefore matches both this interface and APP.
	 */
	public interface APP_DATA{
		/**
		 * APP_DATA has MAINPAGE and CONTINUE triggers but no ONEKEY, TIPSONEKEY or DEFAULT entries
		 * for cloud backup.
		 */
		public static final String BACKUP_MAINPAGE_CLICK                 = "V1_APP_DATA_BACKUP_MAINPAGE_CLICK";
		public static final String BACKUP_MAINPAGE_FINISH                = "V1_APP_DATA_BACKUP_MAINPAGE_FINISH";

		public static final String BACKUP_CONTINUE_AUTO_START            = "V1_APP_DATA_BACKUP_CONTINUE_AUTO_START";
		public static final String BACKUP_CONTINUE_AUTO_FINISH        	= "V1_APP_DATA_BACKUP_CONTINUE_AUTO_FINISH";  
		public static final String BACKUP_CONTINUE_CLICK  				= "V1_APP_DATA_BACKUP_CONTINUE_CLICK";
		public static final String BACKUP_CONTINUE_FINISH  				= "V1_APP_DATA_BACKUP_CONTINUE_FINISH";
		
		public static final String RESTORE_MAINPAGE_CLICK              	 = "V1_APP_DATA_RESTORE_MAINPAGE_CLICK";
		public static final String RESTORE_MAINPAGE_FINISH               ="V1_APP_DATA_RESTORE_MAINPAGE_FINISH";
		public static final String RESTORE_CONTINUE_AUTO_START         	= "V1_APP_DATA_RESTORE_CONTINUE_AUTO_START";
		public static final String RESTORE_CONTINUE_AUTO_FINISH          ="V1_APP_DATA_RESTORE_CONTINUE_AUTO_FINISH";
		public static final String RESTORE_CONTINUE_CLICK             	 ="V1_APP_DATA_RESTORE_CONTINUE_CLICK";
		public static final String RESTORE_CONTINUE_FINISH            	 ="V1_APP_DATA_RESTORE_CONTINUE_FINISH";
		public static final String SDCARD_BACKUP_DEFAULT_FINISH			="V1_APP_DATA_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_APP_DATA_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_APP_DATA_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_APP_DATA_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_APP_DATA_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_APP_DATA_SDCARD_RESTORE_ONEKEY_FINISH";
	}
	
	/**
	 * Unlike APP_DATA, it has ONEKEY, TIPSONEKEY, CONTINUE and DEFAULT entries, alongside the same
	 * SD card six.
	 */
	public interface APP{
		/**
		 * "V1_APP_BACKUP_MAINPAGE_CLICK" differs from APP_DATA's
		 * "V1_APP_DATA_BACKUP_MAINPAGE_CLICK" only by the DATA_ segment, so matching on area must
		 * read past "V1_APP_".
		 */
		public static final String BACKUP_MAINPAGE_CLICK                 = "V1_APP_BACKUP_MAINPAGE_CLICK";
		public static final String BACKUP_MAINPAGE_FINISH                = "V1_APP_BACKUP_MAINPAGE_FINISH";
		
		public static final String BACKUP_ONEKEY_CLICK                   = "V1_APP_BACKUP_ONEKEY_CLICK";
		public static final String BACKUP_ONEKEY_FINISH                  = "V1_APP_BACKUP_ONEKEY_FINISH";
		
		public static final String BACKUP_TIPSONEKEY_CLICK               = "V1_APP_BACKUP_TIPSONEKEY_CLICK";
		public static final String BACKUP_TIPSONEKEY_FINISH              = "V1_APP_BACKUP_TIPSONEKEY_FINISH";

		public static final String BACKUP_CONTINUE_AUTO_START            = "V1_APP_BACKUP_CONTINUE_AUTO_START";
		public static final String BACKUP_CONTINUE_AUTO_FINISH        	= "V1_APP_BACKUP_CONTINUE_AUTO_FINISH";  
		public static final String BACKUP_CONTINUE_CLICK  				= "V1_APP_BACKUP_CONTINUE_CLICK";
		public static final String BACKUP_CONTINUE_FINISH  				= "V1_APP_BACKUP_CONTINUE_FINISH";
		
		public static final String BACKUP_DEFAULT_FINISH               = "V1_APP_BACKUP_DEFAULT_FINISH";
		
		public static final String RESTORE_MAINPAGE_CLICK               = "V1_APP_RESTORE_MAINPAGE_CLICK";		
		public static final String RESTORE_MAINPAGE_FINISH              = "V1_APP_RESTORE_MAINPAGE_FINISH";

		public static final String RESTORE_ONEKEY_CLICK                 = "V1_APP_RESTORE_ONEKEY_CLICK";
		public static final String RESTORE_ONEKEY_FINISH                = "V1_APP_RESTORE_ONEKEY_FINISH";
		public static final String RESTORE_CONTINUE_AUTO_START         	= "V1_APP_RESTORE_CONTINUE_AUTO_START";
		public static final String RESTORE_CONTINUE_AUTO_FINISH          ="V1_APP_RESTORE_CONTINUE_AUTO_FINISH";
		public static final String RESTORE_CONTINUE_CLICK             	 ="V1_APP_RESTORE_CONTINUE_CLICK";
		public static final String RESTORE_CONTINUE_FINISH            	 ="V1_APP_RESTORE_CONTINUE_FINISH";
		public static final String RESTORE_DEFAULT_FINISH               ="V1_APP_RESTORE_DEFAULT_FINISH";

		public static final String SDCARD_BACKUP_DEFAULT_FINISH			="V1_APP_SDCARD_BACKUP_DEFAULT_FINISH";
		public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_APP_SDCARD_BACKUP_ONEKEY_CLICK";
		public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_APP_SDCARD_BACKUP_ONEKEY_FINISH";
		public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_APP_SDCARD_RESTORE_DEFAULT_FINISH";
		public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_APP_SDCARD_RESTORE_ONEKEY_CLICK";
		public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_APP_SDCARD_RESTORE_ONEKEY_FINISH";

	}
	
	/**
	 * Three of the five values here begin with "SPECIAL_" and follow the upper-case style rather
	 * than the camelCase keys in COMMON.
	 */
	public interface TOKEN{
		public static final String APP_TOKEN = "SPECIAL_TOKEN";
		/**
		 * The only constant here whose name ends in VALUE; its text follows neither the "SPECIAL_"
		 * nor the "V1_" pattern.
		 */
		public static final String APP_TOKEN_VALUE = "YOUR_APP_TOKEN";
		public static final String APP_VERSION_CODE = "SPECIAL_V_CODE";
		public static final String APP_VERSION_NAME = "SPECIAL_V_NAME";
		public static final String APP_SPECIAL_CHANNEL = "SPECIAL_CHANNEL";

	}

    /**
     * Holds only the six SD card stems; no cloud backup, restore or boot wizard events are
     * declared for this area.
     */
    public interface MMS{

        public static final String SDCARD_BACKUP_DEFAULT_FINISH         ="V1_MMS_SDCARD_BACKUP_DEFAULT_FINISH";
        public static final String SDCARD_BACKUP_ONEKEY_CLICK           ="V1_MMS_SDCARD_BACKUP_ONEKEY_CLICK";
        public static final String SDCARD_BACKUP_ONEKEY_FINISH          ="V1_MMS_SDCARD_BACKUP_ONEKEY_FINISH";
        public static final String SDCARD_RESTORE_DEFAULT_FINISH        ="V1_MMS_SDCARD_RESTORE_DEFAULT_FINISH";
        public static final String SDCARD_RESTORE_ONEKEY_CLICK          ="V1_MMS_SDCARD_RESTORE_ONEKEY_CLICK";
        public static final String SDCARD_RESTORE_ONEKEY_FINISH         ="V1_MMS_SDCARD_RESTORE_ONEKEY_FINISH";
    }
    /**
     * Has sync and boot wizard events only, with no backup, restore or SD card entries.
     */
    public interface WIFICONF{

        public static final String SYNC_AUTO_START               		= "V1_WIFICONF_SYNC_AUTO_START";
        public static final String SYNC_AUTO_FINISH               		= "V1_WIFICONF_SYNC_AUTO_FINISH";

        /**
         * Same shape as the CALENDAR SDK pair: SYNC before SDK in the value, ending CLICK and
         * AUTO_START.
         */
        public static final String SDK_SYNC_CLICK                       = "V1_WIFICONF_SYNC_SDK_DEFAULT_CLICK";
        public static final String SDK_SYNC_AUTO_START                  = "V1_WIFICONF_SYNC_SDK_DEFAULT_AUTO_START";

        public static final String BOOT_WIZARD_START          			="V1_WIFICONF_BOOT_WIZARD_START";
        public static final String BOOT_WIZARD_FINISH         			="V1_WIFICONF_BOOT_WIZARD_FINISH";

    }

    /**
     * Three camelCase keys with no V1_ prefix, like the keys in COMMON.
     */
    public interface NETWORK {

        public static final String NETWORK_TYPE                   ="networkType";
        public static final String NETWORK_STATUS                 = "networkStatus";
        public static final String FAILED_URL                	="failedUrl";
    }

    public interface TIPSONEKEY {

        /**
         * Unlike the per-area TIPSONEKEY events such as "V1_SMS_BACKUP_TIPSONEKEY_CLICK", this
         * value has no area or operation segment and no FINISH partner.
         */
        public static final String TIPSONEKEY_CLICK                   ="V1_TIPSONEKEY_CLICK";
    }
    
}
