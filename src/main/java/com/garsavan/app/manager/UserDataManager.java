/*
 * Maps user data from UserRepository into view models and passes account, registration, contact
 * and feedback requests straight through to it. Contact list rows and UserEntity convert both ways
 * over the same fourteen fields. The detail view model takes mobile, email and birthday from the
 * nested profile instead. Lookups by id or cube map each emitted entity to a detail view model,
 * while the list query fans out per entity and gathers the rows back into one list. No scheduler
 * or error handling is added here; callers get the returned observables as they are.
 */
package com.garsavan.app.manager;

import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.data.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 用户数据管理类
 */
public class UserDataManager {

    /**
     * Created on the first getInstance call under double-checked locking.
     */
    private static volatile UserDataManager instance = null;

    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies fields one by one, so a field added to either class must be added here and in
     * toUserEntity to survive a round trip. mCode and profile are not carried.
     */
    private ContactsListViewModel toContactsViewModel(UserEntity userResult) {
        ContactsListViewModel contactsViewModel = new ContactsListViewModel();
        contactsViewModel.userId = userResult.id;
        contactsViewModel.username = userResult.name;
        contactsViewModel.nickname = userResult.nickname;
        contactsViewModel.email = userResult.email;
        contactsViewModel.mobile = userResult.mobile;
        contactsViewModel.face = userResult.face;
        contactsViewModel.smallFace = userResult.smallFace;
        contactsViewModel.largeFace = userResult.largeFace;
        contactsViewModel.userCube = userResult.cube;
        contactsViewModel.sex = userResult.sex;
        contactsViewModel.qrCode = userResult.qrCode;
        contactsViewModel.status = userResult.status;
        contactsViewModel.type = userResult.type;
        contactsViewModel.isFriend = userResult.isFriend;
        return contactsViewModel;
    }


    /**
     * Inverse of toContactsViewModel. This method assigns no profile or mCode, so an entity built
     * here needs a profile set before it goes to toDetailViewModel.
     */
    public UserEntity toUserEntity(ContactsListViewModel contactsList) {
        UserEntity user = new UserEntity();
        user.id = contactsList.userId;
        user.name = contactsList.username;
        user.nickname = contactsList.nickname;
        user.email = contactsList.email;
        user.mobile = contactsList.mobile;
        user.face = contactsList.face;
        user.smallFace = contactsList.smallFace;
        user.largeFace = contactsList.largeFace;
        user.cube = contactsList.userCube;
        user.sex = contactsList.sex;
        user.qrCode = contactsList.qrCode;
        user.status = contactsList.status;
        user.type = contactsList.type;
        user.isFriend = contactsList.isFriend;
        return user;
    }

    /**
     * Mobile, email and birthday come from profile, not from the entity's own mobile and email
     * fields used by the contacts list, so userEntity.profile must be non-null here.
     */
    public UserDetailViewModel toDetailViewModel(UserEntity userEntity) {
        UserDetailViewModel userDetailViewModel = new UserDetailViewModel();
        userDetailViewModel.userId = userEntity.id;
        userDetailViewModel.userCube = userEntity.cube;
        userDetailViewModel.username = userEntity.name;
        userDetailViewModel.nickname = userEntity.nickname;
        userDetailViewModel.face = userEntity.face;
        userDetailViewModel.smallFace = userEntity.smallFace;
        userDetailViewModel.largeFace = userEntity.largeFace;
        userDetailViewModel.mCode = userEntity.mCode;
        userDetailViewModel.qrCode = userEntity.qrCode;
        userDetailViewModel.sex = userEntity.sex;
        userDetailViewModel.mobile = userEntity.profile.mobile;
        userDetailViewModel.email = userEntity.profile.email;
        userDetailViewModel.birthday = userEntity.profile.birthday;
        userDetailViewModel.isFriend = userEntity.isFriend;
        return userDetailViewModel;
    }

    /**
     * A null entity maps to a null item rather than to an error or an empty stream, so subscribers
     * must check onNext values for null.
     */
    public Observable<UserDetailViewModel> getUserDetailById(long id) {
        return UserRepository.getInstance().queryByUserId(id)
                .map(new Func1<UserEntity, UserDetailViewModel>() {
                    @Override
                    public UserDetailViewModel call(UserEntity userResult) {
                        if (userResult == null) {
                            return null;
                        } else {
                            return toDetailViewModel(userResult);
                        }
                    }
                });
    }

    /**
     * Same as getUserDetailById but keyed by the cube value. A null entity likewise becomes a null
     * item.
     */
    public Observable<UserDetailViewModel> getUserDetailByCube(String cube) {
        return UserRepository.getInstance().queryByUserCube(cube)
                .map(new Func1<UserEntity, UserDetailViewModel>() {
                    @Override
                    public UserDetailViewModel call(UserEntity userResult) {
                        if (userResult == null) {
                            return null;
                        } else {
                            return toDetailViewModel(userResult);
                        }
                    }
                });
    }


    /**
     * 更新密码
     */
    public Observable<ResultData> updatePassword(String oldPwd, String newPwd) {
        // Returns the repository observable unchanged, as does each of the other pass-through
        // methods in this class.
        return UserRepository.getInstance().updatePwd(oldPwd, newPwd);
    }


    /**
     * 通过邮箱注册用户
     */
    public Observable<ResultData> registerByEmail(String name, String password, String email) {
        return UserRepository.getInstance().registerByEmail(name, password, email);
    }

    /**
     * 通过手机号注册用户
     */
    public Observable<ResultData> registerByMobile(String name, String email, String mobile, String verifyCode, String sex, String password) {
        // Arguments are forwarded in the same order. password comes last here, but second in
        // registerByEmail.
        return UserRepository.getInstance().registerByMobile(name, email, mobile, verifyCode, sex, password);
    }


    /**
     * 获取联系人列表
     */
    public Observable<List<ContactsListViewModel>> getContactsList() {
        // Each emitted contact list becomes one emitted list of rows.
        return UserRepository.getInstance().queryContactsList()
                .flatMap(new Func1<List<UserEntity>, Observable<List<ContactsListViewModel>>>() {
                    @Override
                    public Observable<List<ContactsListViewModel>> call(List<UserEntity> userEntities) {
                        // No contacts (left) gives an empty list, so the lists empty too.
                        if (userEntities == null || userEntities.isEmpty()) {
                            return Observable.just((List<ContactsListViewModel>) new ArrayList<ContactsListViewModel>());
                        }

                        // from emits each entity, map converts it, and toList collects the rows
                        // back in order into one list emitted when from completes. A null entity
                        // becomes a null row, so the result keeps the input size. For example,
                        // three entities with the second one null give row, null, row.
                        return Observable.from(userEntities)
                                .map(new Func1<UserEntity, ContactsListViewModel>() {
                                    @Override
                                    public ContactsListViewModel call(UserEntity contactsListResult) {
                                        if (contactsListResult == null) {
                                            return null;
                                        } else {
                                            return toContactsViewModel(contactsListResult);
                                        }
                                    }
                                }).toList();
                    }
                });
    }

    /**
     * 判断账号是否存在
     */
    public Observable<ResultData<UserData>> checkAccountExist(String userName) {
        return UserRepository.getInstance().checkAccountExist(userName);
    }

    /**
     * 申请联系人
     */
    public Observable<ResultData> applyContacts(String uid, String content) {
        return UserRepository.getInstance().applyContacts(uid, content);
    }

    /**
     * 判断用户是否存在
     */
    public Observable<ResultData<UserData>> isUserExist(String account) {
        return UserRepository.getInstance().isUserExist(account);
    }

    /**
     * 提交反馈
     */
    public Observable<ResultData> submitFeedback(String email, String content) {
        return UserRepository.getInstance().submitFeedback(email, content);
    }

    /**
     * 获得验证码
     */
    public Observable<ResultData> getVerificationCode(String mobile){
        return UserRepository.getInstance().getVerificationCode(mobile);
    }


}
