package com.lenovo.calendar.advertisment;

import com.google.gson.Gson;

import java.util.List;

/**
 * The flash ad of an image theme (ThemeConfig.xml flash_adv_json): the image files in the theme
 * folder that take turns in the title bar, and the link a tap opens.
 */
public class FlashImageAdver
{
    private List<String> images;
    private String link;

    public static FlashImageAdver getInstanceFromJson(String jsonStr)
    {
        return new Gson().fromJson(jsonStr, FlashImageAdver.class);
    }

    public List<String> getImages()
    {
        return images;
    }

    public String getLink()
    {
        return link;
    }
}
