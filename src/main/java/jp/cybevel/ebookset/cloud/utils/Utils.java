package jp.cybevel.ebookset.cloud.utils;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    static public void CopyStream(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[1024];
            while(true) {
                // Copies in 1024-byte chunks until end of stream. Any exception ends the copy
                // and is rethrown unchecked, and neither stream is closed here.
                int len = in.read(buf, 0, 1024);
                if(len == -1) return;
                out.write(buf, 0, len);
            }
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
