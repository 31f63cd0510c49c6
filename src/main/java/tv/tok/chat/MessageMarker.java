/*
 * Records that a user marked a message at a given time; the only marker type is displayed, and the
 * message is referred to by its id. Identity rests on the row id alone, and id has a setter but no
 * getter.
 */
package tv.tok.chat;

import java.util.Date;

import tv.tok.user.User;

public class MessageMarker {


  public enum Type {

    DISPLAYED

  }



  private int id;
  private int messageId;
  private Type type;
  private User user;
  private Date timestamp;



  void setId(int id) {
    this.id = id;
  }


  public int getMessageId() {
    return messageId;
  }


  void setMessageId(int messageId) {
    this.messageId = messageId;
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


  public Date getTimestamp() {
    return timestamp;
  }


  void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }


  @Override
  public boolean equals(Object o) {

    if(this == o) {
      return true;
    }

    if(o == null) {
      return false;
    }

    if(getClass() != o.getClass()) {
      return false;
    }

    MessageMarker that = (MessageMarker) o;

    // An unset int id defaults to 0, so two markers whose ids were never set compare equal
    // whatever their other fields.
    return (id == that.id);

  }


  @Override
  public int hashCode() {
    return id;
  }


  @Override
  public String toString() {

    StringBuilder b = new StringBuilder("MessageMarker");
    b.append("{id=").append(id);
    b.append(", messageId=").append(messageId);
    b.append(", type=").append(type);
    // Prints the user's own toString, unlike the JID form that Chat and GroupChatMember use.
    b.append(", user=").append(user);
    b.append(", timestamp=").append(timestamp);
    b.append('}');
    return b.toString();

  }


}
