import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

/**
 * Loads key/value pairs from a resource of readUTF strings in the form "key: value".
 */
public class Translator {

    private DataInputStream stream;
    private Hashtable strings;

    public Translator() {
        strings = new Hashtable();

        try {
            stream = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/P/res/translate"));
            String line = "";
            try {
                // read till end
                while ((line = stream.readUTF()) != null && line != null) {
                    int i = line.indexOf(':');
                    if (i > -1) {
                        String key = line.substring(0, i);
                        // Skips two characters after the colon, for example "ok: Yes" gives key
                        // "ok" and value "Yes"; "ok:" gives "". With no colon the line is ignored.
                        String value = line.substring(Math.min(i + 2, line.length()), line.length());

                        strings.put(key, value);
                    }
                }
            } catch (EOFException e) {
                // continue..
            } finally {
                stream.close();
            }
            stream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for unknown keys; callers rely on that to keep their defaults.
     */
    public String translate(String s) {
        return (String) strings.get(s);
    }
}
