package com.qd.api.json;

/** The address that the server found for a position. */
public class LocationDetail {
    public String formatted_address;
}
