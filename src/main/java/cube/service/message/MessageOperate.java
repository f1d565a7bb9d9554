package cube.service.message;

/**
 * What to fetch when a file message is accepted.
 */
public enum MessageOperate {

    /** 图片缩略图。 */
    ImageThumbnail,

    /** 视频缩略图。 */
    VideoThumbnail
}
