package cube.core;

/**
 * 直播信息
 */
public class LiveChannelInfo {
    /**
     * 主机
     */
    public String host;
    /**
     * 端口号
     */
    public int port;
    /**
     * 数据源
     */
    public String feed;
    /**
     * 格式
     */
    public String format;
}
