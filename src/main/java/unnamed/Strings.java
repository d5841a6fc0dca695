package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The texts of one language, read from a {@code .lng} file in the jar.
 *
 * <p>The file is UTF-8 with one text per line; the line number (from 0)
 * is the text's index. A line break inside a text is written as the two
 * characters {@code \n}.</p>
 */
public final class Strings {
    public static String[] texts;
    public static String locale;

    public static void load(String path) throws IOException {
        InputStream in = Strings.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String file = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < file.length(); i++) {
            char c = file.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c == '\\' && i + 1 < file.length() && file.charAt(i + 1) == 'n') {
                line.append('\n');
                i++;
            } else if (c != '\r') {
                line.append(c);
            }
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] loaded = new String[lines.size()];
        lines.copyInto(loaded);
        texts = loaded;
    }
}
