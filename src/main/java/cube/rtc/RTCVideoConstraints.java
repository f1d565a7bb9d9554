/*
 * Default video limits held as strings: width 160–320, height 120–240, 8–18 frames per second,
 * aspect ratio up to 4:3.
 */
package cube.rtc;

public final class RTCVideoConstraints {

    public String maxAspectRatio = "4:3";
    public String maxWidth = "320";
    public String minWidth = "160";
    public String maxHeight = "240";
    public String minHeight = "120";
    public String maxFrameRate = "18";
    public String minFrameRate = "8";
}
