/*
 * Runs one network session on its own thread: run connects a socket to the configured host and
 * port, wraps it in data streams, then performs an authentication handshake whose reply format
 * depends on the configured protocol string. Any problem goes through fail, which records the
 * failure type, notifies the listener, sets the stopped flag and closes the connection. The closed
 * flag makes close take effect once and silences network errors that come after it. Other code
 * reads replies through getInput, writes with send, and polls isStopped, isClosed and getFailure.
 */
package com.elrario.sdk.net;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.core.SessionConfig;
import com.elrario.sdk.log.Logger2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public final class SessionThread extends Thread {
    private static int mask = 249;
    private static final byte[] stringPool = {};
    /**
     * Set by fail, by both error paths of send and by markStopped; nothing in this class clears
     * it.
     */
    private boolean stopped = false;
    /**
     * Becomes true on the first close; it guards close against repeats and hides socket errors
     * caused by that close.
     */
    private boolean closed = false;
    private Socket socket = null;
    private DataOutputStream output = null;
    private DataInputStream input = null;
    private SessionConfig config = null;
    /**
     * Null means no failure so far; run and runAuthentication test it to skip the remaining steps.
     */
    private FailureType failure = null;
    private SessionType sessionType = null;
    private Callback2 listener = null;
    private SessionMonitor monitor = null;
    public SessionThread(SessionConfig config, SessionType sessionType, Callback2 listener, SessionMonitor monitor) {
        // The thread name comes from the same pooled string used as the log tag in every call
        // below.
        super(decodeString(-stringPool[84], stringPool[60], 411));
        this.config = config;
        this.sessionType = sessionType;
        this.listener = listener;
        this.monitor = monitor;
    }

    public final SessionConfig getConfig() {
        return config;
    }

    public final DataInputStream getInput() {
        return input;
    }

    public final FailureType getFailure() {
        return failure;
    }

    /**
     * Order matters: the listener hears of the failure before the socket is closed. A second call
     * notifies the listener again, but close only acts once.
     */
    public final void fail(FailureType type) {
        failure = type;
        listener.onFailure(type);
        stopped = true;
        Logger2.info(decodeString(-stringPool[84], stringPool[60], 411),
                new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[20], 367)).toString());
        close();
    }

    /**
     * If run has not opened the streams yet, output is null and the resulting exception is caught
     * by the general handler, which reports SERVER_ERROR.
     */
    public final void send(byte[] bytes) {
        try {
            output.write(bytes);
            output.flush();
            return;
        } catch (SocketException se) {
            // A SocketException after close is expected, so it is reported as NETWORK_ERROR only
            // while the connection is still open.
            if (!closed) fail(FailureType.NETWORK_ERROR);
            stopped = true;
            return;
        } catch (Exception e) {
            Logger2.logError(decodeString(-stringPool[84], stringPool[60], 411),
                    new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[278], 521)).toString(), e);
            fail(FailureType.SERVER_ERROR);
            stopped = true;
            return;
        }
    }

    /**
     * Sends the legacy auth bytes and reads a four-byte reply. When there are no bytes, it returns
     * false without calling fail and leaves the failure report to runAuthentication.
     */
    private boolean authenticateLegacy() throws IOException {
        byte[] authBytes = ElrarioSDK.instance.getAuthBytes();
        if (authBytes == null) {
            Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], -stringPool[524], mask & 0x3c0)).toString());
            return false;
        } else {
            output.write(authBytes);
            output.flush();
            // Reply: version (short, at least 2), status byte, error byte
            int version = input.readShort();
            boolean ok = true;
            if (version < 2) {
                byte[] pool = stringPool;
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], pool[17] | 32, pool[17] | 32 | 86)).append(version).toString());
                ok = false;
            }
            // All three reply fields are read even after a bad version, so the whole reply is
            // consumed from the stream.
            int status = input.readByte();
            if (status != 0) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[4], 314)).append(status).toString());
                ok = false;
            }
            int errorCode = input.readByte();
            if (errorCode != 0) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(decodeString(stringPool[123], mask & 47, 537)).append(errorCode).toString());
                ok = false;
            }
            if (!ok) {
                fail(FailureType.AUTH_ERROR);
            }
            // The read timeout goes from 5 s to 45 s once the handshake ends, whatever its result.
            socket.setSoTimeout(45000);
            return ok;
        }
    }

    private boolean authenticateV2() throws IOException {
        byte[] authBytes = ElrarioSDK.instance.getNewAuthBytes();
        if (authBytes == null) {
            Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[17] | 42, 150)).toString());
            return false;
        } else {
            output.write(authBytes);
            output.flush();
            boolean ok = true;
            DataInputStream in = input;
            // Reply: big-endian version (must be 2), status byte, error byte
            long version = ((long) (in.readByte() & 0xff) << 8) + (long) (in.readByte() & 0xff);
            if (version != 2L) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], -stringPool[268], 428)).append(version).toString());
                ok = false;
            }
            int status = input.readByte();
            if (status != 0) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[269], 466)).append(status).toString());
                ok = false;
            }
            int errorCode = input.readByte();
            if (errorCode != 0) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[34], mask & 1006)).append(errorCode).toString());
                ok = false;
            }
            if (!ok) {
                fail(FailureType.AUTH_ERROR);
            }
            socket.setSoTimeout(45000);
            return ok;
        }
    }

    /**
     * Returns at once when connecting or stream setup has already failed. Two protocol values
     * select authenticateV2 and any other value selects authenticateLegacy.
     */
    private void runAuthentication() {
        boolean authenticated;
        if (failure != null) {
            return;
        }
        Logger2.info(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[20], 101)).toString());
        try {
            // A null config.protocol throws here; the general catch below turns that into
            // NETWORK_ERROR.
            if (config.protocol.equals(decodeString(stringPool[171], stringPool[64], 464))) {
                authenticated = authenticateV2();
            } else if (config.protocol.equals(decodeString(stringPool[526] - 1, stringPool[64], mask & 47))) authenticated = authenticateV2();
            else {
                authenticated = authenticateLegacy();
            }

            if (authenticated) {
                Logger2.info(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[27], 398)).toString());
            } else {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[124], mask & 343)).toString());
                fail(FailureType.AUTH_ERROR);
            }
        } catch (IOException e) {
            // An IOException that follows close, such as a read stopped by a shutdown, is not
            // reported.
            if (!closed) {
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], -stringPool[299], 276)).append(e.getMessage()).toString());
                fail(FailureType.NETWORK_ERROR);
            }
        } catch (Exception e) {
            Logger2.logThrowable(decodeString(-stringPool[84], stringPool[60], 411), e);
            fail(FailureType.NETWORK_ERROR);
        }
    }
    @Override
    public final void run() {
        try {
            Logger2.info(decodeString(-stringPool[84], stringPool[60], 411),
                    new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[193], 384)).append(
                            config.host).append(decodeString(stringPool[153], stringPool[17], stringPool[17] | 578)).append(
                            config.port).append(decodeString(stringPool[193], stringPool[64], stringPool[64] | 424)).toString());
            // The read timeout is 5 s during the handshake and the connect timeout is 30 s. With
            // linger off, close does not wait for unsent data.
            socket = new Socket();
            socket.setKeepAlive(true);
            socket.setSoTimeout(5000);
            socket.setSoLinger(false, 0);
            socket.connect(new InetSocketAddress(config.host, config.port), 30000);
        } catch (IOException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[136], stringPool[16])).append(writer.toString()).toString());
            // The socket object may still be set here; close must cope with the null streams.
            fail(FailureType.NETWORK_ERROR);
        }
        if (failure == null) {
            try {
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Logger2.warn(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[382], -stringPool[300])).append(writer.toString()).toString());
                // A failure to obtain the socket streams is reported as USER_CANCELLED, not as a
                // network error.
                fail(FailureType.USER_CANCELLED);
            }
            if (failure == null) {
                byte[] pool = stringPool;
                Logger2.info(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[27], stringPool[149])).append(config.host).append(decodeString(stringPool[153], pool[17], pool[17] | 578)).append(config.port).toString());
            }
        }
        if (!closed) {
            // The monitor is checked just before authentication starts.
            if (monitor.isCancelled()) close();
            runAuthentication();
        }
    }

    /**
     * Each step has its own try so that a failing step, or streams that are still null after a
     * failed connect, does not skip the rest. Both directions are shut down first, then the
     * streams, then the socket.
     */
    public final void close() {
        if (!closed) {
            closed = true;
            try {
                socket.shutdownInput();
            } catch (Exception ignored) {}
            try {
                socket.shutdownOutput();
            } catch (Exception ignored) {}
            try {
                output.close();
            } catch (Exception ignored) {}
            try {
                input.close();
            } catch (Exception ignored) {}
            try {
                socket.close();
            } catch (Exception ignored) {}
            Logger2.info(decodeString(-stringPool[84], stringPool[60], 411), new StringBuilder(String.valueOf(describe())).append(decodeString(stringPool[17], stringPool[20], 297)).toString());
        }
    }

    /**
     * Builds the prefix for every log line from the config id and the session type name. A null
     * sessionType gives an empty name, and without a config the id part is left out.
     */
    public final String describe() {
        String typeName = "";
        if (sessionType != null) {
            typeName = sessionType.name();
        }
        if (config != null) {
            return new StringBuilder(decodeString(59, stringPool[17], stringPool[17] | 232)).append(config.id).append(decodeString(stringPool[17], stringPool[17], stringPool[17] | 314)).append(typeName).append(decodeString(-stringPool[272], stringPool[17], stringPool[17] | 297)).toString();
        } else {
            return new StringBuilder(decodeString(59, stringPool[64], stringPool[64] | 460)).append(typeName).append(decodeString(-stringPool[272], stringPool[17], stringPool[17] | 297)).toString();
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    public final boolean isStopped() {
        return stopped;
    }

    /**
     * Sets only the flag: it neither closes the socket nor notifies the listener.
     */
    public final void markStopped() {
        stopped = true;
    }

    // Rebuilds a pooled string: each next character is the previous one plus a delta read from stringPool.
    private static String decodeString(int first, int lastIndex, int offset) {
        // Deltas are read from index offset+5 onward, because i is incremented before each read.
        int i = offset + 4;
        byte[] d = stringPool;
        int current = 32 + first;
        // The result has lastIndex+1 characters: with lastIndex 2, the first character is 32+first
        // and the next two add the deltas at offset+5 and offset+6.
        int length = lastIndex + 1;

        byte[] chars = new byte[length];
        int pos = -1;
        int end = length - 1;

        while (true) {
            ++pos;
            // The running sum is cut to a byte, and the hibyte-0 String constructor below maps
            // each byte to a character from 0 to 255.
            chars[pos] = (byte) current;
            if (pos == end) {
                // intern returns one shared instance, so repeated decodes of the same string do
                // not pile up copies.
                return (new String(chars, 0)).intern();
            }

            ++i;
            current += d[i];
        }
    }
}
