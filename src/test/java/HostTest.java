/*
 * Checks, from outside the game, the paths that end it and the label translation. Each case
 * launches Driver as a separate java process, collects its merged output and its exit code, and
 * asserts on both. Driver exits 0 when the game's quit path ends its JVM, or after printing the
 * labels, and exits 3 if the game is still running after its wait. The emulator's URL-request line
 * in the output shows whether the site was opened. The translation case copies the built classes,
 * writes a table into the copy and points the child's class path at it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/** Jobs 15 and 17, each in a JVM of its own: more games and exit end the game; translation. */
public class HostTest {
    /**
     * Matched as a substring of the child's combined output; whether it appears tells the two
     * ending paths apart.
     */
    private static final String REQUEST = "MIDlet requests that the device handle the following URL";

    /**
     * Runs Driver with the mode, and returns its exit code, then its output. The emulator takes
     * the game's resources from the folder of its classes: classes, if given, stands in for it.
     */
    private static Object[] run(String mode, File classes) throws Exception {
        // Prefers the class path Surefire records for the tests and falls back to this JVM's own
        // class path.
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Every occurrence of the absolute target/classes path is swapped for the copy, so the
        // child loads classes and resources from the copy; if the path is absent, nothing changes.
        if (classes != null) path = path.replace(new File("target/classes").getAbsolutePath(), classes.getAbsolutePath());
        // Uses the same java binary as this JVM, and mode becomes Driver's args[0];
        // redirectErrorStream merges stderr, so emulator messages and stack traces land in the
        // same text.
        Process process = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp", path, "Driver", mode })
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read to end of stream before waitFor, so the child never blocks on a full
        // pipe.
        pipe(process.getInputStream(), out);
        // Index 0 holds the exit code as an Integer and index 1 holds the output decoded as UTF-8.
        return new Object[] { new Integer(process.waitFor()), out.toString("UTF-8") };
    }

    @Test
    public void moreGamesOpensTheSiteAndEnds() throws Exception {
        // In "more" mode Driver chooses main menu item 2 and skips the exit screen; exit code 0
        // means the game ended the JVM before Driver's fallback exit 3.
        Object[] result = run("more", null);
        assertEquals(0, ((Integer) result[0]).intValue());
        assertTrue(((String) result[1]).contains(REQUEST));
    }

    @Test
    public void theExitScreensLeftKeyOpensTheSiteAndRightKeyJustEnds() throws Exception {
        // Both modes choose item 6 and wait for state 110, and differ only in the soft key; only
        // the left key may request the URL.
        Object[] left = run("exit-left", null);
        assertEquals(0, ((Integer) left[0]).intValue());
        assertTrue(((String) left[1]).contains(REQUEST));
        Object[] right = run("exit-right", null);
        assertEquals(0, ((Integer) right[0]).intValue());
        assertFalse(((String) right[1]).contains(REQUEST));
    }

    @Test
    public void aTranslationTableReplacesTheLabels() throws Exception {
        File dir = new File("target/translation");
        // The table goes into a copy, so target/classes stays as built for the other cases.
        copy(new File("target/classes"), dir);
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(table);
        data.writeUTF("开始游戏: Start");
        data.writeUTF("确定: OK");
        // The entry without a colon is written after the two valid ones; the assertion still
        // requires both translated labels.
        data.writeUTF("no colon here");
        FileOutputStream file = new FileOutputStream(new File(dir, "P/res/translate"));
        file.write(table.toByteArray());
        file.close();
        Object[] result = run("labels", dir);
        // In labels mode Driver prints the first main menu item and the ok label after "LABELS ".
        assertTrue(((String) result[1]).contains("LABELS Start OK"));
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++) copy(new File(from, names[i]), new File(to, names[i]));
            return;
        }
        FileOutputStream out = new FileOutputStream(to);
        pipe(new FileInputStream(from), out);
        out.close();
    }

    /**
     * Closes only the input; copy closes its file output itself.
     */
    private static void pipe(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
    }
}
