/*
 * Each constructor runs initialize with a context direction; the setters change flags or the
 * heuristic and return the builder for chaining, and build then picks a shared or new formatter.
 */
package android.support.v4.text;

import android.text.TextDirectionHeuristic;

import java.util.Locale;

/**
 * Builder for BidiFormatter that hands back the shared DEFAULT_LTR_INSTANCE or
 * DEFAULT_RTL_INSTANCE when nothing differs from the defaults.
 */
public final class BidiFormatterBuilder {

    private int flags;
    private boolean isRtlContext;
    private TextDirectionHeuristic textDirectionHeuristic;

    public BidiFormatterBuilder() {
        // The context direction follows the default locale's layout direction at the time the
        // builder is made.
        initialize(BidiFormatter.isRtlLocale(Locale.getDefault()));
    }

    public BidiFormatterBuilder(Locale locale) {
        initialize(BidiFormatter.isRtlLocale(locale));
    }

    public BidiFormatterBuilder(boolean isRtlContext) {
        initialize(isRtlContext);
    }

    private void initialize(boolean isRtlContext) {
        this.isRtlContext = isRtlContext;
        this.textDirectionHeuristic = BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC;
        // 2 is the stereo-reset bit, so a fresh builder matches the shared instances'
        // DEFAULT_FLAGS.
        this.flags = 2;
    }

    private static BidiFormatter getDefaultInstanceFromContext(boolean isRtlContext) {
        return isRtlContext ? BidiFormatter.DEFAULT_RTL_INSTANCE
                : BidiFormatter.DEFAULT_LTR_INSTANCE;
    }

    public BidiFormatter build() {
        // The test is object identity, so an equal but distinct heuristic still gets a new
        // BidiFormatter.
        return (flags == 2) &&
                (textDirectionHeuristic == BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC)
                ? getDefaultInstanceFromContext(isRtlContext)
                : new BidiFormatter(isRtlContext, flags, textDirectionHeuristic);
    }

    public BidiFormatterBuilder setTextDirectionHeuristic(TextDirectionHeuristic heuristic) {
        // Any object other than the default heuristic makes build create a new formatter.
        this.textDirectionHeuristic = heuristic;
        return this;
    }

    public BidiFormatterBuilder stereoReset(boolean stereoReset) {
        if (stereoReset) {
            this.flags |= 2;
        } else {
            // -1 ^ 2 equals ~2, clearing only bit 2; for example flags 2 becomes 0, so build
            // returns a new formatter.
            this.flags &= -1 ^ 2;
        }

        return this;
    }
}
