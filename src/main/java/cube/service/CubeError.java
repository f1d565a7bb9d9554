/*
 * Carries an integer error code and its text description as public mutable fields.
 */
package cube.service;

public class CubeError {

    public int code;

    public String desc;

    public CubeError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
