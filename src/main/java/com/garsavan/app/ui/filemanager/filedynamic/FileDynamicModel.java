/*
 * Implements the model by delegating to g.a(), f.a() and j.a(). getDynamicData passes the time
 * range to g.a(). getUserOrGroupByCube sends cubes starting with "g" to f.a() and all others to
 * j.a(), the same split the adapter uses for receivers. Every result is passed through c_2.a() via
 * compose.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Context;

import com.garsavan.app.a.f;
import com.garsavan.app.a.g;
import com.garsavan.app.a.j;
import com.garsavan.app.b.c_2;

import cube.service.message.MessageEntity;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

public class FileDynamicModel implements FileDynamicContract.Model {

    @Override
    public Observable<List<MessageEntity>> getDynamicData(Context context, long start, long end) {
        return g.a().a(context,start,end).compose(c_2.<List<MessageEntity>>a());
    }

    @Override
    public Observable<Serializable> getUserOrGroupByCube(Context context, String cube) {
        if(cube.startsWith("g")){
            return f.a().a(context,cube).compose(c_2.<Serializable>a());
        }else{
            return j.a().a(context,cube).compose(c_2.<Serializable>a());
        }
    }
}
