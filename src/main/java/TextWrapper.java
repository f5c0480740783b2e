/**
 * Word wrapper.
 */
final class TextWrapper {

    /**
     * Original text for comparsion.
     */
    private String label;

    /**
     * Wrapped lines.
     */
    public String[] lines;
    /**
     * Lines width.
     */
    private int[] lineWidths;
    /**
     * Total text width and height.
     */
    private int packedSize;

    /**
     * Constructor.
     * @param s String to wrap
     * @param save Save original string
     */
    public TextWrapper(String s, boolean save) {
        if (save) {
            label = s;
        } else {
            label = null;
        }
        lines = wrapText(s);
        if (lines != null) {
            int w = 0;
            lineWidths = new int[lines.length];
            int i = -1;
            while (++i < lineWidths.length) {
                String cs = lines[i];
                int cw = Text.font.stringWidth(cs);
                if (cw > w) {
                    w = cw;
                }
                lineWidths[i] = cw;
            }
            packedSize = w << 16;
            packedSize |= (Text.lineHeight() & 0xFFFF) * lines.length;
        }
    }

    /**
     * Compare with original text.
     * @param s String to check
     * @return true if text are identical
     */
    public final boolean matches(String s) {
        if (label != null) {
            return s.equals(label);
        } else {
            return false;
        }
    }

    /**
     * Wrapped text width.
     * @return Metric
     */
    public final int getWidth() {
        int a;
        a = packedSize >> 16;
        return a;
    }

    /**
     * Wrapped text height.
     * @return Metric
     */
    public final int getHeight() {
        return packedSize & 0xffff;
    }

    /**
     * Get wrapped string width.
     * @param line Line index
     * @return Metric
     */
    public final int getLineWidth(int line) {
        return line < lineWidths.length ? lineWidths[line] : 0;
    }

    /**
     * Word wrapping.
     * @param textFrame Input text
     * @return Destination line array
     */
    private static String[] wrapText(String textFrame) {
        // Current line start, line count, next break marker, measured width
        int cluster = 0,
                lineCount = 0,
                tentative = 0,
                limit = 0;
        // Viewport
        int viewport = Text.wrapWidth;
        // Fall back to the screen width
        if (viewport == 0) {
            viewport = (Screen.width - 20);
        }

        // Scratch line buffer
        String[] lines = new String[50];
        // Total string length
        int length = textFrame.length();
        // Break marker positions
        int saveIndex[] = new int[] {-1, -1};

        char letter = 0;
        int i = -1;
        while (++i < length) {
            letter = textFrame.charAt(i);
            if ((letter == Text.separators[1]) || (i == 0) || (letter == Text.separators[0])) {
                saveIndex[0] = textFrame.indexOf(Text.breakMarkers[5], tentative + 1);
                saveIndex[1] = textFrame.indexOf(Text.breakMarkers[4], tentative + 1);
                tentative = -1;
                if (saveIndex[0] >= 0) {
                    tentative = saveIndex[0];
                }
                if ((saveIndex[1] >= 0) && ((saveIndex[0] < 0) || (saveIndex[1] < saveIndex[0]))) {
                    tentative = saveIndex[1];
                }
                if (tentative < 0) {
                    limit = measureWidth(textFrame, cluster, textFrame.length());
                    if ((limit > viewport) || (letter == Text.separators[0])) {
                        if (lineCount >= 50) {
                            break;
                        }
                        lines[lineCount] = textFrame.substring(cluster, i);
                        lineCount++;
                        cluster = i + 1;
                    }
                    if (lineCount < 50) {
                        lines[lineCount] = textFrame.substring(cluster, length);
                    }
                    break;
                } else {
                    limit = measureWidth(textFrame, cluster, tentative);
                    if ((limit > viewport) || (letter == Text.separators[0])) {
                        if (lineCount >= 50) {
                            break;
                        }
                        lines[lineCount] = textFrame.substring(cluster, i);
                        lineCount++;
                        cluster = i + 1;
                    }
                }
            }
        }

        // Now shrink array
        String[] tmp = new String[lineCount < 50 ? lineCount + 1 : 50];
        i = -1;
        while (++i < tmp.length) {
            tmp[i] = lines[i];
        }
        lines = null;
        lines = tmp;
        tmp = null;

        return lines;
    }

    /**
     * Measure width of the substring.
     * @param string String
     * @param from Start index
     * @param to End index
     * @return Metric
     */
    private static final int measureWidth(String string, int from, int to) {
        return Text.font.substringWidth(string, from, to - from);
    }
}
