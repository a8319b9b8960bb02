package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.lenovo.calendar.main.StartTest;
import com.example.server.CloudServer;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.AllInOneActivity;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.lenovoabout.downloadUtils.CheckService;
import com.lenovo.lenovoabout.downloadUtils.UpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDetailActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Installs version 612, publishes 700 on the update stand-in and binds the check service. */
    private static Application publishNewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 612;
        CloudServer.start();
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("lcp.server")
                + "/sus/publish?PackageName=com.lenovo.calendar&VerCode=700&UpdateDesc=Faster")
                .openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(new byte[] {1, 2, 3});
        out.close();
        assertEquals(200, conn.getResponseCode());
        CheckService service = Robolectric.buildService(CheckService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckService.class), service.onBind(null));
        return app;
    }

    @Test
    public void theLauncherOffersANewerVersionAndItsDownloadOpensTheUpgradeScreen() throws Exception {
        Application app = publishNewerVersion();
        Robolectric.buildContentProvider(CalendarProvider2.class).create("com.android.calendar");
        StartTest.startAppProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, 1);

        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SUS_FIND_NEW_VERSION), shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent upgrade = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UpgradeDetailActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(1, upgrade.getIntExtra("flag", 0));
        // The download that the recheck starts ends in the launcher's install prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertEquals(app.getString(R.string.app_download_install),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = publishNewerVersion();
        UpgradeDetailActivity activity = Robolectric.setupActivity(UpgradeDetailActivity.class);
        final TextView status = activity.findViewById(R.id.upgrade_status);
        final Button button = activity.findViewById(R.id.upgrade_button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("New version 700\nFaster", status.getText().toString());
        assertEquals("Download", button.getText().toString());

        button.performClick();
        waitFor(() -> "Install".contentEquals(button.getText()));
        assertEquals("Install", button.getText().toString());
        File apk = new File(UpdateUtils.getString(app, UpdateUtils.saveFileKey, ""));
        assertTrue(apk.exists());
        assertEquals(3, Files.readAllBytes(apk.toPath()).length);

        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(3, app.getContentResolver().openInputStream(install.getData()).available());
    }
}
