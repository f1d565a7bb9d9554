/*
 * Callbacks for registration progress, success, clearing and failure. They also cover device
 * online and offline events, which pass the local device and a list of the other devices.
 */
package cube.service;

import java.util.List;

public interface RegistrationListener {

    /**
     * Callback registration is in progress.
     */
    public void onRegistrationProgress(Session session);

    public void onRegistrationSucceed(Session session);

    public void onRegistrationCleared(Session session);

    public void onRegistrationFailed(Session session, CubeError error);

    public void onDeviceOnline(Session session, DeviceInfo self, List<DeviceInfo> others);

    public void onDeviceOffline(Session session, DeviceInfo self, List<DeviceInfo> others);
}
