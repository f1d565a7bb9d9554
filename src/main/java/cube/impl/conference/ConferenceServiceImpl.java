/*
 * Conference client that sends action dialects over the TalkService on two sessions: "CubeMaster"
 * to apply for or close a conference by group name, and "CubeSignaling" to query a conference and
 * send in-conference commands (join, quit, floor, kick, mute, deaf, video). Every send returns
 * only whether the TalkService accepted the dialect. Replies arrive later through dialogue(),
 * which routes them by session identifier and action name to ack handlers. These handlers notify
 * the registered ConferenceListeners or the one QueryConferenceListener. A successful query ack
 * stores the conference number and capture prefix, and getCapturedCameraImages depends on that
 * state.
 */
package cube.impl.conference;

import cube.impl.group.GroupServiceImpl;
import cube.service.CubeEngine;
import cube.service.conference.Conference;
import cube.service.conference.ConferenceListener;
import cube.service.conference.ConferenceService;
import cube.service.conference.QueryConferenceListener;
import cube.service.group.Group;
import cube.service.group.GroupError;
import cube.utils.Log;

import java.util.ArrayList;
import java.util.List;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceServiceImpl implements ConferenceService, TalkListener {

	/**
	 * Sent as the "token" parameter of apply, close and query requests.
	 */
	private static String TOKEN = "YOUR_TOKEN";

	// 监听器
	private List<ConferenceListener> conferenceListeners;

	/**
	 * Base of captured-camera image URLs; a successful query ack replaces it when the conference
	 * carries a captured value.
	 */
	private String capturePrefix = "http://203.0.113.10:8080/cubewhiteboard/shared/";
	/**
	 * Written only by a successful query ack; until then getCapturedCameraImages always returns
	 * null.
	 */
	private String conferenceNumber = null;

	/**
	 * Holds a single query listener; each queryConference call replaces it, and the next query ack
	 * reports only to the latest one.
	 */
	private QueryConferenceListener queryConferenceListener;

	/**
	 * 构建函数。
	 */
	public ConferenceServiceImpl() {
		conferenceListeners = new ArrayList<ConferenceListener>();

		// 如果 Talk 服务中没有当前类的监听器，那么进行设置
		if (!TalkService.getInstance().hasListener(this)) {
			TalkService.getInstance().addListener(this);
		}
	}

	/**
	 * 处理会议创建请求的反馈。
	 */
	private void processApplyConferenceAck(ActionDialect actionDialect) {
		// Code 200 in the "state" param means success; any other code is only logged, and a
		// JSONException from a missing key is logged with no listener called.
		try {
			JSONObject stateJson = actionDialect.getParamAsJSON("state");
			int code = stateJson.getInt("code");
			Log.i("fldy", "code:" + code);
			if (code == 200) {
				// 获取 Group JSONObject
				JSONObject groupJson = actionDialect.getParamAsJSON("group");
				Log.i("fldy", "processApplyConferenceAck:json:"
						+ groupJson.toString());
				// 解析为 Group 对象
				Group group = GroupServiceImpl.resolveGroupContext(groupJson);

				List<String> members = new ArrayList<String>();
				if (groupJson.has("members")) {
					// 获取其中的成员列表
					JSONArray array = groupJson.getJSONArray("members");
					for (int i = 0; i < array.length(); ++i) {
						String memb = array.getString(i);
						members.add(memb);
					}
				}

				// 回调
				if (conferenceListeners.size() > 0) {
					for (ConferenceListener l : conferenceListeners) {
						// Each listener gets the conference taken from the group resolved out of
						// the ack's "group" param.
						l.onConferenceApplied(group.getConference());
					}
				}
			} else {
				Log.d("fldy", "processApplyConferenceAckerror");
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
	}

	/**
	 * 处理会议关闭请求的反馈。
	 */
	private void processCloseConferenceAck(ActionDialect actionDialect) {
		// Same success rule as the apply ack; on code 200 every listener gets onConferenceClosed
		// with no argument.
		try {
			JSONObject stateJson = actionDialect.getParamAsJSON("state");
			int code = stateJson.getInt("code");
			if (code == 200) {
				// 获取 Group JSONObject
				JSONObject groupJson = actionDialect.getParamAsJSON("group");

				List<String> members = new ArrayList<String>();
				if (groupJson.has("members")) {
					JSONArray array = groupJson.getJSONArray("members");
					for (int i = 0; i < array.length(); ++i) {
						String memb = array.getString(i);
						members.add(memb);
					}
				}

				// 回调
				if (conferenceListeners.size() > 0) {
					for (ConferenceListener l : conferenceListeners) {
						l.onConferenceClosed();
					}
				}
			} else {
				Log.d("fldy", "processCloseConferenceAck error");

				String err = stateJson.getString("desc");
				GroupError error = new GroupError(code, err);

				String groupName = actionDialect.getParamAsString("group");

				Group group = new Group(groupName, null);
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
	}

	@Override
	public void addConferenceListener(ConferenceListener listener) {
		conferenceListeners.add(listener);
	}

	@Override
	public boolean applyConference(String groupName, long expired) {
		// 判断是否已经启动 Talk 服务的主会话
		if (!TalkService.getInstance().isCalled("CubeMaster")) {
			return false;
		}

		final long term;
		// Non-positive values fall back to a default; e.g. expired 0 or -5 sends 72000, while
		// expired 300 sends 300 unchanged.
		if (expired <= 0) {
			term = 72000L;
		} else {
			term = expired;
		}

		// 设置时间
		JSONObject conference = new JSONObject();
		try {
			conference.put("expired", term);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("apply-conference");

		// 添加参数
		action.appendParam("token", TOKEN);
		action.appendParam("group", groupName);
		action.appendParam("conference", conference);

		// 发送会话原语
		return TalkService.getInstance().talk("CubeMaster", action);
	}

	@Override
	public boolean changeFloor(String conference, String caller) {
		// The task id is the current time in milliseconds as a decimal string; all "conference"
		// commands build their request this way.
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "floor");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", caller);
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		// Unlike apply, close and query, this sends on CubeSignaling without first checking
		// isCalled, so the result comes only from talk.
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	@Override
	public boolean closeConference(String groupName) {
		// 判断是否已经启动主会话
		if (!TalkService.getInstance().isCalled("CubeMaster")) {
			// Same guard as applyConference; the reply comes back as "close-conference-ack".
			return false;
		}

		// 构建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("close-conference");
		action.appendParam("token", TOKEN);
		action.appendParam("group", groupName);

		// 发送原语
		return TalkService.getInstance().talk("CubeMaster", action);
	}

	@Override
	public void contacted(String identifier, String principal) {
	}

	@Override
	public void dialogue(String identifier, Primitive primitive) {
		// Only ActionDialect primitives on the two known sessions are handled; primitives from
		// other identifiers, non-dialect primitives and unknown actions are ignored.
		if (identifier.equals("CubeMaster")) {

			if (primitive.isDialectal()) {
				Dialect dialect = primitive.getDialect();

				if (dialect instanceof ActionDialect) {

					ActionDialect actionDialect = (ActionDialect) dialect;
					String action = actionDialect.getAction();
					// An "apply-conference" action on CubeMaster is matched but has no handling.
					if (action.equals("apply-conference")) {

					} else if (action.equals("apply-conference-ack")) {
						// 处理回执
						processApplyConferenceAck(actionDialect);
					} else if (action.equals("close-conference-ack")) {
						// 处理回执
						processCloseConferenceAck(actionDialect);
					}
				}

			}

		} else if (identifier.equals("CubeSignaling")) {
			if (primitive.isDialectal()) {
				Dialect dialect = primitive.getDialect();
				if (dialect instanceof ActionDialect) {
					ActionDialect actionDialect = (ActionDialect) dialect;

					String action = actionDialect.getAction();
					if (action.equals("conference")) {
						Log.i("fldyc", "ACTION_CONFERENCE");

						// A "conference" action is a server-pushed update, forwarded to every
						// listener as onConferenceUpdated.
						processConference(actionDialect);
					} else if (action.equals("conference-ack")) {
						Log.i("fldyc", "ACTION_CONFERENCE_ACK");
						processConferenceAck(actionDialect);

					} else if (action.equals("query-conference-ack")) {
						processQueryConferenceAck(actionDialect);
					}
				}
			}
		}
	}

	@Override
	public void failed(String identifier, TalkServiceFailure failure) {

	}

	@Override
	public String getCapturedCameraImages(String conference, String caller,
			boolean big) {
		// Requires a prior successful query for the same conference; e.g. after a query stored
		// "123", a call with "124" returns null.
		if ((null == conferenceNumber)
				|| (!conferenceNumber.equals(conference))) {
			return null;
		}
		// With conference "123" and caller "c1", big gives prefix +
		// "c1/cube_captured_camera.jpg?timstamp=" + current millis, and small gives the "_small"
		// file; the timestamp changes the URL on each later millisecond.
		if (big) {
			return capturePrefix + caller
					+ "/cube_captured_camera.jpg?timstamp="
					+ System.currentTimeMillis();
		} else {
			return capturePrefix + caller
					+ "/cube_captured_camera_small.jpg?timstamp="
					+ System.currentTimeMillis();
		}

	}

	public boolean join(String conference) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "join");
			request.put("task", task);
			request.put("conf", conference);
			// Join and quit always use the current session's cube id as caller, while kick, floor,
			// mute, deaf and video take the caller as an argument.
			request.put("caller", CubeEngine.getInstance().getSession()
					.getCubeId());
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	@Override
	public boolean kick(String conference, String caller) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "kick");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", caller);
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	/**
	 * A missing "conference" param gives no notification; any exception while resolving or
	 * notifying ends the method silently.
	 */
	public void processConference(ActionDialect dialect) {
		try {
			JSONObject response = dialect
					.getParamAsJSON("conference");
			if (null != response) {
				Log.i("fldyc", "response:" + response.toString());
				Conference conference = GroupServiceImpl
						.resolveConferenceContext(response);

				// 通知回调
				if (this.conferenceListeners.size() > 0) {
					for (ConferenceListener listener : this.conferenceListeners) {
						listener.onConferenceUpdated(conference);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Only non-200 codes are logged; success and failure of conference commands are not passed to
	 * any listener.
	 */
	public void processConferenceAck(ActionDialect dialect) {
		try {
			JSONObject status = dialect.getParamAsJSON("state");
			int code = status.getInt("code");
			if (code != 200) {
				Log.i("fldy", "operte:error\n" + status.getInt("code")
						+ "\nerror:" + status.getString("desc"));
			}
		} catch (Exception e) {

		}

	}

	/**
	 * On code 200, the conference is resolved and its number and capture prefix are stored. A
	 * non-200 code gives the query listener null, and a JSONException is only logged, so no
	 * callback is made.
	 */
	public void processQueryConferenceAck(ActionDialect dialect) {
		try {
			JSONObject stateJson = dialect.getParamAsJSON("state");
			int code = stateJson.getInt("code");
			Log.i("fldy", "code:" + code);
			if (code == 200) {
				// 获取 Conference JSONObject
				JSONObject conferenceJson = dialect
						.getParamAsJSON("conference");
				Log.i("fldy",
						"processQueryConferenceAck:" + conferenceJson.toString());
				Conference conference = GroupServiceImpl
						.resolveConferenceContext(conferenceJson);
				// The state is stored before the listener runs, so a listener that calls
				// getCapturedCameraImages inside onQueryConference already sees the new number and
				// prefix.
				conferenceNumber = conference.getConferenceNumber();
				if (null != conference.getCaptured()) {
					capturePrefix = conference.getCaptured();
				}
				if (null != queryConferenceListener) {
					queryConferenceListener.onQueryConference(conference);
				}

			} else {
				if (null != queryConferenceListener) {
					queryConferenceListener.onQueryConference(null);
				}
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
	}

	public boolean queryConference(String groupName,
			QueryConferenceListener listener) {
		// The listener is replaced even when the method then returns false, so the earlier
		// listener is dropped.
		queryConferenceListener = listener;
		if (!TalkService.getInstance().isCalled("CubeSignaling")) {
			return false;
		}

		// 构建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("query-conference");
		action.appendParam("token", TOKEN);
		// The reply comes back as "query-conference-ack" on CubeSignaling and is handled in
		// processQueryConferenceAck.
		action.appendParam("group", groupName);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	public boolean quit(String conference) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "quit");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", CubeEngine.getInstance().getSession()
					.getCubeId());
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	@Override
	public void quitted(String identifier, String tag) {
	}

	@Override
	public void removeConferenceListener(ConferenceListener listener) {
		// Removes only the first matching entry, so a listener added twice stays registered once.
		conferenceListeners.remove(listener);
	}

	@Override
	public boolean setMemberDeaf(String conference, String caller,
			boolean deaf) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "deaf");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", caller);
			// The flag is sent under the same key as the command name; mute and video follow this
			// pattern too.
			request.put("deaf", deaf);
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	@Override
	public boolean setMemberMute(String conference, String caller,
			boolean mute) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			request.put("cmd", "mute");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", caller);
			request.put("mute", mute);
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	@Override
	public boolean setMemberVideo(String conference, String caller,
			boolean videoMute) {
		String task = String.valueOf(System.currentTimeMillis());
		// Request
		JSONObject request = new JSONObject();
		try {
			// The video command is "tvmute", and the flag goes under "tvmute" as well.
			request.put("cmd", "tvmute");
			request.put("task", task);
			request.put("conf", conference);
			request.put("caller", caller);
			request.put("tvmute", videoMute);
		} catch (Exception e) {

		}

		// 创建对话原语
		ActionDialect action = new ActionDialect();
		action.setAction("conference");

		// 添加参数
		action.appendParam("request", request);

		// 发送原语
		return TalkService.getInstance().talk("CubeSignaling", action);
	}

	public interface CallBack<T> {

		/**
		 * Takes any number of arguments of type T.
		 */
		public void call(@SuppressWarnings("unchecked") T... args);
	}

	/**
	 * Keeps a reference to the service, but its call ignores every argument and does nothing.
	 */
	static class NoOpCallBack implements CallBack<Object> {

		final ConferenceServiceImpl conferenceService;

		NoOpCallBack(ConferenceServiceImpl conferenceService) {
			this.conferenceService = conferenceService;
		}

		@Override
		public void call(Object... args) {
		}
	}
}
