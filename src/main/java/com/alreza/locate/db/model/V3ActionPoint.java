package com.alreza.locate.db.model;

import org.litepal.crud.DataSupport;

/**
 * One recorded user action: an 8-digit action code, an optional value and when it happened (ms).
 */
public class V3ActionPoint extends DataSupport {
    private Long id;
    private String code;
    private String value;
    private Long time;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
