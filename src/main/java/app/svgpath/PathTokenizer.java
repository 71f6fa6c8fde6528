package app.svgpath;

/**
 * Reads the command letters and numbers of SVG path data one after another.
 *
 * Numbers are separated by whitespace or commas, or by nothing where the next one starts
 * with a sign or a second decimal point, as in "10-5" or "0.5.5".
 */
public final class PathTokenizer {

    public final String data;

    // index of the next character to read
    public int pos;

    public PathTokenizer(String data) {
        this.data = data;
    }

    public void skipWhitespace() {
        while (pos < data.length() && Character.isWhitespace(data.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Steps over one character, a command letter or a separator, and the whitespace after it.
     */
    public void skipDelimiter() {
        pos++;
        skipWhitespace();
    }

    /**
     * Reads the next number and the separators after it.
     *
     * @throws NumberFormatException when no number follows
     */
    public float nextFloat() {
        skipSeparators();
        int start = pos;
        boolean dot = false;
        boolean exponent = false;
        if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (c == '.' && !dot && !exponent) {
                dot = true;
            } else if ((c == 'e' || c == 'E') && !exponent && pos > start) {
                exponent = true;
                if (pos + 1 < data.length() && (data.charAt(pos + 1) == '-' || data.charAt(pos + 1) == '+')) {
                    pos++;
                }
            } else if (!Character.isDigit(c)) {
                break;
            }
            pos++;
        }
        float value = Float.parseFloat(data.substring(start, pos));
        skipSeparators();
        return value;
    }

    private void skipSeparators() {
        while (pos < data.length() && (data.charAt(pos) == ',' || Character.isWhitespace(data.charAt(pos)))) {
            pos++;
        }
    }
}
