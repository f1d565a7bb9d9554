// Plain stand-in for the Umeng sign-in/share SDK (not served by a registry): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN
}
