package cube.core;

import android.database.Cursor;

import java.util.HashMap;

final class CursorUtils {

    /**
     * Reads only the current row, as strings keyed by column name; the cursor must already be
     * positioned.
     */
    public static RowValues readRow(Cursor cursor) {
        final RowValues values = new RowValues();
        int numColumns = cursor.getColumnCount();
        for (int i = 0; i < numColumns; ++i) {
            values.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return values;
    }

    /**
     * Columns without a binder are skipped, so extra query columns are ignored and unbound fields
     * keep the values from newInstance.
     */
    public static <T> T readEntity(TableMeta<T> tableMeta, Cursor cursor) throws Throwable {
        T entity = tableMeta.newInstance();
        HashMap<String, ColumnBinder> columns = tableMeta.getBinders();
        int numCols = cursor.getColumnCount();
        for (int i = 0; i < numCols; i++) {
            final String name = cursor.getColumnName(i);
            final ColumnBinder col = columns.get(name);
            if (col != null) {
                col.bind(entity, cursor, i);
            }
        }
        return entity;
    }
}
