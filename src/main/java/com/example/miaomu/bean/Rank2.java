/*
 * Unlike the object-wrapped beans, data here is the list itself; each entry has an int user_rank
 * and rank_name, desc_new and now_price strings.
 */
package com.example.miaomu.bean;

import java.util.List;

public class Rank2 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int user_rank;
        private String rank_name;
        private String desc_new;
        private String now_price;

        public int getUser_rank() {
            return user_rank;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getDesc_new() {
            return desc_new;
        }

        /**
         * now_price is text, not a number.
         */
        public String getNow_price() {
            return now_price;
        }
    }
}
