/*
 * Serializable holder for a list of heart records under Data; the setter stores the given list
 * itself, which may be null.
 */
package com.alreza.locate.model.device;

import java.io.Serializable;
import java.util.List;

public class HeartList implements Serializable {
    private List<HeartRecordModel> Data;

    public List<HeartRecordModel> getData() {
        return Data;
    }

    public void setData(List<HeartRecordModel> data) {
        Data = data;
    }
}
