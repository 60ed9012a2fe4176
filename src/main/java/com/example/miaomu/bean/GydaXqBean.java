/*
 * Reaches one detail record through data.gongying, with an int id, many strings, an image list and
 * three more int fields. Inside this file the nested GongyingBean shadows the top-level
 * GongyingBean of this package, so the field type below is the nested class.
 */
package com.example.miaomu.bean;

import java.util.List;

public class GydaXqBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Resolves to DataBean's own nested GongyingBean, so a variable of the top-level
         * GongyingBean type cannot hold this object.
         */
        private GongyingBean gongying;

        public GongyingBean getGongying() {
            return gongying;
        }

        public static class GongyingBean {
            private int id;
            /**
             * user_id is a String while id is an int, so comparing the two needs a conversion.
             */
            private String user_id;
            private String name;
            private String guige;
            private String chandi;
            private String trueName;
            private String phone;
            private String content;
            private String brief;
            private String nickname;
            private String pic;
            /**
             * image is null rather than empty when unset, so check it before iterating.
             */
            private List<String> image;
            private String fx_url;
            private int user_rank;
            private int add_nian;
            private int zuji_number;

            public int getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getName() {
                return name;
            }

            public String getGuige() {
                return guige;
            }

            public String getChandi() {
                return chandi;
            }

            public String getTrueName() {
                return trueName;
            }

            public String getPhone() {
                return phone;
            }

            public String getContent() {
                return content;
            }

            public String getBrief() {
                return brief;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPic() {
                return pic;
            }

            public List<String> getImage() {
                return image;
            }

            public String getFx_url() {
                return fx_url;
            }

            public int getUser_rank() {
                return user_rank;
            }

            public int getAdd_nian() {
                return add_nian;
            }

            public int getZuji_number() {
                return zuji_number;
            }
        }
    }
}
