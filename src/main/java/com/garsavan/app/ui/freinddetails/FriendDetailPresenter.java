/*
 * Drives the friend detail screen through the model. Both lookup methods subscribe to a user query
 * and pass any non-null user to the view. deleteUser chains three deletions, each starting only
 * after the previous step emits. Every subscription is passed to mRxManage right after
 * subscribing, and lookup errors do not reach the view: they end in i.b with a prefixed message.
 */
package com.garsavan.app.ui.freinddetails;

import com.ralverel.tools.d.i;
import com.garsavan.app.a.h;
import com.garsavan.app.a.j;
import com.garsavan.app.api.ApiSubscriber;
import com.garsavan.app.b.a_2;
import com.garsavan.app.b.c_2;
import com.garsavan.app.data.entity.DelMeFriendData;
import com.garsavan.app.data.entity.User;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

/**
 * 好友详情
 */
public class FriendDetailPresenter extends FriendDetailContract.Presenter {
    @Override
    public void getUserDetail(final long userId) {
        // A null cube is passed, so the model uses the id branch only when userId is above 0.
        Subscription subscription = mModel.getUserDetail(mContext, userId, null)
                .subscribe(new ApiSubscriber<User>() {
                    @Override
                    protected void _onNext(User result) {
                        if(result != null) {
                            mView.getDetailSuccess(result);
                        }
                    }

                    @Override
                    protected void _onError(String error) {
                        i.b("获取用户信息出错：" + error);
                    }
                });
        mRxManage.a(subscription);
    }

    /**
     * 获取联系人详情
     *
     * @param userCube
     */
    @Override
    public void getUserDetail(String userCube) {
        // -1 forces the model's cube branch, since only positive ids select the id lookup.
        Subscription subscription = mModel.getUserDetail(mContext, -1, userCube)
                .subscribe(new ApiSubscriber<User>() {
                    @Override
                    protected void _onNext(User result) {
                        if(result != null) {
                            mView.getDetailSuccess(result);
                        }
                    }

                    @Override
                    protected void _onError(String error) {
                        i.b("获取用户信息出错：" + error);
                    }
                });
        mRxManage.a(subscription);
    }

    @Override
    public void deleteUser(final User user) {
        // The server deletion runs first. Its DelMeFriendData is not inspected; any emitted value
        // moves the chain on to j.a().b with user.id.
        Subscription subscription = mModel.deleteUser(user)
                .flatMap(new Func1<DelMeFriendData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(DelMeFriendData delMeFriendData) {
                        return j.a().b(mContext, user.id);
                    }
                })
                //再按 cube 删除联系人；
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean isSuccess) {
                        // When the id-based step reports false, Observable.empty() completes the
                        // chain with no item. The cube step is then skipped, and neither the
                        // success nor the failure branch below runs.
                        if(!isSuccess) {
                            return Observable.empty();
                        }

                        return h.a().b(mContext, user.cube);
                    }
                })
                .compose(c_2.<Boolean>a())
                .subscribe(new ApiSubscriber<Boolean>() {
                    @Override
                    protected void _onNext(Boolean result) {
                        // Only a true result from the cube step sends the two refresh event keys;
                        // false goes to the failure text instead.
                        if(result) {
                            i.a("删除好友成功");
                            a_2.a().a("event_refresh_contact_list", true);
                            a_2.a().a("event_refresh_recent_message", true);
                        }else{
                            i.b("删除好友失败");
                        }
                    }

                    @Override
                    protected void _onError(String error) {
                        i.b("删除好友出错：" + error);
                    }
                });
        mRxManage.a(subscription);
    }
}
