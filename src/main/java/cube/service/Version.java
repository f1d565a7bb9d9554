package cube.service;

/**
 * SDK 版本描述。
 */
public final class Version {

    private Version() {
    }

    /**
     * 获取版本描述。
     *
     * @return 返回点分割格式的版本描述。
     */
    public static String getDescription() {
        // With MAJOR 1, MINOR 8 and REVISION 8 this gives "1.8.8". WB_V is not part of the result.
        return Version.MAJOR + "." + Version.MINOR + "." + Version.REVISION;
    }

    /** 主版本号。 */
    public final static int MAJOR = 1;

    /** 次版本号。 */
    public final static int MINOR = 8;

    /** 维护版本号。 */
    public final static int REVISION = 8;

    /** 对应的白板 SDK 版本号。 */
    public final static int WB_V = 12730;
}
