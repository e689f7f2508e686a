package android.support.v4.j;

import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Bidi wrapper for a string given a base context direction (n) and flags (o); bit 2 of o turns on
 * the mark placed before the text.
 */
public final class a_2 {

    // Must be initialised before the shared instances below
    static TextDirectionHeuristic a = TextDirectionHeuristics.FIRSTSTRONG_LTR;
    static final a_2 l = new a_2(false,
            2, a_2.a);
    private final static int q = -1;
    private final static int s_2 = 1;
    private final static int r = 0;
    static final a_2 m = new a_2(true,
            2, a_2.a);
    /**
     * These five are Unicode bidi controls: b and c open a left-to-right or right-to-left
     * embedding, d closes it, and e and f are the LRM and RLM marks.
     */
    private final static char b = '\u202a';
    private final static char e = '\u200e';
    private final static char d = '\u202c';
    private final static char c = '\u202b';
    private final static char f = '\u200f';
    private static final int j = 2;
    private static final int k_2 = 2;
    private final static String i = "";
    private final boolean n;
    private final int o;
    private final TextDirectionHeuristic p;

    a_2(boolean isRtlContext, int flags, TextDirectionHeuristic defaultTextDirectionHeuristic) {
        this.n = isRtlContext;
        this.o = flags;
        this.p = defaultTextDirectionHeuristic;
    }


    public static a_2 a() {
        return new c().a();
    }

    public static a_2 a(Locale locale) {
        return new c(locale).a();
    }

    public static a_2 a(boolean isRtlContext) {
        return new c(isRtlContext).a();
    }

    // Mark appended after the text
    private String b(String word, TextDirectionHeuristic heuristic) {
        // Returns g when the context is left-to-right and the text is right-to-left or c(word)
        // gives s_2, h in the mirrored case with q, and otherwise the empty string.
        boolean isRtl = heuristic.isRtl(word, 0, word.length());
        return !n && (isRtl || c(word) == s_2) ? g
                : (n && (!isRtl
                || c(word) == q)) ? h : i;
    }

    static boolean c(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale) == 1;
    }

    private static int c(String word) {
        return new d(word, false).b();
    }

    // Mark placed before the text
    private String c(String text, TextDirectionHeuristic heuristic) {
        boolean isRtl = heuristic.isRtl(text, 0, text.length());
        return !n && (isRtl || d(text) == s_2) ? g
                : (n && (!isRtl
                || d(text) == q)) ? h : i;
    }

    private static int d(String text) {
        return new d(text, false).a();
    }

    public String a(String text, TextDirectionHeuristic heuristic) {
        return a(text, heuristic, true);

    }

    /**
     * Output is prefix mark, embedding open, word, embedding close, suffix mark. The embedding
     * pair appears only when the text direction differs from the context, and the prefix only when
     * bit 2 of o is set and withMarks is true.
     */
    public String a(String word, TextDirectionHeuristic heuristic, boolean withMarks) {
        boolean isRtl = heuristic.isRtl(word, 0, word.length());
        StringBuilder str = new StringBuilder();
        if (c() && (withMarks)) {
            str.append(c(word, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        if (isRtl != n) {
            str.append(isRtl ? c : b);
            str.append(word);
            str.append(d);
        } else {
            str.append(word);
        }

        if (withMarks) {
            str.append(b(word, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }

        return str.toString();
    }


    public String a(String word, boolean withMarks) {
        return a(word, p, withMarks);
    }

    /**
     * These are set after l and m, so no static initializer above may call the mark helpers; those
     * helpers only run from instance calls after class init.
     */
    private final static String g = Character.toString(e);
    private final static String h = Character.toString(f);

    public boolean a(String text) {
        return p.isRtl(text, 0, text.length());
    }

    public String b(String text) {
        return a(text, p, true);

    }

    public boolean b() {
        return n;
    }

    public boolean c() {
        // True with the default flags of 2.
        return (o & j) != 0;
    }

}
