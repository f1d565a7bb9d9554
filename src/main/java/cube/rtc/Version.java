/*
 * Reports the version as text; getDescription concatenates the parts into "0.0.5".
 */
package cube.rtc;

public final class Version {

    public final static int MAJOR = 0;
    public final static int MINOR = 0;
    public final static int REVISION = 5;

    private Version() {
    }

    public static String getDescription() {
        return MAJOR + "." + MINOR + "." + REVISION;
    }
}
