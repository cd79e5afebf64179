/*
 * Holds one training action inside an appointment plan (name, equipment and the integer counts
 * groups, nums, times, weight and intervals) and lets Android move it between components as a
 * Parcel. writeToParcel and the Parcel constructor form a pair: CREATOR calls the constructor,
 * which must read the fields in the same order writeToParcel wrote them.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预约里的训练动作
 */
public class Action implements Parcelable {

    private String actionId;
    private String name;
    private String equipment;
    private int groups;
    private int nums;
    private int times;
    private int weight;
    private int intervals;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public int getGroups() {
        return groups;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getIntervals() {
        return intervals;
    }

    public void setIntervals(int intervals) {
        this.intervals = intervals;
    }

    public Action() {
    }

    /**
     * Reads strictly in writeToParcel's order: three strings, then five ints. Swapping two readInt
     * calls, say groups and nums, raises no error but gives each field the other's value.
     */
    protected Action(Parcel in) {
        actionId = in.readString();
        name = in.readString();
        equipment = in.readString();
        groups = in.readInt();
        nums = in.readInt();
        times = in.readInt();
        weight = in.readInt();
        intervals = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionId);
        dest.writeString(name);
        dest.writeString(equipment);
        dest.writeInt(groups);
        dest.writeInt(nums);
        dest.writeInt(times);
        dest.writeInt(weight);
        dest.writeInt(intervals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this exact static field name when rebuilding an Action, including the lists
     * that Appointment reads with createTypedArrayList.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
