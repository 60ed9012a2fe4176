/*
 * Holds a list under data.qiugou whose entries mix strings with four int fields: id, zuji_number,
 * user_rank and add_nian. This nested QiugouBean is its own type and cannot be used in place of
 * the classes of the same simple name in QgListBean, OtherGyBean and the other beans.
 */
package com.example.miaomu.bean;

import java.util.List;

public class GongyingBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<QiugouBean> qiugou;

        public List<QiugouBean> getQiugou() {
            return qiugou;
        }

        public static class QiugouBean {
            private int id;
            private String name;
            private String guige;
            private String pic;
            private String chandi;
            private int zuji_number;
            private String add_time;
            private String nickname;
            private int user_rank;
            private int add_nian;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getGuige() {
                return guige;
            }

            public String getPic() {
                return pic;
            }

            public String getChandi() {
                return chandi;
            }

            /**
             * The int fields default to 0 when unset, so an absent value reads the same as a real
             * zero.
             */
            public int getZuji_number() {
                return zuji_number;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getNickname() {
                return nickname;
            }

            public int getUser_rank() {
                return user_rank;
            }

            public int getAdd_nian() {
                return add_nian;
            }
        }
    }
}
