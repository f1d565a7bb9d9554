/*
 * Gathers a condition, an order column and a row limit for the table named by tableMeta into one
 * Query, then runs it on the database and turns the rows into T objects through CursorUtils.
 */
package cube.core;

import java.util.List;

/**
 * Builds a Query on the table of T and reads its rows as entities.
 */
public class QueryBuilder<T> {

    private final CubeDatabase database;
    private final TableMeta<T> tableMeta;
    private final Query query;

    QueryBuilder(CubeDatabase database, TableMeta<T> tableMeta) {
        this.database = database;
        this.tableMeta = tableMeta;
        this.query = new Query(tableMeta.getName());
    }

    /**
     * Adds to the same condition as and, so a second where call does not replace the first.
     */
    public QueryBuilder<T> where(String column, String operator, Object value) {
        query.where.and(column, operator, value);
        return this;
    }

    public QueryBuilder<T> and(String column, String operator, Object value) {
        query.where.and(column, operator, value);
        return this;
    }

    public QueryBuilder<T> or(String column, String operator, Object value) {
        query.where.or(column, operator, value);
        return this;
    }

    public QueryBuilder<T> limit(int count) {
        query.limit = String.valueOf(count);
        return this;
    }

    /**
     * Holds one column; a later call replaces the earlier one.
     */
    public QueryBuilder<T> orderBy(String column) {
        query.orderBy = column;
        return this;
    }

    public List<T> list() {
        return CursorUtils.readEntities(tableMeta, database.query(query));
    }
}
