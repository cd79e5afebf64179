/*
 * Holds one Wi-Fi network's ssid, authentication, encryption and rssi, and carries it across
 * Android Parcels. The three-argument constructor leaves rssi at 0, and toString leaves rssi out.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wifi implements Parcelable {
    private String ssid;
    private String authentication;
    private String encryption;
    private int rssi;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Wifi() {
    }

    public Wifi(int rssi, String ssid, String authentication, String encryption) {
        this.rssi = rssi;
        this.ssid = ssid;
        this.authentication = authentication;
        this.encryption = encryption;
    }

    /**
     * rssi keeps its default of 0 here.
     */
    public Wifi(String ssid, String authentication, String encryption) {
        this.ssid = ssid;
        this.authentication = authentication;
        this.encryption = encryption;
    }

    @Override
    public String toString() {
        return "Wifi{" +
                "ssid='" + ssid + '\'' +
                ", authentication='" + authentication + '\'' +
                ", encryption='" + encryption + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order rssi, ssid, authentication, encryption, which the Parcel
        // constructor reads in the same order. A change to one needs the same change to the other.
        dest.writeInt(this.rssi);
        dest.writeString(this.ssid);
        dest.writeString(this.authentication);
        dest.writeString(this.encryption);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Wifi(Parcel in) {
        this.rssi = in.readInt();
        this.ssid = in.readString();
        this.authentication = in.readString();
        this.encryption = in.readString();
    }

    /**
     * Android uses this creator to rebuild Wifi instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Wifi> CREATOR = new Parcelable.Creator<Wifi>() {
        @Override
        public Wifi createFromParcel(Parcel source) {
            return new Wifi(source);
        }

        @Override
        public Wifi[] newArray(int size) {
            return new Wifi[size];
        }
    };
}
