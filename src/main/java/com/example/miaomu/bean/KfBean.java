/*
 * Wraps one string, kf_phone, inside data; getData() returns null until that field is set.
 */
package com.example.miaomu.bean;

public class KfBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String kf_phone;

        public String getKf_phone() {
            return kf_phone;
        }
    }
}
