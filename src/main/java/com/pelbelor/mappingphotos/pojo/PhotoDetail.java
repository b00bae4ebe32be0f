package com.pelbelor.mappingphotos.pojo;

/**
 * One label/value row of the details screen.
 */
public class PhotoDetail {
    public final String label;
    public final String value;

    public PhotoDetail(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
