/*
 * Holds the state of one chat: a one-to-one conversation with a user or a group with its subject,
 * picture, password and left flag. It also carries message and unread counters and timestamps.
 * Setters are package-private, so only code in this package fills instances, while the getters are
 * public. Identity rests on the numeric id alone.
 */
package tv.tok.chat;

import java.util.Date;

import tv.tok.user.User;

public class Chat {


  public enum Type {

    PRIVATE,
    GROUP

  }


  /**
   * Row key used by equals and hashCode; two instances with the same id are equal even if every
   * other field differs.
   */
  private int id;
  private Type type;
  private User user;
  private String groupId;
  private String groupSubject;
  private String groupPictureUrl;
  private String groupPicturePath;
  private String groupPassword;
  private boolean groupLeft;
  private Date timestamp;
  /**
   * Plain counts as set by callers; nothing here keeps unread at or below messages or above zero.
   */
  private int messages;
  private int unread;
  private Date lastMessageTimestamp;



  public int getId() {
    return id;
  }


  void setId(int id) {
    this.id = id;
  }


  public Type getType() {
    return type;
  }


  void setType(Type type) {
    this.type = type;
  }


  public User getUser() {
    return user;
  }


  void setUser(User user) {
    this.user = user;
  }


  public String getGroupId() {
    return groupId;
  }


  void setGroupId(String groupId) {
    this.groupId = groupId;
  }


  public String getGroupSubject() {
    return groupSubject;
  }


  void setGroupSubject(String groupSubject) {
    this.groupSubject = groupSubject;
  }


  public String getGroupPictureUrl() {
    return groupPictureUrl;
  }


  void setGroupPictureUrl(String groupPictureUrl) {
    this.groupPictureUrl = groupPictureUrl;
  }


  public String getGroupPicturePath() {
    return groupPicturePath;
  }


  void setGroupPicturePath(String groupPicturePath) {
    this.groupPicturePath = groupPicturePath;
  }


  public String getGroupPassword() {
    return groupPassword;
  }


  void setGroupPassword(String groupPassword) {
    this.groupPassword = groupPassword;
  }


  public boolean isGroupLeft() {
    return groupLeft;
  }


  void setGroupLeft(boolean groupLeft) {
    this.groupLeft = groupLeft;
  }


  public Date getTimestamp() {
    return timestamp;
  }


  void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }


  public int getMessages() {
    return messages;
  }


  void setMessages(int messages) {
    this.messages = messages;
  }


  public int getUnread() {
    return unread;
  }


  void setUnread(int unread) {
    this.unread = unread;
  }


  public Date getLastMessageTimestamp() {
    return lastMessageTimestamp;
  }


  void setLastMessageTimestamp(Date lastMessageTimestamp) {
    this.lastMessageTimestamp = lastMessageTimestamp;
  }


  @Override
  public boolean equals(Object o) {

    if(this == o) {
      return true;
    }

    if(o == null) {
      return false;
    }

    // Compares exact classes, so a subclass instance never equals a Chat with the same id.
    if(getClass() != o.getClass()) {
      return false;
    }

    Chat chat = (Chat) o;

    return id == chat.id;

  }


  @Override
  public int hashCode() {
    // Uses the id directly, matching equals, so equal chats hash alike.
    return id;
  }


  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder("Chat{");
    sb.append("id=").append(id);
    sb.append(", type=").append(type);
    // Shows the user by its JID without resource, or null when no user is set.
    sb.append(", user='").append(user != null ? user.getJidWithoutResource() : null).append('\'');
    sb.append(", groupId='").append(groupId).append('\'');
    sb.append(", groupSubject='").append(groupSubject).append('\'');
    sb.append(", groupPictureUrl='").append(groupPictureUrl).append('\'');
    sb.append(", groupPicturePath='").append(groupPicturePath).append('\'');
    sb.append(", groupPassword='").append(groupPassword).append('\'');
    sb.append(", groupLeft=").append(groupLeft);
    sb.append(", timestamp=").append(timestamp);
    sb.append(", messages=").append(messages);
    sb.append(", unread=").append(unread);
    sb.append(", lastMessageTimestamp=").append(lastMessageTimestamp);
    sb.append('}');
    return sb.toString();

  }




}
