/*
 * Holds a list under data.qiugou of items with an int id, name, guige and pic strings, and an int
 * is_own. Its nested QiugouBean is a separate type from the same-named classes in the other beans.
 */
package com.example.miaomu.bean;

import java.util.List;

public class OtherGyBean {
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
            private int is_own;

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

            /**
             * is_own is held as an int, not a boolean, and reads 0 when unset.
             */
            public int getIs_own() {
                return is_own;
            }
        }
    }
}
