/*
 * Lists cache entries, each tied to a fixed lowercase label that getLabel returns, such as
 * "calendar_data" for CALENDAR_DATA.
 */
package com.talviren.httplib.cache;

public enum CacheKey {
    START("start"),
    INFORMATION_CHANNEL("information_channel"),
    INFORMATION_LIST("information_list"),
    INFORMATION_SUBJECT("information_subject"),
    INFORMATION_NEWSINFO("information_newsinfo"),
    INFORMATION_COMMENT("information_comment"),
    CALENDAR_DATA("calendar_data"),
    SIGNAL_CHANNEL("signal_channel"),
    SIGNAL_LIST("signal_list"),
    SIGNAL_COMMENT("signal_comment"),
    SIGNAL_SEE_FREE("signal_see_free"),
    ME_ACTIVITES("me_activites"),
    ME_COMMENT("me_comment"),
    ME_COLLECTION("me_collection"),
    ME_MESSAGE("me_message"),
    ME_SHARE("me_share"),
    STATEMENT("statement");
    /**
     * Set once per constant; editing a label changes the key string while the constant name stays
     * the same.
     */
    private final String label;

    private CacheKey(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
