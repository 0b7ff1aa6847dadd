package com.alreza.locate.model.device;

import java.io.Serializable;
import java.util.List;

/**
 * Data is null until set. Serializing this object also requires the list instance to be
 * Serializable.
 */
public class HeartList implements Serializable {
    private List<HeartModel2> Data;

    public List<HeartModel2> getData() {
        return Data;
    }

    public void setData(List<HeartModel2> data) {
        Data = data;
    }
}
