package com.qd.api.json;

/** An item of a server-side list, such as a supported bank. */
public class ConfigItem {
    public Integer id;
    public String name;
    public String value;
}
