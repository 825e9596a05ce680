package IxriZa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the bytes of an XML file into its text, in the charset its byte-order mark (UTF-8, UTF-16
 * LE or BE) or XML declaration names, else UTF-8; the mark itself is dropped.
 */
final class TextDecoder {

    private static final Pattern DECLARATION = Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)");

    static String decode(byte[] bytes) {
        int mark = bytes.length >= 2 ? (bytes[0] & 0xff) << 8 | bytes[1] & 0xff : 0;
        if (mark == 0xfeff || mark == 0xfffe) {
            return new String(bytes, StandardCharsets.UTF_16);
        }
        Matcher declared = DECLARATION.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        String text = new String(bytes, declared.lookingAt() ? Charset.forName(declared.group(1)) : StandardCharsets.UTF_8);
        return text.startsWith("\ufeff") ? text.substring(1) : text;
    }
}
