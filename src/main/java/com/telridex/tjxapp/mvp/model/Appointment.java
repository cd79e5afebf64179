/*
 * Describes one booked session: student and plan ids, begin and end dates as strings, a remark, a
 * serial number, the list of actions to train, and the nested student and class record. It is
 * Parcelable so it can travel between screens. The Parcel constructor and writeToParcel must agree
 * on field order, and each nested object is handled by its own CREATOR. Of the fields, only
 * serialNumber has a setter.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 预约
 */
public class Appointment implements Parcelable {

    private String appointmentId;
    private String studentId;
    private String planId;
    private String orderBeginDate;
    private String orderEndDate;
    private String remark;
    private String serialNumber;
    private List<Action> content;
    private Student student;
    private ClassRecord classRecord;

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getPlanId() {
        return planId;
    }

    public String getOrderBeginDate() {
        return orderBeginDate;
    }

    public String getOrderEndDate() {
        return orderEndDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<Action> getContent() {
        return content;
    }

    public Student getStudent() {
        return student;
    }

    public ClassRecord getClassRecord() {
        return classRecord;
    }

    public Appointment() {
    }

    protected Appointment(Parcel in) {
        appointmentId = in.readString();
        studentId = in.readString();
        planId = in.readString();
        orderBeginDate = in.readString();
        orderEndDate = in.readString();
        remark = in.readString();
        serialNumber = in.readString();
        // The action list is rebuilt through Action.CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        content = in.createTypedArrayList(Action.CREATOR);
        // Student parcels its own appointment, so the chain Appointment → Student → Appointment is
        // followed until one link is null. Each nested object is written out in full, not as a
        // reference.
        student = in.readParcelable(Student.class.getClassLoader());
        classRecord = in.readParcelable(ClassRecord.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentId);
        dest.writeString(studentId);
        dest.writeString(planId);
        dest.writeString(orderBeginDate);
        dest.writeString(orderEndDate);
        dest.writeString(remark);
        dest.writeString(serialNumber);
        dest.writeTypedList(content);
        dest.writeParcelable(student, flags);
        dest.writeParcelable(classRecord, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
