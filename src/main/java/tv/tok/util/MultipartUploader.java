/*
 * Uploads one file with optional form fields as a hand-built multipart/form-data POST and returns
 * the response body as text. The two array-taking methods wrap the data in a stream and delegate
 * to postMultipartStream. That method writes each non-empty field as its own part, then the file
 * part under the name file, then the closing boundary, and reads the body only on HTTP 200.
 * Progress goes to an optional ProgressListener: 1 before the file, per-chunk values during it
 * through a sub-listener, and 100 on success. The calling thread's interrupt flag is checked
 * between steps and after each chunk, so interrupting that thread aborts the upload with
 * InterruptedException.
 */
package tv.tok.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Set;

import tv.tok.progress.ProgressListener;

public class MultipartUploader {

    /**
     * Prefixed to the boundary on every part delimiter and also appended to the final one. With
     * boundary ----X, a part starts with ------X and the body ends with ------X--.
     */
    private static String BOUNDARY_PREFIX = "--";

    public static String postMultipart(String url, Properties parameters,
            String fileName, String contentType, byte[] fileData)
                throws InterruptedException, IOException {
        return postMultipartWithListener(url, parameters, fileName, contentType, fileData, null);
    }

    public static String postMultipartWithListener(String url, Properties parameters,
            String fileName, String contentType, byte[] fileData, ProgressListener listener)
                    throws InterruptedException, IOException {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(fileData);
            return postMultipartStream(url, parameters, fileName, contentType, is, fileData.length, listener);
        }
        finally {
            IoUtils.closeInputStream(is);
        }
    }

    public static String postMultipartStream(String url, Properties parameters,
            String fileName, String contentType, InputStream is, long contentLength, ProgressListener listener)
                    throws InterruptedException, IOException {
        // The Content-Type header declares the boundary without the leading prefix, which
        // writeFilePart and writeFormField add on every delimiter.
        String boundary = "----" + StringUtils2.randomString(34);
        HttpURLConnection connection;
        String result;

        // Connect to the server
        throwIfInterrupted();
        OutputStream out = null;
        try {
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            // Both connecting and reading time out after 30 seconds.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.connect();
            throwIfInterrupted();

            // Write request to the server
            out = connection.getOutputStream();
            if (parameters != null) {
                // Properties keys are cast unchecked to String. Fields whose name or value
                // StringUtils2.isEmpty reports as empty are skipped.
                for (String name : (Set<String>) (Set) parameters.keySet()) {
                    String value = parameters.getProperty(name);
                    if (!StringUtils2.isEmpty(name) && !StringUtils2.isEmpty(value)) {
                        writeFormField(out, boundary, name, value);
                    }
                }
            }
            if (listener != null) {
                listener.setProgress(1);
            }
            writeFilePart(out, boundary, fileName, contentType, is, contentLength,
                listener != null ? listener.subProgress(1, 98) : null);
            writeString(out, BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + "\r\n");
            // Closing the body stream completes the request before the response code is read; the
            // finally close covers paths that throw earlier.
            out.close();
            throwIfInterrupted();

            // Read server response
            int responseCode = connection.getResponseCode();
            throwIfInterrupted();
            // Any code other than 200, including other 2xx codes, fails with IOException, and no
            // body is read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP server response code " + responseCode);
            }
            result = readResponse(connection);
        }
        finally {
            IoUtils.closeOutputStream(out);
        }

        // Done
        if (listener != null) {
            // Reached only on success; a failure leaves the listener at its last value.
            listener.setProgress(100);
        }
        throwIfInterrupted();
        return result;
    }

    private static void writeFilePart(OutputStream out, String boundary, String fileName,
            String contentType, InputStream is, long contentLength, ProgressListener listener)
                    throws InterruptedException, IOException {
        writeString(out, BOUNDARY_PREFIX + boundary + "\r\n");
        // The file part always uses the field name file, and the Content-Type line is left out
        // when contentType is null.
        writeString(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
        if (contentType != null) {
            writeString(out, "Content-Type: " + contentType + "\r\n");
        }
        writeString(out, "Content-Transfer-Encoding: binary\r\n");
        writeString(out, "\r\n");
        byte[] buffer = new byte[1024];
        long offset = 0;
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
            offset += read;
            throwIfInterrupted();
            // Progress is a percentage of contentLength, so 2048 of 4096 bytes gives 50. A
            // contentLength of 0 or less turns progress reporting off.
            if (contentLength > 0 && listener != null) {
                listener.setProgress(Math.round(offset * 100f / contentLength));
            }
        }
        writeString(out, "\r\n");
    }

    private static void writeFormField(OutputStream out, String boundary, String name, String value)
            throws IOException {
        writeString(out, BOUNDARY_PREFIX + boundary + "\r\n");
        writeString(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        // The blank line between the headers and the value comes first, then the value, then a
        // CRLF before the next delimiter.
        writeString(out, "\r\n" + value + "\r\n");
    }

    private static void writeString(OutputStream out, String data) throws IOException {
        // Encodes with the platform default charset.
        out.write(data.getBytes());
    }

    private static String readResponse(HttpURLConnection connection) throws InterruptedException, IOException {
        InputStream is = null;
        try {
            is = connection.getInputStream();
            // The response is decoded as UTF-8, whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            while (true) {
                int read = reader.read(buffer);
                if (read == -1) {
                    break;
                }
                throwIfInterrupted();
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        }
        finally {
            IoUtils.closeInputStream(is);
        }
    }

    private static void throwIfInterrupted() throws InterruptedException {
        // isInterrupted leaves the flag set, so later checks and callers still see the interrupt.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
