/* Small replacement of the cellcloud talk library, written for this project: what one received line carries. */
package net.cellcloud.talk;

import net.cellcloud.talk.dialect.Dialect;

public class Primitive {

    private final Dialect dialect;

    Primitive(Dialect dialect) {
        this.dialect = dialect;
    }

    public boolean isDialectal() {
        return null != this.dialect;
    }

    public Dialect getDialect() {
        return this.dialect;
    }
}
