/*
 * Copies group records between the database row TbGroup and the GroupEntity model in both
 * directions, field by field. Scalar fields map one to one. The member, notice and manager lists
 * are held in the row as JSON strings and pass through private Gson helpers on the way in and out.
 * Single-object conversions throw on null input, but any other exception is logged and gives a
 * null result. The list overloads apply them element by element.
 */
package com.garsavan.app.data.model.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbGroup;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.GroupNoticeEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组数据模型转换类
 */

public class GroupEntityMapper {

    public GroupEntityMapper(){

    }

    /**
     * Reads each column into the matching entity field. A null JSON column yields a null list,
     * because Gson returns null for null input. Any failure, such as malformed member, notice or
     * manager JSON, is caught and logged, and the method returns null rather than a partly filled
     * entity.
     */
    public GroupEntity convertFrom(TbGroup tb){
        if (tb==null){
            throw new IllegalArgumentException("TbGroup can't be null");
        }

        GroupEntity result=null;
        try {
            result=new GroupEntity();
            result.id=tb.getGroupId();
            result.founderId=tb.getFounderId();
            result.name=tb.getGroupName();
            result.timestamp=tb.getCreateTimestamp();
            result.updateTimestamp=tb.getUpdateTimestamp();
            result.members=groupMemberListFromJson(tb.getMembersJson());
            result.face=tb.getGroupFace();
            result.qrCode=tb.getQrCode();
            result.cube=tb.getGroupCube();
            result.notices=groupNoticeListFromJson(tb.getNoticesJson());
            result.muteNotifications=tb.isMuteNotifications();
            result.stickyOnTop=tb.isStickyOnTop();
            result.myAlias=tb.getMyAlias();
            result.managers=groupManagerListFromJson(tb.getManagersJson());
        }catch (Exception e){
            Logger.error("将TbGroup转换为Group出错");
            e.printStackTrace();
            result=null;
        }
        return result;
    }

    /**
     * Keeps input order and size. An element whose conversion fails appears as null in the output.
     * A null list throws NullPointerException from the loop, and an empty list gives an empty
     * result.
     */
    public List<GroupEntity> convertFrom(List<TbGroup> list){
        List<GroupEntity> result=new ArrayList<GroupEntity>();
        for (TbGroup obj : list) {
            result.add(convertFrom(obj));
        }
        return result;
    }

    /**
     * Mirrors convertFrom(TbGroup). The three lists become JSON text, and a null list is written
     * as the text null, which reads back as a null list. A serialization failure is logged and
     * returns null.
     */
    public TbGroup convertTo(GroupEntity entity){
        if (entity==null){
            throw new IllegalArgumentException("GroupEntity can't be null");
        }

        TbGroup tbGroup=null;
        try {
            tbGroup=new TbGroup();
            tbGroup.setGroupId(entity.id);
            tbGroup.setFounderId(entity.founderId);
            tbGroup.setGroupName(entity.name);
            tbGroup.setCreateTimestamp(entity.timestamp);
            tbGroup.setUpdateTimestamp(entity.updateTimestamp);
            tbGroup.setMembersJson(groupMemberListToJson(entity.members));
            tbGroup.setGroupFace(entity.face);
            tbGroup.setQrCode(entity.qrCode);
            tbGroup.setGroupCube(entity.cube);
            tbGroup.setNoticesJson(groupNoticeListToJson(entity.notices));
            tbGroup.setMuteNotifications(entity.muteNotifications);
            tbGroup.setStickyOnTop(entity.stickyOnTop);
            tbGroup.setMyAlias(entity.myAlias);
            tbGroup.setManagersJson(groupManagerListToJson(entity.managers));
        }catch (Exception e){
            Logger.error("将GroupEntity转换为TbGroup出错");
            e.printStackTrace();
            tbGroup=null;
        }
        return tbGroup;
    }

    /**
     * Same contract as the TbGroup list overload: one output slot per input element, with null
     * where that element failed.
     */
    public List<TbGroup> convertTo(List<GroupEntity> list){
        List<TbGroup> result=new ArrayList<TbGroup>();
        for (GroupEntity obj : list) {
            result.add(convertTo(obj));
        }
        return result;
    }

    /**
     * A TypeToken lets Gson build GroupMemberEntity objects rather than untyped maps. For example,
     * the text [] gives an empty list, while null or empty input gives null.
     */
    private List<GroupMemberEntity> groupMemberListFromJson(String json) {

        Gson gson = new Gson();
        Type type = new TypeToken<List<GroupMemberEntity>>() {
        }.getType();
        List<GroupMemberEntity> members = gson.fromJson(json, type);

        return members;
    }

    private String groupMemberListToJson(List<GroupMemberEntity> listObj) {

        Gson gson = new Gson();
        return gson.toJson(listObj);
    }

    /**
     * Same pattern as the member helper, typed to GroupNoticeEntity.
     */
    private List<GroupNoticeEntity> groupNoticeListFromJson(String json){
        Gson gson=new Gson();
        Type type=new TypeToken<List<GroupNoticeEntity>>(){}.getType();
        List<GroupNoticeEntity> notices=gson.fromJson(json,type);

        return notices;
    }

    private String groupNoticeListToJson(List<GroupNoticeEntity> listObj){
        Gson gson=new Gson();
        return gson.toJson(listObj);
    }

    /**
     * Manager ids are read from a JSON array of numbers into List<Long>. For example, [7,9] gives
     * a two-element list.
     */
    private List<Long> groupManagerListFromJson(String json){
        Gson gson=new Gson();
        Type type=new TypeToken<List<Long>>(){}.getType();
        List<Long> managers=gson.fromJson(json,type);
        return managers;
    }

    private String groupManagerListToJson(List<Long> listObj){
        Gson gson=new Gson();
        return gson.toJson(listObj);
    }

}
