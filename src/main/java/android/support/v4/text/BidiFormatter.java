package android.support.v4.text;

import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Bidi wrapper for a string given a base context direction (isRtlContext) and flags; bit 2 of
 * flags turns on the mark placed before the text.
 */
public final class BidiFormatter {

    // Must be initialised before the shared instances below
    static TextDirectionHeuristic DEFAULT_TEXT_DIRECTION_HEURISTIC = TextDirectionHeuristics.FIRSTSTRONG_LTR;
    static final BidiFormatter DEFAULT_LTR_INSTANCE = new BidiFormatter(false,
            BidiFormatter.DEFAULT_FLAGS, BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC);
    private final static int DIR_LTR = -1;
    private final static int DIR_RTL = 1;
    private final static int DIR_UNKNOWN = 0;
    static final BidiFormatter DEFAULT_RTL_INSTANCE = new BidiFormatter(true,
            BidiFormatter.DEFAULT_FLAGS, BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC);
    /**
     * These five are Unicode bidi controls: LRE and RLE open a left-to-right or right-to-left
     * embedding, PDF closes it, and LRM and RLM are the marks.
     */
    private final static char LRE = '\u202a';
    private final static char LRM = '\u200e';
    private final static char PDF = '\u202c';
    private final static char RLE = '\u202b';
    private final static char RLM = '\u200f';
    private static final int FLAG_STEREO_RESET = 2;
    private static final int DEFAULT_FLAGS = 2;
    private final static String EMPTY_STRING = "";
    private final boolean isRtlContext;
    private final int flags;
    private final TextDirectionHeuristic defaultTextDirectionHeuristic;

    BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic defaultTextDirectionHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.defaultTextDirectionHeuristic = defaultTextDirectionHeuristic;
    }


    public static BidiFormatter getInstance() {
        return new BidiFormatterBuilder().build();
    }

    public static BidiFormatter getInstance(Locale locale) {
        return new BidiFormatterBuilder(locale).build();
    }

    public static BidiFormatter getInstance(boolean isRtlContext) {
        return new BidiFormatterBuilder(isRtlContext).build();
    }

    // Mark appended after the text
    private String markAfter(String word, TextDirectionHeuristic heuristic) {
        // Returns LRM_STRING when the context is left-to-right and the text is right-to-left or
        // ends right-to-left, RLM_STRING in the mirrored case, and otherwise the empty string.
        boolean isRtl = heuristic.isRtl(word, 0, word.length());
        return !isRtlContext && (isRtl || getExitDir(word) == DIR_RTL) ? LRM_STRING
                : (isRtlContext && (!isRtl
                || getExitDir(word) == DIR_LTR)) ? RLM_STRING : EMPTY_STRING;
    }

    static boolean isRtlLocale(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    private static int getExitDir(String word) {
        return new DirectionalityEstimator(word, false).getExitDir();
    }

    // Mark placed before the text
    private String markBefore(String text, TextDirectionHeuristic heuristic) {
        boolean isRtl = heuristic.isRtl(text, 0, text.length());
        return !isRtlContext && (isRtl || getEntryDir(text) == DIR_RTL) ? LRM_STRING
                : (isRtlContext && (!isRtl
                || getEntryDir(text) == DIR_LTR)) ? RLM_STRING : EMPTY_STRING;
    }

    private static int getEntryDir(String text) {
        return new DirectionalityEstimator(text, false).getEntryDir();
    }

    public String unicodeWrap(String text, TextDirectionHeuristic heuristic) {
        return unicodeWrap(text, heuristic, true);

    }

    /**
     * Output is prefix mark, embedding open, word, embedding close, suffix mark. The embedding
     * pair appears only when the text direction differs from the context, and the prefix only when
     * bit 2 of flags is set and withMarks is true.
     */
    public String unicodeWrap(String word, TextDirectionHeuristic heuristic, boolean withMarks) {
        boolean isRtl = heuristic.isRtl(word, 0, word.length());
        StringBuilder str = new StringBuilder();
        if (getStereoReset() && (withMarks)) {
            str.append(markBefore(word, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        if (isRtl != isRtlContext) {
            str.append(isRtl ? RLE : LRE);
            str.append(word);
            str.append(PDF);
        } else {
            str.append(word);
        }

        if (withMarks) {
            str.append(markAfter(word, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        return str.toString();
    }


    public String unicodeWrap(String word, boolean withMarks) {
        return unicodeWrap(word, defaultTextDirectionHeuristic, withMarks);
    }

    /**
     * These are set after DEFAULT_LTR_INSTANCE and DEFAULT_RTL_INSTANCE, so no static initializer
     * above may call the mark helpers; those helpers only run from instance calls after class init.
     */
    private final static String LRM_STRING = Character.toString(LRM);
    private final static String RLM_STRING = Character.toString(RLM);

    public boolean isRtl(String text) {
        return defaultTextDirectionHeuristic.isRtl(text, 0, text.length());
    }

    public String unicodeWrap(String text) {
        return unicodeWrap(text, defaultTextDirectionHeuristic, true);

    }

    public boolean isRtlContext() {
        return isRtlContext;
    }

    public boolean getStereoReset() {
        // True with the default flags of 2.
        return (flags & FLAG_STEREO_RESET) != 0;
    }

}
