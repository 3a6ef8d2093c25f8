/*
 * Mirrors the nested shape of the tracking answer, so a reader walks PaeResult_ to Data to Info to
 * the list of InfoItem steps. The classes have getters only, so their values come only from
 * whatever fills the private fields directly.
 */
package com.caltavio.app.model;

import java.util.ArrayList;

/**
 * The answer of the express-tracking query: status 0 is success, data.info.context lists the
 * tracking steps (time in unix seconds).
 */
public class Shipping {

    public static class PaeResult_ {
        private int status;
        private String msg;
        private Data data;

        /**
         * Only status decides success; data and the levels below it can still be null, so check
         * each level before reading context.
         */
        public boolean isSuccess() {
            return status == 0;
        }

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private Info info;

        public Info getInfo() {
            return info;
        }
    }

    public static class Info {
        private ArrayList<InfoItem> context;

        /**
         * Returns the list itself, so changing it changes this Info.
         */
        public ArrayList<InfoItem> getContext() {
            return context;
        }
    }

    public static class InfoItem {
        private long time;
        private String desc;

        public long getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }
    }
}
