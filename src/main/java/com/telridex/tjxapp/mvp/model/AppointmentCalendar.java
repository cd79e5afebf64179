/*
 * Carries one calendar slot: begin and end strings, an integer status with its display color
 * string, and the students booked into that slot. It exposes getters only, so nothing in this
 * class changes a slot after it is built.
 */
package com.telridex.tjxapp.mvp.model;

import java.util.ArrayList;

/**
 * 日历上的一个时段: 同一起止时间的预约
 */
public class AppointmentCalendar {

    private String orderBeginDate;
    private String orderEndDate;
    private int status;
    private String statusColor;
    private ArrayList<Student> student;

    public String getOrderBeginDate() {
        return orderBeginDate;
    }

    public String getOrderEndDate() {
        return orderEndDate;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public ArrayList<Student> getStudent() {
        return student;
    }
}
