// Stand-in for the host app's message wrapper.
package org.telegram.messenger;

import org.telegram.tgnet.m3_2;

public class MessageObject {

    public m3_2 messageOwner;
    public CharSequence messageText;

    public MessageObject(int account, m3_2 message, boolean generateLayout, boolean checkMediaExists) {
        messageOwner = message;
        messageText = message.text;
    }

    public int getId() {
        return messageOwner.a;
    }

    public boolean isDocument() {
        return messageOwner.document != null;
    }
}
