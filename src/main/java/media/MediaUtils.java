package media;

import java.io.File;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.l0_2;
import org.telegram.tgnet.m3_2;

public class MediaUtils {

    /**
     * The message's document, or null.
     */
    public static l0_2 getMedia(MessageObject messageObject) {
        // Only the document field is read; no other part of the message is checked.
        return messageObject.messageOwner.document;
    }

    /**
     * A message without a file counts as downloaded.
     */
    public static boolean isDownloaded(m3_2 message) {
        File file = FileLoader.getPathToMessage(message);
        return file == null || file.exists();
    }
}
