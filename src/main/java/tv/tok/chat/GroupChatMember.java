/*
 * Links a user to a group chat with an admin or member role, with package-private setters.
 * Equality and hashing use the chat id, user and role, not the row id, so the same membership
 * loaded twice compares equal.
 */
package tv.tok.chat;

import tv.tok.user.User;

public class GroupChatMember {


  public enum Role {

    ADMIN,
    MEMBER

  }


  private int id;
  private int chatId;
  private User user;
  private Role role;



  public int getId() {
    return id;
  }


  void setId(int id) {
    this.id = id;
  }


  public int getChatId() {
    return chatId;
  }


  void setChatId(int chatId) {
    this.chatId = chatId;
  }


  public User getUser() {
    return user;
  }


  void setUser(User user) {
    this.user = user;
  }


  public Role getRole() {
    return role;
  }


  void setRole(Role role) {
    this.role = role;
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

    GroupChatMember that = (GroupChatMember) o;

    // Expects user and role to be set on both sides. hashCode below combines the same three
    // fields, so equal members hash alike.
    return (chatId == that.chatId && user.equals(that.user) && role == that.role);

  }


  @Override
  public int hashCode() {
    int result = chatId;
    result = 31 * result + user.hashCode();
    result = 31 * result + role.hashCode();
    return result;
  }


  @Override
  public String toString() {

    StringBuilder b = new StringBuilder("GroupChatMember");
    b.append("{id=").append(id);
    b.append(", chatId=").append(chatId);
    b.append(", user='").append(user != null ? user.getJidWithoutResource() : null).append('\'');
    b.append(", role=").append(role);
    b.append('}');
    return b.toString();

  }


}
