/*
 * Empty abstract base that makes every subclass Java-serializable through inheritance.
 */
package com.garsavan.app.data.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
