/**
 * Runs the game in a JVM of its own for the tests of what ends it (HostTest): with --quit, the
 * MIDlet's notifyDestroyed ends the whole JVM. Prints the labels and exits, or walks to the screen
 * named by its argument and presses the keys that end the game; exits 3 if the game did not end.
 */
public class Driver {
    public static void main(String[] args) throws Exception {
        // The tests expect exit code 0 here, which means the game ended the JVM before the exit(3)
        // below.
        Game.start(new String[] { "--quit" });
        if (args[0].equals("labels")) {
            System.out.println("LABELS " + ((String[]) Game.get("MenuCanvas", "mainMenuItems"))[0] + " " + Game.get("MenuCanvas", "okLabel"));
            System.exit(0);
        }
        Game.tap(Game.RIGHT_SOFT);
        Game.waitForState(1, 15000);
        // Main menu item 2 is the more-games item. Item 6 leads to the exit screen, state 110.
        Game.choose(args[0].equals("more") ? 2 : 6);
        if (!args[0].equals("more")) {
            Game.waitForState(110, 2000);
            Game.tap(args[0].equals("exit-left") ? Game.LEFT_SOFT : Game.RIGHT_SOFT);
        }
        // If the JVM is still running after 10 s, the game did not end it, and exit code 3 says
        // so.
        Thread.sleep(10000);
        System.exit(3);
    }
}
