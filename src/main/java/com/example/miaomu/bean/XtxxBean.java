/*
 * Holds a list under data.news of entries with an int id and title, add_time and pic strings. It
 * shares the name NewsBean with DylmXqBean's nested class, but the two are separate types with
 * different fields.
 */
package com.example.miaomu.bean;

import java.util.List;

public class XtxxBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewsBean> news;

        public List<NewsBean> getNews() {
            return news;
        }

        public static class NewsBean {
            private int id;
            private String title;
            private String add_time;
            private String pic;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
