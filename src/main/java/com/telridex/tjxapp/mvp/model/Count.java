/*
 * Holds six integer counters as a plain data bean with getters and setters and no logic; each
 * counter is 0 until set, and setters accept any value, negatives included.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * 运营记录的数量类
 */
public class Count {
    /**
     * Unlike the Parcelable models beside it, this class does not implement Parcelable, so it
     * cannot be put into a Bundle as one.
     */
    private int appointment;
    private int classCount;
    private int classTime;
    private int classTotalCount;
    private int newMessage;
    private int todayCourse;

    public int getAppointment() {
        return appointment;
    }

    public void setAppointment(int appointment) {
        this.appointment = appointment;
    }

    public int getTodayCourse() {
        return todayCourse;
    }

    public void setTodayCourse(int todayCourse) {
        this.todayCourse = todayCourse;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    public int getClassCount() {
        return classCount;
    }

    public void setClassCount(int classCount) {
        this.classCount = classCount;
    }

    public int getClassTime() {
        return classTime;
    }

    public void setClassTime(int classTime) {
        this.classTime = classTime;
    }

    public int getClassTotalCount() {
        return classTotalCount;
    }

    public void setClassTotalCount(int classTotalCount) {
        this.classTotalCount = classTotalCount;
    }
}
