/*
 * Integer view-type constants that mark a row's place in a list: middle, first, last or only.
 */
package com.garsavan.app.ui.schedule.list.adapter;

public class ItemType {

    //普通样式
    public static final int NORMAL = 0;

    //列表的第一项
    public static final int START = 1;

    //列表的最后一项
    public static final int END = 2;

    //列表只有一项时特殊处理
    public static final int ATOM = 3;
}
