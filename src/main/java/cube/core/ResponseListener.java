/*
 * Declares two callbacks, one taking an integer response code and one a boolean success flag.
 */
package cube.core;

public interface ResponseListener {

    public void onResponseCode(int respCode);

    public void onSuccess(boolean success);
}
