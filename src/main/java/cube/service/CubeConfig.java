package cube.service;

import cube.impl.media.VideoSize;

/**
 * Engine configuration, read by CubeEngine.setCubeConfig and at startup. The defaults match the
 * engine's own: transport protocol 1, no SIP, always online, hardware decoding, no video ID (-1)
 * and SMART video size; a null string leaves the stored setting unchanged.
 */
public class CubeConfig {

    private int transportProtocol = 1;

    private boolean supportSip = false;

    private String resourceDir = null;

    private String audioCodec = null;

    private String videoCodec = null;

    private String licenseServer = null;

    private int videoId = -1;

    private boolean hardwareDecoding = true;

    private String appKey = null;

    private String appId = null;

    private boolean alwaysOnline = true;

    private VideoSize videoSize = VideoSize.SMART;

    public CubeConfig() {
    }

    public int getTransportProtocol() {
        return this.transportProtocol;
    }

    public boolean isSupportSip() {
        return this.supportSip;
    }

    public void setSupportSip(boolean supportSip) {
        this.supportSip = supportSip;
    }

    public String getResourceDir() {
        return this.resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getAudioCodec() {
        return this.audioCodec;
    }

    public String getVideoCodec() {
        return this.videoCodec;
    }

    public String getLicenseServer() {
        return this.licenseServer;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public boolean isHardwareDecoding() {
        return this.hardwareDecoding;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getAppId() {
        return this.appId;
    }

    public boolean isAlwaysOnline() {
        return this.alwaysOnline;
    }

    public VideoSize getVideoSize() {
        return this.videoSize;
    }
}
