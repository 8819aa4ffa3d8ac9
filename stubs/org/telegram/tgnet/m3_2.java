// Stand-in for the host app's message, stored as an int constructor, the text (UTF-8, after its
// length) and the document id (0 for none).
package org.telegram.tgnet;

import java.nio.charset.StandardCharsets;

public class m3_2 extends l0_2 {

    // a the message id, d the date
    public int a, P, d;
    public String text;
    public q1_2 document;

    public static m3_2 a(NativeByteBuffer data, int constructor, boolean exception) {
        m3_2 message = new m3_2();
        byte[] text = new byte[data.buffer.getInt()];
        data.buffer.get(text);
        message.text = new String(text, StandardCharsets.UTF_8);
        long documentId = data.buffer.getLong();
        if (documentId != 0) {
            message.document = new q1_2();
            message.document.id = documentId;
        }
        return message;
    }
}
