/*
 * Wraps a User as an entry in the recents list; equality and hash code follow the wrapped user,
 * which is how the list finds duplicates and existing entries.
 */
package tv.tok.recent;

import tv.tok.user.User;

/**
 * Item en base a un user.
 */
public class UserItem extends RecentItem {
    private User user;

    UserItem(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String getKey() {
        // Keyed by username, while saving the list uses the JID without resource.
        return "user-" + user.getUsername();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserItem item = (UserItem)o;
        return user != null ? user.equals(item.user) : item.user == null;
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
