/*
 * Callback contract for receiving CubeError reports and plain text messages.
 */
package cube.core;

import cube.service.CubeError;

public interface ErrorListener {

    public void onError(CubeError error);

    public void onMessage(String message);

}
