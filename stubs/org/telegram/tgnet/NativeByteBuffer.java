// Stand-in for the host app's buffer of serialized objects, over a blob's bytes.
package org.telegram.tgnet;

import java.nio.ByteBuffer;

public class NativeByteBuffer {

    final ByteBuffer buffer;

    public NativeByteBuffer(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes);
    }

    public int readInt32(boolean exception) {
        return buffer.getInt();
    }

    public void reuse() {
    }
}
