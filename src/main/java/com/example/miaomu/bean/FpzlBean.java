/*
 * Holds a list of fangpian entries under data, each with an int id and new_content, add_time and
 * pic strings.
 */
package com.example.miaomu.bean;

import java.util.List;

public class FpzlBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FangpianBean> fangpian;

        public List<FangpianBean> getFangpian() {
            return fangpian;
        }

        public static class FangpianBean {
            private int id;
            private String new_content;
            private String add_time;
            private String pic;

            public int getId() {
                return id;
            }

            public String getNew_content() {
                return new_content;
            }

            /**
             * add_time is kept as a plain String; nothing here parses or validates it.
             */
            public String getAdd_time() {
                return add_time;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
