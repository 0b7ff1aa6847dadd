/*
 * Stand-in for the LitePal ORM library: a query over one model's table, built by chaining
 * where / order / limit / offset and run by find / findFirst / findLast / count.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] mConditions;
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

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

    public ClusterQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, mLimit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(ModelTable.of(modelClass), mConditions);
    }

    private <T> List<T> find(Class<T> modelClass, Integer limit) {
        ModelTable table = ModelTable.of(modelClass);
        String limitClause = null;
        if (limit != null || mOffset != null) {
            limitClause = (mOffset != null ? mOffset + "," : "") + (limit != null ? limit : Long.MAX_VALUE);
        }
        return table.read(table.open().query(table.name, null, ModelTable.clause(mConditions),
                ModelTable.args(mConditions), null, null, mOrderBy, limitClause));
    }
}
