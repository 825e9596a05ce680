package IxriZa;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Renders an optional usage line, a column-aligned option list and an optional footer, wrapping
 * each to a fixed line width.
 */
public class HelpFormatter {

    public int width = 100;
    public int leftPad = 1;
    public int descPad = 3;
    public String lineSeparator = System.getProperty("line.separator", "\r\n");
    public String shortPrefix = "-";
    public String longPrefix = "--";

    /**
     * Options are listed in key order, ignoring case.
     */
    private Comparator comparator = new OptionComparator();

    public void printHelp(String cmdLineSyntax, OptionGroup options) {
        printHelpAt(width, cmdLineSyntax, options, "");
    }

    private void printHelpAt(int width, String cmdLineSyntax, OptionGroup options, String footer) {
        // Only flushed, never closed, so System.out stays open after printing.
        PrintWriter writer = new PrintWriter(System.out);
        printHelpTo(writer, width, cmdLineSyntax, options, leftPad, descPad, footer);
        writer.flush();
    }

    private void printHelpTo(PrintWriter pw, int width, String cmdLineSyntax, OptionGroup options, int leftPad, int descPad, String footer) {
        if (!StringUtils.isEmpty(cmdLineSyntax)) {
            printWrapped(pw, width, cmdLineSyntax);
        }

        printOptions(pw, width, options, leftPad, descPad);

        if (!StringUtils.isEmpty(footer)) {
            printWrapped(pw, width, footer);
        }
    }

    /**
     * <p/>
     * Render the specified Options and print them to the PrintWriter.
     * <p/>
     *
     * @param pw                      the writer to print the Options to
     * @param width                   the number of characters to display per line
     * @param options                 the options to render
     * @param leftPad                 the number of characters of padding to be prefixed to
     *                                each line
     * @param descPad                 the number of characters of padding to be prefixed to
     *                                each description line
     */
    private void printOptions(PrintWriter pw, int width, OptionGroup options, int leftPad, int descPad) {
        StringBuffer sb = new StringBuffer();

        String lpad = spaces(leftPad);
        String dpad = spaces(descPad);

        int max = 0;

        Vector prefixList = new Vector();

        // The second loop reads prefixList by index, so both loops must walk optList in the same
        // sorted order.
        Vector optList = options.getOptions();

        Collections.sort(optList, comparator);
        Iterator iter = optList.iterator();

        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            StringBuffer optBuf = new StringBuffer(8);

            // Three spaces stand in for "-x,", so long names line up with those of options that
            // also have a short name. With leftPad 1, "--" starts at column 4 either way.
            if (option.getOpt() == null) {
                optBuf.append(lpad).append("   " + longPrefix).append(option.getLongOpt());
            } else {
                optBuf.append(lpad).append(shortPrefix).append(option.getOpt());

                if (option.hasLongOpt()) {
                    optBuf.append(',').append(longPrefix).append(option.getLongOpt());
                }
            }

            if (option.hasArg()) {
                if (option.hasArgName()) {
                    optBuf.append(" <").append(option.getArgName()).append(">");
                } else {
                    // An argument without a name still gets one trailing space.
                    optBuf.append(' ');
                }
            }

            prefixList.add(optBuf);

            // max is the widest prefix, and every description starts at max + descPad. Example: "
            // -v" (3) and " -f,--file <path>" (17) with descPad 3 put descriptions at column 20.
            max = optBuf.length() > max ? optBuf.length() : max;
        }

        int x = 0;

        iter = optList.iterator();

        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            // Descriptions shorter than max are padded, so all of them start at the same column.
            StringBuffer optBuf = new StringBuffer(prefixList.get(x++).toString());

            if (optBuf.length() < max) {
                optBuf.append(spaces(max - optBuf.length()));
            }

            optBuf.append(dpad);

            // Continuation lines of a wrapped description are indented to this column, so they sit
            // under the first line.
            int nextLineTabStop = max + descPad;

            if (option.getDescription() != null) {
                optBuf.append(option.getDescription());
            }

            appendWrapped(sb, width, nextLineTabStop, optBuf.toString());
            // Each option ends with its own separator. The final println adds one more, so a blank
            // line follows the list.
            sb.append(lineSeparator);
        }

        pw.println(sb.toString());
    }

    /**
     * <p/>
     * Print the specified text to the specified PrintWriter.
     * <p/>
     * <p/>
     *
     * @param pw    The printWriter to write the help to
     * @param width The number of characters to display per line
     * @param text  The text to be written to the PrintWriter
     */
    private void printWrapped(PrintWriter pw, int width, String text) {
        printWrappedAt(pw, width, 0, text);
    }

    /**
     * <p/>
     * Print the specified text to the specified PrintWriter.
     * <p/>
     * <p/>
     *
     * @param pw                  The printWriter to write the help to
     * @param width               The number of characters to display per line
     * @param nextLineTabStop     The number of spaces to indent each following line with
     * @param text                The text to be written to the PrintWriter
     */
    private void printWrappedAt(PrintWriter pw, int width, int nextLineTabStop, String text) {
        StringBuffer sb = new StringBuffer(text.length());

        appendWrapped(sb, width, nextLineTabStop, text);
        pw.println(sb.toString());
    }

    /**
     * <p/>
     * Render the specified text, wrapped, into the given StringBuffer.
     * <p/>
     *
     * @param sb                  The StringBuffer to place the rendered text into
     * @param width               The number of characters to display per line
     * @param nextLineTabStop     The number of spaces to indent each following line with
     * @param text                The text to be rendered
     * @return the StringBuffer with the rendered text appended
     */
    private StringBuffer appendWrapped(StringBuffer sb, int width, int nextLineTabStop, String text) {
        // The first line gets no padding. Only following lines are indented by nextLineTabStop.
        int pos = findWrapPos(text, width, 0);

        if (pos == -1) {
            sb.append(rtrim(text));
            return sb;
        } else {
            sb.append(rtrim(text.substring(0, pos))).append(lineSeparator);
        }

        // all following lines must be padded with nextLineTabStop space characters
        final String padding;

        // If the padding were as wide as the line, no text would fit after it and the loop would
        // never advance.
        if (nextLineTabStop >= width) {
            // stops infinite loop happening
            nextLineTabStop = 1;
        }

        padding = spaces(nextLineTabStop);

        while (true) {
            // The padding is part of the searched text, so wrap positions count the padding too.
            text = padding + text.substring(pos).trim();
            pos = findWrapPos(text, width, 0);

            if (pos == -1) {
                sb.append(text);

                return sb;
            }

            // If the only break found is the last padding space, the line would hold nothing but
            // padding. The word is cut at width instead.
            if ((text.length() > width) && (pos == nextLineTabStop - 1)) {
                pos = width;
            }

            sb.append(rtrim(text.substring(0, pos))).append(lineSeparator);
        }
    }

    /**
     * <p/>
     * Finds the next text wrap position after startPos for the text
     * in sText with the column width width. A newline or tab within the
     * width ends the line right after it. Otherwise the wrap point is the
     * last position before startPos+width having a whitespace
     * character (space, \n, \r). If there is no whitespace character
     * before startPos+width, the next one after it is used.
     * <p/>
     * <p/>
     *
     * @param sText    The text being searched for the wrap position
     * @param width    width The number of characters to display per line
     * @param startPos The position from which to start the lookup whitespace
     *                 character
     * @return The wrap position, -1 if there is no position found
     */
    private int findWrapPos(String sText, int width, int startPos) {
        int pos = -1;

        // the line ends before the max wrap pos or a new line char found
        if (((pos = sText.indexOf('\n', startPos)) != -1 && pos <= width) || ((pos = sText.indexOf('\t', startPos)) != -1 && pos <= width)) {
            // A newline or tab within the width ends the line right after that character.
            return pos + 1;
        }

        // The rest fits on one line: -1 means no wrap is needed.
        if (startPos + width >= sText.length()) {
            return -1;
        }

        // look for the last whitespace character before startPos+width
        for (pos = startPos + width; pos >= startPos; --pos) {
            // Scans backward from startPos + width inclusive. The whitespace at the break is later
            // dropped by trim and rtrim.
            final char c = sText.charAt(pos);

            if ((c == ' ') || (c == '\n') || (c == '\r')) {
                break;
            }
        }

        // if we found it - just return
        if (pos > startPos) {
            // Whitespace at startPos itself does not count, because it would give an empty line.
            return pos;
        } else for (pos = startPos + width; pos < sText.length(); ++pos) {
            final char c = sText.charAt(pos);

            if ((c == ' ') || (c == '\n') || (c == '\r')) {
                break;
            }
        }

        // -1 when no whitespace follows the long word, so the rest stays on one line.
        return (pos == sText.length()) ? (-1) : pos;
    }

    /**
     * <p/>
     * Return a String of padding of length <code>len</code>.
     * <p/>
     * <p/>
     *
     * @param len The length of the string to be returned
     * @return a String of length <code>len</code>
     */
    private String spaces(int len) {
        // len must not be negative, because the StringBuffer constructor throws for a negative
        // capacity. Zero gives an empty string.
        StringBuffer sb = new StringBuffer(len);

        for (int x = 0; x < len; ++x) {
            sb.append(' ');
        }

        return sb.toString();
    }

    /**
     * <p/>
     * Remove the trailing whitespace from the specified String.
     * <p/>
     * <p/>
     *
     * @param s The String to remove the trailing padding from
     * @return The String of without the trailing padding
     */
    private String rtrim(String s) {
        // null and empty strings are returned unchanged.
        if ((s == null) || (s.length() == 0)) {
            return s;
        }

        int pos = s.length();

        // Uses Character.isWhitespace, so tabs and line breaks are trimmed as well as spaces.
        while ((pos > 0) && Character.isWhitespace(s.charAt(pos - 1))) {
            --pos;
        }

        return s.substring(0, pos);
    }

    /**
     * <p/>
     * This class implements the <code>Comparator</code> interface for comparing Options.
     * <p/>
     * <p/>
     */
    class OptionComparator implements Comparator {
        /**
         * Private, but still reachable from the enclosing class, which creates the only instance.
         */
        private OptionComparator() {
        }

        /**
         * <p/>
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         * <p/>
         * <p/>
         * The implementor must ensure that <tt>sgn(compare(x, y)) ==
         * -sgn(compare(y, x))</tt> for all <tt>x</tt> and <tt>y</tt>.  (This
         * implies that <tt>compare(x, y)</tt> must throw an exception if and only
         * if <tt>compare(y, x)</tt> throws an exception.)<p>
         * <p/>
         * <p/>
         * The implementor must also ensure that the relation is transitive:
         * <tt>((compare(x, y)&gt;0) &amp;&amp; (compare(y, z)&gt;0))</tt> implies
         * <tt>compare(x, z)&gt;0</tt>.<p>
         * <p/>
         * <p/>
         * Finally, the implementer must ensure that <tt>compare(x, y)==0</tt>
         * implies that <tt>sgn(compare(x, z))==sgn(compare(y, z))</tt> for all
         * <tt>z</tt>.<p>
         * <p/>
         * <p/>
         * It is generally the case, but <i>not</i> strictly required that
         * <tt>(compare(x, y)==0) == (x.equals(y))</tt>.  Generally speaking,
         * any comparator that violates this condition should clearly indicate
         * this fact.  The recommended language is "Note: this comparator
         * imposes orderings that are inconsistent with equals."
         *
         * @param o1 the first object to be compared.
         * @param o2 the second object to be compared.
         * @return a negative integer, zero, or a positive integer as the
         *         first argument is less than, equal to, or greater than the
         *         second.
         * @throws ClassCastException if the arguments' types prevent them from
         *                            being compared by this Comparator.
         */
        @Override
        public int compare(Object o1, Object o2) {
            Option opt1 = (Option) o1;
            Option opt2 = (Option) o2;

            // Keys that differ only in case compare equal. Collections.sort is stable, so such
            // options keep their getOptions order.
            return opt1.getKey().compareToIgnoreCase(opt2.getKey());
        }
    }
}
