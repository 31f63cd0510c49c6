package tv.tok.chat;

import java.util.Date;

import tv.tok.user.User;

/**
 * One row of the messages table. ChatManager converts the enums to their stored int codes and the
 * content to its stored JSON.
 */
public class Message {


  public enum Direction {

    IN,
    OUT,
    STATUS

  }


  public enum Status {

    WIP,
    OK,
    ERROR

  }


  /**
   * OUT_* values are used by outgoing messages, IN_* values by incoming ones.
   */
  public enum Delivery {

    OUT_NO_ACK,
    OUT_DISPLAYED,
    IN_NO_ACK,
    IN_DISPLAYED_PENDING,
    IN_DISPLAYED_NOTIFIED

  }


  public enum Type {

    TEXT,
    PICTURE,
    SOUND,
    AUDIO,
    STATUS

  }



  private int id;
  private String pid;
  private int chatId;
  private User user;
  private Direction direction;
  private Date date;
  private Status status;
  private Delivery delivery;
  private int recipients;
  private Type type;
  private Content content;



  public int getId() {
    return id;
  }


  void setId(int id) {
    this.id = id;
  }


  /**
   * The stanza id the message travels with.
   */
  public String getPid() {
    return pid;
  }


  void setPid(String pid) {
    this.pid = pid;
  }


  public int getChatId() {
    return chatId;
  }


  void setChatId(int chatId) {
    this.chatId = chatId;
  }


  /**
   * The sender; null for outgoing and status messages.
   */
  public User getUser() {
    return user;
  }


  void setUser(User user) {
    this.user = user;
  }


  public Direction getDirection() {
    return direction;
  }


  void setDirection(Direction direction) {
    this.direction = direction;
  }


  public Date getDate() {
    return date;
  }


  void setDate(Date date) {
    this.date = date;
  }


  public Status getStatus() {
    return status;
  }


  void setStatus(Status status) {
    this.status = status;
  }


  public Delivery getDelivery() {
    return delivery;
  }


  void setDelivery(Delivery delivery) {
    this.delivery = delivery;
  }


  /**
   * How many users have to display the message before it counts as displayed.
   */
  public int getRecipients() {
    return recipients;
  }


  void setRecipients(int recipients) {
    this.recipients = recipients;
  }


  public Type getType() {
    return type;
  }


  void setType(Type type) {
    this.type = type;
  }


  public Content getContent() {
    return content;
  }


  void setContent(Content content) {
    this.content = content;
  }



  /**
   * Payload of a message; its subclass follows the message type.
   */
  public static abstract class Content {


    public static class TextContent extends Content {

      private String text;


      public String getText() {
        return text;
      }


      void setText(String text) {
        this.text = text;
      }

    }


    /**
     * Read side of a picture, as the chat cell shows it: the local copy with its size and
     * rotation, the size of the remote picture, the link it opens and the inline thumbnail.
     */
    public static abstract class Picture extends Content {

      public abstract String getLink();

      public abstract String getUri();

      public abstract Integer getWidth();

      public abstract Integer getHeight();

      public abstract Integer getRotation();

      public abstract Integer getOriginalWidth();

      public abstract Integer getOriginalHeight();

      public abstract byte[] getThumbnail();

    }


    /**
     * A picture has a local copy (the file picked for sending, or the downloaded one) and a remote
     * one (uploaded, or received); any field may be null until it is known.
     */
    public static class PictureContent extends Picture {

      private String localUrl;
      private Integer localWidth;
      private Integer localHeight;
      private Integer localRotation;
      private String remoteUrl;
      private Integer remoteWidth;
      private Integer remoteHeight;
      private String linkUrl;
      private byte[] thumbnail;


      public String getLocalUrl() {
        return localUrl;
      }


      void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
      }


      public Integer getLocalWidth() {
        return localWidth;
      }


      void setLocalWidth(Integer localWidth) {
        this.localWidth = localWidth;
      }


      public Integer getLocalHeight() {
        return localHeight;
      }


      void setLocalHeight(Integer localHeight) {
        this.localHeight = localHeight;
      }


      public Integer getLocalRotation() {
        return localRotation;
      }


      void setLocalRotation(Integer localRotation) {
        this.localRotation = localRotation;
      }


      public String getRemoteUrl() {
        return remoteUrl;
      }


      void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
      }


      public Integer getRemoteWidth() {
        return remoteWidth;
      }


      void setRemoteWidth(Integer remoteWidth) {
        this.remoteWidth = remoteWidth;
      }


      public Integer getRemoteHeight() {
        return remoteHeight;
      }


      void setRemoteHeight(Integer remoteHeight) {
        this.remoteHeight = remoteHeight;
      }


      public String getLinkUrl() {
        return linkUrl;
      }


      void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
      }


      @Override
      public byte[] getThumbnail() {
        return thumbnail;
      }


      void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
      }


      @Override
      public String getLink() {
        return linkUrl;
      }


      @Override
      public String getUri() {
        return localUrl;
      }


      @Override
      public Integer getWidth() {
        return localWidth;
      }


      @Override
      public Integer getHeight() {
        return localHeight;
      }


      @Override
      public Integer getRotation() {
        return localRotation;
      }


      @Override
      public Integer getOriginalWidth() {
        return remoteWidth;
      }


      @Override
      public Integer getOriginalHeight() {
        return remoteHeight;
      }

    }


    /**
     * A soundboard sound: its icon and sound files stay on the server.
     */
    public static class SoundContent extends Content {

      private String iconUrl;
      private String soundUrl;
      private String name;
      private String author;


      public String getIconUrl() {
        return iconUrl;
      }


      void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
      }


      public String getSoundUrl() {
        return soundUrl;
      }


      void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
      }


      public String getName() {
        return name;
      }


      void setName(String name) {
        this.name = name;
      }


      public String getAuthor() {
        return author;
      }


      void setAuthor(String author) {
        this.author = author;
      }

    }


    /**
     * A recorded voice message: the local file, its remote copy, the MIME type and the duration.
     */
    public static class MessageAudioContent extends Content {

      private String localPath;
      private String remoteUrl;
      private String type;
      private long duration;


      public String getLocalPath() {
        return localPath;
      }


      void setLocalPath(String localPath) {
        this.localPath = localPath;
      }


      public String getRemoteUrl() {
        return remoteUrl;
      }


      void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
      }


      public String getType() {
        return type;
      }


      void setType(String type) {
        this.type = type;
      }


      public long getDuration() {
        return duration;
      }


      void setDuration(long duration) {
        this.duration = duration;
      }

    }


    /**
     * A status line (see ChatStatusMessage for the codes) with its positional parameters.
     */
    public static class Status extends Content {

      private int code;
      private Param[] params;


      public int getCode() {
        return code;
      }


      void setCode(int code) {
        this.code = code;
      }


      public Param[] getParams() {
        return params;
      }


      void setParams(Param[] params) {
        this.params = params;
      }


      /**
       * A USER value is a JID, a TEXT value is shown as it is.
       */
      public static class Param {


        public enum Type {

          USER,
          TEXT

        }


        private Type type;
        private String value;


        public Type getType() {
          return type;
        }


        void setType(Type type) {
          this.type = type;
        }


        public String getValue() {
          return value;
        }


        void setValue(String value) {
          this.value = value;
        }

      }

    }

  }

}
