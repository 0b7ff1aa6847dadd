package com.alreza.locate.db.dao;

import com.alreza.locate.db.model.V3ActionPoint;

/**
 * Records what the user did (action codes of the screens) in the local database.
 */
public class V3ActionPointDAO {
    private static volatile V3ActionPointDAO instance;

    public static V3ActionPointDAO getInstance() {
        if (instance == null) {
            synchronized (V3ActionPointDAO.class) {
                if (instance == null) {
                    instance = new V3ActionPointDAO();
                }
            }
        }
        return instance;
    }

    private V3ActionPointDAO() {
    }

    /**
     * @param code  8-digit action code, e.g. "07080000"
     * @param value extra detail of the action, may be empty
     */
    public void addPoint(String code, String value) {
        V3ActionPoint point = new V3ActionPoint();
        point.setCode(code);
        point.setValue(value);
        point.setTime(System.currentTimeMillis());
        point.save();
    }
}
