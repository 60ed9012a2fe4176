/*
 * Maps a reply nested as data.news, where news carries a title, add_time and content as strings.
 * It has getters only, so nothing here sets a field, and any value not filled in from outside
 * stays null.
 */
package com.example.miaomu.bean;

public class XtxxXqBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private NewsBean news;

        public NewsBean getNews() {
            return news;
        }

        public static class NewsBean {
            private String title;
            private String add_time;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getAdd_time() {
                return add_time;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
