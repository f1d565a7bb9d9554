/*
 * Subclass of RTCVideoView that adds no behavior, only forwarding both constructors to it.
 */
package cube.rtc;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends RTCVideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
