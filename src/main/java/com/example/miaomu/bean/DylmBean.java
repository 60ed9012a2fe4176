/*
 * Nests a list of items under data.list, each with an int id and three strings; with no setters or
 * constructors, values arrive only by writing the private fields directly.
 */
package com.example.miaomu.bean;

import java.util.List;

public class DylmBean {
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
            private String title;
            private String profile;
            private String pic;

            /**
             * An id absent from the source stays 0, which cannot be told apart from a real 0.
             */
            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getProfile() {
                return profile;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
