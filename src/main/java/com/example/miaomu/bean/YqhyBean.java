/*
 * Holds a reply's data.ewm string, and getEwm() returns null until a value is filled in.
 */
package com.example.miaomu.bean;

public class YqhyBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ewm;

        public String getEwm() {
            return ewm;
        }
    }
}
