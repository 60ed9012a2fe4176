/*
 * Holds under data an int all_page and a tg_user list whose entries have nickname, pic and
 * register_time strings and an int user_rank.
 */
package com.example.miaomu.bean;

import java.util.List;

public class Wdtd {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int all_page;
        private List<TgUserBean> tg_user;

        /**
         * all_page reads 0 when unset, the same as a real zero.
         */
        public int getAll_page() {
            return all_page;
        }

        /**
         * tg_user may be null rather than empty if it was never set.
         */
        public List<TgUserBean> getTg_user() {
            return tg_user;
        }

        public static class TgUserBean {
            private String nickname;
            private String pic;
            private String register_time;
            private int user_rank;

            public String getNickname() {
                return nickname;
            }

            public String getPic() {
                return pic;
            }

            public String getRegister_time() {
                return register_time;
            }

            public int getUser_rank() {
                return user_rank;
            }
        }
    }
}
