/*
 * Callback that ServerConnector invokes when a cellet is contacted and when a call fails or is
 * quitted.
 */
package cube.core;

import java.util.List;

public interface ServerListener {

    void onServerConnected(String target, String address);

    void onServerFailed(List<String> celletList, String address);
}
