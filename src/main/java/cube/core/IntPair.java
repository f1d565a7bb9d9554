/*
 * A mutable pair of public int fields set by the constructor.
 */
package cube.core;

public class IntPair {

    public int first = 0;

    public int second = 0;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
