/*
 * Lets the user pick a color or image theme on two swipeable pages, or build a custom image theme
 * from a camera shot or a gallery pick. The camera or gallery result goes to a crop screen. Its
 * output is copied to custom_image_theme.jpg and sampled with Palette for its colors, which are
 * written through the content resolver to the custom image-theme row; the theme manager then
 * reloads. Both page fragments report theme switches through OnThemeChangedListener, and the
 * activity repaints its toolbar, status bar and tabs before notifying the theme manager. onDestroy
 * reports the final choice as an analytics event.
 */
package com.lenovo.calendar.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.R;
import com.lenovo.lenovoabout.SystemBarHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectThemeActivity extends AppCompatActivity {
    /**
     * Set in initToolbar and used by the theme-change listeners, handleCroppedImage and onDestroy.
     */
    ThemeManager2 themeManager;
    Toolbar toolbar;
    /**
     * Stays null where translucent status bars are unsupported; the listeners check for that.
     */
    SystemBarHelper aboutHelper;
    private LinearLayout tabLayout;
    private LinearLayout colorTab;
    private LinearLayout imageTab;
    private TextView colorLine;
    private TextView imageLine;
    private TextView colorText;

    private TextView imageText;
    private View customLayout;
    private Button customButton;
    private ViewPager viewPager;

    private SelectColorThemeFragment colorThemeFragment;
    private SelectImageThemeFragment imageThemeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window style is in place before
        // the layout is inflated.
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_theme_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must stay ahead of any code that reads themeManager; initTabs fetches the manager on its
        // own.
        initToolbar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager_container);
        // The adapter is in place before setCurrentItem at the end of onCreate selects a page.
        initViewPager();
        initTabs();
        customLayout = findViewById(R.id.custom_layout);
        customButton = (Button) findViewById(R.id.custom);

        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectThemeActivity.this);
                String item1 = getString(R.string.select_theme_fram_camera);
                String item2 = getString(R.string.select_theme_fram_gallery);
                CharSequence[] items = {item1, item2};
                // The item order fixes the indices that itemClickListener checks: 0 is the camera,
                // 1 is the gallery.
                builder.setItems(items, itemClickListener).setCustomTitle(null).create().show();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both pages are refreshed whenever a swipe settles.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (imageThemeFragment != null) {
                        imageThemeFragment.refreshThemes();
                    }
                    if (colorThemeFragment != null) {
                        colorThemeFragment.refreshThemes();
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the color fragment and page 1 the image fragment, following the list
                // order in initViewPager. The custom-image button shows only on the image page,
                // and the other page's fragment is refreshed.
                if (i == 0) {
                    customLayout.setVisibility(View.GONE);
                    colorLine.setVisibility(View.VISIBLE);
                    imageLine.setVisibility(View.INVISIBLE);
                    colorText.setAlpha(1.0f);
                    imageText.setAlpha(0.7f);

                    if (imageThemeFragment != null) {
                        imageThemeFragment.refreshThemes();
                    }
                } else {
                    customLayout.setVisibility(View.VISIBLE);
                    colorLine.setVisibility(View.INVISIBLE);
                    imageLine.setVisibility(View.VISIBLE);

                    colorText.setAlpha(0.7f);
                    imageText.setAlpha(1.0f);

                    if (colorThemeFragment != null) {
                        colorThemeFragment.refreshThemes();
                    }
                }

            }
        });
        // Only two pages exist, so ViewPager clamps index 2 to the last page and the activity
        // opens on the image page; the listener is registered first so it sees this selection.
        viewPager.setCurrentItem(2, true);

    }

    private void initTabs() {
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        // The tab strip starts in the current theme color; the onThemeChanged listeners recolor it
        // later.
        tabLayout.setBackgroundColor(ThemeManager2.getInstance(this).getThemeColor());
        colorTab = (LinearLayout) findViewById(R.id.color_tab);
        imageTab = (LinearLayout) findViewById(R.id.image_tab);
        colorLine = (TextView) findViewById(R.id.color_line);
        imageLine = (TextView) findViewById(R.id.image_line);
        colorText = (TextView) findViewById(R.id.color_text);
        imageText = (TextView) findViewById(R.id.image_text);
        colorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is clamped to the image page, as in onCreate.
                viewPager.setCurrentItem(2, true);
            }
        });
    }

    private DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // Only the camera branch checks storage, because the capture is written to
                // temp_theme.jpg on external storage.
                if (!isExternalStorageWritable()) {
                    Logger.debug("ThemeDebug", "[theme] external Storage not Writable, just return");
                    return;
                }
                Intent i = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                // The grant flags let the camera app write through the content URI passed as
                // EXTRA_OUTPUT.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The camera writes to temp_theme.jpg; startCrop rebuilds the same URI for request
                // code 1, and handleCroppedImage deletes the file.
                Uri finalUri = FileProvider.getUriForFile(
                        SelectThemeActivity.this,
                        "com.lenovo.calendar.fileprovider",
                        new File(
                                Environment.getExternalStorageDirectory(),
                                "temp_theme.jpg"));
                i.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);

                try {
                    // Request code 1 marks a camera result in onActivityResult.
                    startActivityForResult(
                            i, 1);
                } catch (ActivityNotFoundException ex) {
                    // When no camera app exists, the request is dropped after the stack trace is
                    // logged.
                    ex.printStackTrace();
                }
            } else if (which == 1) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                i.setType("image/*");

                try {
                    // Request code 0 marks a gallery pick; the picked image's URI comes back as
                    // the result intent's data.
                    startActivityForResult(
                            Intent.createChooser(i, ""), 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Supplied to both fragments by initViewPager; its onThemeChanged repaints the activity's
     * toolbar, status bar and tabs in the current theme color.
     */
    public interface OnThemeChangedListener {
        public void onThemeChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 and 1 come from itemClickListener and go to cropping only on RESULT_OK; crop
        // results arrive under the crop library's request code or under 2.
        switch (requestCode) {
            case 0:
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    startCrop(requestCode, data);

                } else {

                    Logger.debug("ThemeDebug", "[theme] resultCode = " + resultCode);
                }
                break;
            case 2:
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // A cancelled crop still goes to handleCroppedImage so the camera temp file gets
                // deleted.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    handleCroppedImage(resultCode);
                } else {
                    Logger.debug("ThemeDebug", "[theme] resultCode = " + resultCode);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCrop(int requestCode, Intent data) {
        // Default source URI, replaced for both request codes that startCrop is called with.
        Uri mCropImageUri = Uri.parse("android.resource://com.lenovo.calendar/drawable/widget_background_img");
        if (requestCode == 0) {
            // For a gallery pick, the source is the URI returned in the result data.
            mCropImageUri = data.getData();
        } else if (requestCode == 1) {
            // This is the same file and provider authority that the camera intent wrote to.
            File temp = new File(Environment.getExternalStorageDirectory() + "/temp_theme.jpg");
            mCropImageUri = FileProvider.getUriForFile(this,
                    "com.lenovo.calendar.fileprovider", temp);
        }

        // A value of -1 marks that no density was read; without resources, a density of 3 is
        // assumed.
        float density = -1f;
        int imgWidth = 360;
        int imgHeight = 166;
        Resources resources = this.getResources();
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            density = displayMetrics.density;
        }
        if (density == -1f) {
            density = 3;
        }
        // The output size is 360 x 166 dp converted to pixels, close to the 11:5 crop ratio; at
        // density 2.0 that is 720 x 332.
        imgWidth = (int) (imgWidth * density);
        imgHeight = (int) (imgHeight * density);
        Logger.debug("ThemeDebug", "[theme] density :" + density);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mCropImageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 11);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", imgWidth);
        intent.putExtra("outputY", imgHeight);

        // mkdir creates only the last directory, so the parent of themeDir must already exist.
        File dir = new File(ThemeManager2.themeDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File temp = new File(ThemeManager2.themeDir + "/temp_croped_theme.jpg");
        // A leftover crop from an earlier run is removed so that handleCroppedImage does not pick
        // up a stale image.
        if (temp.exists()) {
            temp.delete();
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri finalUri = Uri.fromFile(temp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, finalUri);
        // The crop library writes its result to temp_croped_theme.jpg in themeDir and returns
        // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which onActivityResult handles.
        CropImage.activity(mCropImageUri).setOutputUri(finalUri).setAspectRatio(11, 5).setRequestedSize(imgWidth, imgHeight).start(this);
    }

    private void handleCroppedImage(int resultcode) {
        // Without mounted external storage, nothing is deleted, copied or written.
        if (!isExternalStorageWritable()) {
            Logger.debug("ThemeDebug", "[theme] handleImageCroped external Storage not Writable, just return");
            return;
        }


        File temp = new File(Environment.getExternalStorageDirectory()
                + "/temp_theme.jpg");
        if (temp.exists()) {
            temp.delete();
        }

        // When cancelled, only the camera temp file is removed.
        if (resultcode != Activity.RESULT_CANCELED) {
            File src = new File(ThemeManager2.themeDir + "/temp_croped_theme.jpg");

            File dest = new File(ThemeManager2.themeDir + "/custom_image_theme.jpg");

            try {
                // On a failed copy the method returns before the crop file is deleted, so the file
                // stays in themeDir until the next startCrop removes it.
                copyFile(src, dest);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            if (src.exists()) {
                src.delete();
            }
            // Loaded through ThemeManager2 by theme name; on null, the row is not updated and the
            // themes are not reloaded.
            Bitmap bitmap = ThemeManager2.getInstance(this.getApplicationContext()).getThemeBitmap("custom_image_theme");
            if (bitmap != null) {
                Palette palette = Palette.from(bitmap).generate();
                // Each getter returns its default when Palette finds no such swatch; the opaque
                // white default for vibrant doubles as the signal that none was found.
                int vibrantColor = palette.getVibrantColor(0xFFFFFFFF);
                int darkVibrantColor = palette.getDarkVibrantColor(0xFFF85D3D);
                int lightVibrantColor = palette.getLightVibrantColor(0xFF9EC73D);
                int mutedColor = palette.getMutedColor(0xFFCAE18D);
                int darkMutedColor = palette.getDarkMutedColor(0xFFFF4301);
                // A vibrant swatch that is itself pure opaque white also takes this path, and its
                // color is replaced with ColorArt's background color.
                if (vibrantColor == 0xFFFFFFFF) {
                    ColorArt colorArt = new ColorArt(bitmap);
                    vibrantColor = colorArt.getBackgroundColor();
                }
                ContentValues cv = new ContentValues();
                cv.put("theme_color", vibrantColor);
                cv.put("color_1", mutedColor);
                cv.put("color_2", darkVibrantColor);
                cv.put("color_3", darkMutedColor);
                cv.put("color_4", lightVibrantColor);
                String where = "name=?";
                String[] selectionArgs = {"custom_image_theme"};
                getContentResolver().update(
                        CalendarProviderContract.ImageThemeUris.CONTENT_URI, cv, where,
                        selectionArgs);
                themeManager.reloadThemes();
            }
        }
    }

    /**
     * Copies the whole file with a single transferTo into a side file, then renames it over dest.
     * A failure during transfer is logged and rethrown, and dest is left as it was.
     */
    private void copyFile(File src, File dest) throws IOException {
        // The side file sits in dest's directory, so renameTo moves it within one filesystem.
        File part = new File(dest.getPath() + ".tmp");
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(part).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
            throw e;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
        // renameTo reports failure by returning false rather than throwing, so the failure is
        // turned into an IOException here.
        if (!part.renameTo(dest)) {
            part.delete();
            throw new IOException("rename failed: " + part.getPath());
        }

    }

    /**
     * Returns true only in the MEDIA_MOUNTED state; read-only mounts and removed media return
     * false.
     */
    boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also sets themeManager. The status bar is tinted, and the toolbar pushed below it, only
     * where translucent status bars are supported.
     */
    private void initToolbar(Toolbar mToolBar) {
        themeManager = ThemeManager2.getInstance(getApplicationContext());
        toolbar.setBackgroundColor(themeManager.getThemeColor());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        if (DialogHelper.isTranslucentStatusSupported()) {
            aboutHelper = new SystemBarHelper(this);
            aboutHelper.setStatusBarTintEnabled(true);
            aboutHelper.setStatusBarTintColor(themeManager.getThemeColor());
            SystemBarHelper.Config config = aboutHelper.getConfig();
            // A top padding equal to the status bar height keeps the toolbar content out from
            // under the tinted status bar.
            toolbar.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }

    }

    @TargetApi(21)
    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        colorThemeFragment = new SelectColorThemeFragment();
        imageThemeFragment = new SelectImageThemeFragment();
        // Both listeners do the same work: they repaint the toolbar, status bar tint, window
        // status bar and tabs from the current theme color, then call notifyThemeChanged.
        colorThemeFragment.setOnThemeChangedListener(new OnThemeChangedListener() {
            @Override
            public void onThemeChanged() {
                toolbar.setBackgroundColor(themeManager.getThemeColor());
                if (aboutHelper != null) aboutHelper.setStatusBarTintColor(themeManager.getThemeColor());
                if (DialogHelper.isLollipopOrLater()) {
                    getWindow().setStatusBarColor(themeManager.getThemeColor());
                }
                tabLayout.setBackgroundColor(themeManager.getThemeColor());
                themeManager.notifyThemeChanged();
            }
        });
        imageThemeFragment.setOnThemeChangedListener(new OnThemeChangedListener() {
            @Override
            public void onThemeChanged() {
                toolbar.setBackgroundColor(themeManager.getThemeColor());
                if (aboutHelper != null) aboutHelper.setStatusBarTintColor(themeManager.getThemeColor());
                if (DialogHelper.isLollipopOrLater()) {
                    getWindow().setStatusBarColor(themeManager.getThemeColor());
                }
                tabLayout.setBackgroundColor(themeManager.getThemeColor());
                themeManager.notifyThemeChanged();
            }
        });
        // onPageSelected's index check relies on this order.
        fragmentList.add(colorThemeFragment);
        fragmentList.add(imageThemeFragment);


        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // The toolbar's up arrow arrives as android.R.id.home and behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and reuses them by
     * position, so getItem is asked only for pages not yet created.
     */
    class ThemePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public ThemePagerAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm);
            this.fragments = fragList;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Sends one analytics event for the theme in use when the screen closes; type 0 is
        // reported as a color theme and any other type as an image theme.
        if (themeManager != null) {
            HashMap<String, String> map= new HashMap<String, String>();
            if (themeManager.getThemeType() == 0) {
                // Ids up to 5 are reported one by one; any larger id is folded into
                // color_theme_id_0.
                if (themeManager.getColorThemeId() <= 5) {
                    map.put("sub_event", "color_theme_id_" + themeManager.getColorThemeId());
                } else {
                    map.put("sub_event", "color_theme_id_0");
                }

                MobclickAgent.onEvent(this, "theme_color", map);
            } else {
                map.put("sub_event", "image_theme_name_" + themeManager.getImageThemeName());
                MobclickAgent.onEvent(this, "theme_image", map);
            }
        }


        super.onDestroy();
    }
}
