/*
 * Holds an unread inbox count and an update time string; the constructor sets both, and the
 * setters can replace either later.
 */
package com.solmera.ngage.model.modelHelper;

import com.solmera.ngage.model.inboxModel.InboxData;

public class InboxServiceResult {

  int unReadInBoxNo;
  String updatedTime;

  public int getUnReadInBoxNo() {
    return unReadInBoxNo;
  }

  public void setUnReadInBoxNo(int unReadInBoxNo) {
    this.unReadInBoxNo = unReadInBoxNo;
  }

  public InboxServiceResult(int unReadInBoxNo, InboxData inboxFeed, String updatedTime) {
    this.unReadInBoxNo = unReadInBoxNo;
    this.updatedTime = updatedTime;
  }

  public String getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(String updatedTime) {
    this.updatedTime = updatedTime;
  }
}
