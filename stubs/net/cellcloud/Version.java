/* Small replacement of the cellcloud talk library, written for this project: version of this replacement. */
package net.cellcloud;

public final class Version {

    private Version() {
    }

    public static String getNumbers() {
        return "1.0.0";
    }
}
