package com.lenovo.almanac;

import android.content.Context;
import android.text.TextUtils;

import com.nlf.calendar.util.LunarUtil;

/**
 * The day's yi (what suits) and ji (what to avoid), looked up in the lunar library's almanac
 * tables by the month and day stems and branches of a GanZhiDate.
 */
public class AlmanacYiJi {

    /** Returns {yi, ji}, each a space-separated list. */
    public static String[] getYiJi(Context context, GanZhiDate date) {
        String month = LunarUtil.GAN[date.monthStemBranch[0]] + LunarUtil.ZHI[date.monthStemBranch[1]];
        String day = LunarUtil.GAN[date.dayStemBranch[0]] + LunarUtil.ZHI[date.dayStemBranch[1]];
        return new String[]{TextUtils.join(" ", LunarUtil.getDayYi(month, day)),
                TextUtils.join(" ", LunarUtil.getDayJi(month, day))};
    }
}
