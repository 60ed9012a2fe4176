/*
 * Reaches a single item through data.news, carrying title, pic and content strings; each level can
 * be null, so a caller must check getData() and getNews() before reading them.
 */
package com.example.miaomu.bean;

public class DylmXqBean {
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
            private String pic;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
