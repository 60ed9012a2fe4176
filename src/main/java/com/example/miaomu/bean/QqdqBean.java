/*
 * Holds a list under data.kehu of entries that each carry five strings: nickname, phone,
 * register_time, token and pic. Unlike most beans here, its entries have no id field.
 */
package com.example.miaomu.bean;

import java.util.List;

public class QqdqBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<KehuBean> kehu;

        public List<KehuBean> getKehu() {
            return kehu;
        }

        public static class KehuBean {
            private String nickname;
            private String phone;
            private String register_time;
            private String token;
            private String pic;

            public String getNickname() {
                return nickname;
            }

            public String getPhone() {
                return phone;
            }

            /**
             * register_time is a raw String, so sorting or comparing by date needs parsing first.
             */
            public String getRegister_time() {
                return register_time;
            }

            public String getToken() {
                return token;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
