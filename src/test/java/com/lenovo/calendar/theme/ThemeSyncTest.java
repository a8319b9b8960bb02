package com.lenovo.calendar.theme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetThemeState() throws Exception {
        Field f = ThemeManager2.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void aThemeOnTheServerIsDownloadedUnzippedAndStored() throws Exception {
        CloudServer.start();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("ThemeConfig.xml"));
        zos.write(("<theme><color_0>#FF8800</color_0><color_1>#112233</color_1><color_2>#223344</color_2>"
                + "<color_3>#334455</color_3><color_4>#445566</color_4><top_image>spring.jpg</top_image>"
                + "<owner>calendar</owner><flash_adv_json>{}</flash_adv_json><weekview_adv_json>{}</weekview_adv_json>"
                + "<is_adv>0</is_adv></theme>").getBytes("UTF-8"));
        zos.putNextEntry(new ZipEntry("spring.jpg"));
        zos.write(new byte[] {1, 2, 3});
        zos.close();
        ContentService.putFile("/hopecard/theme/spring.zip", zip.toByteArray());
        ContentService.publish("theme", new JSONObject("{\"id\":7,\"status\":1,\"name\":\"Spring\",\"intro\":\"\","
                + "\"rank\":1,\"startTime\":0,\"endTime\":" + Long.MAX_VALUE + ","
                + "\"themeUrl\":\"https://calendar.example/hopecard/theme/spring.zip\"}"));

        new ThemeSyncThread(app, true).run();
        for (int i = 0; i < 500 && !PrefUtils.getBoolean(app, "preference_update_theme", false); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI,
                new String[] {"theme_type", "theme_color", "name", "net_name"}, "theme_id=7", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals(0xFFFF8800, c.getInt(1));
            assertEquals("spring.jpg", c.getString(2));
            assertEquals("Spring", c.getString(3));
        }
        assertTrue(new File(ThemeManager2.themeDir, "spring.jpg").exists());
        assertFalse(new File(ThemeManager2.themeDir, "ThemeConfig.xml").exists());
        assertTrue(ThemeManager2.getUptime(app) > 0);
        // A running rank-1 theme is a special theme: it is shown while the user has picked none.
        assertEquals(0xFFFF8800, ThemeManager2.getInstance(app).getThemeColor());
    }

    /** Clearing a withdrawn theme removes its image and leaves another theme's image alone. */
    @Test
    public void clearingAnInvalidThemeKeepsOtherThemesImages() throws Exception {
        ThemeManager tools = new ThemeManager();
        tools.createThemeDir();
        File ring = new File(ThemeManager2.themeDir, "ring.jpg");
        File spring = new File(ThemeManager2.themeDir, "spring.jpg");
        assertTrue(ring.createNewFile() && spring.createNewFile());
        ThemeModel invalid = new ThemeModel();
        invalid.setThemeId(8);
        invalid.setName("ring.jpg");
        invalid.setLink("https://calendar.example/hopecard/theme/ring.zip");

        tools.clearInvalidThemes(app, java.util.Collections.singletonList(invalid));

        assertFalse(ring.exists());
        assertTrue(spring.exists());
    }
}
