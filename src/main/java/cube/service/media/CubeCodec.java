/*
 * Constant codec name strings, three video and two audio, kept in one place for comparison and
 * configuration.
 */
package cube.service.media;

public class CubeCodec {

    public final static String AUDIO_ISAC = "ISAC";

    public final static String AUDIO_OPUS = "opus";

    public final static String VIDEO_H264 = "H264";

    public final static String VIDEO_VP8 = "VP8";

    public final static String VIDEO_VP9 = "VP9";

}
