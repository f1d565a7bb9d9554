/*
 * Turns the presenter's requests into Observables: a user lookup that picks its key by whether the
 * numeric id is positive, and a contact deletion sent as a one-element JSON array of ids.
 */
package com.garsavan.app.ui.freinddetails;

import android.content.Context;

import com.garsavan.app.a.j;
import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.c_2;
import com.garsavan.app.data.entity.DelMeFriendData;
import com.garsavan.app.data.entity.User;

import org.json.JSONArray;

import rx.Observable;

/**
 * 好友详情
 */
public class FriendDetailModel implements FriendDetailContract.Model {

    @Override
    public Observable<User> getUserDetail(Context context, long userId, String userCube) {
        // Only a positive id uses the id lookup; 0, or the -1 the presenter passes along with a
        // cube, both take the cube branch.
        if(userId > 0) {
            return j.a().a(context, userId)
                    .compose(c_2.<User>a());
        }else{
            return j.a().a(context, userCube)
                    .compose(c_2.<User>a());
        }
    }

    @Override
    public Observable<DelMeFriendData> deleteUser(User user) {
        JSONArray userIds = new JSONArray();
        userIds.put(user.id);
        return ApiUtil.deleteContacts(userIds);
    }
}
