/*
 * Mutable value pairing a file error code with its text description.
 */
package cube.service.file;

public class FileError {

    public int code;

    public String desc;

    public FileError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
