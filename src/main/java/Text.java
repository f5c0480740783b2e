import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts of the chosen language, font metrics and text drawing.
 * <p>
 * A language is one UTF-8 resource (see {@link #files}) with one text a line written as
 * <code>id=text</code>; the text runs to the end of the line, spaces included, and
 * <code>\n</code> in it stands for a line break, <code>\\</code> for a backslash. Lines starting
 * with <code>#</code> and lines without <code>=</code> are skipped. Templates for
 * {@link #format} hold the places <code>{1}</code>, <code>{2}</code> and <code>{3}</code>.
 * <p>
 * Plain strings can be measured and drawn before any language is loaded. Multi-line strings are
 * wrapped by {@link TextWrapper}; y is the top of the text and align is 0 left, 1 right, 2 centre.
 */
public final class Text {

    /**
     * Number of text ids.
     */
    private static final int COUNT = 230;

    /**
     * Text resources, in the order of the language menu: English, Russian, German, French,
     * Spanish.
     */
    private static final String[] files = { "/text_en.txt", "/text_ru.txt", "/text_de.txt", "/text_fr.txt", "/text_es.txt" };

    /**
     * Colours of the styles: 0 headings and warnings, 1 buttons and numbers, 2 plain text, 6 the
     * traffic counter.
     */
    private static final int[] colors = { 0xFF6030, 0xFFE040, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x40FF40 };

    /**
     * Font of all texts.
     */
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Wrap width; 0 wraps at the screen width less 20.
     */
    public static int wrapWidth = 0;

    /**
     * [0] line break, [1] word break.
     */
    public static char[] separators = { '\n', ' ' };

    /**
     * [4] line break, [5] word break; the wrap looks for the next of them.
     */
    public static char[] breakMarkers = { 0, 0, 0, 0, '\n', ' ' };

    /**
     * [4] line break put between the lines of a message.
     */
    public static char[] symbols = { 0, 0, 0, 0, '\n' };

    /**
     * Texts by id, null until a language is loaded.
     */
    private static String[] texts;

    /**
     * Wrapped texts by id.
     */
    private static TextWrapper[] wrappedTexts;

    /**
     * Recently wrapped strings, reused while they match.
     */
    private static TextWrapper[] wrappedStrings = new TextWrapper[32];
    private static int nextWrapped = 0;

    /**
     * Load the texts of a language.
     * @param lang 0 English, 1 Russian, 2 German, 3 French, 4 Spanish
     */
    public static final void loadText(int lang) {
        clearText();
        if (lang < 0 || lang >= files.length) {
            lang = 0;
        }
        String[] table = new String[COUNT];
        try {
            InputStream is = Text.class.getResourceAsStream(files[lang]);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            String data = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < data.length()) {
                int end = data.indexOf('\n', start);
                if (end < 0) {
                    end = data.length();
                }
                String line = data.substring(start, end);
                start = end + 1;
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                int eq = line.indexOf('=');
                if (eq <= 0 || line.charAt(0) == '#') {
                    continue;
                }
                int id;
                try {
                    id = Integer.parseInt(line.substring(0, eq).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (id >= 0 && id < COUNT) {
                    table[id] = unescape(line.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        texts = table;
        wrappedTexts = new TextWrapper[COUNT];
    }

    /**
     * Turn \n into a line break and \\ into a backslash.
     */
    private static String unescape(String s) {
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Drop the texts and the wrapped lines.
     */
    public static final void clearText() {
        texts = null;
        wrappedTexts = null;
        for (int i = 0; i < wrappedStrings.length; i++) {
            wrappedStrings[i] = null;
        }
    }

    /**
     * Free everything on shutdown.
     */
    public static final void releaseText() {
        clearText();
    }

    /**
     * Text by id.
     * @param id Text id
     * @return The text, or "" when there is none
     */
    public static final String get(int id) {
        if (texts == null || id < 0 || id >= COUNT || texts[id] == null) {
            return "";
        }
        return texts[id];
    }

    /**
     * Replace a text.
     * @param id Text id
     * @param s New text
     */
    public static final void set(int id, String s) {
        if (texts == null || id < 0 || id >= COUNT) {
            return;
        }
        texts[id] = s;
        wrappedTexts[id] = null;
    }

    /**
     * Fill the places {1}, {2} and {3} of a template; a null argument leaves its place empty.
     */
    public static final String format(String template, String a, String b, String c) {
        String[] args = { a, b, c };
        String s = template;
        for (int n = 0; n < args.length; n++) {
            String mark = "{" + (n + 1) + "}";
            String arg = (args[n] == null) ? "" : args[n];
            int at = s.indexOf(mark);
            while (at >= 0) {
                s = s.substring(0, at) + arg + s.substring(at + mark.length());
                at = s.indexOf(mark, at + arg.length());
            }
        }
        return s;
    }

    /**
     * Height of one line.
     */
    public static final int lineHeight() {
        return font.getHeight();
    }

    private static TextWrapper wrap(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        for (int i = 0; i < wrappedStrings.length; i++) {
            if (wrappedStrings[i] != null && wrappedStrings[i].matches(s)) {
                return wrappedStrings[i];
            }
        }
        TextWrapper w = new TextWrapper(s, true);
        wrappedStrings[nextWrapped] = w;
        nextWrapped = (nextWrapped + 1) % wrappedStrings.length;
        return w;
    }

    private static TextWrapper wrap(int id) {
        String s = get(id);
        if (s.length() == 0) {
            return null;
        }
        if (wrappedTexts[id] == null) {
            wrappedTexts[id] = new TextWrapper(s, false);
        }
        return wrappedTexts[id];
    }

    /**
     * Width of the widest line of a string.
     */
    public static final int stringWidth(String s) {
        TextWrapper w = wrap(s);
        return (w == null) ? 0 : w.getWidth();
    }

    /**
     * Height of all lines of a string.
     */
    public static final int stringHeight(String s) {
        TextWrapper w = wrap(s);
        return (w == null) ? 0 : w.getHeight();
    }

    /**
     * Width of the widest line of a text.
     */
    public static final int textWidth(int id) {
        TextWrapper w = wrap(id);
        return (w == null) ? 0 : w.getWidth();
    }

    /**
     * Height of all lines of a text.
     */
    public static final int textHeight(int id) {
        TextWrapper w = wrap(id);
        return (w == null) ? 0 : w.getHeight();
    }

    /**
     * Draw a string.
     * @return y of the line after it
     */
    public static final int drawString(Graphics g, String s, int x, int y, int style, int align) {
        return draw(g, wrap(s), x, y, style, align);
    }

    /**
     * Draw a text by id.
     * @return y of the line after it
     */
    public static final int drawText(Graphics g, int id, int x, int y, int style, int align) {
        return draw(g, wrap(id), x, y, style, align);
    }

    /**
     * Draw a number.
     * @return y of the line after it
     */
    public static final int drawNumber(Graphics g, int n, int x, int y, int style, int align) {
        return drawString(g, Integer.toString(n), x, y, style, align);
    }

    private static int draw(Graphics g, TextWrapper w, int x, int y, int style, int align) {
        if (w == null) {
            return y;
        }
        g.setFont(font);
        g.setColor((style >= 0 && style < colors.length) ? colors[style] : 0xFFFFFF);
        int lineY = y;
        for (int i = 0; i < w.lines.length; i++) {
            int lineX = x;
            if (align == 1) {
                lineX -= w.getLineWidth(i);
            } else if (align == 2) {
                lineX -= w.getLineWidth(i) >> 1;
            }
            g.drawString(w.lines[i], lineX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineHeight();
        }
        return y + w.getHeight();
    }
}
