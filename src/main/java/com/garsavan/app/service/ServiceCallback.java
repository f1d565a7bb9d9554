/*
 * Reports engine start result: success, or failure code and description.
 */
package com.garsavan.app.service;

public interface ServiceCallback {
    /**
     * 初始化成功
     */
    void onSucceed();

    /**
     * 初始化失败
     */
    void onFailed(int code, String desc);
}
