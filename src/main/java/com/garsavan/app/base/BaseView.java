package com.garsavan.app.base;

/**
 * view层标记接口
 */
public interface BaseView {
}
