/*
 * Mutable value pairing a conference error code with its text description.
 */
package cube.service.conference;

public class ConferenceError {

    public int code;

    public String desc;

    public ConferenceError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
