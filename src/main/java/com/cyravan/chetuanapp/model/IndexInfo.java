/*
 * Data model for the home-page payload: three lists of beans, filled by field name from JSON and
 * read only through getters. There are no setters, so instances are populated only by
 * deserialization. Any list not filled stays null.
 */
package com.cyravan.chetuanapp.model;

import java.util.List;

/**
 * 首页数据（getIndexInfo 的 dataList）：data1 轮播图，data2 热门车型，data3 车型列表
 */
public class IndexInfo {

    private List<Data1Bean> data1;
    private List<Data2Bean> data2;
    private List<Data3Bean> data3;

    public List<Data1Bean> getData1() {
        return data1;
    }

    public List<Data2Bean> getData2() {
        return data2;
    }

    public List<Data3Bean> getData3() {
        return data3;
    }

    public static class Data1Bean {
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }

    public static class Data2Bean {
        private String photo;
        private String carid;

        public String getPhoto() {
            return photo;
        }

        public String getCarid() {
            return carid;
        }
    }

    /**
     * minPrice and maxPrice are kept as strings, so any number formatting or comparison is left to
     * the caller.
     */
    public static class Data3Bean {
        private String photo;
        private String catalogName;
        private String minPrice;
        private String maxPrice;
        private String carid;

        public String getPhoto() {
            return photo;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public String getMaxPrice() {
            return maxPrice;
        }

        public String getCarid() {
            return carid;
        }
    }
}
