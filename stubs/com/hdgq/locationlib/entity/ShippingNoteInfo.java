// Stand-in for the national freight platform SDK's shipping note (see LocationOpenApi).
package com.hdgq.locationlib.entity;

public class ShippingNoteInfo {
    public String shippingNoteNumber;
    public String serialNumber;
    public String startCountrySubdivisionCode = "";
    public String endCountrySubdivisionCode = "";
    public String driverName;
    public String vehicleNumber;
    public String startLocationText;
    public String endLocationText;
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;
    public long interval;

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String value) {
        shippingNoteNumber = value;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        serialNumber = value;
    }

    public String getStartCountrySubdivisionCode() {
        return startCountrySubdivisionCode;
    }

    public void setStartCountrySubdivisionCode(String value) {
        startCountrySubdivisionCode = value;
    }

    public String getEndCountrySubdivisionCode() {
        return endCountrySubdivisionCode;
    }

    public void setEndCountrySubdivisionCode(String value) {
        endCountrySubdivisionCode = value;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String value) {
        driverName = value;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String value) {
        vehicleNumber = value;
    }

    public String getStartLocationText() {
        return startLocationText;
    }

    public void setStartLocationText(String value) {
        startLocationText = value;
    }

    public String getEndLocationText() {
        return endLocationText;
    }

    public void setEndLocationText(String value) {
        endLocationText = value;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double value) {
        startLatitude = value;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double value) {
        startLongitude = value;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double value) {
        endLatitude = value;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double value) {
        endLongitude = value;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long value) {
        interval = value;
    }
}
