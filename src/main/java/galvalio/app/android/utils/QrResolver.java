package galvalio.app.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Reads the serial number out of a scanned code.
 */
public class QrResolver {

    /**
     * A hierarchical URL: a scheme followed by ":/".
     */
    private static final Pattern HIERARCHICAL_URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:/.*", Pattern.DOTALL);
    private static final String KEY = "serialNumber";

    /**
     * The serialNumber query parameter when raw is a URL that has one (such as the download link
     * of System.S0000D). Any other text, opaque URIs included, comes back unchanged.
     */
    public static String getSerialNumber(String raw) {
        if (raw == null || !HIERARCHICAL_URL.matcher(raw).matches()) {
            return raw;
        }
        int queryStart = raw.indexOf('?');
        if (queryStart < 0) {
            return raw;
        }
        String query = raw.substring(queryStart + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (KEY.equals(decode(name))) {
                return eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            }
        }
        return raw;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
