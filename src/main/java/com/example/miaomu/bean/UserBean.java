/*
 * Holds one user record under data: ten strings and an int user_rank, which reads 0 if unset.
 */
package com.example.miaomu.bean;

public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String trueName;
        /**
         * tel and phone are separate fields, and neither is filled from the other.
         */
        private String tel;
        private String phone;
        private String pic;
        private String address;
        private String brief;
        /**
         * user_rank is the only int here; the same key name appears as an int in the Rank2 and
         * UserRankBean entries.
         */
        private int user_rank;
        /**
         * start_time, end_time and rank_time stay as strings; nothing here parses or orders them.
         */
        private String start_time;
        private String end_time;
        private String rank_time;

        public String getNickname() {
            return nickname;
        }

        public String getTrueName() {
            return trueName;
        }

        public String getTel() {
            return tel;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public String getAddress() {
            return address;
        }

        public String getBrief() {
            return brief;
        }

        public int getUser_rank() {
            return user_rank;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getRank_time() {
            return rank_time;
        }
    }
}
