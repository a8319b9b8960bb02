package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.leos.cloud.deputy.setting.SettingService;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileAPIImpl;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesMetaInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.MediaCloudEnv;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiConfSyncTaskTest {

	@Test
	public void aNetworkMergedFromTheCloudLandsInTheSupplicantFile() throws Exception {
		MediaCloudEnv.start();
		MediaCloudEnv.startRoot();
		Application app = RuntimeEnvironment.getApplication();
		// The supplicant's file, where this host keeps it, with the device's own network.
		File conf = new File(app.getFilesDir().getParentFile(), "misc/wifi/wpa_supplicant.conf");
		MediaCloudEnv.write(conf, "ctrl_interface=wlan0\nupdate_config=1\n\nnetwork={\n\tssid=\"Home\"\n\tpsk=\"home-pass\"\n}\n"
				.getBytes("UTF-8"));
		WifiConfLocal.confPath_ = conf.getPath();
		// The deputy app that switches Wi-Fi is installed and serves its settings.
		PackageInfo deputy = new PackageInfo();
		deputy.packageName = "com.lenovo.leos.cloud.deputy";
		deputy.applicationInfo = new ApplicationInfo();
		deputy.applicationInfo.packageName = deputy.packageName;
		shadowOf(app.getPackageManager()).installPackage(deputy);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(deputy.packageName, SettingService.class.getName()),
				Robolectric.setupService(SettingService.class).onBind(null));
		// Another device of the user saved its network to the cloud.
		File other = new File(app.getCacheDir(), "other.conf");
		MediaCloudEnv.write(other, "network={\n\tssid=\"Office\"\n\tpsk=\"office-pass\"\n}\n".getBytes("UTF-8"));
		ProfilesMetaInfo meta = new ProfilesMetaInfo("LeSyWifiKey");
		meta.setCategory("LeSyWifiGroup");
		meta.set("confMetaLastModify", System.currentTimeMillis()).set("confMetaVersion", 1);
		ProfilesFileAPIImpl<Entity<MetaInfo>> profiles = ProfilesFileAPIImpl.getInstance(app);
		assertEquals(0, profiles.upload(new WifiConfCloud.UpDownEvent(), new FileEntity<MetaInfo>(other, meta)));

		assertEquals(0, MediaCloudEnv.run(TaskID.SyncTaskID.WIFICONF, null).getInt("result"));
		String merged = new String(MediaCloudEnv.read(conf), "UTF-8");
		assertTrue(merged, merged.contains("ssid=\"Office\"") && merged.contains("psk=\"office-pass\""));
		assertTrue(merged, merged.contains("ssid=\"Home\"") && merged.startsWith("ctrl_interface=wlan0"));
	}
}
