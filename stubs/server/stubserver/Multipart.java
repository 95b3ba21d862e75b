/*
 * Stand-in for the app's backend: a small multipart/form-data reader for S00001 uploads. File parts become
 * Req.parts in the order sent; text parts become request fields (e.g. type).
 */
package stubserver;

import com.google.gson.JsonPrimitive;

import java.util.Arrays;

/**
 * Splits the body on the boundary taken from the Content-Type and hands each part to readPart;
 * with no boundary the request is left untouched.
 */
final class Multipart {

    private Multipart() {
    }

    /** One part of the body. */
    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    static void parse(String contentType, byte[] body, StubServer.Req req) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = unquote(p.substring(9));
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StubServer.UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by "--" closes the body, so anything after it is ignored.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, req);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, StubServer.Req req) {
        byte[] sep = "\r\n\r\n".getBytes(StubServer.UTF8);
        int headEnd = indexOf(body, sep, start);
        int dataStart;
        if (headEnd < 0 || headEnd > end) {
            sep = "\n\n".getBytes(StubServer.UTF8);
            headEnd = indexOf(body, sep, start);
            if (headEnd < 0 || headEnd > end) return;
        }
        dataStart = headEnd + sep.length;
        Part part = new Part();
        String headers = new String(body, start, headEnd - start, StubServer.UTF8);
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-type")) {
                part.contentType = value;
            } else if (key.equals("content-disposition")) {
                for (String p : value.split(";")) {
                    p = p.trim();
                    if (p.startsWith("name=")) {
                        part.name = unquote(p.substring(5));
                    } else if (p.startsWith("filename=")) {
                        part.fileName = unquote(p.substring(9));
                    }
                }
            }
        }
        part.bytes = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
        if (part.name == null) return;
        // A part counts as a file when it has a filename or its field name starts with "file";
        // other named parts become string params.
        if (part.fileName != null || part.name.startsWith("file")) {
            req.parts.add(part);
        } else {
            req.params.put(part.name, new JsonPrimitive(new String(part.bytes, StubServer.UTF8)));
        }
    }

    private static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return s.substring(1, s.length() - 1);
        return s;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') {
            i++;
        }
        return Math.min(b.length, i + 1);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
