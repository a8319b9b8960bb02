/*
 * Downloads and installs a list of theme packages on an AsyncTask background thread, then reloads
 * the special themes on the UI thread if the database changed. Each item is converted to a model.
 * Unless its status is 0, its zip is fetched into the shared theme directory and unpacked, its
 * ThemeConfig.xml is parsed into the model, and the model is saved. Items failing at status,
 * unzip, parse or save are gathered and cleared from the database afterwards, while a failed
 * download is only logged and skipped.
 */
package com.lenovo.calendar.theme;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThemeDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ImageThemeDownloadTask";

    private List<ThemeItem> themes;
    private Context context;

    public ThemeDownloadTask(List<ThemeItem> themes, Context context) {
        this.themes = themes;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downloadThemes(params);
    }

    protected Boolean downloadThemes(Void... params) {
        Logger.info(TAG, "[theme] begin download themes, list size:" + themes.size());
        // Becomes true after any successful save or any invalid-theme cleanup; this result drives
        // applyResult.
        Boolean dbChanged = false;
        long start = System.nanoTime();
        List<ThemeModel> invalidThemes = new ArrayList<ThemeModel>();
        ThemeManager tools = new ThemeManager();
        tools.createThemeDir();
        boolean haveNewTheme = false;

        for (ThemeItem item : themes) {
            ThemeModel model = tools.toThemeModel(item);
            if (model.getStatus() == 0) {
                Logger.debug(TAG, "[theme] invalid theme id:" + model.getThemeId());
                invalidThemes.add(model);
                continue;
            }
            String fileName = tools.getFileNameFromUrl(model.getLink());
            String filePath = ThemeManager2.themeDir + "/" + fileName;
            Logger.info(TAG, "[theme] delete zip file, file name:" + fileName);
            tools.deleteFile(filePath);

            Logger.info(TAG, "[theme] do download");
            boolean result = tools.downloadFile(item.getThemeUrl(), filePath);
            if (!result) {
                Logger.debug(TAG, "[theme] download theme failed, id:" + model.getThemeId());
                continue;
            }

            Logger.info(TAG, "[theme] delete config file");
            // Every package unpacks its config to the same ThemeConfig.xml, so the old file is
            // removed first; otherwise a package without a config could be parsed using the
            // previous theme's file.
            tools.deleteFile(ThemeManager2.themeDir + "/ThemeConfig.xml");

            Logger.info(TAG, "[theme] unzip file");
            result = tools.unzip(filePath, ThemeManager2.themeDir);
            if (!result) {
                Logger.debug(TAG, "[theme] unzip failed , id:" + model.getThemeId());
                invalidThemes.add(model);
                continue;
            }

            Logger.info(TAG, "[theme] read config and get theme info");
            result = tools.parseThemeConfig(ThemeManager2.themeDir + "/ThemeConfig.xml", model);
            if (!result) {
                Logger.debug(TAG, "[theme] parse xml failed , id:" + model.getThemeId());
                invalidThemes.add(model);
                continue;
            }

            Logger.info(TAG, "[theme] save theme to db");
            result = tools.saveTheme(context, model);
            if (!result) {
                Logger.debug(TAG, "[theme] saveInternetMoel2DB failed , id:" + model.getThemeId());
                invalidThemes.add(model);
                continue;
            }
            dbChanged = true;

            // Rank 0 counts as new at once, and rank 1 only once its start time has passed; other
            // ranks never set the flag.
            if (model.getRank() == 0) {
                haveNewTheme = true;
            } else if (model.getRank() == 1) {
                Calendar cal = Calendar.getInstance();
                long currentTime = cal.getTimeInMillis();
                if (currentTime > model.getStartTime()) {
                    haveNewTheme = true;
                }
            }


            Logger.info(TAG, "[theme] delete useless files");
            // The zip and its config are no longer needed once the model is in the database.
            tools.deleteFile(filePath);
            tools.deleteFile(ThemeManager2.themeDir + "/ThemeConfig.xml");
        }

        long end = System.nanoTime();
        // Dividing a nanoTime difference by 1,000,000 gives milliseconds.
        Logger.verbose(TAG, "[theme] download all took " + ((end - start) / 1000000) + "ms");

        if (!invalidThemes.isEmpty()) {
            Logger.debug(TAG, "[theme] clearInvalidTheme, list size:" + invalidThemes.size());
            // Invalid themes are removed in one batch after the loop, and that removal alone
            // counts as a database change.
            tools.clearInvalidThemes(context, invalidThemes);
            dbChanged = true;
            long clearEnd = System.nanoTime();
            Logger.verbose(TAG, "[theme] clearInvalidTheme took " + ((clearEnd - end) / 1000000) + "ms");
        }

        if (haveNewTheme) {
            // The preference is only ever set to true here, never cleared.
            PrefUtils.putBoolean(context, "preference_update_theme", true);
        }

        return dbChanged;
    }

    @Override
    protected void onPostExecute(Boolean dbChanged) {
        applyResult(dbChanged);
    }

    /**
     * Runs on the UI thread via onPostExecute; the Boolean is auto-unboxed, and only a true result
     * reloads the special themes.
     */
    protected void applyResult(Boolean result) {
        if (result) {
            Logger.info(TAG, "[theme] db changed reload special themes ");
            ThemeManager2.getInstance(context).reloadSpecialThemes();
        }
        super.onPostExecute(result);
    }
}
