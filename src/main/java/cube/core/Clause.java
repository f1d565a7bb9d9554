package cube.core;

/**
 * One "column = value" assignment of CubeDatabase.update.
 */
public class Clause {

    final String column;
    final Object value;

    public Clause(String column, Object value) {
        this.column = column;
        this.value = value;
    }
}
