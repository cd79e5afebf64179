/*
 * Describes a venue with an id, name, address, province, city, district, coordinates as strings
 * and a default-venue marker, and can be passed between Android components as a Parcel. Two venues
 * are equal when their venueIds match, and hashCode uses the same id. Only defaultVenue can be
 * changed after construction.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场馆
 */
public class Venue implements Parcelable {

    private String venueId;
    private String name;
    private String address;
    private String province;
    private String city;
    private String district;
    private String latitude;
    private String longitude;
    /**
     * A nullable Integer rather than an int, so a missing value stays distinct from 0. That is why
     * it is parceled with writeValue and readValue.
     */
    private Integer defaultVenue;

    public String getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Integer getDefaultVenue() {
        return defaultVenue;
    }

    public void setDefaultVenue(Integer defaultVenue) {
        this.defaultVenue = defaultVenue;
    }

    public Venue() {
    }

    protected Venue(Parcel in) {
        venueId = in.readString();
        name = in.readString();
        address = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        // readValue returns Object, hence the cast. It restores null when writeValue wrote null,
        // which readInt could not do.
        defaultVenue = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeValue(defaultVenue);
    }

    /** The same venue (GymListActivity finds an edited one in its list by this). */
    @Override
    public boolean equals(Object o) {
        // Equality needs a non-null venueId, so a venue without one matches nothing.
        return o instanceof Venue && venueId != null && venueId.equals(((Venue) o).venueId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return venueId == null ? 0 : venueId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
