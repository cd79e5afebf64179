/*
 * Accumulates heart-rate samples into a running total, a sample count and a running maximum and
 * minimum, alongside calorie, score and six Z counters that callers set directly, and carries all
 * of it across Android Parcels. Callers add each sample with addHeartRate and count it with
 * numberPlusPlus. Both averages divide the total by that count, so both calls are needed once per
 * sample for the average to be right. The minimum starts at Integer.MAX_VALUE as an unset mark,
 * which getMinRate reports as 0. writeToParcel and the Parcel constructor must handle the twelve
 * fields in the same order.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 心率数据
 */
public class HeartData implements Parcelable {
    /**
     * Sum of every sample passed to addHeartRate, kept as a long so the sum has far more room than
     * an int.
     */
    private long totalRate;
    private int rateNum;
    private float calorie;
    private int maxRate = 0;
    /**
     * Integer.MAX_VALUE means no minimum has been seen yet. getMinRate turns it into 0, while
     * toString and the Parcel carry the raw mark.
     */
    private int minRate = Integer.MAX_VALUE;
    private int Z0;
    private int Z1;
    private int Z2;
    private int Z3;
    private int Z4;
    private int Z5;
    private float totalScore;

    public HeartData() {
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public long getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(long totalRate) {
        this.totalRate = totalRate;
    }

    /**
     * 避免被外部除以0
     */
    public int getRateNum() {
        // With no counted samples getAvgHeartRate divides by 1, so it returns totalRate itself,
        // which is 0 if nothing was added.
        return rateNum == 0 ? 1 : rateNum;
    }

    public void setRateNum(int rateNum) {
        this.rateNum = rateNum;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    public int getMinRate() {
        if (minRate == Integer.MAX_VALUE) {
            return 0;
        } else {
            return minRate;
        }
    }

    /**
     * Folds one sample into the running minimum. A 0 sample is ignored. A stored 0, as set through
     * setMinRate or read from a Parcel, is treated like the unset mark, so a stored 0 followed by
     * a sample of 72 gives 72, not 0.
     */
    public void setMinRateValue(int minRate) {
        if (minRate == 0) return;
        if (this.minRate == 0) {
            this.minRate = Integer.MAX_VALUE;
        }
        this.minRate = Math.min(this.minRate, minRate);
    }

    /**
     * Keeps the larger of the stored maximum and the sample. Because maxRate starts at 0, samples
     * of 80 and then 65 leave 80.
     */
    public void setMaxRateValue(int maxRate) {
        this.maxRate = Math.max(this.maxRate, maxRate);
    }

    public void setMinRate(int minRate) {
        this.minRate = minRate;
    }

    public int getAvgHeartRate() {
        // Integer division drops the fraction: totalRate 455 over rateNum 6 gives 75.
        return (int) (totalRate / getRateNum());
    }

    public void numberPlusPlus() {
        rateNum++;
    }

    public void addHeartRate(int heartRate) {
        totalRate += heartRate;
    }

    public int getZ0() {
        return Z0;
    }

    public void setZ0(int z0) {
        Z0 = z0;
    }

    public int getZ1() {
        return Z1;
    }

    public void setZ1(int z1) {
        Z1 = z1;
    }

    public int getZ2() {
        return Z2;
    }

    public void setZ2(int z2) {
        Z2 = z2;
    }

    public int getZ3() {
        return Z3;
    }

    public void setZ3(int z3) {
        Z3 = z3;
    }

    public int getZ4() {
        return Z4;
    }

    public void setZ4(int z4) {
        Z4 = z4;
    }

    public int getZ5() {
        return Z5;
    }

    public void setZ5(int z5) {
        Z5 = z5;
    }

    @Override
    public String toString() {
        return "HeartData{" +
                "totalRate=" + totalRate +
                ", rateNum=" + rateNum +
                ", calorie=" + calorie +
                ", maxRate=" + maxRate +
                ", minRate=" + minRate +
                ", Z0=" + Z0 +
                ", Z1=" + Z1 +
                ", Z2=" + Z2 +
                ", Z3=" + Z3 +
                ", Z4=" + Z4 +
                ", Z5=" + Z5 +
                '}';
    }

    /**
     * Unlike getAvgHeartRate, this returns 0 when no samples were counted instead of dividing by
     * 1. It is visible only within the package.
     */
    int getAVGHeart() {
        if (rateNum == 0) return 0;
        return (int) (totalRate / rateNum);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order written here is the order the Parcel constructor reads back. Adding or
        // reordering a field needs the same change in both places.
        dest.writeLong(this.totalRate);
        dest.writeInt(this.rateNum);
        dest.writeFloat(this.calorie);
        dest.writeInt(this.maxRate);
        dest.writeInt(this.minRate);
        dest.writeInt(this.Z0);
        dest.writeInt(this.Z1);
        dest.writeInt(this.Z2);
        dest.writeInt(this.Z3);
        dest.writeInt(this.Z4);
        dest.writeInt(this.Z5);
        dest.writeFloat(this.totalScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected HeartData(Parcel in) {
        this.totalRate = in.readLong();
        this.rateNum = in.readInt();
        this.calorie = in.readFloat();
        this.maxRate = in.readInt();
        this.minRate = in.readInt();
        this.Z0 = in.readInt();
        this.Z1 = in.readInt();
        this.Z2 = in.readInt();
        this.Z3 = in.readInt();
        this.Z4 = in.readInt();
        this.Z5 = in.readInt();
        this.totalScore = in.readFloat();
    }

    /**
     * Android uses this creator to rebuild HeartData instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<HeartData> CREATOR = new Parcelable.Creator<HeartData>() {
        @Override
        public HeartData createFromParcel(Parcel source) {
            return new HeartData(source);
        }

        @Override
        public HeartData[] newArray(int size) {
            return new HeartData[size];
        }
    };
}
