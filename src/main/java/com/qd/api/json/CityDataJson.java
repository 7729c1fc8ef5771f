package com.qd.api.json;

import java.util.List;

/** A province with its cities, as the server lists them. */
public class CityDataJson {
    public String province;
    public List<String> city;
}
