/*
 * Grades a call's media quality as Good, Normal or Poor, with Unknown as a fourth value.
 */
package cube.service.media;

/**
 * 通话媒体质量。
 */
public enum MediaQuality {

    Good,

    Normal,

    Poor,

    Unknown
}
