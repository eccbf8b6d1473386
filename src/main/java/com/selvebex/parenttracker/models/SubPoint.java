/*
 * Describes one map point as a Parcelable: an id, a title, a MapPointType, address parts,
 * longitude and latitude kept as strings, a primary flag, a trip id, a point id and an
 * ActiveForObj. writeToParcel and the private Parcel constructor, reached through CREATOR, must
 * agree on the order of all thirteen values. The enum travels by its name and the boolean as a
 * single byte, so the parcel holds only strings, one byte and one nested parcelable.
 */
package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvebex.parenttracker.enums.MapPointType;

public class SubPoint implements Parcelable {

    private ActiveForObj activeFor;
    private MapPointType type;
    private String apartment_number, building_number, _id, title, province, street_name, longitude, latitude, trip_id, pointId;
    private boolean isPrimary;

    /**
     * Reads the values in exactly the order writeToParcel wrote them.
     */
    private SubPoint(Parcel in) {
        this._id = in.readString();
        this.title = in.readString();
        // valueOf turns the stored name back into its constant. A name that is not in MapPointType
        // throws IllegalArgumentException.
        this.type = MapPointType.valueOf(in.readString());
        this.province = in.readString();
        this.street_name = in.readString();
        this.building_number = in.readString();
        this.apartment_number = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        // The flag is written as 1 for true and 0 for false, so any other byte reads back as
        // false.
        this.isPrimary = in.readByte() == 1;
        this.trip_id = in.readString();
        this.pointId = in.readString();
        // The class loader of ActiveForObj lets the parcel find that type's CREATOR when it
        // rebuilds the nested object.
        this.activeFor = in.readParcelable(ActiveForObj.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ActiveForObj getActiveFor() {
        return activeFor;
    }

    public String getApartment_number() {
        return apartment_number;
    }

    public String getBuilding_number() {
        return building_number;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPointId() {
        return pointId;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet_name() {
        return street_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public MapPointType getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setActiveFor(ActiveForObj activeFor) {
        this.activeFor = activeFor;
    }

    public void setApartment_number(String apartment_number) {
        this.apartment_number = apartment_number;
    }

    public void setBuilding_number(String building_number) {
        this.building_number = building_number;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStreet_name(String street_name) {
        this.street_name = street_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setType(MapPointType type) {
        this.type = type;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        // type must be set before parceling, because name() is called on it here.
        dest.writeString(type.name());
        dest.writeString(province);
        dest.writeString(street_name);
        dest.writeString(building_number);
        dest.writeString(apartment_number);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeString(trip_id);
        dest.writeString(pointId);
        // activeFor may be null: writeParcelable records the null and readParcelable gives null
        // back.
        dest.writeParcelable(activeFor, flags);
    }

    public static final Parcelable.Creator<SubPoint> CREATOR = new Parcelable.Creator<SubPoint>() {

        @Override
        public SubPoint createFromParcel(Parcel source) {
            return new SubPoint(source);
        }

        @Override
        public SubPoint[] newArray(int size) {
            return new SubPoint[size];
        }
    };
}
