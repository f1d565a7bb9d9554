/* Small replacement of the cellcloud talk library, written for this project: thrown when a second Nucleus is created. */
package net.cellcloud.exception;

public class SingletonException extends Exception {

    public SingletonException(String message) {
        super(message);
    }
}
