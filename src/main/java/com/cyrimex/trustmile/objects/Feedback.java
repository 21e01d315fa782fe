/*
 * Selectable feedback option that pairs an id and a name with a selected flag, which starts false.
 */
package com.cyrimex.trustmile.objects;

public class Feedback {

    String feedID;
    boolean isSelected;
    String feedBackName;

    public Feedback() {
    }

    public Feedback(String feedId, String feedName) {
        this.feedID = feedId;
        this.feedBackName = feedName;
    }

    /**
     * Exposes the feedID field under the name DocID; this getter and setDocID read and write the
     * same id.
     */
    public String getDocID() {
        return feedID;
    }

    public void setDocID(String docID) {
        this.feedID = docID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getFeedBackName() {
        return feedBackName;
    }

    public void setFeedBackName(String feedBackName) {
        this.feedBackName = feedBackName;
    }

}
