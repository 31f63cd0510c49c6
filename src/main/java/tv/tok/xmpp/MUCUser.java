/*
 * Pairs a chat user with an admin or member role in a multi-user chat. Instances are made only
 * within this package, and two of them are equal when both user and role match, a null user
 * matching only another null user.
 */
package tv.tok.xmpp;

import tv.tok.user.User;

/**
 * @brief Describe User from MultiUserChat relatively to his role in MultiUserChat
 */
public class MUCUser {

    public enum Role {
        ADMIN,
        MEMBER,
    }

    private User user;

    private Role role;

    MUCUser(User user, Role role) {
        this.user = user;
        this.role = role;
    }

    public User getUser() {
        return user;
    }

    public Role getRole() {
        return role;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MUCUser mucUser = (MUCUser) o;

        return (user != null ? user.equals(mucUser.user) : mucUser.user == null) && role == mucUser.role;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances hash alike.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GroupChatUser{" +
                "user='" + (user != null ? user.getJidWithoutResource() : null) + '\'' +
                ", role=" + role +
                '}';
    }
}
