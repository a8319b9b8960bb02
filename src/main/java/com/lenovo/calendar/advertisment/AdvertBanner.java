package com.lenovo.calendar.advertisment;

/**
 * The flash ad of the current image theme: on when the theme is an ad theme, with the JSON that
 * FlashImageAdver reads and the time each image stays.
 */
public class AdvertBanner {
    private final boolean enabled;
    private final String json;

    public AdvertBanner(boolean enabled, String json) {
        this.enabled = enabled;
        this.json = json;
    }

    public boolean isEnabled() {
        return enabled && json != null && json.length() > 0;
    }

    public String getJson() {
        return json;
    }

    public long getInterval() {
        return 3000;
    }
}
