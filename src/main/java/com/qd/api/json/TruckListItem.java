package com.qd.api.json;

/** One of the driver's trucks; status "30" is a truck in service. */
public class TruckListItem {
    public String truck_id;
    public String name;
    public String status;
}
