/*
 * Extends BaseBean with a single integer field, invited, and its accessors.
 */
package com.galbeto.threefan.bean;

public class AdListEmptyBean extends BaseBean {
   private int invited;

    public int getInvited() {
        return invited;
    }

    public void setInvited(int invited) {
        this.invited = invited;
    }
}
