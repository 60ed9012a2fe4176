/*
 * Holds a list under data.list of items with an int id and name, name0, name1 and pic strings.
 */
package com.example.miaomu.bean;

import java.util.List;

public class HomeTitleBean {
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
            private String name;
            private String name0;
            private String name1;
            private String pic;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /**
             * name0 and name1 are separate fields beside name; nothing here relates them or fills
             * one from another.
             */
            public String getName0() {
                return name0;
            }

            public String getName1() {
                return name1;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
