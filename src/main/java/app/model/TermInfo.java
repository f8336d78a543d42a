/*
 * Carries one term record that Gson maps from the JSON fields named in each SerializedName, read
 * back through getters only.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class TermInfo {
    @SerializedName("typeName")
    private String typeName;
    @SerializedName("isTerm")
    private Boolean isTerm;
    @SerializedName("ecUrl")
    private String ecUrl;
    @SerializedName("termScheduleId")
    private String termScheduleId;

    public TermInfo(String typeName, boolean isTerm, String ecUrl, String termScheduleId) {
        this.typeName = typeName;
        this.isTerm = isTerm;
        this.ecUrl = ecUrl;
        this.termScheduleId = termScheduleId;
    }

    public String getEcUrl() {
        return ecUrl;
    }

    public String getTermScheduleId() {
        return termScheduleId;
    }
    public String getTypeName() {
        return typeName;
    }

    /**
     * Gson can leave the boxed field null when the key is absent, and comparing with Boolean.TRUE
     * then yields false instead of throwing on unboxing.
     */
    public boolean isTerm() {
        return Boolean.TRUE.equals(isTerm);
    }
}
