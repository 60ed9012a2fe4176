/*
 * Maps a reply's data block: nickname, pic and fx_url are strings, and fk_number, user_rank and
 * add_nian are ints. With getters only, unfilled strings read as null and unfilled ints read as 0.
 */
package com.example.miaomu.bean;

public class ZhuyeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private int fk_number;
        private int user_rank;
        private int add_nian;
        private String pic;
        private String fx_url;

        public String getNickname() {
            return nickname;
        }

        public int getFk_number() {
            return fk_number;
        }

        public int getUser_rank() {
            return user_rank;
        }

        public int getAdd_nian() {
            return add_nian;
        }

        public String getPic() {
            return pic;
        }

        public String getFx_url() {
            return fx_url;
        }
    }
}
