/*
 * Describes one course category with its id, names, intro, color and image strings, and can be
 * passed between Android components as a Parcel. All six fields are strings, so the Parcel
 * constructor and writeToParcel handle them with readString and writeString in one fixed order.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程分类
 */
public class CourseType implements Parcelable {

    private String courseCid;
    private String name;
    private String intro;
    private String courseName;
    private String courseColor;
    private String courseImg;

    public String getCourseCid() {
        return courseCid;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseColor() {
        return courseColor;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public CourseType() {
    }

    /**
     * The order here must match writeToParcel's. Because every field is a string, a mismatch
     * raises no error and just moves text into the wrong field, for example name into intro.
     */
    protected CourseType(Parcel in) {
        courseCid = in.readString();
        name = in.readString();
        intro = in.readString();
        courseName = in.readString();
        courseColor = in.readString();
        courseImg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseCid);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(courseName);
        dest.writeString(courseColor);
        dest.writeString(courseImg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseType> CREATOR = new Creator<CourseType>() {
        @Override
        public CourseType createFromParcel(Parcel in) {
            return new CourseType(in);
        }

        @Override
        public CourseType[] newArray(int size) {
            return new CourseType[size];
        }
    };
}
