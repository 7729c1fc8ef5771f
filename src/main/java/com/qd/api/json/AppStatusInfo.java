package com.qd.api.json;

/** The driver's certification state as the server keeps it. */
public class AppStatusInfo {
    public String identification;
    public String federationID;
    public String appAuthenticationStatus;
}
