package com.lenovo.leos.cloud.lcp.sync.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.CloudMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.LocalMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChoiceImageProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;

import java.awt.image.BufferedImage;
import java.util.Random;

import javax.imageio.ImageIO;

import com.example.server.MediaService;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesBackupInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileQueryAPI;
import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.query.AppCloudQueryAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup.AppBackupTaskUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.util.AppChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.dao.AppDataPathDBDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppDataPathDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.AppUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager.DocCacheManager;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task.DocTask;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.DocChooseResult;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task.SettingRestoreTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudMediaJobsTest {

	private Application app;
	private String user;

	@Before
	public void setUp() throws Exception {
		user = MediaCloudEnv.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aSettingsValueComesBackFromTheCloud() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		assertEquals(0, MediaCloudEnv.run(TaskID.BackupTaskID.SETTING, null).getInt("result"));

		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		final ProfilesBackupInfo saved = ProfilesFileQueryAPI.getInstance(app).queryLatestProfile("settingAppConfig", null);
		ProblemResolver record = (problem, context) -> SettingRestoreTask.PROBLEM_GET_SETTING_CLOUD_BEAN.equals(problem) ? saved : null;
		assertEquals(0, MediaCloudEnv.run(TaskID.RestoreTaskID.SETTING, record).getInt("result"));
		assertEquals(120000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void aDocumentComesBackFromTheCloud() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File doc = new File(root, "Documents/plan.pdf");
		byte[] content = "%PDF-1.4 the plan".getBytes("UTF-8");
		MediaCloudEnv.write(doc, content);
		// The document screen scans the card into the path cache.
		DocCacheManager.getInstance().getAllFile(app);
		ProblemResolver allImportant = (problem, context) -> DocTask.PROBLEM_GET_DOC_CHOOSE_RESULT.equals(problem)
				? new DocChooseResult(true, new ArrayList<DocumentEntity>(), DocCacheManager.IMPORTANT_DOC, 0) : null;

		Bundle backup = MediaCloudEnv.run(TaskID.BackupTaskID.DOC, allImportant);
		assertEquals(0, backup.getInt("result"));
		assertEquals(1, backup.getInt("countOfAdd"));
		doc.delete();
		assertEquals(0, MediaCloudEnv.run(TaskID.RestoreTaskID.DOC, allImportant).getInt("result"));
		assertArrayEquals(content, MediaCloudEnv.read(new File(root, "plan.pdf")));
	}

	@Test
	public void twoDocumentsOfOneNameBothComeBackFromTheCloud() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File first = new File(root, "Documents/plan.pdf");
		File second = new File(root, "Download/plan.pdf");
		MediaCloudEnv.write(first, "%PDF-1.4 the first plan".getBytes("UTF-8"));
		MediaCloudEnv.write(second, "%PDF-1.4 the second, longer plan".getBytes("UTF-8"));
		DocCacheManager.getInstance().getAllFile(app);
		ProblemResolver allImportant = (problem, context) -> DocTask.PROBLEM_GET_DOC_CHOOSE_RESULT.equals(problem)
				? new DocChooseResult(true, new ArrayList<DocumentEntity>(), DocCacheManager.IMPORTANT_DOC, 0) : null;
		assertEquals(2, MediaCloudEnv.run(TaskID.BackupTaskID.DOC, allImportant).getInt("countOfAdd"));

		// The two are downloaded at once, each into a file of its own in the card's root.
		assertEquals(0, MediaCloudEnv.run(TaskID.RestoreTaskID.DOC, allImportant).getInt("result"));
		List<String> restored = new ArrayList<String>();
		for (File file : root.listFiles()) {
			if (file.getName().startsWith("plan")) {
				restored.add(new String(MediaCloudEnv.read(file), "UTF-8"));
			}
		}
		Collections.sort(restored);
		assertEquals("[%PDF-1.4 the first plan, %PDF-1.4 the second, longer plan]", restored.toString());
	}

	@Test
	public void aChosenDocumentGoneFromTheCardEndsTheBackupWithFileMissing() throws Exception {
		DocumentEntity gone = new DocumentEntity();
		gone.setName("gone.pdf");
		gone.setPath(Environment.getExternalStorageDirectory().getPath());
		ProblemResolver chosen = (problem, context) -> DocTask.PROBLEM_GET_DOC_CHOOSE_RESULT.equals(problem)
				? new DocChooseResult(false, Collections.singletonList(gone), DocCacheManager.IMPORTANT_DOC, 1) : null;
		Bundle backup = MediaCloudEnv.run(TaskID.BackupTaskID.DOC, chosen);
		assertEquals(8, backup.getInt("result"));
		assertEquals(0, backup.getInt("countOfAdd"));
	}

	@Test
	public void anAppsPackageAndDataAreListedAndBackedUp() throws Exception {
		// Two segments, so the upload has a state to save halfway.
		byte[] apkBytes = new byte[3 << 20];
		new Random(3).nextBytes(apkBytes);
		File apk = new File(app.getCacheDir(), "notes.apk");
		MediaCloudEnv.write(apk, apkBytes);
		File dataDir = new File(app.getCacheDir(), "notes-data");
		MediaCloudEnv.write(new File(dataDir, "notes.db"), "my notes".getBytes("UTF-8"));
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionCode = 3;
		notes.versionName = "1.2";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = apk.getPath();
		notes.applicationInfo.dataDir = dataDir.getPath();
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(notes);
		MediaCloudEnv.startRoot();
		// The server's data folders for the app reach the device's table, as the host app asks once a day.
		MediaService.dataDir(notes.packageName, "/sdcard/notes", "/sdcard/notes/cache");
		// The table is made here first, so the polls below never race the update thread to make it.
		assertNull(new AppDataPathDBDaoImpl(app).getAppDataPathDbInfo(notes.packageName));
		AppUtil.updateAppDataDir(app);
		AppDataPathDbInfo dirs = null;
		for (int i = 0; i < 500 && dirs == null; i++) {
			Thread.sleep(10);
			dirs = new AppDataPathDBDaoImpl(app).getAppDataPathDbInfo(notes.packageName);
		}
		assertEquals("/sdcard/notes", dirs.getDataPath());
		assertEquals("/sdcard/notes/cache", dirs.getRemovePath());

		AppInfo listed = null;
		for (AppInfo info : LocalAppUtils.localAppList(app, false)) {
			if (notes.packageName.equals(info.getPackageName())) {
				listed = info;
			}
		}
		assertNotNull(listed);
		AppChooserUtils.setAppList(Collections.singletonList(listed));
		final String breakpoint = AppBackupTaskUtil.getAppBreakpointFile(BreakpointFileUtil.getBreakFilePath("app") + "backup/", listed);
		final List<Serializable> halfway = new ArrayList<Serializable>();
		final File card = new File(Environment.getExternalStorageDirectory(), "LeSync/app");
		final List<String> onCard = new ArrayList<String>();
		assertEquals(0, MediaCloudEnv.run(TaskID.BackupTaskID.APP, (problem, context) -> null, percent -> {
			if (halfway.isEmpty() && percent > 1 && percent < 100) {
				halfway.add(new FileBaseBreakpointSupport(breakpoint).load());
			}
			for (String name : card.list()) {
				if (name.endsWith(".tgz")) {
					onCard.add(name);
				}
			}
		}).getInt("result"));
		// After the APK's first segment, its upload's state is saved, so a stopped upload resumes there.
		assertTrue(halfway.get(0) instanceof WriteOdometer && ((WriteOdometer) halfway.get(0)).isFinished(0));
		// The data archive is packed in the app's own folder, never on the shared card.
		assertEquals(Collections.emptyList(), onCard);

		MediaService.Store cloud = MediaService.store(user);
		assertArrayEquals(apkBytes, MediaService.file(cloud.apks.get(0).get("key")));
		assertEquals("3", cloud.apks.get(0).get("X-APK-Version-Code"));
		Map<String, String> data = cloud.appData.get(notes.packageName);
		byte[] archive = MediaCloudEnv.read(gunzip(MediaService.file(data.get("key"))));
		assertTrue(new String(archive, "ISO-8859-1").contains("notes.db"));
		// The check sends the local apps, which the server answers for.
		assertEquals(0, AppCloudQueryAPI.getInstance().backupCheck().getResult());
	}

	@Test
	public void anAppWhoseLinkTheServerRefusesIsNotCountedAsBackedUp() throws Exception {
		File apk = new File(app.getCacheDir(), "diary.apk");
		MediaCloudEnv.write(apk, "apk".getBytes("UTF-8"));
		PackageInfo diary = new PackageInfo();
		diary.packageName = "com.example.diary";
		diary.versionCode = 2;
		diary.applicationInfo = new ApplicationInfo();
		diary.applicationInfo.packageName = diary.packageName;
		diary.applicationInfo.sourceDir = diary.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(diary);
		// The cloud has this version, so the backup only links it; the server refuses the link.
		MediaService.store(user).appData.put(diary.packageName, Collections.singletonMap("callback_versionCode", "2"));
		PimCloudEnv.failOnce("/appapi/v3/applink", false, user);
		for (AppInfo info : LocalAppUtils.localAppList(app, false)) {
			if (diary.packageName.equals(info.getPackageName())) {
				AppChooserUtils.setAppList(Collections.singletonList(info));
			}
		}
		Bundle backup = MediaCloudEnv.run(TaskID.BackupTaskID.APP, (problem, context) -> null);
		assertTrue(backup.getInt("result") != 0);
		assertEquals(0, backup.getInt("countOfAdd"));
	}

	@Test
	public void aBackedUpPhotoComesBackByteIdentical() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.png");
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(7);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, noise.nextInt());
			}
		}
		photo.getParentFile().mkdirs();
		ImageIO.write(image, "png", photo);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		row.put(MediaStore.Images.Media.SIZE, photo.length());
		row.put(MediaStore.Images.Media.TITLE, "IMG_1");
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		row.put(MediaStore.Images.Media.DATE_MODIFIED, photo.lastModified() / 1000);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		// The backup screen: all of the camera album is chosen.
		choose(LocalMediaManagerImpl.getInstance().getAlbumList(), ChoiceImageProvider.PROVIDER_TYPE_LOCAL);
		Bundle backup = MediaCloudEnv.run(TaskID.BackupTaskID.PHOTO, null);
		assertEquals(0, backup.getInt("result"));
		assertEquals(1, backup.getInt("countOfAdd"));
		// A photo the cloud already has is not sent again.
		choose(LocalMediaManagerImpl.getInstance().getAlbumList(), ChoiceImageProvider.PROVIDER_TYPE_LOCAL);
		assertEquals(1, MediaCloudEnv.run(TaskID.BackupTaskID.PHOTO, null).getInt("countOfFast"));
		assertEquals(1, MediaService.store(user).photos.size());

		// The restore screen: all of the cloud album is chosen.
		choose(CloudMediaManagerImpl.getInstance().getAlbumList(), ChoiceImageProvider.PROVIDER_TYPE_CLOUD);
		Bundle restore = MediaCloudEnv.run(TaskID.RestoreTaskID.PHOTO, null);
		assertEquals(0, restore.getInt("result"));
		File[] restored = new File(Environment.getExternalStorageDirectory(), "Photo").listFiles();
		assertEquals(1, restored.length);
		assertArrayEquals(MediaCloudEnv.read(photo), MediaCloudEnv.read(restored[0]));
	}

	@Test
	public void failedVideosComeOnePageAtATime() throws Exception {
		for (int i = 1; i <= 2; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DATA, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_" + i + ".mp4").getPath());
			row.put(MediaStore.Video.Media.SIZE, 1000);
			row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera");
			row.put(MediaStore.Video.Media.DATE_MODIFIED, i);
			app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		List<Album> albums = LocalMediaManagerImpl.getInstance().getAlbumList();
		Album videos = albums.get(albums.size() - 1);
		ImageChooser chooser = new ImageChooser(videos);
		chooser.setChooserMode(ImageChooser.CHOICE_MODE_ALL);
		ChooserUtils.setChoosers(Collections.singletonList(chooser));

		List<ImageInfo> first = LocalMediaManagerImpl.getInstance().getFailedMediaListByAlbumKey(videos.albumId, false, 0, 1);
		List<ImageInfo> second = LocalMediaManagerImpl.getInstance().getFailedMediaListByAlbumKey(videos.albumId, false, 1, 1);
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertTrue(first.get(0).dataPath.endsWith("VID_2.mp4") && second.get(0).dataPath.endsWith("VID_1.mp4"));
	}

	private void choose(List<Album> albums, int providerType) throws Exception {
		ImageChooser chooser = new ImageChooser(albums.get(0));
		chooser.setChooserMode(ImageChooser.CHOICE_MODE_ALL);
		ChooserUtils.setChoosers(Collections.singletonList(chooser));
		ChoiceImageProvider provider = ChoiceImageProvider.getInstance(providerType, true);
		provider.startLoad();
		// The screen shows the chosen photos once they are loaded.
		int count = ChooserUtils.getTotalChoiceCount();
		while (provider.getImageList(0, count).size() != count) {
			Thread.sleep(10);
		}
	}

	private File gunzip(byte[] data) throws Exception {
		File tar = new File(app.getCacheDir(), "data.tar");
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		java.nio.file.Files.copy(in, tar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return tar;
	}
}
