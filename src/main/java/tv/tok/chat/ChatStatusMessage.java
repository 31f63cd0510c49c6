/*
 * Maps the numeric codes carried in chat status messages to string resources and formats them.
 * render picks the constant whose code matches, replaces user parameters with display names and
 * fills the resource's placeholders. extractUsers resolves the same user parameters into a list of
 * distinct users.
 */
package tv.tok.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;

public enum ChatStatusMessage {


  SUBJECT_CHANGE(10, R.string.toktv_chat_status__subject_change),
  SUBJECT_CHANGE_ANONYMOUS(11, R.string.toktv_chat_status__subject_change_anonymous),
  MEMBER_ADDED(20, R.string.toktv_chat_status__member_added),
  MEMBER_REMOVED(21, R.string.toktv_chat_status__member_removed);


  /**
   * The code as carried in the message content; codes must stay distinct, because lookup goes by
   * code alone.
   */
  private int code;
  private int resId;



  ChatStatusMessage(int code, int resId) {
    this.code = code;
    this.resId = resId;
  }


  public int getCode() {
    return code;
  }


  public int getResId() {
    return resId;
  }



  public static String render(Context ctx, Message.Content.Status statusMsg) {

    int code = statusMsg.getCode();
    Message.Content.Status.Param[] params = statusMsg.getParams();

    ChatStatusMessage msg = null;

    ChatStatusMessage[] values = values();

    for(ChatStatusMessage m : values) {
      if(code == m.getCode()) {
        msg = m;
      }
    }

    // An unknown code yields a fixed placeholder text instead of an exception.
    if(msg == null) {
      return "<unsupported status message>";
    }

    Object[] finalParams;

    if(params != null && params.length > 0) {

      finalParams = new Object[params.length];

      User _user;

      for(int i = 0; i < params.length; i++) {
        if(Message.Content.Status.Param.Type.USER.equals(params[i].getType())) {
          // A parameter is first read as a JID; only when that throws InvalidJidException is it
          // tried as a username. If neither lookup yields a user, the raw value is shown.
          try {
            _user = UserManager.getUserByJid(ctx, params[i].getValue());
          } catch(InvalidJidException ex) {
            try {
              _user = UserManager.getUserByUsername(ctx, params[i].getValue());
            } catch(Exception exc) {
              _user = null;
            }
          }
          finalParams[i] = _user != null ? _user.getDisplayNameLong() : params[i].getValue();
        } else {
          finalParams[i] = params[i].getValue();
        }
      }

      // Arguments are passed in the order of params, so the resource's format placeholders must
      // follow that order.
      return ctx.getString(msg.getResId(), finalParams);

    } else {
      return ctx.getString(msg.getResId());
    }

  }



  public static User[] extractUsers(Context ctx, Message.Content.Status statusMsg) {

    List<User> users = new ArrayList<User>();
    Message.Content.Status.Param[] params = statusMsg.getParams();

    User user;

    if(params != null && params.length > 0) {
      for(Message.Content.Status.Param p : params) {
        if(Message.Content.Status.Param.Type.USER.equals(p.getType())) {
          try {
            user = UserManager.getUserByJid(ctx, p.getValue());
          } catch(InvalidJidException ex) {
            try {
              user = UserManager.getUserByUsername(ctx, p.getValue());
            } catch(Exception exc) {
              user = null;
            }
          }
          // Keeps the first occurrence of each user and drops unresolved ones, so a message naming
          // the same user twice yields one entry.
          if(user != null && !users.contains(user)) {
            users.add(user);
          }
        }
      }
    }

    return users.toArray(new User[users.size()]);

  }


}
