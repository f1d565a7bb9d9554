/*
 * Holds a presenter's id and name; toString labels its output PresenterEntity rather than the
 * class name.
 */
package com.garsavan.app.data.model.remotemodel;

import com.garsavan.app.data.model.BaseModel;

/**
 * 远程数据 演讲人
 */

public class Presenter extends BaseModel {
    public long id;
    public String name;

    @Override
    public String toString() {
        return "PresenterEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
