/*
 * Reaches one detail record through data.qiugou, holding its own strings and ints, among them time
 * and time_name alongside add_time, plus user_id, phone, fx_url and content. Its nested QiugouBean
 * has more fields than the same-named list item classes and cannot stand in for them.
 */
package com.example.miaomu.bean;

public class QgdtXqBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private QiugouBean qiugou;

        public QiugouBean getQiugou() {
            return qiugou;
        }

        public static class QiugouBean {
            private int id;
            /**
             * user_id is a String but id is an int, so matching the two needs a conversion.
             */
            private String user_id;
            private String name;
            private String number;
            private String guige;
            private String content;
            private String trueName;
            private String phone;
            /**
             * time and time_name are two independent strings; nothing here keeps them consistent
             * with each other.
             */
            private String time;
            private String time_name;
            private String add_time;
            /**
             * The int fields (id, add_nian, zuji_number, user_rank) read 0 when unset, the same as
             * a real zero.
             */
            private int add_nian;
            private int zuji_number;
            private String nickname;
            private String pic;
            /**
             * fx_url is kept as given; nothing here builds or checks it.
             */
            private String fx_url;
            private int user_rank;

            public int getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getName() {
                return name;
            }

            public String getNumber() {
                return number;
            }

            public String getGuige() {
                return guige;
            }

            public String getContent() {
                return content;
            }

            public String getTrueName() {
                return trueName;
            }

            public String getPhone() {
                return phone;
            }

            public String getTime() {
                return time;
            }

            public String getTime_name() {
                return time_name;
            }

            public String getAdd_time() {
                return add_time;
            }

            public int getAdd_nian() {
                return add_nian;
            }

            public int getZuji_number() {
                return zuji_number;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPic() {
                return pic;
            }

            public String getFx_url() {
                return fx_url;
            }

            public int getUser_rank() {
                return user_rank;
            }
        }
    }
}
