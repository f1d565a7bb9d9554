/*
 * Unchecked exception, so the CubeDatabase methods that declare it do not force callers to catch
 * it; it only passes messages and causes on to RuntimeException.
 */
package cube.core;

public class DatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseException() {
    }

    public DatabaseException(String detailMessage) {
        super(detailMessage);
    }

    public DatabaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DatabaseException(Throwable throwable) {
        super(throwable);
    }
}
