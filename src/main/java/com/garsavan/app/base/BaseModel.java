package com.garsavan.app.base;

/**
 * model层基类
 */
public interface BaseModel {
}
