/*
 * Turns a message history into file-activity entries for the view. Messages are first cut into
 * runs by calendar day. Each day's messages are then grouped by sender, receiver, group id and
 * message type. Each group becomes one FileDynamic with counts of its file and image messages. The
 * three steps pass data only through the instance lists, so they must run in the order
 * getEveryDayList, getListBySenderAndReceiver, getFileDynamic, and those lists must be emptied
 * before each run, as getDynamicData does.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Context;

import com.ralverel.tools.d.g;
import com.garsavan.app.data.entity.FileDynamic;

import cube.service.message.MessageEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class FileDynamicPresenter extends FileDynamicContract.Presenter {
    //messageList以每一天分割的list
    private List<List<MessageEntity>> mMessageListByTime = new ArrayList<>();
    //当前这一天的消息list
    private ArrayList<MessageEntity> container = new ArrayList<>();
    //messageList以sender,receiver分割的list
    private ArrayList<ArrayList<MessageEntity>> mMessageListBySenderAndReceiver = new ArrayList<>();
    //mMessageListBySenderAndReceiver对应的key
    private ArrayList<String> keys = new ArrayList<>();

    /**
     * Output of getFileDynamic, handed to the view, with one entry per non-empty sender/receiver
     * group.
     */
    private List<FileDynamic> fileDynamics = new ArrayList<>();

    /**
     * 按日期分割天数
     */
    private void getEveryDayList(List<MessageEntity> messageEntityArrayList) {
        // A null or empty input leaves every list untouched, so the later steps produce nothing.
        if (messageEntityArrayList==null || messageEntityArrayList.size() == 0) {
            return;
        }
        // A new run starts whenever a message's day differs from the previous one, so runs are
        // consecutive. Example: messages on days 10, 10, 11, 10 give [[m1, m2], [m3], [m4]].
        int dayTime = getStartTime(messageEntityArrayList.get(0).getTimestamp());
        for (MessageEntity messageEntity:messageEntityArrayList) {
            if (getStartTime(messageEntity.getTimestamp()) == dayTime){
                container.add(messageEntity);
            }else {
                dayTime = getStartTime(messageEntity.getTimestamp());
                if (container.size() == 0) {
                    continue;
                }
                // A copy is stored because container is cleared and reused for the next day.
                ArrayList<MessageEntity> array = new ArrayList<>();
                array.addAll(container);
                mMessageListByTime.add(array);
                container.clear();
                container.add(messageEntity);
            }
        }
        // The last run is stored as the container list itself, not a copy, so it stays tied to
        // that field until the next reset.
        mMessageListByTime.add(container);
    }

    /**
     * 获取每个区间范围内最新的信息集合
     */
    private void getFileDynamic() {
        if (mMessageListBySenderAndReceiver == null||mMessageListBySenderAndReceiver.size() == 0){
            return;
        }
        for (ArrayList<MessageEntity> messageList:mMessageListBySenderAndReceiver) {
            if (messageList == null||messageList.size()==0){
                continue;
            }
            int fileSize = 0;
            int photoSize = 0;
            for (MessageEntity message:messageList){
                // The counts go by the type code string; messages of any other code add to neither
                // count.
                if (message.getType().getCode().equals("file")){
                    fileSize += 1;
                }else if (message.getType().getCode().equals("image")){
                    photoSize += 1;
                }
            }
            // The first message of the group supplies the time, sender and receiver for the whole
            // entry.
            MessageEntity entity = messageList.get(0);
            if (entity == null){
                continue;
            }
            String timeFormat = g.a(entity.getTimestamp());
            String sender =entity.getSender().getCubeId();
            String receiver = entity.getReceiver().getCubeId();
            // For a message with a non-empty group id, the group id replaces the receiver id.
            if (entity.getGroupId() != null&&!entity.getGroupId().equals("")){
                receiver = entity.getGroupId();
            }
            // The group key includes the type code, so a group holds one type and normally only
            // one count is non-zero. A file count of 0 selects TYPE_IMAGE; otherwise TYPE_FILE is
            // used.
            FileDynamic dynamic = new FileDynamic(sender,receiver,timeFormat,fileSize,photoSize,fileSize==0?FileDynamic.TYPE_IMAGE:FileDynamic.TYPE_FILE,messageList);
            fileDynamics.add(dynamic);
        }
    }

    /**
     * 根据每个区间范围内sender和receiver的不同和具体时间分割消息
     */
    private void getListBySenderAndReceiver() {
        if (mMessageListByTime == null || mMessageListByTime.size()<=0) {
            return;
        }
        for (int i=0;i<mMessageListByTime.size();i++) {
            List<MessageEntity> messageEntities = mMessageListByTime.get(i);
            for (int j=0;j<messageEntities.size();j++) {
                MessageEntity messageEntity = messageEntities.get(j);
                // Messages whose group id begins with "c" are left out of every group.
                if (messageEntity.getGroupId() != null && messageEntity.getGroupId().startsWith("c")) {
                    continue;
                }
                // The day index i is part of the key, so a group never spans two day runs. A null
                // group id is concatenated as the text null. Example: sender u1, receiver u2, no
                // group, type file, first day gives u1u2nullfile0.
                String key = messageEntity.getSender().getCubeId()+messageEntity.getReceiver().getCubeId()+messageEntity.getGroupId()+messageEntity.getType().getCode()+i;
                // keys and mMessageListBySenderAndReceiver are parallel, so the key's index is
                // also the index of its group.
                if (keys.contains(key)){
                    int index = keys.indexOf(key);
                    ArrayList<MessageEntity> messageEntityList = mMessageListBySenderAndReceiver.get(index);
                    messageEntityList.add(messageEntity);
                    mMessageListBySenderAndReceiver.set(index,messageEntityList);
                }else {
                    keys.add(key);
                    ArrayList<MessageEntity> messageEntityList = new ArrayList<>();
                    messageEntityList.add(messageEntity);
                    mMessageListBySenderAndReceiver.add(messageEntityList);
                }
            }
        }

    }

    /**
     * 将时间戳转化为天数
     */
    private int getStartTime(long starTime ) {
        // Returns the day of the year (1 to 366) in the device's default time zone. The year is
        // not part of the value.
        Date date=new Date(starTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_YEAR);
    }


    @Override
    public void getDynamicData(Context context,long startTime,long endTime) {
        // Asks the model for messages from timestamp 0 up to the current time.
        Subscription subscription = mModel.getDynamicData(context,0,System.currentTimeMillis())
                .subscribe(new Action1<List<MessageEntity>>() {
                    @Override
                    public void call(List<MessageEntity> messageEntities) {
                        // All five collections are cleared first because each step only appends.
                        // Without this, a second result would be merged into the first.
                        mMessageListByTime.clear();
                        container.clear();
                        keys.clear();
                        mMessageListBySenderAndReceiver.clear();
                        fileDynamics.clear();
                        getEveryDayList(messageEntities);
                        getListBySenderAndReceiver();
                        getFileDynamic();
                        mView.fillAdapter(fileDynamics);
                        mView.hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the loading indicator is hidden, and the adapter keeps
                        // whatever it showed before.
                        mView.hideLoading();
                    }
                });
        mRxManage.a(subscription);
    }

}
