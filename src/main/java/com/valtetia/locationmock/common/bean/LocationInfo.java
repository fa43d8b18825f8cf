/*
 * A serializable holder for a place name and its latitude and longitude in degrees.
 * MockLocationService reads it from the MSG_LOCATION_INFO extra and copies the coordinates into
 * the mocked Location. The fixed serialVersionUID keeps serialized copies compatible as long as
 * the fields stay the same.
 */
package com.valtetia.locationmock.common.bean;

import java.io.Serializable;

/**
 * A named location to mock, passed between the floating bar and the location service.
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
