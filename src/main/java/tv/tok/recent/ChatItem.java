/*
 * Wraps a group Chat as an entry in the recents list; equality and hash code follow the wrapped
 * chat, so two items for equal chats are equal and the list finds them by Chat.equals.
 */
package tv.tok.recent;

import tv.tok.chat.Chat;

/**
 * Item en base a un chat.
 */
public class ChatItem extends RecentItem {
    private Chat chat;

    ChatItem(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public String getKey() {
        // The prefix keeps chat keys distinct from the user- keys built by UserItem, even when a
        // chat id and a username have the same text.
        return "groupchat-" + chat.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChatItem item = (ChatItem)o;
        return chat != null ? chat.equals(item.chat) : item.chat == null;
    }

    @Override
    public int hashCode() {
        return chat != null ? chat.hashCode() : 0;
    }
}
