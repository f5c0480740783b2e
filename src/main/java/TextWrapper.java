/**
 * Word wrapper.
 */
final class TextWrapper {

    /**
     * Original text for comparsion.
     */
    private String sourceText;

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
     * @param keepSource Keep the original string
     */
    public TextWrapper(String s, boolean keepSource) {
        if (keepSource) {
            sourceText = s;
        } else {
            sourceText = null;
        }
        lines = wrapText(s);
        if (lines != null) {
            int maxWidth = 0;
            lineWidths = new int[lines.length];
            int i = -1;
            while (++i < lineWidths.length) {
                int lineWidth = Text.font.stringWidth(lines[i]);
                if (lineWidth > maxWidth) {
                    maxWidth = lineWidth;
                }
                lineWidths[i] = lineWidth;
            }
            packedSize = maxWidth << 16;
            packedSize |= (Text.lineHeight() & 0xFFFF) * lines.length;
        }
    }

    /**
     * Compare with original text.
     * @param s String to check
     * @return true if text are identical
     */
    public final boolean matches(String s) {
        if (sourceText != null) {
            return s.equals(sourceText);
        } else {
            return false;
        }
    }

    /**
     * Wrapped text width.
     * @return Metric
     */
    public final int getWidth() {
        return packedSize >> 16;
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
    private static String[] wrapText(String text) {
        // Current line start, line count, next break marker, measured width
        int lineStart = 0,
                lineCount = 0,
                nextBreak = 0,
                width = 0;
        // Viewport
        int maxWidth = Text.wrapWidth;
        // Fall back to the screen width
        if (maxWidth == 0) {
            maxWidth = (Screen.width - 20);
        }

        // Scratch line buffer
        String[] lines = new String[50];
        // Total string length
        int length = text.length();
        // Break marker positions
        int nextBreaks[] = new int[] {-1, -1};

        char letter = 0;
        int i = -1;
        while (++i < length) {
            letter = text.charAt(i);
            if ((letter == Text.separators[1]) || (i == 0) || (letter == Text.separators[0])) {
                nextBreaks[0] = text.indexOf(Text.breakMarkers[5], nextBreak + 1);
                nextBreaks[1] = text.indexOf(Text.breakMarkers[4], nextBreak + 1);
                nextBreak = -1;
                if (nextBreaks[0] >= 0) {
                    nextBreak = nextBreaks[0];
                }
                if ((nextBreaks[1] >= 0) && ((nextBreaks[0] < 0) || (nextBreaks[1] < nextBreaks[0]))) {
                    nextBreak = nextBreaks[1];
                }
                if (nextBreak < 0) {
                    width = measureWidth(text, lineStart, text.length());
                    if ((width > maxWidth) || (letter == Text.separators[0])) {
                        if (lineCount >= 50) {
                            break;
                        }
                        lines[lineCount] = text.substring(lineStart, i);
                        lineCount++;
                        lineStart = i + 1;
                    }
                    if (lineCount < 50) {
                        lines[lineCount] = text.substring(lineStart, length);
                    }
                    break;
                } else {
                    width = measureWidth(text, lineStart, nextBreak);
                    if ((width > maxWidth) || (letter == Text.separators[0])) {
                        if (lineCount >= 50) {
                            break;
                        }
                        lines[lineCount] = text.substring(lineStart, i);
                        lineCount++;
                        lineStart = i + 1;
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
        return tmp;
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
