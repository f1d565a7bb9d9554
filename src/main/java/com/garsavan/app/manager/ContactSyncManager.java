/*
 * Keeps local contact, group and file-disk data in line with the server. syncIfNeeded and
 * syncFiles gate full resyncs on the same test: the current client id differs from the stored last
 * one, or the stored "database_version" is below DatabaseConfig.DATABASE_VERSION. syncIfNeeded
 * stores the new version before it starts the asynchronous contact and group syncs. Their error
 * handlers set the version back to 0, so the test passes again on the next call. Successful
 * contact and group syncs post refresh events on RxBus, while file syncing clears the file
 * repository and then walks folders recursively through listing callbacks.
 */
package com.garsavan.app.manager;

import android.content.Context;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.database.DatabaseConfig;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;
import cube.service.file.FileListListener;
import cube.service.file.FileType;

import java.util.List;

import rx.Subscriber;

/**
 * 联系人、群组及文件数据同步管理类
 */

public class ContactSyncManager {

    /**
     * Created lazily by getInstance; volatile, so the double-checked lock hands other threads a
     * fully built object.
     */
    private static volatile ContactSyncManager instance = null;

    public static ContactSyncManager getInstance() {
        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    instance = new ContactSyncManager();
                }
            }
        }
        return instance;
    }

    //递归获取文件夹下的文件
    private void syncFolder(final FileInfo folder) {
        // Lists one folder asynchronously and stores every non-null entry, folders included, then
        // descends into each subfolder with another list call. syncFiles starts it with null.
        // Nothing counts pending calls, so there is no signal that the whole tree is done, and
        // entries from different folders can arrive interleaved.
        CubeEngine.getInstance().getFileManagerService().list(folder, new FileListListener() {
            @Override
            public void onList(List<FileInfo> files) {
                if (files == null) {
                    return;
                }

                for (FileInfo info : files) {
                    if (info != null) {
                        FileDiskRepository.getInstance().add(info);
                        if (info.getType() == FileType.FOLDER) {
                            //递归调用
                            syncFolder(info);
                        }
                    }
                }
            }
        });
    }

    /**
     * 如果登录设备和上次登录设备不相同 或者数据库版本小于DatabaseConfig.DATABASE_VERSION 则需要同步联系人和群组
     * @param context
     */
    public void syncIfNeeded(Context context) {
        //通讯录最新同步时间
        AppSettings.getLong("sync_data_timestamp", 0L);
        int databaseVersion = AppSettings.getInt("database_version", 0);

        Logger.info("当前登录设备id：" + AppInfoUtils.getClientId() + "，上次登录设备id：" + AppSettings.getUserInfo().lastClientId);
        // Sync runs when the current client id differs from the stored last one, or when the
        // stored database_version is below DATABASE_VERSION. A missing version reads as 0 and so always triggers
        // it. getClientId() and getUserInfo() must be non-null here.
        if (!AppInfoUtils.getClientId().equals(AppSettings.getUserInfo().lastClientId) || databaseVersion < DatabaseConfig.DATABASE_VERSION) {
            //需要重新初始化数据库的version
            AppSettings.putInt("database_version", DatabaseConfig.DATABASE_VERSION);

            // The version is written before these calls, which only start asynchronous work. It is
            // reset if either sync later fails, so the sync runs again next time.
            syncAllContacts();
            // Contacts and groups sync independently. One failing does not stop the other, and
            // either failure on its own resets the version.
            syncAllGroups();
        }
    }


    //同步一个联系人
    public void syncContact(String contactsId) {

        // Unlike syncAllContacts, a failure here is only logged and leaves database_version as it
        // is, so it never forces a later full sync.
        UserRepository.getInstance().syncContactsOne(contactsId)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new Subscriber<UserEntity>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("同步一个联系人已完成！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("同步一个联系人失败！");
                        e.printStackTrace();
                    }

                    // Each emitted entity triggers one refresh event; the entity itself is not
                    // used here.
                    @Override
                    public void onNext(UserEntity userEntity) {
                        //刷新联系人列表
                        RxBus.getInstance().post("event_refresh_contact_list", true);
                    }
                });
    }

    //同步所有联系人
    public void syncAllContacts() {
        // Called before the remote sync below is started.
        UserRepository.getInstance().buildMeHelperUser();
        UserRepository.getInstance().syncContactsAll()
                .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
                .subscribe(new Subscriber<List<UserEntity>>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("同步所有联系人已完成！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("同步所有联系人失败！");
                        // After this, the next syncIfNeeded reads 0, which is below any positive
                        // DATABASE_VERSION, and runs both full syncs again even when the client id
                        // matches.
                        AppSettings.putInt("database_version", 0);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<UserEntity> userEntityList) {
                        //刷新联系人列表
                        RxBus.getInstance().post("event_refresh_contact_list", true);
                    }
                });
    }

    //同步一个群组
    public void syncGroup(String groupId) {
        // Same pattern as syncContact: success posts a group list refresh, and failure is only
        // logged.
        GroupRepository.getInstance().syncGroupOne(groupId)
                .compose(RxSchedulers.<GroupEntity>applySchedulers())
                .subscribe(new Subscriber<GroupEntity>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("同步一个群组已完成！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("同步一个群组失败！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(GroupEntity groupEntity) {
                        //刷新群组列表
                        RxBus.getInstance().post("event_refresh_group_list", true);
                    }
                });
    }

    //同步所有群组
    public void syncAllGroups() {
        GroupRepository.getInstance().syncGroupAll()
                .compose(RxSchedulers.<List<GroupEntity>>applySchedulers())
                .subscribe(new Subscriber<List<GroupEntity>>() {
                    @Override
                    public void onCompleted() {
                        Logger.info("同步所有群组已完成！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("同步所有群组失败！");
                        // Mirrors syncAllContacts, so either full sync failing is enough to make
                        // both rerun next time.
                        AppSettings.putInt("database_version", 0);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<GroupEntity> groupEntityList) {
                        //刷新群组列表
                        RxBus.getInstance().post("event_refresh_group_list", true);
                    }
                });
    }

    /**
     * Once syncIfNeeded has stored the current version, only a client id change passes this check,
     * so the call order between the two decides whether files resync after a version bump.
     */
    public void syncFiles() {

        // Same condition as syncIfNeeded. Keep the key and the threshold in step with it.
        if (!AppInfoUtils.getClientId().equals(AppSettings.getUserInfo().lastClientId)
                || AppSettings.getInt("database_version", 0) < DatabaseConfig.DATABASE_VERSION) {
            Logger.info("同步文件管理数据");
            // Clearing first means the repository holds only what the fresh walk adds. Until the
            // listing callbacks arrive, it is empty or partial.
            FileDiskRepository.getInstance().deleteAll();
            syncFolder(null);
        }
    }


}
