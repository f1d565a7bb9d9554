/*
 * Transfer states of a file message, each with a stable int code used in serialized output and
 * read back through parse.
 */
package cube.service.message;

public enum FileMessageStatus {
    None(0),
    Uploading(1),
    Downloading(2),
    Failed(3),
    Succeed(4);

    private int code;

    FileMessageStatus(int code) {
        this.code = code;
    }

    /**
     * A linear scan over the values; an unknown code falls back to None, so parse(7) returns None
     * rather than throwing.
     */
    public static FileMessageStatus parse(int code) {
        FileMessageStatus result = FileMessageStatus.None;
        for (FileMessageStatus value : FileMessageStatus.values()) {
            if (value.code == code) {
                result = value;
                break;
            }
        }
        return result;
    }

    public int getStatusCode() {
        return this.code;
    }
}
