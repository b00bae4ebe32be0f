package com.pelbelor.mappingphotos.pojo;

/**
 * One scanned photo or video. Callers pass the longitude as lat and the latitude as log, and read
 * the position back as new LatLng(log, lat). time is the EXIF DateTime, date the GPS date stamp.
 * Two entries are equal when their paths are.
 */
public class PictureData {
    public float lat, log;
    public String date, time, path, altitude, orientation;

    public PictureData(float lat, float log, String date, String time, String path, String altitude,
                       String orientation) {
        this.lat = lat;
        this.log = log;
        this.date = date;
        this.time = time;
        this.path = path;
        this.altitude = altitude;
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PictureData && path != null && path.equals(((PictureData) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
