/*
 * Builds the data-access object for each local table, with one factory method per table interface.
 * Every method constructs a new implementation from App.getAppContext() and returns it. Nothing is
 * cached here, so callers that want to reuse an object must keep the one they get back.
 */
package com.garsavan.app.data.database;

import com.garsavan.app.App;
import com.garsavan.app.data.database.dao.ConferenceDao;
import com.garsavan.app.data.database.dao.FileInfoDao;
import com.garsavan.app.data.database.dao.GroupDao;
import com.garsavan.app.data.database.dao.MessageDao;
import com.garsavan.app.data.database.dao.MessageRecentDao;
import com.garsavan.app.data.database.dao.ScheduleDao;
import com.garsavan.app.data.database.dao.UserDao;
import com.garsavan.app.data.database.dao.impl.ConferenceDaoImpl;
import com.garsavan.app.data.database.dao.impl.FileInfoDaoImpl;
import com.garsavan.app.data.database.dao.impl.GroupDaoImpl;
import com.garsavan.app.data.database.dao.impl.MessageDaoImpl;
import com.garsavan.app.data.database.dao.impl.MessageRecentDaoImpl;
import com.garsavan.app.data.database.dao.impl.ScheduleDaoImpl;
import com.garsavan.app.data.database.dao.impl.UserDaoImpl;

/**
 * 类描述：数据库dao类的工厂模式
 */
public class DatabaseFactory {

    /**
     * Holds no state, so every factory instance behaves the same.
     */
    public DatabaseFactory() {
    }

    /**
     * Each call allocates a new object, so two calls never return the same instance.
     */
    public UserDao createUserDao() {
        return new UserDaoImpl(App.getAppContext());
    }

    public MessageDao createMessageDao() {
        return new MessageDaoImpl(App.getAppContext());
    }

    public MessageRecentDao createMessageRecentDao() {
        return new MessageRecentDaoImpl(App.getAppContext());
    }

    public GroupDao createGroupDao() {
        return new GroupDaoImpl(App.getAppContext());
    }

    public ConferenceDao createConferenceDao() {
        return new ConferenceDaoImpl(App.getAppContext());
    }

    public FileInfoDao createFileInfoDao() {
        return new FileInfoDaoImpl(App.getAppContext());
    }

    public ScheduleDao createScheduleDao() {
        return new ScheduleDaoImpl(App.getAppContext());
    }
}
