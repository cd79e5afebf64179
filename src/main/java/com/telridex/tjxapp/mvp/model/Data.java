/*
 * Wraps a polled response in one generic data field. Each DataBean holds one device's id, its
 * current reading, its running totals and a timed list of heart-rate samples. The nested beans
 * have getters only, so each poll gives a read-only snapshot.
 */
package com.telridex.tjxapp.mvp.model;

import java.util.List;

/**
 * 集线器(hub)轮询返回的数据: data 为每个设备一条 DataBean
 */
public class Data<T> {

    private T data;

    public T getData() {
        return data;
    }

    /**
     * Fields not set keep Java defaults: zero for the ints and the float, and null for the nested
     * objects and the list. Check getRealTime and getTimeList before using them.
     */
    public static class DataBean {
        private int id;
        private RealTimeBean realTime;
        private RecordCountBean recordCount;
        private List<TimeListBean> timeList;

        public int getId() {
            return id;
        }

        public RealTimeBean getRealTime() {
            return realTime;
        }

        public RecordCountBean getRecordCount() {
            return recordCount;
        }

        public List<TimeListBean> getTimeList() {
            return timeList;
        }

        // 当前心率和电量
        public static class RealTimeBean {
            private int heartRate;
            private int battery;

            public int getHeartRate() {
                return heartRate;
            }

            public int getBattery() {
                return battery;
            }
        }

        // 累计: 卡路里, 次数, 心率总和
        public static class RecordCountBean {
            private float calore;
            private int sumCount;
            private int totalRate;

            public float getCalore() {
                return calore;
            }

            public int getSumCount() {
                return sumCount;
            }

            public int getTotalRate() {
                return totalRate;
            }
        }

        // 一次心率 r 和它的时间 t
        public static class TimeListBean {
            private int r;
            private String t;

            public int getR() {
                return r;
            }

            public String getT() {
                return t;
            }
        }
    }
}
