/*
 * Generic wrapper pairing an integer state with a payload of type T.
 */
package com.garsavan.app.data.entity;

public class ResultData<T> {

    public int state;
    public T data;

}
