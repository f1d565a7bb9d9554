/*
 * Keeps the text and its arguments in step: each term adds one placeholder to where and one string
 * to args, so getWhere and getArgs can be passed together to SQLite calls as selection and
 * selectionArgs.
 */
package cube.core;

import java.util.ArrayList;

/**
 * A WHERE clause built term by term in the order given, values as parameters.
 */
public class Condition {

    private final StringBuilder where = new StringBuilder();
    private final ArrayList<String> args = new ArrayList<>();

    public static Condition create() {
        return new Condition();
    }

    public Condition and(String column, String operator, Object value) {
        return append(" AND ", column, operator, value);
    }

    public Condition or(String column, String operator, Object value) {
        return append(" OR ", column, operator, value);
    }

    private Condition append(String join, String column, String operator, Object value) {
        // The first term takes no joiner, so the and/or of the first call is dropped. Terms join
        // without parentheses: and("age", ">", 18).or("name", "=", "a") gives "age > ? OR name =
        // ?" with args ["18", "a"].
        if (where.length() > 0) {
            where.append(join);
        }
        where.append(column).append(' ').append(operator).append(" ?");
        args.add(ColumnBinder.toArg(value));
        return this;
    }

    String getWhere() {
        // null when there are no terms, which SQLite reads as no WHERE clause, so every row
        // matches.
        return where.length() > 0 ? where.toString() : null;
    }

    String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
