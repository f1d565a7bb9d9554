/*
 * Fixed set of video frame sizes in pixels, each pairing a width with a height.
 */
package cube.impl.media;

public enum VideoSize {

    SQCIF(128, 96),
    QQVGA(160, 120),
    QVGA(320, 240),
    CIF(352, 288),
    VGA(640, 480),
    SVGA(800, 600),
    HD(960, 720),
    XGA(1024, 768),
    SXGA(1280, 1024),
    UXGA(1600, 1200),

    WQVGA(400, 240),  // (5/3)
    WCIF(512, 288), // (16/9)
    WVGA(800, 480),   // (5/3)
    WSVGA(1024, 600), // (128/75)
    WHD(1280, 720),   // (16/9)
    WXGA(1280, 768),  // (5/3)
    WUXGA(1920, 1200), // (8/5)

    W432P(768, 432),    // (16/9)
    W480P(768, 480),    // (16/10)

    /**
     * Holds -1 for both sides, so its getters return -1 and its aspect ratio computes to 1.0.
     */
    SMART(-1, -1);

    private int width;
    private int height;

    VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Adding 0.0f makes the division floating point, so HD gives 960/720 = 1.333 rather than the
     * integer result 1.
     */
    public float getAspectRatio() {
        return (this.width + 0.0f) / (this.height + 0.0f);
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }
}
