/*
 * A Writer that appends all output to one StringBuilder held for its whole life. Text is read back
 * through toString or getBuilder. close and flush do nothing, so writing after close still works.
 */
package cube.core;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter
extends Writer
implements Serializable {
    private static final long serialVersionUID = -9204682789483088208L;
    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    public StringBuilderWriter(StringBuilder builder) {
        // A null argument is replaced, so builder is never null.
        this.builder = builder != null ? builder : new StringBuilder();
    }

    /**
     * Returns the live builder, so changes made through it show up in later writes and toString.
     */
    public StringBuilder getBuilder() {
        return this.builder;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }

    @Override
    public void write(String value) {
        // A null string is skipped, whereas append(CharSequence) passes null on and StringBuilder
        // appends the text "null".
        if (value != null) {
            this.builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int length) {
        if (value != null) {
            // Out-of-range offset or length throws from StringBuilder.append.
            this.builder.append(value, offset, length);
        }
    }

    @Override
    public Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        // end is exclusive, following the CharSequence append contract.
        this.builder.append(value, start, end);
        return this;
    }

    @Override
    public Writer append(char value) {
        this.builder.append(value);
        return this;
    }
}
