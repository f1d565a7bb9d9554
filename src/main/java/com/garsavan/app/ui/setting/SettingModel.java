/*
 * Clears chat storage by deleting every stored message and then every recent-chat entry, each
 * through its repository's deleteAll.
 */
package com.garsavan.app.ui.setting;

import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.MessageRepository;

/**
 * desc 设置
 */
public class SettingModel implements SettingContract.Model {
    @Override
    public void emptyMessage(String cube) {
        //删除数据库所有的消息
        MessageRepository.getInstance().deleteAll();
        //删除数据库中所有的近期聊天记录
        MessageRecentRepository.getInstance().deleteAll();
    }
}
