/*
 * Holds a plan's detail, two integer counts and a free-text remark, and passes it across Android
 * components as a Parcelable. writeToParcel and the Parcel constructor use the same three-field
 * order: personalNum, groupusculeNum, remark.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoursePlanContent implements Parcelable {
    private int personalNum;    // 单人人数
    private int groupusculeNum;    // 小组人数
    private String remark;    // 备注

    public int getPersonalNum() {
        return personalNum;
    }

    public void setPersonalNum(int personalNum) {
        this.personalNum = personalNum;
    }

    public int getGroupusculeNum() {
        return groupusculeNum;
    }

    public void setGroupusculeNum(int groupusculeNum) {
        this.groupusculeNum = groupusculeNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public CoursePlanContent() {
    }

    /**
     * The two counts are written first as ints and the remark last; a null remark is written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(personalNum);
        dest.writeInt(groupusculeNum);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Since both counts are ints, reading them in a different order from writeToParcel would swap
     * them without any error.
     */
    protected CoursePlanContent(Parcel in) {
        personalNum = in.readInt();
        groupusculeNum = in.readInt();
        remark = in.readString();
    }

    public static final Creator<CoursePlanContent> CREATOR = new Creator<CoursePlanContent>() {
        @Override
        public CoursePlanContent createFromParcel(Parcel in) {
            return new CoursePlanContent(in);
        }

        @Override
        public CoursePlanContent[] newArray(int size) {
            return new CoursePlanContent[size];
        }
    };
}
