/*
 * Maps a reply whose data holds zuji, a list of entries that each carry nickname, phone, add_time
 * and pic as strings.
 */
package com.example.miaomu.bean;

import java.util.List;

public class ZjBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ZujiBean> zuji;

        /**
         * Returns null, not an empty list, when zuji was never filled, so callers must check
         * before iterating.
         */
        public List<ZujiBean> getZuji() {
            return zuji;
        }

        public static class ZujiBean {
            private String nickname;
            private String phone;
            private String add_time;
            private String pic;

            public String getNickname() {
                return nickname;
            }

            public String getPhone() {
                return phone;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
