package com.lenovo.calendar.advertisment;

/**
 * The week-view ad icon of the current image theme: the WeekViewIconAdver JSON and the folder
 * (ending in "/") that holds the icon.
 */
public class ThemeAdverInfo {
    private final boolean enabled;
    private final String adverJson;
    private final String adverDir;

    public ThemeAdverInfo(boolean enabled, String adverJson, String adverDir) {
        this.enabled = enabled;
        this.adverJson = adverJson;
        this.adverDir = adverDir;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAdverJson() {
        return adverJson;
    }

    public String getAdverDir() {
        return adverDir;
    }
}
