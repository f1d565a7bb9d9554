/* Small replacement of the cellcloud talk library, written for this project: a failure reported to TalkListener.failed. */
package net.cellcloud.talk;

import java.util.List;

public class TalkServiceFailure {

    private final TalkFailureCode code;
    private final String description;
    private final String sourceDescription;
    private final List<String> cellets;

    TalkServiceFailure(TalkFailureCode code, String description, String sourceDescription, List<String> cellets) {
        this.code = code;
        this.description = description;
        this.sourceDescription = sourceDescription;
        this.cellets = cellets;
    }

    public TalkFailureCode getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSourceDescription() {
        return this.sourceDescription;
    }

    public List<String> getSourceCelletIdentifierList() {
        return this.cellets;
    }
}
