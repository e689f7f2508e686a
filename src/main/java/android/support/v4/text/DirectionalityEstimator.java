package android.support.v4.text;

/**
 * Finds the direction a text starts in (getEntryDir) and ends in (getExitDir) from its strong
 * characters: 1 right-to-left, -1 left-to-right, 0 none found. An embedding or override control
 * counts as its own direction and what it encloses, up to the matching pop, is skipped. With
 * isHtml, markup tags and character entities are skipped.
 */
final class DirectionalityEstimator {

    private final String text;
    private final boolean isHtml;

    DirectionalityEstimator(String text, boolean isHtml) {
        this.text = text;
        this.isHtml = isHtml;
    }

    int getEntryDir() {
        return scan(true);
    }

    int getExitDir() {
        return scan(false);
    }

    private int scan(boolean first) {
        int depth = 0;
        int last = 0;
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (isHtml && (ch == '<' || ch == '&')) {
                int end = text.indexOf(ch == '<' ? '>' : ';', i);
                if (end > i) {
                    i = end + 1;
                    continue;
                }
            }
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            byte type = Character.getDirectionality(cp);
            if (type == Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT) {
                if (depth > 0) {
                    depth--;
                }
                continue;
            }
            int dir = direction(type);
            if (depth == 0 && dir != 0) {
                if (first) {
                    return dir;
                }
                last = dir;
            }
            if (type == Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING
                    || type == Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE
                    || type == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                    || type == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                depth++;
            }
        }
        return last;
    }

    private static int direction(byte type) {
        switch (type) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            return -1;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            return 1;
        default:
            return 0;
        }
    }
}
