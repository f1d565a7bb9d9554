/*
 * Converts calendar schedules between the TbSchedule row and the Schedule model, flattening nested
 * data into JSON columns. Invitation statuses, members, mail members, mobile members and
 * attachments are stored as JSON arrays. Remind and repeat are single JSON objects, each handled
 * by its own public Gson helper. Unlike the other mappers, null input returns null instead of
 * throwing, and the list methods return null, not an empty list, for null or empty input. Any
 * exception during a conversion is logged and yields null.
 */
package com.garsavan.app.data.model.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbSchedule;
import com.garsavan.app.data.model.remotemodel.InvitationStatus;
import com.garsavan.app.data.model.remotemodel.Schedule;
import com.garsavan.app.data.model.remotemodel.ScheduleAttachment;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Schedule数据模型转换类
 */

public class ScheduleEntityMapper {

    /**
     * A null or empty string gives null rather than an empty list, because Gson returns null for
     * them.
     */
    public List<ScheduleAttachment> attachmentListFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ScheduleAttachment>>() {
        }.getType();

        List<ScheduleAttachment> attachments = gson.fromJson(json, type);

        return attachments;
    }

    /**
     * Passing the type token makes Gson serialize each element as a ScheduleAttachment. A null
     * list is written as the text null.
     */
    public String attachmentListToJson(List<ScheduleAttachment> listObj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ScheduleAttachment>>() {
        }.getType();

        return gson.toJson(listObj, type);
    }

    /**
     * Copies fields directly and parses the seven JSON columns. Malformed JSON in any of them
     * discards the whole entity and returns null. A null row returns null without logging.
     */
    public Schedule convertToSchedule(TbSchedule tb) {
        Schedule entity = null;
        try {
            if (tb != null) {
                entity = new Schedule();

                entity.scheduleId = tb.getScheduleId();
                entity.founderId = tb.getFounderId();
                entity.founderName = tb.getFounderName();
                entity.status = tb.getStatus();
                entity.invitationStatuses = invitationStatusListFromJson(tb.getInvitationStatusJson());
                entity.type = tb.getType();
                entity.subject = tb.getSubject();
                entity.startTime = tb.getStartTime();
                entity.endTime = tb.getEndTime();
                entity.createTime = tb.getCreateTime();
                entity.updateTime = tb.getUpdateTime();
                entity.members = memberListFromJson(tb.getMembersJson());
                entity.mailMembers = mailMemberListFromJson(tb.getMailMembersJson());
                entity.mobileMembers = mobileMemberListFromJson(tb.getMobileMembersJson());
                entity.remind = remindFromJson(tb.getRemindJson());
                entity.repeat = repeatFromJson(tb.getRepeatJson());
                entity.attachments = attachmentListFromJson(tb.getAttachmentsJson());

            }
        } catch (Exception e) {
            Logger.error("将TbSchedule转换为Schedule出错");
            e.printStackTrace();
            entity = null;
        }

        return entity;
    }

    /**
     * Returns null for a null or empty list, so callers must check for null. Otherwise input order
     * is kept and failed rows appear as null entries. For example, a one-row list gives a
     * one-element list, while an empty list gives null.
     */
    public List<Schedule> convertToScheduleList(List<TbSchedule> list) {
        List<Schedule> result = null;
        if (list != null && list.size() != 0) {
            result = new ArrayList<Schedule>();
            for (TbSchedule obj : list) {
                result.add(convertToSchedule(obj));
            }
        }
        return result;
    }

    /**
     * Reverse of convertToSchedule. A null schedule returns null without logging, and a
     * serialization failure is logged and also returns null.
     */
    public TbSchedule convertToTbSchedule(Schedule schedule) {
        TbSchedule entity = null;
        try {
            if (schedule != null) {
                entity = new TbSchedule();

                entity.setScheduleId(schedule.scheduleId);
                entity.setFounderId(schedule.founderId);
                entity.setFounderName(schedule.founderName);
                entity.setStatus(schedule.status);
                entity.setInvitationStatusJson(invitationStatusListToJson(schedule.invitationStatuses));
                entity.setType(schedule.type);
                entity.setSubject(schedule.subject);
                entity.setStartTime(schedule.startTime);
                entity.setEndTime(schedule.endTime);
                entity.setCreateTime(schedule.createTime);
                entity.setUpdateTime(schedule.updateTime);
                entity.setMembersJson(memberListToJson(schedule.members));
                entity.setMailMembersJson(mailMemberListToJson(schedule.mailMembers));
                entity.setMobileMembersJson(mobileMemberListToJson(schedule.mobileMembers));
                entity.setRemindJson(remindToJson(schedule.remind));
                entity.setRepeatJson(repeatToJson(schedule.repeat));
                entity.setAttachmentsJson(attachmentListToJson(schedule.attachments));
            }
        } catch (Exception e) {
            Logger.error("将Schedule转成TbSchedule出错");
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    /**
     * Same null-or-empty rule as convertToScheduleList, applied in the other direction.
     */
    public List<TbSchedule> convertToTbScheduleList(List<Schedule> list) {
        List<TbSchedule> result = null;
        if (list != null && list.size() != 0) {
            result = new ArrayList<TbSchedule>();
            for (Schedule obj : list) {
                result.add(convertToTbSchedule(obj));
            }
        }
        return result;
    }

    /**
     * Same pattern as the attachment helpers: a TypeToken gives typed elements, and null or empty
     * input gives null.
     */
    public List<InvitationStatus> invitationStatusListFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<InvitationStatus>>() {
        }.getType();

        List<InvitationStatus> invitationStatuses = gson.fromJson(json, type);

        return invitationStatuses;
    }

    public String invitationStatusListToJson(List<InvitationStatus> listObj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<InvitationStatus>>() {
        }.getType();

        return gson.toJson(listObj, type);
    }

    /**
     * Mail members are a plain JSON string array. For example, the text [] reads back as an empty
     * list.
     */
    public List<String> mailMemberListFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        List<String> mailMembers = gson.fromJson(json, type);

        return mailMembers;
    }

    public String mailMemberListToJson(List<String> listObj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        return gson.toJson(listObj, type);
    }

    /**
     * Members are full UserEntity objects, so every serialized field of each user is stored in the
     * row.
     */
    public List<UserEntity> memberListFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<UserEntity>>() {
        }.getType();

        List<UserEntity> members = gson.fromJson(json, type);

        return members;
    }

    public String memberListToJson(List<UserEntity> listObj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<UserEntity>>() {
        }.getType();

        return gson.toJson(listObj, type);
    }

    /**
     * Mobile members use the same string-array form as mail members, kept in a separate column.
     */
    public List<String> mobileMemberListFromJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        List<String> mobileMembers = gson.fromJson(json, type);

        return mobileMembers;
    }

    public String mobileMemberListToJson(List<String> listObj) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        return gson.toJson(listObj, type);
    }

    /**
     * Remind is a single object, so its Class is enough for Gson and no TypeToken is needed. A
     * null column or the text null yields null.
     */
    public ScheduleRemind remindFromJson(String json) {
        Gson gson = new Gson();

        ScheduleRemind remind = gson.fromJson(json, ScheduleRemind.class);

        return remind;
    }

    public String remindToJson(ScheduleRemind obj) {
        Gson gson = new Gson();

        return gson.toJson(obj);
    }

    /**
     * Same single-object form as remind, and a null repeat written by repeatToJson reads back as
     * null.
     */
    public ScheduleRepeat repeatFromJson(String json) {
        Gson gson = new Gson();

        ScheduleRepeat repeat = gson.fromJson(json, ScheduleRepeat.class);

        return repeat;
    }

    public String repeatToJson(ScheduleRepeat obj) {
        Gson gson = new Gson();

        return gson.toJson(obj);
    }
}
