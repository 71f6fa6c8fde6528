package s8;

import java.util.regex.Pattern;

/**
 * Checks a path before it is used below another: a name in it must not hold '.', '#', '$', '['
 * or ']', and a bad path throws IllegalArgumentException.
 */
public final class PathValidator {
    private static final Pattern INVALID = Pattern.compile("[.#$\\[\\]]");

    private PathValidator() {
    }

    /**
     * For a path below the root, which may also begin with ".info", the database's own data.
     */
    public static void checkRootChildPath(String path) {
        checkPath(path.startsWith(".info") ? path.substring(".info".length()) : path);
    }

    /**
     * For a path below any other path.
     */
    public static void checkPath(String path) {
        if (INVALID.matcher(path).find()) {
            throw new IllegalArgumentException("Invalid path: " + path + ". A name must not contain '.', '#', '$', '[' or ']'");
        }
    }
}
