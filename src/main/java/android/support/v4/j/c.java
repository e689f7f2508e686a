package android.support.v4.j;

import android.text.TextDirectionHeuristic;

import java.util.Locale;

/**
 * Builder for a_2 that hands back the shared l or m when nothing differs from the defaults.
 */
public final class c {

    private int b;
    private boolean a;
    private TextDirectionHeuristic c;

    public c() {
        b(a_2.c(Locale.getDefault()));
    }

    public c(Locale locale) {
        b(a_2.c(locale));
    }

    public c(boolean isRtlContext) {
        b(isRtlContext);
    }

    private void b(boolean isRtlContext) {
        this.a = isRtlContext;
        this.c = a_2.a;
        this.b = 2;
    }

    private static a_2 c(boolean isRtlContext) {
        return isRtlContext ? a_2.m
                : a_2.l;
    }

    public a_2 a() {
        // The test is object identity, so an equal but distinct heuristic still gets a new a_2.
        return (b == 2) &&
                (c == a_2.a)
                ? c(a)
                : new a_2(a, b, c);
    }

    public c a(TextDirectionHeuristic heuristic) {
        this.c = heuristic;
        return this;
    }

    public c a(boolean stereoReset) {
        if (stereoReset) {
            this.b |= 2;
        } else {
            // -1 ^ 2 is ~2, which clears bit 2 only.
            this.b &= -1 ^ 2;
        }

        return this;
    }
}
