/*
 * Converts conference records in both directions between TbConference, which keeps the presenter
 * and member data as strings, and ConferenceEntity, which holds them as an object and lists. Each
 * single-record method copies the scalar fields one by one and routes the four structured fields
 * through the Gson helpers at the bottom. The list methods call the single-record methods once per
 * element. Each single conversion catches any exception, logs it and returns null, so one bad JSON
 * column loses the whole record rather than one field. The mapper keeps no state, and each helper
 * creates its own Gson.
 */
package com.garsavan.app.data.model.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbConference;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.Presenter;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视讯会议Model & Entity 转换
 */

public class ConferenceMapper {

    /**
     * 将TbConference转成Conference
     */
    public ConferenceEntity convertToConference(TbConference tbConference) {
        // Stays null for null input. Any failure inside the try, JSON parsing included, resets the
        // result to null instead of returning a half-filled entity.
        ConferenceEntity conferenceEntity = null;
        if (tbConference != null) {
            try {
                conferenceEntity = new ConferenceEntity();
                conferenceEntity.setConferenceId(tbConference.getConferenceId());
                conferenceEntity.setCreateTimestamp(tbConference.getCreateTimestamp());
                conferenceEntity.setCube(tbConference.getCube());
                conferenceEntity.setConNo(tbConference.getConferenceNo());
                conferenceEntity.setFace(tbConference.getFace());
                conferenceEntity.setConState(tbConference.getConferenceState());
                conferenceEntity.setFounderId(tbConference.getFounderId());
                conferenceEntity.setGroupId(tbConference.getGroupId());
                conferenceEntity.setStartTime(tbConference.getStartTime());
                conferenceEntity.setStartTimestamp(tbConference.getStartTimestamp());
                conferenceEntity.setHowLong(tbConference.getHowLong());
                conferenceEntity.setNeedPassword(tbConference.isNeedPassword());
                conferenceEntity.setPassword(tbConference.getPassword());
                conferenceEntity.setOpen(tbConference.isOpen());
                conferenceEntity.setQrCode(tbConference.getQrCode());
                conferenceEntity.setSubject(tbConference.getSubject());
                conferenceEntity.setUpdateTimestamp(tbConference.getUpdateTimestamp());
                conferenceEntity.setUrl(tbConference.getUrl());
                // Gson returns null for a null column, so a row with no stored presenter or member
                // list yields null fields rather than an error. Malformed text throws a
                // JsonSyntaxException, which the catch below turns into a null result.
                conferenceEntity.setPresenter(presenterFromJson(tbConference.getPresenter()));
                conferenceEntity.setMembers(memberListFromJsonArray(tbConference.getMembers()));
                conferenceEntity.setMailMembers(mailMemberListFromJson(tbConference.getMailMembersJson()));
                conferenceEntity.setMobileMembers(mobileMemberListFromJson(tbConference.getMobileMembersJson()));

            } catch (Exception e) {
                Logger.error("将TbConference转成Conference出错");
                e.printStackTrace();
                conferenceEntity = null;
            }
        }
        return conferenceEntity;
    }

    /**
     * Null or empty input returns null, not an empty list. Otherwise the output has one element
     * per input, in order, with null where conversion failed. For example, three rows where the
     * second has broken members JSON give [entity, null, entity].
     */
    public List<ConferenceEntity> convertToConferenceList(List<TbConference> tbConferenceList) {
        List<ConferenceEntity> list = null;
        if (tbConferenceList != null && tbConferenceList.size() != 0) {
            list = new ArrayList<>();
            for (TbConference tbConference : tbConferenceList) {
                ConferenceEntity conferenceEntity = convertToConference(tbConference);
                list.add(conferenceEntity);
            }
        }
        return list;
    }

    /**
     * 将Conference转成TbConference
     */
    public TbConference convertToTbConference(ConferenceEntity conferenceEntity) {
        // Reads ConferenceEntity's public fields directly rather than through getters, with the
        // same null-on-null-input and null-on-failure rules as convertToConference.
        TbConference tbConference = null;
        if (conferenceEntity != null) {
            try {
                tbConference = new TbConference();
                tbConference.setConferenceId(conferenceEntity.conferenceId);
                tbConference.setCreateTimestamp(conferenceEntity.createTimestamp);
                tbConference.setCube(conferenceEntity.cube);
                tbConference.setConferenceNo(conferenceEntity.conNo);
                tbConference.setConferenceState(conferenceEntity.conState);
                tbConference.setFace(conferenceEntity.face);
                tbConference.setFounderId(conferenceEntity.founderId);
                tbConference.setGroupId(conferenceEntity.groupId);
                tbConference.setNeedPassword(conferenceEntity.needPassword);
                tbConference.setPassword(conferenceEntity.password);
                tbConference.setOpen(conferenceEntity.open);
                tbConference.setQrCode(conferenceEntity.qrCode);
                tbConference.setStartTime(conferenceEntity.startTime);
                tbConference.setStartTimestamp(conferenceEntity.startTimestamp);
                tbConference.setHowLong(conferenceEntity.howLong);
                tbConference.setSubject(conferenceEntity.subject);
                tbConference.setUpdateTimestamp(conferenceEntity.updateTimestamp);
                tbConference.setUrl(conferenceEntity.url);
                // Each object field is serialized with the helper paired with the parser used in
                // convertToConference. Both sides of a pair use the same type, so the text written
                // here parses back into the same structure.
                tbConference.setPresenter(presenterToJson(conferenceEntity.presenter));
                tbConference.setMembers(memberListToJsonArray(conferenceEntity.members));
                tbConference.setMailMembersJson(mailMemberListToJson(conferenceEntity.mailMembers));
                tbConference.setMobileMembersJson(mobileMemberListToJson(conferenceEntity.mobileMembers));
            } catch (Exception e) {
                Logger.error("将Conference转成TbConference出错");
                e.printStackTrace();
                tbConference = null;
            }
        }
        return tbConference;
    }

    /**
     * Same contract as convertToConferenceList: null for null or empty input, and a null entry for
     * each element that fails.
     */
    public List<TbConference> convertToTbConferenceList(List<ConferenceEntity> conferenceEntityList) {
        List<TbConference> list = null;
        if (conferenceEntityList != null && conferenceEntityList.size() != 0) {
            list = new ArrayList<>();
            for (ConferenceEntity conferenceEntity : conferenceEntityList) {
                TbConference tbConference = convertToTbConference(conferenceEntity);
                list.add(tbConference);
            }
        }
        return list;
    }

    /**
     * 将发言人的JSON字符串转换成Presenter。
     */
    public Presenter presenterFromJson(String json) {
        // Creates a new Gson on every call, so the helpers share no state. Null input returns
        // null, and text that does not match Presenter throws.
        return new Gson().fromJson(json, Presenter.class);
    }

    /**
     * 将发言人的实体类转换成JSON字符串。
     */
    public String presenterToJson(Presenter presenter) {
        return new Gson().toJson(presenter);
    }

    /**
     * 将邀请成员的JSON字符串转换成List集合。
     */
    public List<UserEntity> memberListFromJsonArray(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the full List<UserEntity> type past erasure.
        // With a bare List.class, Gson would build generic maps instead of UserEntity objects.
        return gson.fromJson(json, new TypeToken<List<UserEntity>>() {
        }.getType());
    }

    /**
     * 将邀请成员的List集合转换成JSON字符串。
     */
    public String memberListToJsonArray(List<UserEntity> members) {
        Gson gson = new Gson();
        // Passing the same list type used when parsing keeps the written array readable by
        // memberListFromJsonArray.
        return gson.toJson(members, new TypeToken<List<UserEntity>>() {
        }.getType());
    }

    /**
     * 将邮箱邀请数据的JSON字符串转换成List集合。
     */
    public List<String> mailMemberListFromJson(String json) {
        Gson gson = new Gson();
        // Expects a JSON array of strings: the text ["a","b"] becomes a two-element list, and a
        // null column becomes null.
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 将邮箱邀请数据的List集合转换成JSON字符串。
     */
    public String mailMemberListToJson(List<String> mailMembers) {
        Gson gson = new Gson();
        return gson.toJson(mailMembers, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 将手机号码邀请数据的JSON字符串转换成List集合。
     */
    public List<String> mobileMemberListFromJson(String json) {
        Gson gson = new Gson();
        // Has the same logic as the mail helper, but is kept separate so each column has its own
        // pair.
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 将手机号码邀请数据的List集合转换成JSON字符串。
     */
    public String mobileMemberListToJson(List<String> mobileMembers) {
        Gson gson = new Gson();
        // Writes with the same List<String> type that mobileMemberListFromJson reads back.
        return gson.toJson(mobileMembers, new TypeToken<List<String>>() {
        }.getType());
    }

}
