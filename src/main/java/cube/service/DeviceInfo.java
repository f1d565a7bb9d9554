/*
 * Describes one device by name, version, platform and device ID, and can be built from separate
 * values or from a JSON object. RegistrationListener receives these objects for the local device
 * and the other devices on online and offline events. CubeEngine.getDeviceInfo and
 * queryOnlineDevice also return them. It implements Serializable, so any field added must be
 * serializable too.
 */
package cube.service;

import cube.core.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个设备的信息。
 */
public class DeviceInfo implements Serializable {

    public DeviceInfo() {
    }

    public DeviceInfo(String name, String version, String platform, String deviceId) {
        this.name = name;
        this.version = version;
        this.platform = platform;
        this.deviceId = deviceId;
    }

    /**
     * Each key is read only when present, so a missing key gives null instead of an exception, and
     * a null json leaves every field null. If getString throws JSONException, the error is logged
     * and the keys after it are skipped. For example, a failure on "version" leaves version,
     * platform and deviceId null.
     */
    public DeviceInfo(JSONObject json) {
        if (null != json) {
            try {
                this.name = json.has("name") ? json.getString("name") : null;
                this.version = json.has("version") ? json.getString("version") : null;
                this.platform = json.has("platform") ? json.getString("platform") : null;
                this.deviceId = json.has("deviceId") ? json.getString("deviceId") : null;
            } catch (JSONException e) {
                Logger.error("fldy", e.getMessage() + "");
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "cubeId='" + cubeId + '\'' +
                ", name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", platform='" + platform + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    private String cubeId;

    private String name;

    private String version;

    private String platform;

    private String deviceId;
}
