/*
 * Holds data as a list of entries, each with one pic string; with no setters, unset fields stay
 * null.
 */
package com.example.miaomu.bean;

import java.util.List;

public class BannerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
