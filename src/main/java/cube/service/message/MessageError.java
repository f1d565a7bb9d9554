/*
 * Plain holder that pairs a numeric error code with its description.
 */
package cube.service.message;

public class MessageError {

    /** 错误码。 */
    public int code;

    /** 错误说明。 */
    public String desc;

    public MessageError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
