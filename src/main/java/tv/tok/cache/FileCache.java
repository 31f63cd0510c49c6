/*
 * Keeps a size-bounded on-disk cache of keyed entries under the app cache directory. Each entry is
 * a file named "cache-" plus the MD5 of its key. edit hands out a stream onto a temporary file
 * that is renamed into place on close, get opens an entry and parses its header, and remove
 * deletes it. All three keep the shared currentSize counter in step under the lock object. After
 * each commit, scheduleTrim may start a background thread that deletes the oldest files. Files
 * returned by get stay in openEntries until their Entry is finalized, so the trimmer skips them.
 */
package tv.tok.cache;

import android.content.Context;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tv.tok.AppGlobals;
import tv.tok.util.Md5Utils;

public class FileCache {

  private static final String TAG = AppGlobals.logTag + ".FileCache";


  /**
   * Guards currentSize, openEntries and cleanerThread for callers, for the commit inside the edit
   * stream and for the trimming thread.
   */
  private final Object lock = new Object();

  private volatile File cacheDir;
  /**
   * Byte limit; a commit that pushes currentSize above it starts a trim down to three quarters of
   * it.
   */
  private volatile long maxSize;
  /**
   * Sum of the lengths of the "cache-" files as tracked here; temporary files are not counted
   * until they are committed.
   */
  private volatile long currentSize;
  private volatile Thread cleanerThread;
  /**
   * Files handed out by get and not yet released by Entry.finalize; the trimmer does not delete
   * these.
   */
  private volatile List<File> openEntries;



  public FileCache(Context ctx, String name, long maxSizeBytes) {

    cacheDir = new File(ctx.getCacheDir(), name);
    maxSize = maxSizeBytes;
    currentSize = 0;
    cleanerThread = null;
    openEntries = new ArrayList<File>();

    if(!cacheDir.exists()) {
      cacheDir.mkdirs();

    } else {

      // scan existing cache files to initialize current size counter
      // note: object being initialized, no locks needed here

      File[] files = cacheDir.listFiles(new FileFilter() {
        @Override
        public boolean accept(File f) {
          // Only committed entries count toward the size, so leftover "temp-" files are ignored by
          // this scan.
          return f.isFile() && f.getName().startsWith("cache-");
        }
      });

      if(files != null) {

        for (File f : files) {
          currentSize += f.length();
        }

      }

    }

  }



  /**
   * Returns a stream that already holds the header: the write time as a long, the header count as
   * an int, then key/value pairs in modified UTF-8. The caller writes the body after it and must
   * close the stream to commit the entry.
   */
  public OutputStream edit(String key, Map<String, String> headers) throws IOException {

    File f = new File(cacheDir, "cache-" + Md5Utils.md5String(key));
    // A random name keeps concurrent edits of the same key out of one file; whichever stream is
    // closed last replaces the entry.
    File tempFile = new File(cacheDir, "temp-" + UUID.randomUUID().toString().replaceAll("-", ""));
    FileOutputStream out = null;
    // A one-element array so the anonymous stream can read a flag that the catch block sets later.
    final boolean[] failed = { false };

    try {

      out = new FileOutputStream(tempFile) {

        private volatile boolean closed = false;

        @Override
        public void close() throws IOException {

          // Makes close idempotent, so a second close neither renames the file nor counts its size
          // again.
          if(closed) {
            return;
          }

          closed = true;
          super.close();

          // A stream whose header could not be written is discarded, never committed.
          if(failed[0]) {
            tempFile.delete();
            return;
          }

          synchronized (lock) {

            // Replacing an entry subtracts the old length first, so overwriting a 400-byte file
            // with a 300-byte one changes currentSize by -100.
            if(f.exists()) {
              currentSize -= f.length();
              f.delete();
            }

            currentSize += tempFile.length();
            tempFile.renameTo(f);

            // Runs while lock is held; the monitor is reentrant, so scheduleTrim can take it
            // again.
            scheduleTrim(f);

          }

        }

      };

      DataOutputStream dos = new DataOutputStream(out);

      dos.writeLong(System.currentTimeMillis());
      if(headers != null) {
        dos.writeInt(headers.size());
        for(Map.Entry<String, String> entry : headers.entrySet()) {
          dos.writeUTF(entry.getKey());
          dos.writeUTF(entry.getValue());
        }
      } else {
        // the reader always expects a headers counter
        dos.writeInt(0);
      }

      return out;

    } catch(IOException ex) {
      failed[0] = true;
      if(out != null) {
        try { out.close(); } catch(Throwable ignored) { }
      }

      throw ex;

    }

  }



  /**
   * Returns null when no file exists for the key. Otherwise it returns an Entry whose body stream
   * sits just past the header, and the caller must close that stream.
   */
  public Entry get(String key) throws IOException {

    File f = new File(cacheDir, "cache-" + Md5Utils.md5String(key));

    synchronized (lock) {

      if(!f.exists()) {
        return null;
      }

      // Registered before reading, so a trim running at the same time cannot delete the file while
      // it is open.
      openEntries.add(f);

      Entry result = new Entry();

      result.key = key;
      result.file = f;
      result.lastModified = f.lastModified();

      InputStream in = null;

      try {
        in = new FileInputStream(f);
        readHeaders(result, in);
        return result;

      } catch(IOException ex) {

        if(in != null) {
          try { in.close(); } catch(Throwable ignored) { }
        }

        throw ex;
      }

    }

  }


  // reads the timestamp and the headers; the rest of the stream is the entry body
  private void readHeaders(Entry entry, InputStream in) throws IOException {

    DataInputStream din = new DataInputStream(in);

    long timestamp = din.readLong();
    // A negative timestamp or counter marks the file as corrupt; get then closes the stream and
    // rethrows.
    if(timestamp < 0) {
      throw new IOException("invalid timestamp value in cache file");
    }

    int count = din.readInt();
    if(count < 0) {
      throw new IOException("invalid headers counter value in cache file");
    }

    Map<String, String> headers = new HashMap<String, String>();
    for(int i = 0; i < count; i++) {
      headers.put(din.readUTF(), din.readUTF());
    }

    entry.timestamp = timestamp;
    entry.headers = headers;
    // The same stream continues with the body, so nothing may read from it between the header and
    // the caller.
    entry.body = in;

  }


  public void remove(String key) {

    File f = new File(cacheDir, "cache-" + Md5Utils.md5String(key));

    synchronized(lock) {

      if(f.exists()) {
        currentSize -= f.length();
        f.delete();
      }

    }

  }



  /**
   * Starts a trim only when currentSize is above maxSize and no cleaner is running. A commit made
   * during a running trim starts no second thread.
   */
  private void scheduleTrim(File justWritten) {

    synchronized(lock) {

      if( (currentSize > maxSize) &&
            (cleanerThread == null) ) {

        AppGlobals.logDebug(TAG, "CHECK CACHE SIZE");

        cleanerThread = new Thread(new Runnable() {

          @Override
          public void run() {

            long tsStart = SystemClock.elapsedRealtime();
            long tsEnd;

            File[] files = cacheDir.listFiles(new FileFilter() {
              @Override
              public boolean accept(File f) {
                return f.isFile() && f.getName().startsWith("cache-");
              }
            });

            int acc = 0;
            long init;

            if(files != null) {

              // sorting files by last modified date (oldest first)

              int max, curr;
              File tmp;

              // Selection sort by lastModified, ascending, so index 0 ends up holding the least
              // recently touched entry.
              for (int i = 0; i < files.length - 1; i++) {

                max = i;
                curr = max;

                for(int j = i + 1; j < files.length; j++) {
                  if(files[j].lastModified() < files[max].lastModified()) {
                    max = j;
                  }
                }

                if(max != curr) {
                  tmp = files[curr];
                  files[curr] = files[max];
                  files[max] = tmp;
                }

              }

              init = currentSize;

              // deleting old files

              long length;

              // Deletes the oldest files first, skipping open ones and the file just committed,
              // until the total is at most 75% of maxSize. With maxSize 1000 and currentSize 1200,
              // files go until at most 750 bytes remain.
              for(File f : files) {

                synchronized (lock) {
                  if(openEntries.contains(f)) {
                    continue;
                  }
                }

                if((justWritten != null) &&
                     justWritten.equals(f)) {
                  continue;
                }

                length = f.length();
                if(f.delete()) {
                  acc++;
                  currentSize -= length;
                } else {
                  // A file that cannot be deleted is passed over and changes neither the count nor
                  // the size.
                  continue;
                }

                if(currentSize <= maxSize * 0.75f) {
                  break;
                }
              }

              tsEnd = SystemClock.elapsedRealtime();

              AppGlobals.logDebug(TAG, "CACHE CLEANED " +
                "IN " + (tsEnd - tsStart) + " MS; " +
                files.length + " FILES INSPECTED; " +
                acc + " FILES DELETED; " +
                (init - currentSize) + " BYTES ERASED."
              );

            }

            // Cleared under the lock so the next commit over the limit can start a new trim.
            synchronized(lock) {
              cleanerThread = null;
            }

          }

        });

        cleanerThread.start();

      }


    }

  }



  /**
   * Handle returned by get; holds the parsed header fields and the open body stream.
   */
  public class Entry {

    private String key;
    private File file;
    private long timestamp;
    private long lastModified;
    private Map<String, String> headers;
    private InputStream body;

    public long getLastModified() {
      return lastModified;
    }

    public Map<String, String> getHeaders() {
      return headers;
    }

    public InputStream getBody() {
      return body;
    }

    /**
     * Sets the file's modification time, which the trimmer uses as age, so a touched entry moves
     * to the back of the deletion order.
     */
    public void touch() {
      lastModified = System.currentTimeMillis();
      file.setLastModified(lastModified);
    }

    /**
     * Releases the file from openEntries only when the Entry is garbage-collected; until then the
     * trimmer leaves it alone.
     */
    @Override
    protected void finalize() throws Throwable {
      super.finalize();
      synchronized(lock) {
        if(file != null) {
          openEntries.remove(file);
        }
      }
    }


  }

}
