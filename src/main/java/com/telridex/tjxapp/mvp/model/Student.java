/*
 * Represents a student with contact and profile strings, an age, the int binded, avatar fields and
 * an optional nested appointment, and carries it across Android components as a Parcel. Identity
 * is the studentId alone: equals and hashCode use only that field, so lists and sets treat two
 * objects with the same id as one student even when their other fields differ. Only mobile,
 * realName and sex have setters.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学员
 */
public class Student implements Parcelable {

    private String studentId;
    private String mobile;
    private String realName;
    private String sex;
    private int age;
    private String birthDate;
    private String address;
    private String lastHeight;
    private String headImg;
    private String headName;
    private String headColor;
    private String pinyin;
    private String tag;
    private int binded;
    private Appointment appointment;

    public String getStudentId() {
        return studentId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAddress() {
        return address;
    }

    public String getLastHeight() {
        return lastHeight;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getHeadName() {
        return headName;
    }

    public String getHeadColor() {
        return headColor;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getTag() {
        return tag;
    }

    public int getBinded() {
        return binded;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public Student() {
    }

    /**
     * Reads in writeToParcel's order: four strings, the int age, eight strings, the int binded,
     * then the appointment. Moving a field in one method but not the other shifts every later
     * value.
     */
    protected Student(Parcel in) {
        studentId = in.readString();
        mobile = in.readString();
        realName = in.readString();
        sex = in.readString();
        age = in.readInt();
        birthDate = in.readString();
        address = in.readString();
        lastHeight = in.readString();
        headImg = in.readString();
        headName = in.readString();
        headColor = in.readString();
        pinyin = in.readString();
        tag = in.readString();
        binded = in.readInt();
        // Appointment in turn parcels its student, so the nesting ends only when one side is null.
        appointment = in.readParcelable(Appointment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(studentId);
        dest.writeString(mobile);
        dest.writeString(realName);
        dest.writeString(sex);
        dest.writeInt(age);
        dest.writeString(birthDate);
        dest.writeString(address);
        dest.writeString(lastHeight);
        dest.writeString(headImg);
        dest.writeString(headName);
        dest.writeString(headColor);
        dest.writeString(pinyin);
        dest.writeString(tag);
        dest.writeInt(binded);
        dest.writeParcelable(appointment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The identity check comes first, so a student with a null studentId still equals itself. Two
     * distinct students with null ids are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        // Students are equal by studentId.
        return obj == this || obj instanceof Student && studentId != null && studentId.equals(((Student) obj).getStudentId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: students that are equal by id share that id's hash, and every
        // student with a null id hashes to 0.
        return studentId == null ? 0 : studentId.hashCode();
    }

    /**
     * Android finds this field by name when unparceling, including for the readParcelable call in
     * Appointment.
     */
    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
