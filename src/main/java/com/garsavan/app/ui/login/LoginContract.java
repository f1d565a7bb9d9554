package com.garsavan.app.ui.login;

import com.garsavan.app.base.BaseModel;
import com.garsavan.app.base.BasePresenter;
import com.garsavan.app.base.BaseView;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;

import rx.Observable;

/**
 * Description：登录
 */

public interface LoginContract {
    interface View extends BaseView{
        void showErrorInfo(String info);
        void showLoading(boolean isShow);
        void updateUserFace(String url);
        void gotoMainPage();

    }

    interface Model extends BaseModel{
        /**
         * 登录
         * @param account
         * @param password
         * @return
         */
        Observable<UserData> login(String account,String password);
        /**
         * 验证账号是否存在
         * @param mobile
         * @return
         */
        Observable<ResultData<UserData>> checkAccountExisted(String mobile);

        /**
         * 通过微博登录
         * @param weiboId
         * @param accessToken
         * @return
         */
        Observable<UserData> loginByWeiBo(String weiboId, String accessToken);

        /**
         * 通过qq登录
         * @param qqId
         * @param accessToken
         * @return
         */
        Observable<UserData> loginByQq(String qqId, String accessToken);

        /**
         * 通过微信登录
         * @param weixinId
         * @param openId
         * @return
         */
        Observable<UserData> loginByWeiXin(String weixinId, String openId);
    }

    abstract class Presenter extends BasePresenter<View,Model>{
        /**
         * 登录
         * @param account
         * @param password
         */
        public abstract void login(String account,String password);
        /**
         * 验证账号是否存在
         * @param mobile
         */
        public abstract void checkAccountExisted(String mobile);

        /**
         * 通过微博登录
         * @param weiboId
         * @param accessToken
         */
        public abstract void loginByWeiBo(String weiboId, String accessToken);

        /**
         * 通过qq登录
         * @param qqId
         * @param accessToken
         */
        public abstract void loginByQq(String qqId, String accessToken);

        /**
         * 通过微信登录
         * @param weixinId
         * @param openId
         */
        public abstract void loginByWeiXin(String weixinId, String openId);

    }
}
