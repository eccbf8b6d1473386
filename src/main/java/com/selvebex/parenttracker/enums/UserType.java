/*
 * Kinds of user; each constant's number is both the name Gson reads and writes and the value
 * getNumVal returns.
 */
package com.selvebex.parenttracker.enums;

import com.google.gson.annotations.SerializedName;

public enum UserType {
    @SerializedName("1")
    PARENT(1),
    @SerializedName("2")
    STUDENT(2),
    @SerializedName("3")
    BUS(3);

    private int numVal;

    UserType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
