/*
 * Like Rank2, data is a bare list. Its entries carry user_rank as an int and rank_name, desc,
 * now_price and old_price strings, so it has desc where Rank2 has desc_new and adds old_price.
 */
package com.example.miaomu.bean;

import java.util.List;

public class UserRankBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int user_rank;
        private String rank_name;
        private String desc;
        private String now_price;
        private String old_price;

        public int getUser_rank() {
            return user_rank;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getDesc() {
            return desc;
        }

        public String getNow_price() {
            return now_price;
        }

        public String getOld_price() {
            return old_price;
        }
    }
}
