package com.qd.api.json;

/** The latest app version that the server offers. */
public class AppInfoJson {
    public String app_version;
    public String update_content;
    public String appPath;
}
