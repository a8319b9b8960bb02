package com.lenovo.calendar.festival;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.calendar.R;

/**
 * The festival screen: a FestivalFragment pager opened on the festival of the intent's
 * FestivalID (a festival name string, IsFestivalOrNot true) or on a solar term by its index
 * (IsFestivalOrNot false). Each table row is { name string, detail string, image code, date code };
 * the image code names the picture on the festival image server (1023 offers no postcard), the
 * date code is the id CalendarUtil2.getFestivalId gives the festival's day (lunar month * 100 +
 * day, or 10000 + month * 100 + day), which is turned into the row's name string here.
 * festivals and lunarFestivals are the same table, as are otherFestivals and solarFestivals.
 */
public class FestivalDetail extends Activity {

    public static final int[][] lunarFestivals = {
            { R.string.festival_chunjie, R.string.festival_chunjie_detail, 1001, 101 },
            { R.string.festival_yuanxiao, R.string.festival_yuanxiao_detail, 1002, 115 },
            { R.string.festival_longtou, R.string.festival_longtou_detail, 1009, 202 },
            { R.string.festival_duanwu, R.string.festival_duanwu_detail, 1003, 505 },
            { R.string.festival_qixi, R.string.festival_qixi_detail, 1004, 707 },
            { R.string.festival_zhongqiu, R.string.festival_zhongqiu_detail, 1005, 815 },
            { R.string.festival_chongyang, R.string.festival_chongyang_detail, 1006, 909 },
            { R.string.festival_laba, R.string.festival_laba_detail, 1007, 1208 },
            { R.string.festival_chuxi, R.string.festival_chuxi_detail, 1008, 1230 },
    };

    public static final int[][] solarFestivals = {
            { R.string.festival_yuandan, R.string.festival_yuandan_detail, 2001, 10101 },
            { R.string.festival_qingrenjie, R.string.festival_qingrenjie_detail, 2002, 10214 },
            { R.string.festival_funvjie, R.string.festival_funvjie_detail, 2003, 10308 },
            { R.string.festival_zhishujie, R.string.festival_zhishujie_detail, 2009, 10312 },
            { R.string.festival_xiaofeizhe, R.string.festival_xiaofeizhe_detail, 2010, 10315 },
            { R.string.festival_yurenjie, R.string.festival_yurenjie_detail, 2011, 10401 },
            { R.string.festival_qingming, R.string.festival_qingming_detail, 1023, 0 },
            { R.string.festival_laodongjie, R.string.festival_laodongjie_detail, 2005, 10501 },
            { R.string.festival_qingnianjie, R.string.festival_qingnianjie_detail, 2012, 10504 },
            { R.string.festival_ertongjie, R.string.festival_ertongjie_detail, 2006, 10601 },
            { R.string.festival_jiandangjie, R.string.festival_jiandangjie_detail, 2013, 10701 },
            { R.string.festival_jianjunjie, R.string.festival_jianjunjie_detail, 2014, 10801 },
            { R.string.festival_jiaoshijie, R.string.festival_jiaoshijie_detail, 2015, 10910 },
            { R.string.festival_guoqingjie, R.string.festival_guoqingjie_detail, 2007, 11001 },
            { R.string.festival_wanshengye, R.string.festival_wanshengye_detail, 2016, 11031 },
            { R.string.festival_wanshengjie, R.string.festival_wanshengjie_detail, 2017, 11101 },
            { R.string.festival_pinganye, R.string.festival_pinganye_detail, 2018, 11224 },
            { R.string.festival_shengdanjie, R.string.festival_shengdanjie_detail, 2008, 11225 },
            { R.string.festival_lunar_shujiu, R.string.festival_shujiu_detail, 2022, 0 },
            { R.string.festival_lunar_erjiu, R.string.festival_erjiu_detail, 2023, 0 },
            { R.string.festival_lunar_sanjiu, R.string.festival_sanjiu_detail, 2024, 0 },
            { R.string.festival_lunar_sijiu, R.string.festival_sijiu_detail, 2025, 0 },
            { R.string.festival_lunar_wujiu, R.string.festival_wujiu_detail, 2026, 0 },
            { R.string.festival_lunar_liujiu, R.string.festival_liujiu_detail, 2027, 0 },
            { R.string.festival_lunar_qijiu, R.string.festival_qijiu_detail, 2028, 0 },
            { R.string.festival_lunar_bajiu, R.string.festival_bajiu_detail, 2029, 0 },
            { R.string.festival_lunar_jiujiu, R.string.festival_jiujiu_detail, 2030, 0 },
            { R.string.festival_lunar_chufu, R.string.festival_chufu_detail, 2031, 0 },
            { R.string.festival_lunar_zhongfu, R.string.festival_zhongfu_detail, 2032, 0 },
            { R.string.festival_lunar_mofu, R.string.festival_mofu_detail, 2033, 0 },
    };

    public static final int[][] festivals = lunarFestivals;
    public static final int[][] otherFestivals = solarFestivals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int festivalId = getIntent().getIntExtra("FestivalID", 0);
            boolean isFestival = getIntent().getBooleanExtra("IsFestivalOrNot", false);
            if (isFestival) {
                for (int[][] table : new int[][][] { festivals, otherFestivals }) {
                    for (int[] row : table) {
                        if (row[3] != 0 && row[3] == festivalId) {
                            festivalId = row[0];
                        }
                    }
                }
            }
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FestivalFragment(festivalId, isFestival))
                    .commit();
        }
    }
}
