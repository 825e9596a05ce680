package IxriZa;

import java.nio.charset.StandardCharsets;

/**
 * User ID packet (tag 13): the UTF-8 user ID is the whole body.
 */
class UserIdPacket extends PgpPacket {
    UserIdPacket() {
        setTag(13);
    }

    String getText() {
        return new String(getData(), StandardCharsets.UTF_8);
    }
}
