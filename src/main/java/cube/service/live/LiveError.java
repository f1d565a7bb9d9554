/*
 * Mutable value pairing a live error code with its text description.
 */
package cube.service.live;

public class LiveError {

    public int code;

    public String desc;

    public LiveError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
