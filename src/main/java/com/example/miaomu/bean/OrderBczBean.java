/*
 * Holds a list of fangpian records under data, each with an int id and status plus strings for the
 * times, pic, content and reason.
 */
package com.example.miaomu.bean;

import java.io.Serializable;
import java.util.List;

public class OrderBczBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FangpianBean> fangpian;

        public List<FangpianBean> getFangpian() {
            return fangpian;
        }

        /**
         * Only this inner class is Serializable, so a record can go into an Intent or Bundle while
         * the wrappers cannot. Without an explicit serialVersionUID, adding or removing a field
         * changes the computed one and breaks reading older serialized forms.
         */
        public static class FangpianBean implements Serializable {
            private int id;
            private String order_sn;
            private int status;
            private String add_time;
            private String shenhe_time;
            private String pic;
            private String content;
            private String reason;

            public int getId() {
                return id;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            public int getStatus() {
                return status;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getShenhe_time() {
                return shenhe_time;
            }

            public String getPic() {
                return pic;
            }

            public String getContent() {
                return content;
            }

            public String getReason() {
                return reason;
            }
        }
    }
}
