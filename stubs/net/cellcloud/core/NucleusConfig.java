/* Small replacement of the cellcloud talk library, written for this project: settings of the Nucleus. */
package net.cellcloud.core;

public class NucleusConfig {

    public int role = 0;

    public int device = 0;
}
