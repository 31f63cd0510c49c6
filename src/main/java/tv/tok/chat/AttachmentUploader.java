/*
 * Uploads an attachment in two steps. It first asks the chat client for an upload token and blocks
 * until the asynchronous callback delivers it. It then posts the data as a multipart request to
 * the server URL from that token and returns the URL the server reports. Progress moves to 10 once
 * the token arrives, and the upload fills the range from 10 to 100.
 */
package tv.tok.chat;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.json.JSONObject;

import tv.tok.AppGlobals;
import tv.tok.progress.ProgressListener;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.util.BlockingResult;
import tv.tok.util.IoUtils;
import tv.tok.util.MultipartUploader;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.token.TokenResult;

class AttachmentUploader {


  /**
   * Wraps the byte array in a stream whose length is the array length, and closes it after the
   * upload whether it succeeds or throws.
   */
  static String uploadBytes(byte[] b, String fieldName, String mimeType, ProgressListener pl)
    throws Exception {

    ByteArrayInputStream bais = null;

    try {
      return upload(bais = new ByteArrayInputStream(b), b.length, fieldName, mimeType, pl);

    } finally {
      IoUtils.closeInputStream(bais);
    }

  }



  static String upload(final InputStream is, long contentLength, String fieldName, String mimeType,
                       ProgressListener pl) throws Exception {

    TokTvClient client = TokTvClient.getInstance();
    User user = UserSession.getCurrentUser();

    long tsStart = SystemClock.elapsedRealtime();
    long tsEnd;

    final BlockingResult uploadToken = new BlockingResult();

    // The callback runs elsewhere; every path through it ends in setResult or setError on
    // uploadToken, which the calling thread waits on below.
    client.requestUploadToken(new TokTvClient.ResultCallback() {

      @Override
      public void onError(Exception result) {
        handleError((Exception) result);
      }


      @Override
      public void onSuccess(Object result) {
        handleToken((TokenResult) result);
      }


      public void handleToken(TokenResult res) {

        try {

          String serverUrl = res.getServerUrl();
          String token = res.getToken();

          // A token response missing either value becomes an error, so the waiting thread fails
          // instead of posting to an empty URL.
          if(StringUtils2.isEmpty(serverUrl)) {
            throw new Exception("Invalid attachment upload token response: empty or missing serverUrl");
          } else if(StringUtils2.isEmpty(token)) {
            throw new Exception("Invalid attachment upload token response: empty or missing token");
          }

          Properties params = new Properties();

          params.setProperty("serverUrl", serverUrl);
          params.setProperty("token", token);

          uploadToken.setResult(params);

        } catch(Exception ex) {
          uploadToken.setError(ex);
        }

      }


      public void handleError(Exception ex) {
        uploadToken.setError(ex);
      }

    });

    uploadToken.await();

    // Covers both a recorded error and a wait that ended without a result; the recorded exception,
    // if any, becomes the cause.
    if(!uploadToken.isDone() || !uploadToken.isSuccess()) {
      throw new Exception("Unable to retrieve attachment upload token", (Throwable) uploadToken.getException());
    }

    tsEnd = SystemClock.elapsedRealtime();
    AppGlobals.logDebug(AppGlobals.chatLogTag, "Upload token retrieved in " + (tsEnd - tsStart) + "ms");

    if(pl != null) {
      pl.setProgress(10);
    }

    Properties tokenData = (Properties) uploadToken.getResult();
    String serverUrl = tokenData.getProperty("serverUrl");
    String token = tokenData.getProperty("token");

    Properties params = new Properties();

    // The username is sent only when a session user exists; the token is always sent.
    if(user != null) {
      params.put("user", user.getEscapedUsername());
    }
    params.put("token", token);

    String str = MultipartUploader.postMultipartStream(
      serverUrl,
      params,
      fieldName,
      mimeType,
      is,
      contentLength,
      pl != null ? pl.subProgress(10, 100) : null
    );

    JSONObject jo = new JSONObject(str);
    String url = jo.getString("url");

    // validates the returned url
    new URL(url);

    return url;

  }


}
