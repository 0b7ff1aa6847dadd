package com.alreza.locate.model.device;

import java.io.Serializable;
import java.util.List;

/**
 * One page of blood pressure records, the same shape as HeartList.
 */
public class BloodList implements Serializable {
    private List<BloodOrOxyModel> Data;

    public List<BloodOrOxyModel> getData() {
        return Data;
    }

    public void setData(List<BloodOrOxyModel> data) {
        Data = data;
    }
}
