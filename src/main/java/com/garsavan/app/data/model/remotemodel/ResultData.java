/*
 * Generic response wrapper pairing an integer state with a payload of type T.
 */
package com.garsavan.app.data.model.remotemodel;

/**
 * 请求结果返回值model
 */

public class ResultData<T> {
    public int state;
    public T data;
}
