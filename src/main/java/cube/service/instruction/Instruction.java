/*
 * Wraps named instruction arguments in the Entity attribute map and adds an expiry value. toJSON
 * nests every attribute under "instr" and writes "expires" beside it.
 */
package cube.service.instruction;

import cube.core.Logger;
import cube.service.message.Entity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令。
 */
public class Instruction extends Entity {

    /**
     * Stays 0 unless setExpires is called, and toJSON always writes it.
     */
    private long expires;

    public Instruction() {
        super();
    }

    /**
     * Seeds the map with one entry; more can be added through addInstruction.
     */
    public Instruction(String name, Object argument) {
        this.addAttribute(name, argument);
    }

    public void addInstruction(String name, Object argument) {
        this.addAttribute(name, argument);
    }

    public void removeInstruction(String name) {
        this.removeAttribute(name);
    }

    /**
     * Entity.getAttributeAsString casts the stored value to String, so an argument of any other
     * type throws ClassCastException here.
     */
    public String getInstruction(String name) {
        return this.getAttributeAsString(name);
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    /**
     * Builds {"instr": {name: value, ...}, "expires": n}. Each argument is written as its JSON
     * value.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONObject instr = new JSONObject();
            for (Map.Entry<String, Object> entry : this.getAttributes().entrySet()) {
                instr.put(entry.getKey(), entry.getValue());
            }
            result.put("instr", instr);
            result.put("expires", this.expires);
        } catch (JSONException e) {
            Logger.error(this.getClass(), e.getMessage());
        }
        // Logs the full JSON text at info level on every call.
        Logger.info("fldy", "==>:" + result.toString());
        return result;
    }
}
