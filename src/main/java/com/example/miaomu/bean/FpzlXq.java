/*
 * Holds one fangpian object under data with content and add_time strings; unlike FpzlBean's
 * entries it has no id or pic, and it is a separate nested type.
 */
package com.example.miaomu.bean;

public class FpzlXq {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private FangpianBean fangpian;

        public FangpianBean getFangpian() {
            return fangpian;
        }

        public static class FangpianBean {
            private String add_time;
            private String content;

            public String getAdd_time() {
                return add_time;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
