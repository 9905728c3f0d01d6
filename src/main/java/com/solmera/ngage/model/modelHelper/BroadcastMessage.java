package com.solmera.ngage.model.modelHelper;

/**
 * Holds one broadcast message for display. The send time and view status are kept as the raw
 * strings given, with no parsing or check of their format.
 */
public class BroadcastMessage {

  private int id;
  private String broadcastMessage;
  private String sentDateTime;
  private String broadcastMessageSender;
  /**
   * Stored as free text; nothing in this class limits it to a fixed set of values.
   */
  private String viewStatus;

  /**
   * 
   * @return The id
   */
  public int getId() {
    return id;
  }

  /**
   * 
   * @param id The id
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * 
   * @return The broadcastMessage
   */
  public String getBroadcastMessage() {
    return broadcastMessage;
  }

  /**
   * 
   * @param broadcastMessage The BroadcastMessage
   */
  public void setBroadcastMessage(String broadcastMessage) {
    this.broadcastMessage = broadcastMessage;
  }

  /**
   * 
   * @return The sentDateTime
   */
  public String getSentDateTime() {
    return sentDateTime;
  }

  /**
   * 
   * @param sentDateTime The sentDateTime
   */
  public void setSentDateTime(String sentDateTime) {
    this.sentDateTime = sentDateTime;
  }

  /**
   * 
   * @return The broadcastMessageSender
   */
  public String getBroadcastMessageSender() {
    return broadcastMessageSender;
  }

  /**
   * 
   * @param broadcastMessageSender The BroadcastMessage Sender
   */
  public void setBroadcastMessageSender(String broadcastMessageSender) {
    this.broadcastMessageSender = broadcastMessageSender;
  }

  /**
   * 
   * @return The viewStatus
   */
  public String getViewStatus() {
    return viewStatus;
  }

  /**
   * 
   * @param viewStatus The viewStatus
   */
  public void setViewStatus(String viewStatus) {
    this.viewStatus = viewStatus;
  }

}
