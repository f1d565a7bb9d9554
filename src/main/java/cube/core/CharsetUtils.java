/*
 * Encodes a string with the given charset, passing the charset name instead on API levels below 9.
 */
package cube.core;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CharsetUtils {

    public static byte[] getBytes(String s, Charset charset) {
        byte[] b = null;
        if (Build.VERSION.SDK_INT < 9) {
            try {
                b = s.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name leaves the result null.
                e.printStackTrace();
            }
        } else {
            b = s.getBytes(charset);
        }
        return b;
    }
}
