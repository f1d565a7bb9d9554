package cube.core;

/**
 * A select on one table: condition, order and limit.
 */
public class Query {

    final String table;
    final Condition where = Condition.create();
    String orderBy;
    String limit;

    Query(String table) {
        this.table = table;
    }
}
