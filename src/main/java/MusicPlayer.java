import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays one sound at a time on a background thread. play() only queues the request, and the thread
 * starts it once the current sound has finished.
 */
public final class MusicPlayer implements Runnable {

    // current sound and music tracks
    private boolean pending = false;
    public Player[] players;
    private Player current, next;
    private int loops = 1; // number of loops to play the requested sound

    // audio state
    private volatile boolean running;
    private Thread thread;
    private static MIDlet midlet;

    private static Canvas canvas;

    // sound and vibration enable/disable
    public static boolean enabled = false;
    public static boolean vibrateOn = false;

    public MusicPlayer(MIDlet midlet, Canvas canvas, String[] paths) {
        this.midlet = midlet;
        this.canvas = canvas;

        // create all players (audio tracks)
        players = new Player[paths.length];
        for (int i = 0; i < paths.length; i++) {
            players[i] = createPlayer(paths[i]);
        }

        // start thread (playing and stopping)
        running = true;
        thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void run() {
        while (running) {

            // UPDATE NEXT
            synchronized (this) {
                if (pending) {
                    // A still-playing sound makes startPlayer refuse, so the request remains
                    // pending and is retried every 10 ms; a newer play() replaces it.
                    if (startPlayer(next)) {
                        pending = false;
                        next = null;
                    }
                }
            }

            Thread.yield();
            try {
                Thread.sleep(10); // sleep in ms ...
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * Tries MIDI, AMR, WAV, then MMF, using the first file that exists and plays. It returns null
     * when none work, and play() then ignores that index.
     */
    public Player createPlayer(String path) {

        Player player = null;
        String[] MIME_TYPES = {
                "audio/midi", "audio/amr", "audio/x-wav", "audio/mmf"};
        String[] file_EXT = {".mid", ".amr", ".wav", ".mmf"};
        for (int i = 0; player == null && i < MIME_TYPES.length; i++) {
            try {
                player = Manager.createPlayer(this.getClass().getResourceAsStream(path + file_EXT[i]), MIME_TYPES[i]);
                player.realize();
                player.prefetch();
            } catch (Exception e) {
                // a player that does not realize or prefetch is released, and the next format tried
                if (player != null) {
                    player.close();
                }
                player = null;
            }
        }
        if (player == null) {
            System.out.println("Not found: " + path);
        }
        return player;
    }

    /**
     * Loop count and target are written under the lock that the audio thread holds while it starts
     * a request, so a newer request waits for it and is not cleared with it.
     */
    public synchronized void play(int index, int loops) {

        // check sound is enabled
        if (enabled == false) {
            return;
        }

        // check sound is valid (not null)
        if (players[index] == null) {
            return;
        }

        // set next player to start
        this.loops = loops;
        this.next = players[index];
        pending = true;
    }

    private boolean startPlayer(Player player) {
        // check state
        if (current != null) {
            int state = current.getState();
            if (state == Player.STARTED) {
                return false;
            }
        }

        // try to play next
        try {
            player.setLoopCount(loops);
            player.start();
            current = player;
            return true;

        } catch (Exception ex) {
            // A failed start is recorded as current so stop() can release it, and the caller keeps
            // the request pending for another try.
            current = player;
            stop();
            return false;
        }
    }

    // stop music
    public void stop() {
        // if there is no player, return
        if (current == null) {
            return;
        }

        // check state
        if (current != null) {
            int state = current.getState();
            if (state == Player.STARTED) {
                try {
                    current.stop();
                } catch (Exception e) {
                }
            }
            current = null;
        }

    }

    /**
     * Ends the audio thread and releases every player; the MIDlet calls it when it is destroyed.
     */
    public synchronized void close() {
        running = false;
        stop();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
            }
        }
    }

    /**
     * Unknown names leave the priority unchanged.
     */
    public void setThreadPriority(String priority) {
        int thread_priority = Thread.MIN_PRIORITY;
        if (priority.equals("NORM_PRIORITY")) {
            thread_priority = Thread.NORM_PRIORITY;
        } else if (priority.equals("MIN_PRIORITY")) {
            thread_priority = Thread.MIN_PRIORITY;
        } else if (priority.equals("MAX_PRIORITY")) {
            thread_priority = Thread.MAX_PRIORITY;
        } else {
            return;
        }
        thread.setPriority(thread_priority);
    }

    /**
     * Needs a constructed player first, since the display is looked up from the stored MIDlet.
     */
    public static void vibrate(int time) {
        if (vibrateOn) {

            try {
                Display.getDisplay(midlet).vibrate(time);
            } catch (Exception e) {
            }

        }
    }

}
