package com.alreza.locate.model.Fence;

import java.io.Serializable;
import java.util.List;

/**
 * A group's fences as the server lists them. Data is null until set.
 */
public class FenceList implements Serializable {
    private List<FenceModel> Data;

    public List<FenceModel> getData() {
        return Data;
    }

    public void setData(List<FenceModel> data) {
        Data = data;
    }
}
