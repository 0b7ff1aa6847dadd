/*
 * Stand-in for the LitePal ORM library: a query over one model's table, built by chaining
 * where / order / limit and run by find / count.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] mConditions;
    private String mOrderBy;
    private Integer mLimit;

    ClusterQuery() {
    }

    /**
     * conditions[0] is the WHERE clause with "?" placeholders, the rest are its values.
     */
    public ClusterQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    /**
     * An ORDER BY clause, e.g. "time desc".
     */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(ModelTable.of(modelClass), mConditions);
    }

    public <T> List<T> find(Class<T> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        return table.read(table.open().query(table.name, null, ModelTable.clause(mConditions),
                ModelTable.args(mConditions), null, null, mOrderBy, mLimit == null ? null : String.valueOf(mLimit)));
    }
}
