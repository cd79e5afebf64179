/*
 * Represents the signed-in coach: id, mobile, name, avatar fields, address, birth date and sex,
 * all of them strings. It is Parcelable so it can be handed between Android components, and the
 * Parcel constructor must read the nine strings in exactly the order writeToParcel writes them.
 * userId, headName and headColor have no setters, so after construction only the Parcel
 * constructor sets them.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教练(当前用户)
 */
public class User implements Parcelable {

    private String userId;
    private String mobile;
    private String realName;
    private String headImg;
    private String headName;
    private String headColor;
    private String address;
    private String birthDate;
    private String sex;

    public String getUserId() {
        return userId;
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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadName() {
        return headName;
    }

    public String getHeadColor() {
        return headColor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public User() {
    }

    /**
     * Every field is a string, so a reordered read fails silently: swapping address and birthDate
     * here would put the birth date into address. Null values round-trip as null through
     * readString and writeString.
     */
    protected User(Parcel in) {
        userId = in.readString();
        mobile = in.readString();
        realName = in.readString();
        headImg = in.readString();
        headName = in.readString();
        headColor = in.readString();
        address = in.readString();
        birthDate = in.readString();
        sex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(mobile);
        dest.writeString(realName);
        dest.writeString(headImg);
        dest.writeString(headName);
        dest.writeString(headColor);
        dest.writeString(address);
        dest.writeString(birthDate);
        dest.writeString(sex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this field by name to rebuild a User, or an array of them, from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
