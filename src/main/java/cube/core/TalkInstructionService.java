/*
 * Sends instructions over a cellcloud Talk connection to the CubeInstruction cellet and handles
 * its replies. Each outgoing message is an ActionDialect carrying a JSON payload parameter: go for
 * an instruction addressed by name or by device, and time with the local send time for a clock
 * exchange. Replies arrive in dialogue and are dispatched by their action. A successful time-ack
 * stores the reply payload with an arrival time and sends it back in a prepare message, so prepare
 * is sent only after a time request has been answered. Replies reach this service only after
 * registerTalkListener has added it to TalkService.
 */
package cube.core;

import android.content.Context;

import cube.service.CubeEngine;
import cube.service.DeviceInfo;
import cube.service.instruction.Instruction;
import cube.service.instruction.InstructionListener;
import cube.service.instruction.InstructionService;

import java.util.ArrayList;
import java.util.List;

import net.cellcloud.talk.Primitive;
import net.cellcloud.talk.TalkListener;
import net.cellcloud.talk.TalkService;
import net.cellcloud.talk.TalkServiceFailure;
import net.cellcloud.talk.dialect.ActionDialect;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkInstructionService implements InstructionService, TalkListener {

    private final static String logTag = "fldyinstruction";
    /**
     * Static, so a non-null key passed to any constructor replaces the value for every instance.
     */
    private static String teamKey = "YOUR_TEAM_KEY";

    private Context context = null;
    private License2 engineListener = null;
    /**
     * Filled only through registerInstructionListener, which skips null and duplicates, and
     * emptied by unregisterTalkListener.
     */
    private List<InstructionListener> instructionListeners = new ArrayList<>();

    /**
     * Holds the payload of the last successful time-ack plus its arrive stamp; it stays null until
     * then, and sendPrepare sends nothing while it is null.
     */
    private JSONObject payload;

    public TalkInstructionService(final Context context, String key) {
        this.context = context;
        if (null != key) {
            teamKey = key;
        }
    }

    @Override
    public void addInstructionListener(InstructionListener listener) {
    }

    /**
     * Returns false when the cellet is not called or no time-ack payload is stored; otherwise it
     * returns the result of talk.
     */
    private boolean sendPrepare() {
        boolean ret = false;
        if (!TalkService.getInstance().isCalled("CubeInstruction")) {
            return ret;
        }


        if (null != payload) {
            ActionDialect ad = new ActionDialect();
            String name = "prepare";
            ad.setAction(name);
            ad.appendParam("payload", payload);
            ret = TalkService.getInstance().talk("CubeInstruction", ad);
        }
        return ret;
    }

    @Override
    public void contacted(String identifier, String tag) {
        if (!identifier.equals("CubeInstruction")) {
        }
    }

    @Override
    public void dialogue(String identifier, Primitive primitive) {
        // Only action dialects from CubeInstruction are handled; other identifiers, non-dialect
        // primitives and unknown actions are ignored silently.
        if (identifier.equals("CubeInstruction")) {
            if (primitive.isDialectal()) {
                Dialect dialect = primitive.getDialect();
                if (dialect instanceof ActionDialect) {
                    ActionDialect ad = (ActionDialect) dialect;
                    String action = ad.getAction();

                    if (action.equals("go")) {
                        this.processGo(ad);
                    } else if (action.equals("go-ack")) {
                        this.processGoAck(ad);
                    } else if (action.equals("time-ack")) {
                        processTimeAck(ad);
                    } else if (action.equals("prepare-ack")) {
                        processPrepareAck(ad);
                    }
                }
            }
        }
    }

    @Override
    public void quitted(String identifier, String tag) {
    }

    @Override
    public void failed(String identifier, TalkServiceFailure failure) {
        final List<String> list = failure.getSourceCelletIdentifierList();
        // A failure is logged only when CubeInstruction is among its source cellets; other
        // failures pass unnoticed here.
        if (list.contains("CubeInstruction")) {
            String msg = "instruction failed:" + failure.getCode().getCode() + ": " + failure.getDescription();
            Logger.e(logTag, msg);
        }
    }

    @Override
    public void exeInstruction(String name, Instruction i) {
        if (!TalkService.getInstance().isCalled("CubeInstruction")) {
            return;
        }
        ActionDialect ad = new ActionDialect();
        String action = "go";
        ad.setAction(action);

        // The name, type and reference keys are put into the instruction's JSON, replacing any
        // existing keys with those names.
        JSONObject payload = i.toJSON();
        try {
            payload.put("name", name);
            payload.put("type", "no type");
            // reference is the send time in milliseconds since the epoch.
            payload.put("reference", System.currentTimeMillis());
        } catch (JSONException e) {
            // A failed put is only logged; the message is still sent with whatever keys were added
            // before it.
            Logger.e(logTag, e.getMessage());
        }
        ad.appendParam("payload", payload);
        Logger.i(logTag, "exeInstruction:" + payload.toString());
        TalkService.getInstance().talk("CubeInstruction", ad);
    }

    @Override
    public void exeInstruction(DeviceInfo target, Instruction i) {
        if (!TalkService.getInstance().isCalled("CubeInstruction")) {
            return;
        }
        ActionDialect ad = new ActionDialect();
        String name = "go";
        ad.setAction(name);

        JSONObject payload = i.toJSON();
        try {
            // Addresses the instruction by the target's device id instead of a name, and adds no
            // type key.
            payload.put("deviceId", target.getDeviceId());
            payload.put("reference", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e(logTag, e.getMessage());
        }
        ad.appendParam("payload", payload);
        Logger.i(logTag, "exeInstruction:" + payload.toString());
        TalkService.getInstance().talk("CubeInstruction", ad);
    }

    public boolean sendTimeRequest() {
        boolean ret = false;
        if (!TalkService.getInstance().isCalled("CubeInstruction")) {
            return ret;
        }

        ActionDialect ad = new ActionDialect();
        String name = "time";
        ad.setAction(name);

        JSONObject payload = new JSONObject();
        try {
            // originate is the local send time in milliseconds, taken before talk is called.
            payload.put("originate", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e(logTag, e.getMessage());
        }
        ad.appendParam("payload", payload);
        Logger.i(logTag, name + ":" + payload.toString());
        ret = TalkService.getInstance().talk("CubeInstruction", ad);
        return ret;
    }

    protected void processTimeAck(ActionDialect dialect) {
        try {
            JSONObject ackState = dialect.getParamAsJSON("state");
            int code = -1;
            // code stays at -1 when state or its code key is missing, so only an explicit 200
            // counts as success.
            if (null != ackState && ackState.has("code")) {
                code = ackState.getInt("code");
            }

            if (code == 200) {
                // When the session has no cube id, the ack is ignored and payload keeps its
                // earlier value.
                if (null != CubeEngine.getInstance().getSession().getCubeId()) {
                    JSONObject payload = dialect.getParamAsJSON("payload");
                    // arrive is the local receive time in milliseconds, added to the server's
                    // payload before it is stored.
                    payload.put("arrive", System.currentTimeMillis());
                    this.payload = payload;
                    Logger.i(logTag, "processTimeAck:" + payload.toString());

                    // 发送 prepare
                    this.sendPrepare();
                }
            }
        } catch (JSONException e) {
            Logger.e(logTag, e.getMessage());
        }
    }

    protected void processPrepareAck(ActionDialect dialect) {
        try {
            JSONObject ackState = dialect.getParamAsJSON("state");
            int code = -1;
            if (null != ackState && ackState.has("code")) {
                code = ackState.getInt("code");
            }
            // The prepare-ack code is only logged; no listener is notified.
            Logger.i(logTag, "processPrepareAck:code" + code + dialect.getParamNames().toString());
        } catch (JSONException e) {
            Logger.e(logTag, e.getMessage());
        }
    }

    protected void processGo(ActionDialect dialect) {
        // A go sent from the server is only logged, by its parameter names.
        Logger.i(logTag, "processGo:" + dialect.getParamNames().toString());
    }

    protected void processGoAck(ActionDialect dialect) {
        try {
            JSONObject ackState = dialect.getParamAsJSON("state");
            int code = -1;
            if (null != ackState && ackState.has("code")) {
                code = ackState.getInt("code");
            }
            // The go-ack code is only logged; a non-200 result does not reach any caller.
            Logger.i(logTag, "processGoAck:code" + code + dialect.getParamNames().toString());
        } catch (JSONException e) {
            Logger.e(logTag, e.getMessage());
        }

    }

    @Override
    public void removeInstructionListener(InstructionListener listener) {
    }


    public void registerTalkListener() {
        // The hasListener check means repeated calls add this service to TalkService at most once.
        if (null != TalkService.getInstance() && !TalkService.getInstance().hasListener(this)) {
            TalkService.getInstance().addListener(this);
        }
    }

    public void unregisterTalkListener() {
        if (null != TalkService.getInstance()) {
            TalkService.getInstance().removeListener(this);
        }
        // Leaving TalkService also drops every registered instruction listener.
        this.instructionListeners.clear();
    }

    public void setEngineListener(License2 l) {
        this.engineListener = l;
    }

    public void registerInstructionListener(InstructionListener listener) {
        if (null != listener && !this.instructionListeners.contains(listener)) {
            this.instructionListeners.add(listener);
        }
    }

    public void unregisterInstructionListener(InstructionListener listener) {
        if (null != listener) {
            this.instructionListeners.remove(listener);
        }
    }

}
