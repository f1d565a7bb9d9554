/*
 * Abstract base for message-like objects: a string-keyed attribute map created in the constructor
 * and a list of child entities created on the first addChild. It extends Observable so observers
 * can be attached, and each subclass defines its own toJSON form.
 */
package cube.service.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public abstract class Entity extends Observable implements Serializable {

    private static final long serialVersionUID = -8777983730935485566L;

    /**
     * Always non-null after construction; the getter hands out this same map, so changes by
     * callers go straight into the entity.
     */
    private HashMap<String, Object> attributes;

    /**
     * Stays null until the first addChild, so getChildren can return null.
     */
    private LinkedList<Entity> children;

    public Entity() {
        this.attributes = new HashMap<>();
    }

    public void addAttribute(String name, Object argument) {
        this.attributes.put(name, argument);
    }

    protected void addChild(Entity child) {
        if (null == this.children) {
            this.children = new LinkedList<>();
        }
        this.children.add(child);
    }

    /**
     * Returns null for a missing name and throws ClassCastException when the stored value is not a
     * String.
     */
    public String getAttributeAsString(String name) {
        return (String) this.attributes.get(name);
    }

    public HashMap<String, Object> getAttributes() {
        return this.attributes;
    }

    /**
     * Throws NullPointerException if no child was ever added, and IndexOutOfBoundsException for a
     * bad index.
     */
    protected Entity getChildByIndex(int index) {
        return this.children.get(index);
    }

    protected List<Entity> getChildren() {
        return this.children;
    }

    protected boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }

    public void removeAttribute(String name) {
        this.attributes.remove(name);
    }

    /**
     * Silently does nothing when no child list exists yet.
     */
    protected void removeChild(Entity child) {
        if (null != this.children) {
            this.children.remove(child);
        }
    }

    public abstract JSONObject toJSON();
}
