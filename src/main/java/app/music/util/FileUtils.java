/*
 * Deletes a file by path, giving false when nothing was deleted.
 */
package app.music.util;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
