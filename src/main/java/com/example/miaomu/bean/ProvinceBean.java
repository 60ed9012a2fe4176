/*
 * Nests cities (AttrBean) inside provinces (DataBean), each with an int id and a name. A
 * province's attr list may be null, so city lookups need a null check.
 */
package com.example.miaomu.bean;

import java.util.List;

/**
 * The shape of assets/area.json: provinces, each with its cities in attr.
 */
public class ProvinceBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private List<AttrBean> attr;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Entries keep the order they were read in; nothing here sorts them or indexes them by id.
         */
        public List<AttrBean> getAttr() {
            return attr;
        }

        public static class AttrBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
