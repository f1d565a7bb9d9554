/*
 * Opens the Umeng share board for five platforms and shares to whichever platform is tapped. Each
 * public entry point builds a thumbnail UMImage, optionally wraps it in a UMusic or UMVideo, and
 * calls the private share. That method stores everything in fields and opens the board. The board
 * callback reads those fields later, so they must be set before the board opens. A second share
 * call on the same instance overwrites the first call's content. The one UMShareListener built in
 * the constructor logs the result of every share.
 */
package com.garsavan.app.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralverel.tools.util.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Des：第三方分享
 */
public class SocialShare {

    private Activity mActivity;

    private String mTitle;//分享的标题
    private String mDescText;//分享的内容摘要
    private String mTargetUrl;//点击分享的URL
    private UMImage mImage;
    private UMusic mMusic;//音乐
    private UMVideo mVideo;//视频

    /**
     * Chooses the media the board callback attaches: GENERAL_SHARE attaches mImage, MUSIC_SHARE
     * attaches mMusic, and VIDEO_SHARE attaches mVideo. Any other value shares nothing.
     */
    private int mShareContentType = GENERAL_SHARE;//假如是分享默认分享模式

    public static final int GENERAL_SHARE = 0;//分享

    public static final int MUSIC_SHARE = 1;//分享音乐

    public static final int VIDEO_SHARE = 2;//分享视频

    //友盟分享结果监听
    private UMShareListener mUmShareListener;

    public SocialShare() {
        // The field has no initializer, so it is always null here, and each instance builds
        // exactly one listener.
        if (mUmShareListener == null) {
            mUmShareListener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    Logger.info("分享成功 platform-->" + share_media);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Logger.error("分享失败 platform-->" + share_media);
                    // Failures are only logged; nothing is reported back to the caller of share.
                    throwable.printStackTrace();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Logger.info("分享取消 platform-->" + share_media);
                }
            };
        }

    }

    //在社交平台分享被点击的时候回调该方法
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null SHARE_MEDIA comes from a board entry that has no platform. For such an entry,
            // no share is sent, whatever its keyword.
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("string/me_friend")) {
                }
            } else {
                switch (mShareContentType) {
                    case GENERAL_SHARE:
                        // All three cases send the same title, text and target URL; only the
                        // withMedia argument differs. The same listener is set both as the
                        // callback and in the listener list.
                        new ShareAction(mActivity).setPlatform(share_media).setCallback(mUmShareListener)
                                .withMedia(mImage).withText(mDescText).withTitle(mTitle).withTargetUrl(mTargetUrl)
                                .setListenerList(mUmShareListener)
                                .share();
                        break;

                    case MUSIC_SHARE:
                        new ShareAction(mActivity).setPlatform(share_media).setCallback(mUmShareListener)
                                .withMedia(mMusic).withText(mDescText).withTitle(mTitle).withTargetUrl(mTargetUrl)
                                .setListenerList(mUmShareListener)
                                .share();
                        break;

                    case VIDEO_SHARE:
                        new ShareAction(mActivity).setPlatform(share_media).setCallback(mUmShareListener)
                                .withMedia(mVideo).withText(mDescText).withTitle(mTitle).withTargetUrl(mTargetUrl)
                                .setListenerList(mUmShareListener)
                                .share();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 分享通用入口
     */
    private void share(Activity activity, String title, String desc, String targetUrl, UMImage image, UMusic music, UMVideo video, int shareContentType) {
        mActivity = activity;
        mTitle = title;
        mDescText = desc;
        mTargetUrl = targetUrl;
        mImage = image;
        mMusic = music;
        mVideo = video;
        mShareContentType = shareContentType;
        // Only these five platforms appear on the board, in this order.
        SHARE_MEDIA[] shareMedias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // open() only shows the board. The ShareAction that actually sends is built later in
        // shareBoardlistener from the fields set above.
        new ShareAction(activity).setDisplayList(shareMedias).setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * 分享
     */
    public void share(Activity activity, String title, String desc, String targetUrl, String thumbUrl) {
        UMImage umImage = null;
        // thumbUrl must not be null. Any value starting with "http", including "https", is loaded
        // by URL. Anything else is treated as a local file path and decoded now;
        // BitmapFactory.decodeFile returns null if the file can't be decoded.
        if (thumbUrl.startsWith("http")) {
            umImage = new UMImage(activity, thumbUrl);
        } else {
            Bitmap thumbBmp = BitmapFactory.decodeFile(thumbUrl);
            umImage = new UMImage(activity, thumbBmp);
        }

        // No music or video is passed and the type is GENERAL_SHARE, so the thumbnail itself is
        // the shared media.
        share(activity, title, desc, targetUrl, umImage, null, null, SocialShare.GENERAL_SHARE);
    }

    /**
     * 分享音乐
     */
    public void shareMusic(Activity activity, String title, String desc, String thumbUrl, String musicUrl) {
        UMImage image = null;
        if (thumbUrl.startsWith("http")) {
            //网络图片
            image = new UMImage(activity, thumbUrl);
        } else {
            //本地图片
            Bitmap thumbBmp = BitmapFactory.decodeFile(thumbUrl);
            image = new UMImage(activity, thumbBmp);
        }
        // musicUrl is used both as the music source and as the target URL passed to share.
        UMusic music = new UMusic(musicUrl);
        music.setTitle(title);
        // The same UMImage is the music's thumbnail and is also stored as mImage.
        music.setThumb(image);
        share(activity, title, desc, musicUrl, image, music, null, SocialShare.MUSIC_SHARE);
    }

    /**
     * 分享视频
     */
    public void shareVideo(Activity activity, String title, String desc, String thumbUrl, String videoUrl) {
        UMImage image = null;
        if (thumbUrl.startsWith("http")) {
            //网络图片
            image = new UMImage(activity, thumbUrl);
        } else {
            //本地图片
            Bitmap thumbBmp = BitmapFactory.decodeFile(thumbUrl);
            image = new UMImage(activity, thumbBmp);
        }
        // As with music, videoUrl is both the video source and the target URL, and the thumbnail
        // is attached to the video.
        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(title);
        video.setThumb(image);
        share(activity, title, desc, videoUrl, image, null, video, SocialShare.VIDEO_SHARE);
    }
}
