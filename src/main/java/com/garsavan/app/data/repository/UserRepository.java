/*
 * Gives the app one shared entry point, via getInstance, for user and contact data, combining a
 * local database reached through a DAO with remote API calls. Read methods build a cache-first
 * chain: a local query is placed ahead of a network query, the first usable value wins, and
 * network results are written back to the database as they pass through. Sync, delete and
 * profile-update methods call the server first and then mirror its answer into the database as a
 * side effect. The remaining methods forward straight to the API factory and return its observable
 * unchanged.
 */
package com.garsavan.app.data.repository;

import android.text.TextUtils;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.UserDao;
import com.garsavan.app.data.model.databasemodel.TbUser;
import com.garsavan.app.data.model.mapper.UserEntityMapper;
import com.garsavan.app.data.model.remotemodel.ContactsListData;
import com.garsavan.app.data.model.remotemodel.DeleteContactsData;
import com.garsavan.app.data.model.remotemodel.NewFriendsData;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.remotemodel.UserListData;
import com.garsavan.app.data.network.ApiFactory;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 用户管理的data仓库
 */
public class UserRepository {

    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed repository, not a partly initialised one.
     */
    private static volatile UserRepository mInstance;

    private ApiFactory mApiFactory;
    private DatabaseFactory mDatabaseFactory;
    private UserEntityMapper mModelMapper;

    /**
     * Private, so the only instance comes from getInstance; each collaborator is created once here
     * and lives as long as the singleton.
     */
    private UserRepository() {
        mApiFactory = new ApiFactory();
        mDatabaseFactory = new DatabaseFactory();
        mModelMapper = new UserEntityMapper();
    }

    /**
     * Asks the database factory for a user DAO on every call instead of keeping one in a field;
     * every database step in this class goes through here.
     */
    private UserDao getDao() {
        return mDatabaseFactory.createUserDao();
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check, made while holding the lock, stops two threads that both saw null from each
     * building a repository.
     */
    public static UserRepository getInstance() {
        if (mInstance == null) {
            synchronized (UserRepository.class) {
                if (mInstance == null) {
                    mInstance = new UserRepository();
                }
            }
        }
        return mInstance;
    }

    //----------------------------数据库----------------------------------
    public void addToDB(UserEntity user) {
        // The mapper turns the remote-model entity into its table-row form before the DAO stores
        // it; the list overload below does the same for a batch.
        TbUser tbUser = mModelMapper.convertTo(user);
        getDao().add(tbUser);
    }

    public void addToDB(List<UserEntity> userList) {
        List<TbUser> tbUsers = mModelMapper.convertTo(userList);
        getDao().add(tbUsers);
    }

    /**
     * Inserts a fixed built-in helper contact into the local database; the numeric id and the cube
     * string hold the same value, 10000.
     */
    public void buildMeHelperUser(){
        UserEntity userEntity = new UserEntity();
        userEntity.id = Integer.parseInt("10000");
        userEntity.cube = "10000";
        userEntity.name = "Me\u52a9";
        userEntity.nickname = "Me\u52a9";
        userEntity.face = "https://avatars.example/face/me_face.png";
        // Goes through the singleton rather than this; because the constructor is private, both
        // refer to the same object.
        UserRepository.getInstance().addToDB(userEntity);
    }

    public void upDateUserInDB(UserEntity user){
        getDao().update(mModelMapper.convertTo(user));
    }

    public void deleteFromDB(long userId) {
        getDao().deleteByUserId(userId);
    }

    public void deleteFromDB(List<Long> userIdList) {
        getDao().deleteByUserIdList(userIdList);
    }

    /**
     * Cache-first lookup by id: the DAO result is mapped to an entity, with a missing row turned
     * into null, and the network lookup is prepared as a fallback that stores any user it
     * receives.
     */
    public Observable<UserEntity> queryByUserId(long userId) {
        Observable<UserEntity> local = getDao().queryByUserId(userId)
                .map(new Func1<TbUser, UserEntity>() {
                    @Override
                    public UserEntity call(TbUser user) {
                        return user == null ? null : mModelMapper.convertFrom(user);
                    }
                });
        Observable<UserEntity> network = mApiFactory.queryUserDetail(userId)
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        // Yields the response's tenant field, which is null when the server
                        // returned no user; the null is kept so the takeFirst filter below can
                        // reject it.
                        return userData.tenant == null ? null : userData.tenant;
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity user) {
                        // Caching happens here, before takeFirst sees the value, so a user fetched
                        // from the server is already in the database for the next lookup.
                        if (user != null) {
                            addToDB(user);
                        }
                    }
                });
        // concat subscribes to the network source only after the local one completes, and
        // takeFirst unsubscribes at the first non-null user. So a cached row means the network
        // source is never subscribed. With no row, the server's answer is used. If neither source
        // gives a user, the stream completes with no item, and a network error reaches the
        // subscriber.
        return Observable.concat(local, network).takeFirst(new Func1<UserEntity, Boolean>() {
            @Override
            public Boolean call(UserEntity user) {
                return user != null;
            }
        });
    }


    /**
     * Same cache-first pattern as queryByUserId, keyed by the cube string instead of the numeric
     * id.
     */
    public Observable<UserEntity> queryByUserCube(String userCubeId) {
        // TextUtils.isEmpty covers both null and an empty string, so either returns an empty
        // stream at once and neither the database nor the server is queried.
        if (TextUtils.isEmpty(userCubeId)) {
            return Observable.empty();
        }
        Observable<UserEntity> local = getDao().queryByUserCube(userCubeId)
                .map(new Func1<TbUser, UserEntity>() {
                    @Override
                    public UserEntity call(TbUser user) {
                        return user == null ? null : mModelMapper.convertFrom(user);
                    }
                });
        Observable<UserEntity> network = mApiFactory.queryUserDetail(userCubeId)
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        return userData.tenant == null ? null : userData.tenant;
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity user) {
                        if (user != null) {
                            addToDB(user);
                        }
                    }
                });
        return Observable.concat(local, network).takeFirst(new Func1<UserEntity, Boolean>() {
            @Override
            public Boolean call(UserEntity user) {
                return user != null;
            }
        });

    }


    /**
     * List form of the cache-first lookup; the outer id list is final because the local mapping
     * below compares against its size.
     */
    public Observable<List<UserEntity>> queryUserList(final List<Long> userIdList) {
        Observable<List<UserEntity>> local = getDao().queryUserList(userIdList)
                .map(new Func1<List<TbUser>, List<UserEntity>>() {
                    @Override
                    public List<UserEntity> call(List<TbUser> users) {
                        // The cache counts only when it returns exactly as many rows as ids were
                        // asked for. For example, three ids with two cached rows gives null, so
                        // the whole list is fetched from the server instead of merging the two
                        // sources.
                        return users == null || users.isEmpty() || users.size() != userIdList.size() ? null : mModelMapper.convertFrom(users);
                    }
                });
        // The ids are sent to the server as a JSON array built from the list, and any non-empty
        // list that comes back is stored in one batch.
        Observable<List<UserEntity>> network = mApiFactory.queryUserList(new JSONArray(userIdList))
                .map(new Func1<UserListData, List<UserEntity>>() {
                    @Override
                    public List<UserEntity> call(UserListData userListData) {
                        return userListData.tenants == null ? null : userListData.tenants;
                    }
                })
                .doOnNext(new Action1<List<UserEntity>>() {
                    @Override
                    public void call(List<UserEntity> userList) {
                        if (userList != null && !userList.isEmpty()) {
                            addToDB(userList);
                        }
                    }
                });
        // An empty list is treated like null here, so an empty server answer ends the stream
        // without emitting an item.
        return Observable.concat(local, network).takeFirst(new Func1<List<UserEntity>, Boolean>() {
            @Override
            public Boolean call(List<UserEntity> userList) {
                return userList != null && !userList.isEmpty();
            }
        });

    }

    /**
     * Network-only refresh of one contact by id: the local copy is not read, and a non-null user
     * from the server is written to the database before it is emitted. The subscriber may receive
     * null when the response carries no tenant.
     */
    public Observable<UserEntity> syncContactsOne(long contactsId){
        return mApiFactory.queryUserDetail(contactsId).map(new Func1<UserData, UserEntity>() {
            @Override
            public UserEntity call(UserData userData) {
                return userData.tenant == null ? null : userData.tenant;
            }
        }).doOnNext(new Action1<UserEntity>() {
            @Override
            public void call(UserEntity userEntity) {
                if (userEntity != null){
                    addToDB(userEntity);
                }
            }
        });
    }

    /**
     * Same as the id overload, but keyed by the cube string.
     */
    public Observable<UserEntity> syncContactsOne(String cube){
        return mApiFactory.queryUserDetail(cube).map(new Func1<UserData, UserEntity>() {
            @Override
            public UserEntity call(UserData userData) {
                return userData.tenant == null ? null : userData.tenant;
            }
        }).doOnNext(new Action1<UserEntity>() {
            @Override
            public void call(UserEntity userEntity) {
                if (userEntity != null){
                    addToDB(userEntity);
                }
            }
        });
    }

    /**
     * Fetches the whole contact list from the server and stores it in one batch when it is
     * non-empty; this method itself removes no rows, so local contacts absent from the answer stay
     * in place.
     */
    public Observable<List<UserEntity>> syncContactsAll(){
        return mApiFactory.queryContactsList().map(new Func1<ContactsListData, List<UserEntity>>() {
            @Override
            public List<UserEntity> call(ContactsListData contactListData) {
                return contactListData.contacts == null ? null : contactListData.contacts;
            }
        }).doOnNext(new Action1<List<UserEntity>>() {
            @Override
            public void call(List<UserEntity> userList) {
                if (userList != null && !userList.isEmpty()) {
                    addToDB(userList);
                }
            }
        });
    }


    /**
     * Cache-first contact list: an empty local result counts as a miss, so the server is asked in
     * that case.
     */
    public Observable<List<UserEntity>> queryContactsList() {
        Observable<List<UserEntity>> local = getDao().queryContactsList()
                .map(new Func1<List<TbUser>, List<UserEntity>>() {
                    @Override
                    public List<UserEntity> call(List<TbUser> users) {
                        return users == null || users.isEmpty() ? null : mModelMapper.convertFrom(users);
                    }
                });
        Observable<List<UserEntity>> network = mApiFactory.queryContactsList()
                .map(new Func1<ContactsListData, List<UserEntity>>() {
                    @Override
                    public List<UserEntity> call(ContactsListData contactsListData) {
                        return contactsListData.contacts == null ? null : contactsListData.contacts;
                    }
                })
                .doOnNext(new Action1<List<UserEntity>>() {
                    @Override
                    public void call(List<UserEntity> users) {
                        if (users != null && !users.isEmpty()) {
                            addToDB(users);
                        }
                    }
                });
        // Unlike the other cache-first queries, defaultIfEmpty makes this stream emit null when
        // neither source gave a non-empty list. Subscribers must therefore handle a null list
        // rather than seeing completion with no item.
        return Observable.concat(local, network).takeFirst(new Func1<List<UserEntity>, Boolean>() {
            @Override
            public Boolean call(List<UserEntity> users) {
                return users != null && !users.isEmpty();
            }
        }).defaultIfEmpty(null);

    }





    /**
     * Cache-first lookup by phone number. Unlike queryByUserCube there is no empty-input check, so
     * a null or empty mobile still reaches both the DAO and the server.
     */
    public Observable<UserEntity> queryByUserMobile(String mobile) {
        Observable<UserEntity> local = getDao().queryByUserPhone(mobile)
                .map(new Func1<TbUser, UserEntity>() {
                    @Override
                    public UserEntity call(TbUser user) {
                        return user == null ? null : mModelMapper.convertFrom(user);
                    }
                });
        // The detail call receives null as its first argument and the mobile as its second.
        Observable<UserEntity> network = mApiFactory.queryUserDetail(null, mobile)
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        return userData.tenant == null ? null : userData.tenant;
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity user) {

                        if (user != null) {
                            addToDB(user);
                        }
                    }
                });
        return Observable.concat(local, network).takeFirst(new Func1<UserEntity, Boolean>() {
            @Override
            public Boolean call(UserEntity user) {
                return user != null;
            }
        });

    }

    /**
     * Passes straight through to the server; nothing here is cached.
     */
    public Observable<NewFriendsData> queryAllNewFriends(){
        return mApiFactory.queryAllNewFriends();
    }

    //--------------------------------网络报文方法---------------------------------------------
    public Observable<ResultData> dealApply(String applyId, String action) {
        return mApiFactory.dealApply(applyId, action);
    }

    /**
     * Sends the ids to the server as a JSON array, then removes local rows using the ids the
     * server reports back, not the ones requested. For example, asking for 1, 2 and 3 when the
     * server returns only 1 and 3 leaves row 2 in the database.
     */
    public Observable<List<Long>> deleteContacts(List<Long> userIdList){
        return mApiFactory.deleteContacts(new JSONArray(userIdList)).map(new Func1<DeleteContactsData, List<Long>>() {
            @Override
            public List<Long> call(DeleteContactsData deleteContactsData) {
                if (deleteContactsData.ids == null){
                    return null;
                }
                return deleteContactsData.ids;
            }
        }).doOnNext(new Action1<List<Long>>() {
            @Override
            public void call(List<Long> userIdList) {
                // The lambda parameter here shadows the method's argument and holds the server's
                // list; a null or empty reply skips the database step, so nothing is deleted.
                if (userIdList == null || userIdList.isEmpty()){
                    return;
                }
                deleteFromDB(userIdList);
            }
        });
    }


    /**
     * 注册
     */
    public Observable<ResultData> registerByEmail(String name, String password, String email) {
        return mApiFactory.registerByEmail(name, password, email);
    }

    public Observable<ResultData> registerByMobile(String name, String email, String mobile,
                                                   String verifyCode, String sex, String password) {
        return mApiFactory.registerByMobile(name, email, mobile, verifyCode, sex, password);
    }

    /**
     * 登录
     */
    public Observable<UserData> login(String account, String password) {
        // The login calls, from here through autoLogin, return the server's user data as it
        // arrives; this class stores none of it locally.
        return mApiFactory.login(account, password);
    }

    public Observable<UserData> loginByQq(String openId, String accessToken) {
        return mApiFactory.loginByQq(openId, accessToken);
    }

    public Observable<UserData> loginByWeiXin(String openId, String accessToken) {
        return mApiFactory.loginByWeixin(openId, accessToken);
    }

    public Observable<UserData> loginByWeiBo(String openId, String accessToken) {
        return mApiFactory.loginByWeiBo(openId, accessToken);
    }

    public Observable<UserData> autoLogin() {
        return mApiFactory.autoLogin();
    }

    /**
     * 退出
     */
    public Observable<ResultData<UserEntity>> signOut() {
        return mApiFactory.signOut();
    }

    /**
     * 密码
     */
    public Observable<ResultData> updatePasswordByMobile(String mobile, String code, String newPsd) {
        return mApiFactory.updatePasswordByMobile(mobile, code, newPsd);
    }

    public Observable<ResultData> updatePasswordByEmail(String email) {
        return mApiFactory.updatePasswordByEmail(email);
    }

    public Observable<ResultData> updatePwd(final String oldPsd, final String newPsd) {
        return mApiFactory.updatePassword(oldPsd, newPsd);
    }

    /**
     * 邮箱和手机号码验证
     */
    public Observable<ResultData<UserData>> verifyMobile(String userId, String mobile, String code) {
        return mApiFactory.verifyMobile(userId, mobile, code);
    }

    public Observable<ResultData> verifyEmail(String userId, String email) {
        return mApiFactory.verifyEmail(userId, email);
    }

    public Observable<ResultData> checkVerificationCode(String mobile, String verificationCode){
        return mApiFactory.checkVerificationCode(mobile, verificationCode);
    }

    /**
     * Uses the same server check as checkAccountExist; the parameter is the mobile number or email.
     */
    public Observable<ResultData<UserData>> isUserExist(String account){
        return mApiFactory.checkAccountExisted(account);
    }

    public Observable<ResultData<UserData>> checkAccountExist(String account) {
        return mApiFactory.checkAccountExisted(account);
    }

    public Observable<ResultData> checkEmailExisted(String email) {
        return mApiFactory.checkEmailExisted(email);
    }

    /**
     * 获取验证码
     */
    public Observable<ResultData> getVerificationCode(String mobile) {
        return mApiFactory.getVerificationCode(mobile);
    }

    public Observable<ResultData> applyContacts(String uId, String msg){
        return mApiFactory.applyContacts(uId, msg);
    }

    public Observable<ResultData> submitFeedback(String email, String content){
        return mApiFactory.submitFeedback(email, content);
    }

    /**
     * The complaint is forwarded with both member ids, the caller's JSON array and free text; none
     * of them is checked here.
     */
    public Observable<ResultData> report(long reportMemberId, long reportedMemberId, JSONArray jsonArray, String content){
        return mApiFactory.submitComplaint(reportMemberId, reportedMemberId, jsonArray, content);
    }

    /**
     * 用户信息更新
     */
    public Observable<UserEntity> updateUserFace(final long userId, String facePath) {
        // The user id goes to the server as a string. doOnNext runs before map, so the DAO already
        // holds the three returned face URLs by the time the subscriber gets the entity.
        return mApiFactory.uploadUserFace(String.valueOf(userId), facePath)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData != null && userData.tenant != null) {
                            // Only the face columns are written, taken from the server's answer,
                            // rather than the whole user row.
                            getDao().updateUserFace(userId, userData.tenant.face, userData.tenant.largeFace, userData.tenant.smallFace);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        return userData.tenant == null ? null : userData.tenant;
                    }

                });
    }

    public Observable<UserEntity> updateUserName(final long userId, final String userName) {
        // updateUserInfo takes eight arguments, the first being the id. Only one other slot is
        // filled per method: the name is second, the gender third, the mobile fourth, the email
        // fifth and the birthday eighth. The rest are null.
        return mApiFactory.updateUserInfo(String.valueOf(userId),
                userName, null, null,
                null, null, null, null)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData.tenant != null) {
                            // The local row gets the value the caller sent, not the server's echo,
                            // and only when the response carries a user.
                            getDao().updateUserName(userId, userName);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        UserEntity userEntity = userData.tenant;
                        // The response's token is copied onto the returned entity so the caller
                        // receives it together with the user; the same step appears in each field
                        // update below.
                        if (userEntity != null) { userEntity.token = userData.token; }
                        return userEntity;
                    }

                });

    }

    public Observable<UserEntity> updateUserSex(final long userId, final int gender) {
        // The gender is sent as its decimal string, for example 1 becomes "1", while the local
        // update below stores the int itself.
        return mApiFactory.updateUserInfo(String.valueOf(userId),
                null, String.valueOf(gender), null,
                null, null, null, null)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData.tenant != null) {
                            getDao().updateUserSex(userId, gender);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        UserEntity userEntity = userData.tenant;
                        if (userEntity != null) { userEntity.token = userData.token; }
                        return userEntity;
                    }

                });
    }

    public Observable<UserEntity> updateUserEmail(final long userId, final String email) {
        return mApiFactory.updateUserInfo(String.valueOf(userId),
                null, null, null, email,
                null, null, null)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData.tenant != null) {
                            getDao().updateUserEmail(userId, email);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        UserEntity userEntity = userData.tenant;
                        if (userEntity != null) { userEntity.token = userData.token; }
                        return userEntity;
                    }

                });
    }


    public Observable<UserEntity> updateUserMobile(final long userId, final String mobile) {
        return mApiFactory.updateUserInfo(String.valueOf(userId),
                null, null, mobile,
                null, null, null, null)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData.tenant != null) {
                            getDao().updateUserMobile(userId, mobile);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        UserEntity userEntity = userData.tenant;
                        if (userEntity != null) { userEntity.token = userData.token; }
                        return userEntity;
                    }

                });
    }

    public Observable<UserEntity> updateUserBirthday(final long userId, final String birthday) {
        return mApiFactory.updateUserInfo(String.valueOf(userId),
                null, null, null,
                null, null, null, birthday)
                .doOnNext(new Action1<UserData>() {
                    @Override
                    public void call(UserData userData) {
                        if (userData.tenant != null) {
                            getDao().updateUserBirthday(userId, birthday);
                        }
                    }
                })
                .map(new Func1<UserData, UserEntity>() {
                    @Override
                    public UserEntity call(UserData userData) {
                        UserEntity userEntity = userData.tenant;
                        if (userEntity != null) { userEntity.token = userData.token; }
                        return userEntity;
                    }

                });
    }

    /**
     * Search results come back as the raw server response and, unlike queryUserList, are neither
     * cached nor read from the database.
     */
    public Observable<UserListData> searchUser(String keyword){
        return mApiFactory.searchUser(keyword);
    }

    /**
     * The login flag is passed as a string and forwarded with the ids untouched; no local state
     * changes.
     */
    public Observable<ResultData> scanLogin(String userId, String qrKey, String isLogin){
        return mApiFactory.scanLogin(userId, qrKey, isLogin);
    }
}
