package com.lenovo.calweather.data;

import java.util.List;

/**
 * Gson form of the adcodetoserverid.json asset: {"citys":[{"areaid":..,"name":..,"adcode":..}]}.
 */
public class PresetCityBean {
    private List<CityBean> citys;

    public List<CityBean> getCitys() {
        return citys;
    }

    public static class CityBean {
        public String areaid;
        public String name;
        public String adcode;
    }
}
