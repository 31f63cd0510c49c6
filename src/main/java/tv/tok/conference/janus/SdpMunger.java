package tv.tok.conference.janus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rewrites SDP texts before they are applied: bitrate limits and codec order. A codec missing
 * from the SDP leaves it unchanged. Lines are rejoined with CRLF.
 */
final class SdpMunger {

    private SdpMunger() {
    }

    /**
     * Limits every payload type of the codec to bitrateKbps: video through
     * x-google-max-bitrate (kbps), audio through maxaveragebitrate (bps). The parameter is added to
     * the payload's a=fmtp line, or a new a=fmtp line follows its a=rtpmap line.
     */
    static String setCodecBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps) {
        List<String> lines = splitLines(sdp);
        String param = isVideoCodec
                ? "x-google-max-bitrate=" + bitrateKbps
                : "maxaveragebitrate=" + (bitrateKbps * 1000);

        List<String> payloads = new ArrayList<>();
        for (String line : lines) {
            String payload = rtpmapPayload(line, codec);
            if (payload != null) {
                payloads.add(payload);
            }
        }
        if (payloads.isEmpty()) {
            return sdp;
        }

        List<String> out = new ArrayList<>();
        List<String> withFmtp = new ArrayList<>();
        for (String line : lines) {
            for (String payload : payloads) {
                if (line.startsWith("a=fmtp:" + payload + " ")) {
                    line = line + ";" + param;
                    withFmtp.add(payload);
                }
            }
            out.add(line);
        }

        // Payloads without an a=fmtp line get one right after their a=rtpmap line.
        for (int i = 0; i < out.size(); i++) {
            String payload = rtpmapPayload(out.get(i), codec);
            if (payload != null && !withFmtp.contains(payload)) {
                out.add(i + 1, "a=fmtp:" + payload + " " + param);
                withFmtp.add(payload);
            }
        }

        return joinLines(out);
    }

    /**
     * Moves the codec's payload types to the front of the audio or video m= line, keeping the
     * order of the others.
     */
    static String preferCodec(String sdp, String codec, boolean isAudio) {
        List<String> lines = splitLines(sdp);
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";

        int mLineIndex = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(mediaPrefix)) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex < 0) {
            return sdp;
        }

        // The payload types of the codec in this media section only.
        List<String> preferred = new ArrayList<>();
        for (int i = mLineIndex + 1; i < lines.size() && !lines.get(i).startsWith("m="); i++) {
            String payload = rtpmapPayload(lines.get(i), codec);
            if (payload != null) {
                preferred.add(payload);
            }
        }
        if (preferred.isEmpty()) {
            return sdp;
        }

        // "m=<media> <port> <proto> <fmt> ..."
        String[] parts = lines.get(mLineIndex).split(" ");
        if (parts.length <= 3) {
            return sdp;
        }
        StringBuilder mLine = new StringBuilder();
        mLine.append(parts[0]).append(' ').append(parts[1]).append(' ').append(parts[2]);
        for (String payload : preferred) {
            mLine.append(' ').append(payload);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!preferred.contains(parts[i])) {
                mLine.append(' ').append(parts[i]);
            }
        }
        lines.set(mLineIndex, mLine.toString());

        return joinLines(lines);
    }

    /**
     * The payload type of an "a=rtpmap:<pt> <codec>/<clock>[/<channels>]" line for this codec
     * (case-insensitive), or null.
     */
    private static String rtpmapPayload(String line, String codec) {
        if (!line.startsWith("a=rtpmap:")) {
            return null;
        }
        int space = line.indexOf(' ');
        if (space < 0) {
            return null;
        }
        String encoding = line.substring(space + 1);
        int slash = encoding.indexOf('/');
        String name = slash < 0 ? encoding : encoding.substring(0, slash);
        if (!name.toLowerCase(Locale.US).equals(codec.toLowerCase(Locale.US))) {
            return null;
        }
        return line.substring("a=rtpmap:".length(), space);
    }

    private static List<String> splitLines(String sdp) {
        List<String> lines = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String joinLines(List<String> lines) {
        StringBuilder sdp = new StringBuilder();
        for (String line : lines) {
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }
}
