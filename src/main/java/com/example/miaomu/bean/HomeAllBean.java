/*
 * Holds a list under data.list whose items carry an int id and an int type, plus name, number,
 * guige and pic strings.
 */
package com.example.miaomu.bean;

import java.util.List;

public class HomeAllBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private int type;
            private String name;
            private String number;
            private String guige;
            private String pic;

            public int getId() {
                return id;
            }

            /**
             * type is a bare int, and nothing here names its values.
             */
            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            /**
             * number is a String, so arithmetic or numeric sorting needs parsing, and
             * Integer.parseInt throws on text that is not digits.
             */
            public String getNumber() {
                return number;
            }

            public String getGuige() {
                return guige;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
