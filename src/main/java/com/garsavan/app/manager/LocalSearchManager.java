/*
 * Searches local groups, stored contacts and the phone address book for one keyword and merges the
 * hits into a single SearchLocalViewModel. Each source becomes an Observable that filters its full
 * list into a new result list. Observable.zip combines the three results, and buildResult turns an
 * all-empty outcome into null. Group and contact names match either by substring or by their
 * pinyin conversion starting with the keyword, and every test is case-sensitive. The phone book is
 * read only if READ_CONTACTS is granted at subscription time.
 */
package com.garsavan.app.manager;

import android.Manifest;
import android.content.Context;

import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.session.ContactsLoader;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func3;

/**
 * 本地-搜索管理类
 */

public class LocalSearchManager {

    //汉字转拼音辅助类
    private CharacterParser pinyinHelper = CharacterParser.getInstance();

    /**
     * Created on the first getInstance call under double-checked locking.
     */
    private static volatile LocalSearchManager instance = null;

    public static LocalSearchManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new LocalSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * A list counts as empty when it is null or has size 0. If all three are empty, null is
     * returned; otherwise all three lists are passed on unchanged, including any null or empty
     * ones. The argument order is users, groups, contacts.
     */
    private SearchLocalViewModel buildResult(List<UserEntity> userResult, List<GroupEntity> groupResult, List<PhoneContacts> contactResult) {
        boolean userEmpty = (userResult == null || userResult.size() == 0);
        boolean groupEmpty = (groupResult == null || groupResult.size() == 0);
        boolean contactEmpty = (contactResult == null || contactResult.size() == 0);

        //全空
        if (userEmpty && groupEmpty && contactEmpty) {
            return null;
        } else {
            return new SearchLocalViewModel(userResult, groupResult, contactResult);
        }
    }

    public Observable<SearchLocalViewModel> search(final String keyword, final Context context) {
        //1.查询群组
        Observable<List<GroupEntity>> groupObservable = GroupRepository.getInstance().queryGroupList().flatMap(new Func1<List<GroupEntity>, Observable<List<GroupEntity>>>() {
            @Override
            public Observable<List<GroupEntity>> call(List<GroupEntity> groupList) {
                List<GroupEntity> groupResults = new ArrayList<>();
                if (groupList != null) {
                    for (GroupEntity group : groupList) {
                        if (group != null && group.name != null) {
                            // A hit on either test adds the group once. Pinyin is only a prefix
                            // test, so a keyword found in the middle of the converted name matches
                            // only if it also appears in the raw name.
                            if (group.name.contains(keyword) || pinyinHelper.toPinyin(group.name).startsWith(keyword)) {
                                groupResults.add(group);
                            }
                        }
                    }
                }
                return Observable.just(groupResults);
            }
        });

        //2.查询联系人
        Observable<List<UserEntity>> userObservable = UserRepository.getInstance().queryContactsList().flatMap(new Func1<List<UserEntity>, Observable<List<UserEntity>>>() {
            @Override
            public Observable<List<UserEntity>> call(List<UserEntity> userEntities) {
                List<UserEntity> userResults = new ArrayList<>();
                if (userEntities == null || userEntities.size() == 0) {
                    return Observable.just(userResults);
                }

                for (UserEntity user : userEntities) {
                    // Email, mobile and cube are substring tests, while the name is tested both by
                    // substring and by pinyin prefix. A null field is passed over, and the first
                    // hit adds the user once.
                    if ((user.email != null && user.email.contains(keyword)) ||
                            (user.mobile != null && user.mobile.contains(keyword)) ||
                            (user.cube != null && user.cube.contains(keyword)) ||
                            (user.name != null && user.name.contains(keyword)) ||
                            (user.name != null && pinyinHelper.toPinyin(user.name).startsWith(keyword))) {
                        userResults.add(user);
                    }
                }
                return Observable.just(userResults);
            }
        });


        //3.查询手机通讯录
        Observable<List<PhoneContacts>> contactsObservable = Observable.create(new Observable.OnSubscribe<List<PhoneContacts>>() {
            @Override
            public void call(Subscriber<? super List<PhoneContacts>> subscriber) {
                //检查联系人权限是否打开
                boolean isOpenReadContact = RxPermissions.getInstance(context).isGranted(Manifest.permission.READ_CONTACTS);
                if (isOpenReadContact) {
                    List<PhoneContacts> phoneContactsList = ContactsLoader.loadPhoneContacts(context);
                    subscriber.onNext(phoneContactsList);
                } else {
                    //当没有打开，通讯录权限时
                    subscriber.onNext(null);
                }
                // Exactly one item is emitted before completing, null when permission is denied,
                // so this source always supplies zip with a value.
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<PhoneContacts>, Observable<List<PhoneContacts>>>() {
            @Override
            public Observable<List<PhoneContacts>> call(List<PhoneContacts> phoneContactsList) {
                List<PhoneContacts> contactResults = new ArrayList<>();
                // The null from the denied-permission branch ends up here as an empty result.
                if (phoneContactsList == null || phoneContactsList.size() <= 0) {
                    return Observable.just(contactResults);
                }

                for (PhoneContacts contacts : phoneContactsList) {
                    // Matches on a substring of the number or of the display name, with no pinyin
                    // test.
                    if (contacts.phoneNum.contains(keyword) || contacts.contactsName.contains(keyword)) {
                        contactResults.add(contacts);
                    }
                }
                return Observable.just(contactResults);
            }
        });


        // zip emits once each source has emitted, pairing items by position, and the function
        // reorders groups and users into buildResult's argument order. If a source completes
        // without emitting, zip emits nothing and defaultIfEmpty supplies an empty view model. A
        // null from buildResult is an item and passes through as null.
        return Observable.zip(groupObservable, userObservable, contactsObservable, new Func3<List<GroupEntity>, List<UserEntity>, List<PhoneContacts>, SearchLocalViewModel>() {
            @Override
            public SearchLocalViewModel call(List<GroupEntity> groups, List<UserEntity> users, List<PhoneContacts> contacts) {
                return buildResult(users, groups, contacts);
            }
        }).defaultIfEmpty(new SearchLocalViewModel());

    }


}
