package cube.core;

import java.util.HashMap;

/**
 * One row read as strings, keyed by column name.
 */
public class RowValues extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
