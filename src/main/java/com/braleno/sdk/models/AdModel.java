/*
 * An ad slot: id forms the server request path and displayName is its text form. equals is not
 * overridden, so object identity matters.
 */
package com.braleno.sdk.models;

public class AdModel {

    public final String id;
    public final String displayName;

    public AdModel(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
