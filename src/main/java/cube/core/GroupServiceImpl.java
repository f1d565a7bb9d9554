/*
 * Builds group-management requests as ActionDialect messages, sends them through the TalkService
 * singleton to the "CubeMaster" tag, and turns the replies into listener callbacks. The requests
 * cover creating and deleting groups, adding and removing members and masters, renaming, listing
 * and fetching details. Each send method first checks TalkService.isCalled("CubeMaster"). Its
 * boolean result only says whether the message was handed to talk; the outcome arrives later in
 * dialogue, which picks a process method by action name. Those methods read a "state" object where
 * code 200 means success, rebuild a Group with the static parseGroup, and post callbacks through
 * MainThreadHandler.runOnMainThread. register must be called before any reply can reach dialogue.
 */
package cube.core;

import android.content.Context;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.conference.Conference;
import cube.service.group.Group;
import cube.service.group.GroupDetailsListener;
import cube.service.group.GroupListener;
import cube.service.group.GroupQueryListener;
import cube.service.group.GroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the public GroupService, which sends requests, and as the TalkListener that
 * receives their replies, so one instance links each outgoing action to its reply handler.
 */
public class GroupServiceImpl implements GroupService, TalkListener
{
	/**
	 * Log tag used by some of the logging calls; other calls pass the same literal directly, so
	 * changing it here does not rename every log line.
	 */
	private final static String TAG = "fldygroup";

	/**
	 * Receives every group change and failure callback from the process methods. addGroupListener
	 * keeps it free of null and duplicate entries, and unregister empties it.
	 */
	private List<GroupListener> groupListeners;
	/**
	 * Holds only the listener from the most recent queryGroups call that actually sent. A reply to
	 * an earlier query goes to whichever listener is stored when the reply arrives, and nothing is
	 * reported while it is null.
	 */
	private GroupQueryListener queryListener;
	/**
	 * Single-slot listener for group detail replies, replaced by each queryGroupDetails call that
	 * sends; replies arriving while it is null are dropped.
	 */
	private GroupDetailsListener detailsListener;

	private License2 owner;
	private Context context;
	/**
	 * Static, so one token is shared by every instance and put into every request. Each
	 * constructor call with a non-null token overwrites it for all instances, and a null token
	 * leaves the current value in place.
	 */
	private static String token = "YOUR_CUBE_TOKEN";

	/**
	 * Only initialises state; it neither connects nor registers with TalkService, so register must
	 * be called separately before replies are delivered.
	 */
	public GroupServiceImpl(Context context, String token)
	{
		// Starts with no listeners, so replies that arrive before addGroupListener produce no
		// callbacks.
		groupListeners = new ArrayList<GroupListener>();
		queryListener = null;
		detailsListener = null;

		this.context = context;
		if (null != token)
			GroupServiceImpl.token = token;
	}

	/**
	 * Adds this object as a TalkService listener so that dialogue and failed are invoked. The
	 * hasListener check stops repeated calls from adding it twice, and nothing happens while the
	 * TalkService singleton is null.
	 */
	public void register()
	{
		if (null != TalkService.getInstance() && !TalkService.getInstance().hasListener(this))
			TalkService.getInstance().addListener(this);
	}

	public void setOwner(License2 owner)
	{
		this.owner = owner;
	}

	/**
	 * Shared body of every createGroup overload. It builds a JSON "group" object with members,
	 * masters, displayName and open, adds an optional customId, and sends the "create-group"
	 * action. The result is reported later through processCreateGroup or processCreateGroupAck.
	 */
	public boolean sendCreateGroup(String groupName, String displayName, List<String> members, List<String> masters, boolean open)
	{
		boolean send = false;

		// When the "CubeMaster" tag is not called, nothing is built or sent and false is returned.
		if (TalkService.getInstance().isCalled("CubeMaster"))
		{
			JSONObject jsonGroup = new JSONObject();
			try
			{
				// Only a non-null members list produces a "members" key. A null list sends the
				// group without one.
				if (null != members)
				{
					JSONArray jsonArr = new JSONArray();
					// The current session's cube id is always put first, so the creator is listed
					// as a member. With members ["a", " ", null] and session id "me", the array
					// becomes ["me", "a"]. An empty members list still yields an array holding
					// that id.
					jsonArr.put(CubeEngine.getInstance().getSession().getCubeId());

					for (int i = 0; i < members.size(); i++)
					{
						// Null entries and entries that are blank after trimming are skipped; the
						// rest keep their original text and order.
						if (null != members.get(i) && !"".equals(members.get(i).trim()))
							jsonArr.put(members.get(i));
					}

					if (jsonArr.length() > 0)
						jsonGroup.put("members", jsonArr);
				}

				// Masters get no implicit entry, unlike members. The "masters" key is added only
				// when at least one non-blank entry survives the filter, so an all-blank list
				// sends no "masters" key.
				if (null != masters)
				{
					JSONArray jsonArr = new JSONArray();

					for (int i = 0; i < masters.size(); i++)
					{
						if (null != masters.get(i) && !"".equals(masters.get(i).trim()))
							jsonArr.put(masters.get(i));
					}

					if (jsonArr.length() > 0)
						jsonGroup.put("masters", jsonArr);
				}

				// A null displayName is replaced by the literal "displayName" rather than left
				// out, so the request always carries this key.
				jsonGroup.put("displayName", (null == displayName) ? "displayName" : displayName);
				Logger.info("fldy", "ground_" + open);
				// The open flag is always sent; overloads without an open parameter pass false.
				jsonGroup.put("open",open);
			}
			catch (JSONException e)
			{
				// A JSONException is only logged. The request is still sent below with whatever
				// fields were put before the failure.
				Logger.error(TAG, e.getMessage());
			}

			ActionDialect ad = new ActionDialect();
			ad.setAction("create-group");
			ad.appendParam("token", token);
			// customId is sent only for the overloads that take a group name; the others pass null
			// and omit the parameter.
			if (null != groupName)
				ad.appendParam("customId", groupName);
			ad.appendParam("group", jsonGroup);
			// 通过 Master 发送创建指令
			TalkService.getInstance().talk("CubeMaster", ad);

			// true means the dialect was handed to talk, not that the server created the group.
			send = true;
		}

		return send;
	}

	/**
	 * Sends "remove-master" with a "masters" array under the group's "name". removeMaster uses the
	 * same action with a single "master" key. The masters list must be non-null, because size() is
	 * called on it outside any null check and the surrounding catch only handles JSONException.
	 */
	public boolean sendRemoveMasters(String groupName, List<String> masters)
	{
		boolean send = false;

		if (TalkService.getInstance().isCalled("CubeMaster"))
		{
			JSONObject paramGroup = new JSONObject();
			JSONArray masterArr = new JSONArray();

			try
			{
				for (int i = 0; i < masters.size(); i++)
				{
					// Blank and null entries are dropped, so ["x", ""] sends ["x"].
					if (null != masters.get(i) && !"".equals(masters.get(i).trim()))
						masterArr.put(masters.get(i));
				}

				// The name is always put, even when no master survives the filter, in which case
				// the group object carries only "name".
				paramGroup.put("name", groupName);
				if (masterArr.length() > 0)
					paramGroup.put("masters", masterArr);
			}
			catch (JSONException e)
			{
				Logger.error(TAG, e.getMessage());
			}

			ActionDialect ad = new ActionDialect();
			ad.setAction("remove-master");
			ad.appendParam("token", token);
			ad.appendParam("group", paramGroup);

			TalkService.getInstance().talk("CubeMaster", ad);

			send = true;
		}

		return send;
	}

	/**
	 * Stops dialogue and failed from being called, then clears all group listeners, so they must
	 * be added again after a later register. queryListener and detailsListener are left as they
	 * are.
	 */
	public void unregister()
	{
		if (null != TalkService.getInstance())
			TalkService.getInstance().removeListener(this);

		groupListeners.clear();
	}

	/**
	 * Sends "add-master" with a "masters" array; it mirrors sendRemoveMasters and has the same
	 * filtering and non-null precondition. Replies come back through processAddMaster or
	 * processAddMasterAck.
	 */
	public boolean sendAddMasters(String groupName, List<String> masters)
	{
		boolean send = false;

		if (TalkService.getInstance().isCalled("CubeMaster"))
		{
			JSONObject paramGroup = new JSONObject();
			JSONArray masterArr = new JSONArray();

			try
			{
				// The list is walked by index and get(i) is called up to three times per entry, so
				// it should be a random-access list.
				for (int i = 0; i < masters.size(); i++)
				{
					if (null != masters.get(i) && !"".equals(masters.get(i).trim()))
						masterArr.put(masters.get(i));
				}

				paramGroup.put("name", groupName);
				if (masterArr.length() > 0)
					paramGroup.put("masters", masterArr);
			}
			catch (JSONException e)
			{
				Logger.error(TAG, e.getMessage());
			}

			ActionDialect ad = new ActionDialect();
			ad.setAction("add-master");
			ad.appendParam("token", token);
			ad.appendParam("group", paramGroup);

			TalkService.getInstance().talk("CubeMaster", ad);

			send = true;
		}

		return send;
	}

	/**
	 * Static parser shared by every reply handler. It returns a Group only when the object has a
	 * "name" key, and returns null when that key is missing or when anything inside throws,
	 * including a null grpJson or a malformed attachment.
	 */
	public static Group parseGroup(JSONObject grpJson)
	{
		Group group = null;

		try
		{
			// Without "name" the method skips all parsing and returns null, so callers can receive
			// null even on a code-200 reply.
			if (grpJson.has("name"))
			{
				String name = grpJson.getString("name");
				// displayName falls back to the name, so {"name":"g1"} yields displayName "g1".
				String displayName = name;
				if (grpJson.has("displayName"))
				{
					displayName = grpJson.getString("displayName");
				}

				// founder stays null when the key is absent.
				String founder = null;
				if (grpJson.has("founder"))
				{
					founder = grpJson.getString("founder");
				}

				// Without "created" the timestamp is the local time at parse time, so parsing the
				// same JSON twice can give different values.
				long ts = System.currentTimeMillis();
				if (grpJson.has("created"))
				{
					ts = grpJson.getLong("created");

				}

				// An absent "masters" key gives null, while an empty array gives an empty list, so
				// Group receives two different states for these cases. members and guests follow
				// the same rule.
				ArrayList<String> masters = null;
				if (grpJson.has("masters"))
				{
					masters = new ArrayList<String>();
					JSONArray jsonArr = grpJson.getJSONArray("masters");
					for (int i = 0; i < jsonArr.length(); ++i)
					{
						String m = jsonArr.getString(i);
						if (null != m)
							masters.add(m);
					}
				}

				ArrayList<String> members = null;
				if (grpJson.has("members"))
				{
					members = new ArrayList<String>();
					JSONArray jsonArr = grpJson.getJSONArray("members");
					for (int i = 0; i < jsonArr.length(); ++i)
					{
						String m = jsonArr.getString(i);
						if (null != m)
							members.add(m);
					}
				}

				ArrayList<String> guests = null;
				if (grpJson.has("guests"))
				{
					guests = new ArrayList<String>();
					JSONArray jsonArr = grpJson.getJSONArray("guests");
					for (int i = 0; i < jsonArr.length(); ++i)
					{
						String guestName = jsonArr.getString(i);
						if (null != guestName)
							guests.add(guestName);
					}
				}
				// Groups from replies without "open" are treated as not open.
				boolean open = false;
				if (grpJson.has("open")){

					open = grpJson.getBoolean("open");
				}
				// Both branches build the same Group. An attachment only adds data when it
				// contains "conference", and an attachment without it gives a plain group.
				if (grpJson.has("attachment"))
				{
					JSONObject attachment = grpJson.getJSONObject("attachment");
					group = new Group(name, displayName, founder, ts, masters, members, guests,open);

					if (attachment.has("conference"))
					{
						// The conference is built from its own JSON object and stored twice: as
						// the group's conference and in its attachment list.
						Conference conf = new Conference(attachment.getJSONObject("conference"));
						group.setConference(conf);
						group.addAttachment(conf);
					}
				}

				else
					group = new Group(name, displayName, founder, ts, masters, members, guests,open);
			}
		}
		catch (Exception e)
		{
			// Any exception discards the partly built group, so callers get null rather than a
			// half-filled object.
			group = null;
		}

		return group;
	}

	/**
	 * Handles a "create-group" message. Code 200 sends onGroupCreated with the parsed group to
	 * every listener, and any other code sends onGroupFailed with a CubeError made from the code
	 * and "desc". All later process methods keep this shape and differ only in the callback and
	 * the extra fields they read.
	 */
	private void processCreateGroup(ActionDialect ad) {
        try
        {

            JSONObject state = ad.getParamAsJSON("state");
            // The group is parsed before the code is checked and may be null, for example on an
            // error reply without a usable group; listeners then receive null.
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            // A "state" object without "code" throws here. The catch below only logs, so no
            // listener hears about the reply at all.
            int code = state.getInt("code");

            if (code == 200)
            {
                // The size check runs on the thread that delivered the reply, but the loop inside
                // the runnable reads the list again when it runs, so listeners added or removed in
                // between are honoured.
                if (groupListeners.size() > 0) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupCreated(group );
                            }
                        }
                    });

                }
            }
            else
            {
                // "desc" is required on the failure path; if it is missing, getString throws, the
                // catch logs it, and no failure callback is sent.
                Logger.error("fldygroup","processCreateGroup:"+code+" desc:"+state.getString("desc"));
                // Made final so the runnable can capture it. Every listener receives the same
                // CubeError instance.
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0)
                {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < groupListeners.size(); i++)
                                {
                                     GroupListener listener= groupListeners.get(i);
                                    listener.onGroupFailed(e);
                                }


                            }
                        });
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error("fldygroup",e.getMessage());
        }
    }


	/**
	 * Handles "delete-group" the same way as creation, but success calls onGroupDeleted with the
	 * group parsed from the reply.
	 */
	private void processDeleteGroup(ActionDialect ad) {
        try
        {

            JSONObject state = ad.getParamAsJSON("state");
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            int code = state.getInt("code");

            if (code == 200)
            {
                if (groupListeners.size() > 0) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupDeleted(group );
                            }
                        }
                    });

                }
            }
            else
            {
                Logger.error("fldygroup","processDeleteGroup:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0)
                {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); i++)
                            {
                                GroupListener listener= groupListeners.get(i);
                                listener.onGroupFailed(e);
                            }


                        }
                    });
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error("fldygroup",e.getMessage());
        }
    }


    /**
     * Handles "create-group-ack". It sends the same onGroupCreated and onGroupFailed callbacks as
     * processCreateGroup, so listeners cannot tell which of the two actions carried the result.
     */
    private  void processCreateGroupAck(ActionDialect ad) {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            int code = state.getInt("code");

            if (code == 200)
            {

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupCreated(group );
                            }
                        }
                    });

                }
            }
            else
            {
               Logger.error("fldygroup","processCreateGroupAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "delete-group-ack" with the same callbacks as processDeleteGroup.
     */
    private  void processDeleteGroupAck(ActionDialect ad) {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            int code = state.getInt("code");

            if (code == 200)
            {

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupDeleted(group );
                            }
                        }
                    });

                }
            }
            else
            {
                Logger.error("fldygroup","processDeleteGroupAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "add-member". Success sends onMemberAdded with the parsed group and the names read
     * from the group's raw "addedMembers" array.
     */
    private  void processAddMember(ActionDialect ad)
    {
          try
        {
            JSONObject state = ad.getParamAsJSON("state");
            // Kept as raw JSON because parseGroup does not read "addedMembers"; that array has to
            // be taken from this object.
            final JSONObject group = ad.getParamAsJSON("group");
            // May be null when the reply's group has no "name"; listeners then get null together
            // with the added names.
            final Group group_new = GroupServiceImpl.parseGroup(group);
            final List<String> members = new ArrayList<String>();
            final List<String> addedMembers = new ArrayList<String>();

            int code = state.getInt("code");

            if (code == 200)
            {
                if (group.has("members"))
                {
                    JSONArray jsonArr = group.getJSONArray("members");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                       members.add(m);
                    }
                }

                // Without an "addedMembers" key the listeners receive an empty list. For
                // {"name":"g","members":["a","b"],"addedMembers":["b"]}, they get a group with
                // members [a, b] and the list [b].
                if (group.has("addedMembers"))
                {
                    JSONArray jsonArr = group.getJSONArray("addedMembers");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                        addedMembers.add(m);
                    }
                }

               if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                         for( int i =0;i<groupListeners.size();i++)
                           {
                               GroupListener listener = groupListeners.get(i);
                               listener.onMemberAdded(group_new, addedMembers );
                           }
                        }
                    });
                }
            }
            else
            {
                // On failure no member list is read; listeners only get the CubeError from "code"
                // and "desc".
                Logger.error("fldygroup","processAddMember:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "remove-member". Success sends onMemberRemoved with the parsed group and the names
     * from the raw "removedMembers" array, which is an empty list when the key is absent.
     */
    private  void processRemoveMember(ActionDialect ad)
    {
            try
            {
                JSONObject state = ad.getParamAsJSON("state");
                final JSONObject group = ad.getParamAsJSON("group");
                final Group group_new = GroupServiceImpl.parseGroup(group);
                final List<String> members = new ArrayList<String>();
                final List<String> removedMembers = new ArrayList<String>();

                int code = state.getInt("code");

                if (code == 200)
                {
                    if (group.has("members"))
                    {
                        JSONArray jsonArr = group.getJSONArray("members");
                        for (int i = 0; i < jsonArr.length(); ++i)
                        {
                            String m = jsonArr.getString(i);
                            members.add(m);
                        }
                    }

                    // The removed names come from the reply, not from the request. If the reply
                    // names no one, listeners get an empty list even though the request listed
                    // members.
                    if (group.has("removedMembers"))
                    {
                        JSONArray jsonArr = group.getJSONArray("removedMembers");
                        for (int i = 0; i < jsonArr.length(); ++i)
                        {
                            String m = jsonArr.getString(i);
                            removedMembers.add(m);
                        }
                    }

                    if (groupListeners.size() > 0){
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                             for( int i =0;i<groupListeners.size();i++)
                                {
                                    GroupListener listener = groupListeners.get(i);
                                    listener.onMemberRemoved(group_new, removedMembers );
                                }
                            }
                        });
                    }
                }
                else
                {
                    Logger.error("fldygroup","processRemoveMember:"+code+" desc:"+state.getString("desc"));
                    final CubeError e = new CubeError(code, state.getString("desc"));
                    if (groupListeners.size() > 0){
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for( int i =0;i<groupListeners.size();i++)
                                {
                                    GroupListener  listener= groupListeners.get(i);
                                    listener.onGroupFailed(e );
                                }
                            }
                        });

                    }
                }
            }
            catch (JSONException e)
            {
                Logger.error("fldygroup",e.getMessage());
             }
    }


    /**
     * Handles "add-member-ack" with the same reading of "addedMembers" and the same callbacks as
     * processAddMember.
     */
    private  void processAddMemberAck(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);
            final List<String> members = new ArrayList<String>();
            final List<String> addedMembers = new ArrayList<String>();

            int code = state.getInt("code");

            if (code == 200)
            {
                if (group.has("members"))
                {
                    JSONArray jsonArr = group.getJSONArray("members");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                        members.add(m);
                    }
                }

                if (group.has("addedMembers"))
                {
                    JSONArray jsonArr = group.getJSONArray("addedMembers");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                        addedMembers.add(m);
                    }
                }

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMemberAdded(group_new, addedMembers );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processAddMemberAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "remove-member-ack" with the same reading of "removedMembers" and the same callbacks
     * as processRemoveMember.
     */
    private  void processRemoveMemberAck(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);
            final List<String> members = new ArrayList<String>();
            final List<String> removedMembers = new ArrayList<String>();

            int code = state.getInt("code");

            if (code == 200)
            {
                if (group.has("members"))
                {
                    JSONArray jsonArr = group.getJSONArray("members");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                        members.add(m);
                    }
                }

                if (group.has("removedMembers"))
                {
                    JSONArray jsonArr = group.getJSONArray("removedMembers");
                    for (int i = 0; i < jsonArr.length(); ++i)
                    {
                        String m = jsonArr.getString(i);
                        removedMembers.add(m);
                    }
                }

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMemberRemoved(group_new, removedMembers );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processRemoveMemberAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "add-master". Success sends onMasterAdded with the parsed group and a single master
     * name.
     */
    private  void  processAddMaster(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);

            int code = state.getInt("code");

            if (code == 200)
            {
                // The reply carries one "addedMaster" string, not an array. If it is absent,
                // listeners are still called, with a null name.
                final String master= (group.has("addedMaster"))?group.getString("addedMaster"):null;

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMasterAdded(group_new, master );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processAddMaster:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Handles "add-master-ack" in the same way as processAddMaster, including the null name when
     * "addedMaster" is missing.
     */
    private void processAddMasterAck(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);

            int code = state.getInt("code");

            if (code == 200)
            {
                final String master= (group.has("addedMaster"))?group.getString("addedMaster"):null;

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMasterAdded(group_new, master );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processAddMasterAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "remove-master". Success sends onMasterRemoved with the parsed group and the single
     * "removedMaster" string, or null when it is absent.
     */
    private  void processRemoveMaster(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);

            int code = state.getInt("code");

            if (code == 200)
            {
                final String master= (group.has("removedMaster"))?group.getString("removedMaster"):null;

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMasterRemoved(group_new, master );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processRemoveMaster:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }



    /**
     * Handles "remove-master-ack" in the same way as processRemoveMaster.
     */
    private  void processRemoveMasterAck(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final JSONObject group = ad.getParamAsJSON("group");
            final Group group_new = GroupServiceImpl.parseGroup(group);

            int code = state.getInt("code");

            if (code == 200)
            {
                final String master= (group.has("removedMaster"))?group.getString("removedMaster"):null;

                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener listener = groupListeners.get(i);
                                listener.onMasterRemoved(group_new, master );
                            }
                        }
                    });
                }
            }
            else
            {
                Logger.error("fldygroup","processRemoveMasterAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0){
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for( int i =0;i<groupListeners.size();i++)
                            {
                                GroupListener  listener= groupListeners.get(i);
                                listener.onGroupFailed(e );
                            }
                        }
                    });

                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }
    }


    /**
     * Handles "set-grp-dn". Success sends onGroupNameChanged with the group parsed from the reply,
     * so the new name reaches listeners only through that group's displayName, which falls back to
     * its name.
     */
    private void processChangeGroupName(ActionDialect ad)
    {
        try
        {

            JSONObject state = ad.getParamAsJSON("state");
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            int code = state.getInt("code");

            if (code == 200)
            {
                if (groupListeners.size() > 0) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupNameChanged(group );
                            }
                        }
                    });

                }
            }
            else
            {
                Logger.error("fldygroup","processChangeGroupName:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0)
                {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < groupListeners.size(); i++)
                                {
                                    GroupListener listener= groupListeners.get(i);
                                    listener.onGroupFailed(e);
                                }


                            }
                        });
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Handles "set-grp-dn-ack" with the same callbacks as processChangeGroupName.
     */
    private  void processChangeGroupNameAck(ActionDialect ad) {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            final Group group = GroupServiceImpl.parseGroup(ad.getParamAsJSON("group"));
            int code = state.getInt("code");

            if (code == 200)
            {
                if (groupListeners.size() > 0) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < groupListeners.size(); ++i) {
                                GroupListener listener = groupListeners.get(i);
                                listener.onGroupNameChanged(group );
                            }
                        }
                    });

                }
            }
            else
            {
                Logger.error("fldygroup","processChangeGroupNameAck:"+code+" desc:"+state.getString("desc"));
                final CubeError e = new CubeError(code, state.getString("desc"));
                if (groupListeners.size() > 0)
                {
                        MainThreadHandler.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < groupListeners.size(); i++)
                                {
                                    GroupListener listener= groupListeners.get(i);
                                    listener.onGroupFailed(e );
                                }


                            }
                        });
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error("fldygroup","processChangeGroupNameAck:"+e.getMessage());
        }

    }



    /**
     * Handles "query-groups-ack" for the single queryListener. It builds a map from each parsed
     * group to that group's member names. The listener receives this map on success and an empty
     * map on any other code, with no error detail.
     */
    private void processQueryGroupsAck(ActionDialect ad)
    {
        try
        {
            JSONObject state = ad.getParamAsJSON("state");
            // Created before the code check so that the failure branch can deliver the same, still
            // empty, map.
            final Map<Group, List<String>> groups = new HashMap<Group, List<String>>();

            int code = state.getInt("code");
            if (code == 200)
            {
                JSONObject jsonGrps = ad.getParamAsJSON("groups");
                // The loop runs "size" times rather than the list's own length. If "size" is
                // larger, getJSONObject throws, the catch only logs, and the listener gets no
                // callback; if smaller, the extra entries are ignored.
                int size = jsonGrps.getInt("size");
                JSONArray jsonArr = jsonGrps.getJSONArray("list");
                for (int i = 0; i < size; ++i)
                {
                    JSONObject grpJson = jsonArr.getJSONObject(i);
                    // parseGroup can return null here; HashMap accepts a null key, and a later
                    // such entry replaces the earlier one.
                    Group grp = GroupServiceImpl.parseGroup(grpJson);

                    // A separate list is built from the same "members" array that parseGroup
                    // reads. A group without "members" maps to an empty list, not null.
                    List<String> members = new ArrayList<String>();
                    if (grpJson.has("members"))
                    {
                        JSONArray memberArr = grpJson.getJSONArray("members");
                        for (int j = 0; j < memberArr.length(); ++j)
                        {
                            String mem = memberArr.getString(j);
                            members.add(mem);
                        }
                    }

                    // The map uses Group as its key, so two parsed groups that compare equal keep
                    // only the later member list.
                    groups.put(grp, members);
                }

                if (null != queryListener)
                {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // queryListener is read when the runnable runs, so a queryGroups call
                            // made in between changes who receives this result.
                            queryListener.onQueryGroups(groups);
                        }
                    });
                }
            }
            else
            {
                if (null != queryListener)
                {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            queryListener.onQueryGroups(groups);
                        }
                    });
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, e.getMessage());
        }
    }



	/**
	 * Handles "get-group-ack" for the single detailsListener. Success sends onGroupDetails with
	 * the parsed group and its member names, and any other code sends onGroupDetailFailed with a
	 * CubeError. Both are dropped while no listener is set.
	 */
	private void processGroupDetailsAck(ActionDialect ad)
	{
		try
		{
			JSONObject state = ad.getParamAsJSON("state");
			int code = state.getInt("code");
			if (code == 200)
			{
				JSONObject g = ad.getParamAsJSON("group");
                // Logs the full group JSON on every successful detail reply.
                Logger.info("fldy", "==>processGroupDetailsAck:" + g);
				final Group group = GroupServiceImpl.parseGroup(g);
				// Starts empty, so a group JSON without "members" is reported with an empty list.
				final List<String> members = new ArrayList<String>();
				if (g.has("members"))
				{

					JSONArray memberArr = g.getJSONArray("members");

					for (int i = 0; i < memberArr.length(); ++i)
					{
						String mem = memberArr.getString(i);
						members.add(mem);
					}
				}

				if (null != detailsListener)
				{
					MainThreadHandler.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							detailsListener.onGroupDetails(group,members);
						}
					});
				}
			}
			else
			{
                Logger.error(TAG, "processGroupDetailsAck:" + code + " desc:" + state.getString("desc"));
				// A missing "desc" throws here and is only logged, so the details listener is
				// never told about the failure.
				final CubeError error = new CubeError(code, state.getString("desc"));

				if (null != detailsListener)
				{
					MainThreadHandler.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							detailsListener.onGroupDetailFailed(error);
						}
					});
				}
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Null listeners are ignored, and contains uses equals, so a listener equal to one already
	 * present is not added again.
	 */
	@Override
	public void addGroupListener(GroupListener listener) {

        if (null != listener && !groupListeners.contains(listener))
            groupListeners.add(listener);
    }

	/**
	 * Sends "add-master" with a single "master" key under the group's "name", unlike
	 * sendAddMasters, which sends a "masters" array. A null newMaster leaves the "master" key out,
	 * since org.json removes a key that is put with null.
	 */
	@Override
	public boolean addMaster(String groupName, String newMaster) {

        boolean result = false;

        if (TalkService.getInstance().isCalled("CubeMaster"))
        {

            JSONObject jsonGroup = new JSONObject();
            try
            {
                jsonGroup.put("name", groupName);
                jsonGroup.put("master", newMaster);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, e.getMessage());
            }

            ActionDialect ad = new ActionDialect();
            ad.setAction("add-master");
            ad.appendParam("token", token);
            ad.appendParam("group", jsonGroup);

            TalkService.getInstance().talk("CubeMaster", ad);

            result = true;
        }
        return result ;
	}

	/**
	 * Sends "add-member" with the group's "name" and the non-blank entries of members. The
	 * "members" key is left out when none survive. members must be non-null, because size() is
	 * called without a check. The outcome arrives through processAddMember or processAddMemberAck.
	 */
	@Override
	public boolean addMembers(String name, List<String> members) {


        boolean result = false;

        if (TalkService.getInstance().isCalled("CubeMaster"))
        {

            JSONObject paramGroup = new JSONObject();
            JSONArray memberArr = new JSONArray();
            try
            {
                for (int i = 0; i < members.size(); i++)
                {
                    if (null != members.get(i) && !"".equals(members.get(i).trim()))
                        memberArr.put(members.get(i));
                }
                // The name is put after filtering; a JSONException from a bad entry skips it, and
                // the request is still sent.
                paramGroup.put("name", name);
                if (memberArr.length() > 0)
                    paramGroup.put("members", memberArr);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, e.getMessage());
            }

            ActionDialect ad = new ActionDialect();
            ad.setAction("add-member");
            ad.appendParam("token", token);
            ad.appendParam("group", paramGroup);

            TalkService.getInstance().talk("CubeMaster", ad);

            result = true;
        }
        return result ;
	}

	/**
	 * Sends "set-grp-dn" and puts the name twice: as a top-level "name" parameter and inside the
	 * "group" object with the new displayName. A null displayName is dropped from the object
	 * rather than replaced, unlike in sendCreateGroup.
	 */
	@Override
	public boolean changeGroupName(String name, String displayName) {
        boolean result = false;

        if (TalkService.getInstance().isCalled("CubeMaster"))
        {

            JSONObject jsonGroup = new JSONObject();
            try
            {
                jsonGroup.put("name", name);
                jsonGroup.put("displayName", displayName);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, e.getMessage());
            }

            ActionDialect ad = new ActionDialect();
            ad.setAction("set-grp-dn");
            ad.appendParam("token", token);
            ad.appendParam("name", name);
            ad.appendParam("group", jsonGroup);

            TalkService.getInstance().talk("CubeMaster", ad);

            result = true;
        }
        return result ;
	}

	/**
	 * Connection events are ignored; requests check isCalled each time instead of tracking
	 * connection state here.
	 */
	@Override
	public void contacted(String identifier, String tag) {



	}

	/**
	 * Passes the name as customId, with no masters and open false.
	 */
	@Override
	public boolean createGroup(String name, String displayName, List<String> members) {
				return sendCreateGroup(name, displayName, members, null,false);
	}

	/**
	 * Passes the name as customId, together with masters, and open false.
	 */
	@Override
	public boolean createGroup(String name, String displayName,
                               List<String> members, List<String> masters) {
				return sendCreateGroup(name, displayName, members, masters,false);
	}

	/**
	 * No name, so no customId is sent; masters is null and open is false.
	 */
	@Override
	public boolean createGroup(String displayName, List<String> members) {

		return sendCreateGroup(null, displayName, members, null,false);
	}

	/**
	 * No customId; members and masters are given, and open is false.
	 */
	@Override
	public boolean createGroup(String displayName, List<String> members,
                               List<String> masters) {
		return sendCreateGroup(null, displayName, members, masters,false);
	}
	/**
	 * One of the two overloads that let the caller set open; no customId is sent.
	 */
	@Override
	public boolean createGroup(String displayName, List<String> members,
							   List<String> masters , boolean open) {
		return sendCreateGroup(null, displayName, members, masters,open);
	}
	/**
	 * Sets open without masters; no customId is sent.
	 */
	@Override
	public boolean createGroup(String displayName, List<String> members,boolean open) {
		return sendCreateGroup(null, displayName, members, null,open);
	}

	/**
	 * Sends "delete-group" with only the group's "name". The result arrives through
	 * processDeleteGroup or processDeleteGroupAck.
	 */
	@Override
	public boolean deleteGroup(String groupName) {
        boolean result = false;

        if (TalkService.getInstance().isCalled("CubeMaster"))
        {

            JSONObject group = new JSONObject();
            try
            {
                group.put("name", groupName);
            }
            catch (JSONException e)
            {
                Logger.error("fldygroup", e.getMessage());
            }

            ActionDialect ad = new ActionDialect();
            ad.setAction("delete-group");
            ad.appendParam("token", token);
            ad.appendParam("group", group);

            TalkService.getInstance().talk("CubeMaster", ad);

            result = true;
        }
        return result;
	}

	/**
	 * Entry point for every reply on any tag once register has run. Only ActionDialect primitives
	 * on the "CubeMaster" tag are handled; other tags, non-dialect primitives and other dialect
	 * types are ignored. Unknown action names match none of the checks and produce no callback.
	 */
	@Override
	public void dialogue(String tag, Primitive primitive) {

        if (tag.equals("CubeMaster"))
        {
            if (primitive.isDialectal())
            {
                Dialect dialect = primitive.getDialect();
                if (dialect instanceof ActionDialect)
                {
                    ActionDialect ad = (ActionDialect)dialect;
                    // The checks are separate ifs rather than else-ifs, but the action literals
                    // are all distinct, so at most one handler runs for each primitive.
                    String action = ad.getAction();
                    // Plain action names and their "-ack" forms go to separate handlers that send
                    // the same listener callbacks.
                    if (action.equals("create-group"))
                            processCreateGroup(ad);
                    if (action.equals("delete-group"))
                            processDeleteGroup(ad);
                    if (action.equals("add-member"))
                            processAddMember(ad);
                    if (action.equals("remove-member"))
                            processRemoveMember(ad);
                    if (action.equals("create-group-ack"))
                            processCreateGroupAck(ad);
                    if (action.equals("delete-group-ack"))
                            processDeleteGroupAck(ad);
                    if (action.equals("add-member-ack"))
                            processAddMemberAck(ad);
                    if (action.equals("remove-member-ack"))
                            processRemoveMemberAck(ad);
                    if(action.equals("add-master"))
                            processAddMaster(ad);
                    if(action.equals("remove-master"))
                            processRemoveMaster(ad);
                    if(action.equals("add-master-ack"))
                            processAddMasterAck(ad);
                    if(action.equals("remove-master-ack"))
                            processRemoveMasterAck(ad);
					if(action.equals("set-grp-dn"))
                        processChangeGroupName(ad);
					if(action.equals("set-grp-dn-ack"))
							processChangeGroupNameAck(ad);
					// Only the "-ack" forms of the list and detail queries are handled; a plain
					// "query-groups" or "get-group" message is ignored.
					if(action.equals("query-groups-ack"))
							processQueryGroupsAck(ad);
					if(action.equals("get-group-ack"))
							processGroupDetailsAck(ad);
				}
			}
		}
	}

	/**
	 * Only logs failures whose source cellets include "CubeMaster". No group or query listener is
	 * notified, so a request lost this way produces no callback.
	 */
	@Override
	public void failed(String identifier, TalkServiceFailure failure) {
		if(failure.getSourceCelletIdentifierList().contains("CubeMaster"))
			Logger.error(TAG, "group failed:" + failure.getCode().getCode() + ": " + failure.getDescription());
	}

	/**
	 * Sends "get-group" with the groupId as a plain string parameter, not inside a JSON object as
	 * other actions do. The reply is handled by processGroupDetailsAck.
	 */
	@Override
	public boolean queryGroupDetails(String groupId, GroupDetailsListener detailsListener) {
        boolean result = false;

        if (TalkService.getInstance().isCalled("CubeMaster"))
        {
            // Stored only when the request is actually sent. It replaces any earlier details
            // listener, so a reply to an older request is delivered here.
            this.detailsListener = detailsListener;

            ActionDialect ad = new ActionDialect();
            ad.setAction("get-group");
            ad.appendParam("token", token);
            ad.appendParam("group", groupId);
            TalkService.getInstance().talk("CubeMaster", ad);

            result = true;
        }
        return result;
	}

	/**
	 * Lists the groups for the current session's cube id, which is sent as "name". The reply is
	 * handled by processQueryGroupsAck.
	 */
	@Override
	public boolean queryGroups(GroupQueryListener listener) {
		boolean result = false;

		if (TalkService.getInstance().isCalled("CubeMaster"))
		{
			// Replaces the previous query listener only when the request is sent; a false return
			// leaves the old one in place.
			this.queryListener = listener;
			String own = CubeEngine.getInstance().getSession().getCubeId();
			ActionDialect ad = new ActionDialect();
			ad.setAction("query-groups");
			ad.appendParam("token", token);
			ad.appendParam("name", own);

			TalkService.getInstance().talk("CubeMaster", ad);

			result = true;
		}
		return result;
	}

	/**
	 * Disconnect events are ignored; listeners stay registered and pending single-slot listeners
	 * are kept.
	 */
	@Override
	public void quitted(String identifier, String tag) {

	}

	/**
	 * Removes the first entry equal to the given listener. Null and listeners that are not in the
	 * list are no-ops.
	 */
	@Override
	public void removeGroupListener(GroupListener listener) {
		if (null != listener)
		{
			groupListeners.remove(listener);

		}
	}

	/**
	 * Sends "remove-master" with a single "master" key under the group's "name". A null
	 * removeMaster leaves the key out. Replies come through processRemoveMaster or
	 * processRemoveMasterAck.
	 */
	@Override
	public boolean removeMaster(String groupName, String removeMaster) {
		boolean result = false;

		if (TalkService.getInstance().isCalled("CubeMaster"))
		{

			JSONObject jsonGroup = new JSONObject();
			try
			{
				jsonGroup.put("name", groupName);
				jsonGroup.put("master", removeMaster);
			}
			catch (JSONException e)
			{
				Logger.error(TAG, e.getMessage());
			}

			ActionDialect ad = new ActionDialect();
			ad.setAction("remove-master");
			ad.appendParam("token", token);
			ad.appendParam("group", jsonGroup);

			TalkService.getInstance().talk("CubeMaster", ad);

			result = true;
		}
		return result ;
	}

	/**
	 * Sends "remove-member" with the group's "name" and the non-blank entries of members. The
	 * "members" key is omitted when none survive, and members must be non-null. The outcome
	 * arrives through processRemoveMember or processRemoveMemberAck.
	 */
	@Override
	public boolean removeMembers(String groupName, List<String> members) {
		boolean result = false;

		if (TalkService.getInstance().isCalled("CubeMaster"))
		{

			JSONObject paramGroup = new JSONObject();
			JSONArray memberArr = new JSONArray();
			try
			{
				for (int i = 0; i < members.size(); i++)
				{
					if (null != members.get(i) && !"".equals(members.get(i).trim()))
							memberArr.put(members.get(i));
				}
				paramGroup.put("name", groupName);
				if (memberArr.length() > 0)
					paramGroup.put("members", memberArr);
			}
			catch (JSONException e)
			{
				Logger.error(TAG, e.getMessage());
			}

			ActionDialect ad = new ActionDialect();
			ad.setAction("remove-member");
			ad.appendParam("token", token);
			ad.appendParam("group", paramGroup);

			TalkService.getInstance().talk("CubeMaster", ad);

			// As in every send method, true only means the dialect was handed to talk.
			result = true;
		}
		return result ;

	}



}
