/*
 * Kinds of map point; each constant's number is both the name Gson reads and writes and the value
 * getNumVal returns.
 */
package com.selvebex.parenttracker.enums;

import com.google.gson.annotations.SerializedName;

public enum  MapPointType {

    @SerializedName("1")
    DROP(1),
    @SerializedName("2")
    PICKUP(2),
    @SerializedName("3")
    PICKUP_DROP(3);

    private int numVal;

    MapPointType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
