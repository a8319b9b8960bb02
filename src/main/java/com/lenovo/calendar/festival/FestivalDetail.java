package com.lenovo.calendar.festival;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.calendar.R;

/**
 * The festival screen: a FestivalFragment pager opened on the festival of the intent's
 * FestivalID (a festival name string, IsFestivalOrNot true) or on a solar term by its index
 * (IsFestivalOrNot false). Each table row is { name string, detail string, image code }; the
 * image code names the picture on the festival image server, and 1023 offers no postcard.
 * festivals and lunarFestivals are the same table, as are otherFestivals and solarFestivals.
 */
public class FestivalDetail extends Activity {

    public static final int[][] lunarFestivals = {
            { R.string.festival_chunjie, R.string.festival_chunjie_detail, 1001 },
            { R.string.festival_yuanxiao, R.string.festival_yuanxiao_detail, 1002 },
            { R.string.festival_duanwu, R.string.festival_duanwu_detail, 1003 },
            { R.string.festival_qixi, R.string.festival_qixi_detail, 1004 },
            { R.string.festival_zhongqiu, R.string.festival_zhongqiu_detail, 1005 },
            { R.string.festival_chongyang, R.string.festival_chongyang_detail, 1006 },
            { R.string.festival_laba, R.string.festival_laba_detail, 1007 },
            { R.string.festival_chuxi, R.string.festival_chuxi_detail, 1008 },
    };

    public static final int[][] solarFestivals = {
            { R.string.festival_yuandan, R.string.festival_yuandan_detail, 2001 },
            { R.string.festival_qingrenjie, R.string.festival_qingrenjie_detail, 2002 },
            { R.string.festival_funvjie, R.string.festival_funvjie_detail, 2003 },
            { R.string.festival_qingming, R.string.festival_qingming_detail, 1023 },
            { R.string.festival_laodongjie, R.string.festival_laodongjie_detail, 2005 },
            { R.string.festival_ertongjie, R.string.festival_ertongjie_detail, 2006 },
            { R.string.festival_guoqingjie, R.string.festival_guoqingjie_detail, 2007 },
            { R.string.festival_shengdanjie, R.string.festival_shengdanjie_detail, 2008 },
            { R.string.festival_lunar_shujiu, R.string.festival_shujiu_detail, 2022 },
            { R.string.festival_lunar_erjiu, R.string.festival_erjiu_detail, 2023 },
            { R.string.festival_lunar_sanjiu, R.string.festival_sanjiu_detail, 2024 },
            { R.string.festival_lunar_sijiu, R.string.festival_sijiu_detail, 2025 },
            { R.string.festival_lunar_wujiu, R.string.festival_wujiu_detail, 2026 },
            { R.string.festival_lunar_liujiu, R.string.festival_liujiu_detail, 2027 },
            { R.string.festival_lunar_qijiu, R.string.festival_qijiu_detail, 2028 },
            { R.string.festival_lunar_bajiu, R.string.festival_bajiu_detail, 2029 },
            { R.string.festival_lunar_jiujiu, R.string.festival_jiujiu_detail, 2030 },
            { R.string.festival_lunar_chufu, R.string.festival_chufu_detail, 2031 },
            { R.string.festival_lunar_zhongfu, R.string.festival_zhongfu_detail, 2032 },
            { R.string.festival_lunar_mofu, R.string.festival_mofu_detail, 2033 },
    };

    public static final int[][] festivals = lunarFestivals;
    public static final int[][] otherFestivals = solarFestivals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int festivalId = getIntent().getIntExtra("FestivalID", 0);
            boolean isFestival = getIntent().getBooleanExtra("IsFestivalOrNot", false);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FestivalFragment(festivalId, isFestival))
                    .commit();
        }
    }
}
