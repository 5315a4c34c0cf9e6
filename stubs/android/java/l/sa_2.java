package l;

/**
 * Stand-in for the obfuscated class l.sa_2 (not in the tree) that MeetingUserBase runs the
 * server's avatar URL through. Its real transform is unknown and not reproduced: the URL is kept
 * as the server sent it.
 */
public final class sa_2 {
    private sa_2() {
    }

    public static String sa(String value) {
        return value;
    }
}
