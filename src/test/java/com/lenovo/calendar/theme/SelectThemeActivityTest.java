package com.lenovo.calendar.theme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.almanac.AlmanacActivity;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.AllInOneActivity;
import com.lenovo.calendar.main.StartTest;
import com.lenovo.calendar.menu.MenuFragmentActivity;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.selfwidget.ColorBar;
import com.lenovo.calendar.util.PrefUtils;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetThemeState() throws Exception {
        // ThemeManager2 is a process-wide singleton; each test has a new application.
        Field f = ThemeManager2.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private GridView colourGrid(SelectThemeActivity activity) throws InterruptedException {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectColorThemeFragment) {
                GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
                // The themes are read by a background query whose result comes back on the main looper.
                for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return grid;
            }
        }
        throw new AssertionError("no colour page");
    }

    private static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPickedColourIsAddedAsTheThemeAndALongPressDeletesIt() throws Exception {
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        final GridView grid = colourGrid(picker);
        final int builtIn = grid.getAdapter().getCount();
        assertEquals(6, builtIn);
        grid.performItemClick(null, builtIn - 1, builtIn - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorBar bar = (ColorBar) dialog.findViewById(R.id.background_colorbar);
        bar.layout(0, 0, 360, 30);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 10, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> grid.getAdapter().getCount() == builtIn + 1);
        assertEquals(builtIn + 1, grid.getAdapter().getCount());
        assertEquals(0xFF00FF00, ThemeManager2.getInstance(app).getThemeColor());

        int added = builtIn - 1;
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, added, added);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> grid.getAdapter().getCount() == builtIn);
        assertEquals(builtIn, grid.getAdapter().getCount());
        assertEquals(0xFF0084FF, ThemeManager2.getInstance(app).getThemeColor());
    }

    @Test
    public void choosingAColourThemeRecoloursThemedScreens() throws Exception {
        ContentValues v = new ContentValues();
        v.put("theme_type", 0);
        v.put("theme_color", 0xFF4CAF50);
        for (int i = 1; i <= 4; i++) {
            v.put("color_" + i, 0xFF388E3C);
        }
        long green = ContentUris.parseId(app.getContentResolver().insert(CalendarProviderContract.ThemeUris.CONTENT_URI, v));

        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        GridView grid = colourGrid(picker);
        ListAdapter adapter = grid.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SelectColorThemeFragment.ThemeItem) adapter.getItem(i)).themeId == green) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        grid.performItemClick(null, position, position);

        assertEquals(0xFF4CAF50, ((ColorDrawable) picker.toolbar.getBackground()).getColor());
        AlmanacActivity screen = Robolectric.buildActivity(AlmanacActivity.class).setup().get();
        assertEquals(0xFF4CAF50, ((ColorDrawable) screen.getToolbar().getBackground()).getColor());
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedElevenByFiveIntoTheCustomImageTheme() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFFE53935);
        FileOutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        picker.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        picker.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);

        Bitmap theme = BitmapFactory.decodeFile(ThemeManager2.themeDir + "/custom_image_theme.jpg");
        assertEquals(360, theme.getWidth());
        assertEquals(166, theme.getHeight());
        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI,
                new String[] {"theme_color"}, "name='custom_image_theme'", null, null)) {
            assertTrue(c.moveToFirst());
            assertFalse(c.isNull(0));
        }
    }

    /**
     * The settings menu, from the launcher's settings button, lists its entries (without the layout's
     * empty text) and has a themes entry; a colour chosen there colours the launcher's title bar and
     * its month grid's today, and the new-theme badge goes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aColourChosenFromTheSettingsMenuColoursTheLauncher() throws Exception {
        StartTest.launcherHost();
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, 1);
        PrefUtils.putBoolean(app, "preference_update_theme", true);
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        launcher.findViewById(R.id.bottom_menu_4).performClick();
        MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView entries = (ListView) menu.findViewById(android.R.id.list);
        assertEquals(View.GONE, menu.findViewById(android.R.id.empty).getVisibility());
        int themes = -1;
        for (int i = 0; i < entries.getCount(); i++) {
            if (app.getString(R.string.select_theme_title).equals(entries.getItemAtPosition(i).toString())) {
                themes = i;
            }
        }
        shadowOf(entries).performItemClick(themes);
        SelectThemeActivity picker = Robolectric.buildActivity(SelectThemeActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        GridView colours = colourGrid(picker);
        colours.performItemClick(null, 2, 2);
        int chosen = ((SelectColorThemeFragment.ThemeItem) colours.getAdapter().getItem(2)).color;
        assertNotEquals(0xFF0084FF, chosen);

        launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        assertEquals(chosen, ((ColorDrawable) launcher.findViewById(R.id.toolbar).getBackground()).getColor());
        ViewPager months = (ViewPager) launcher.findViewById(R.id.main_month);
        View month = months.findViewById(months.getCurrentItem());
        Bitmap grid = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(grid));
        int[] pixels = new int[grid.getWidth() * grid.getHeight()];
        grid.getPixels(pixels, 0, grid.getWidth(), 0, 0, grid.getWidth(), grid.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == chosen));
        assertFalse(PrefUtils.getBoolean(app, "preference_update_theme", true));
    }
}
