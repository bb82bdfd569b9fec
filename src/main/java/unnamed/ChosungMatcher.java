/*
 * Tests whether a filter appears in a string, where a filter character from the consonants table
 * matches any Hangul syllable whose leading consonant is that character. Any other character must
 * match exactly.
 */
package unnamed;

public class ChosungMatcher {

    private static final char consonants[] = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ',
            'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ',
            'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * Null input, or a filter longer than toMatch, gives false, and an empty filter gives true.
     * Before the first match, non-matching characters are skipped. After one, the next mismatch
     * ends the scan, so the match must be a contiguous run. For "가나다", "ㄴㄷ" matches; "ㄱㄷ" fails at
     * '나'.
     */
    public static boolean matchChosung(String toMatch, String filter) {
        boolean is_matched = false;
        if (toMatch != null && filter != null && filter.length() <= toMatch.length()) {
            int i = 0;
            int j = 0;
            while (j < toMatch.length() && i < filter.length()) {
                if (isHangulSyllable(toMatch.charAt(j)) && isConsonant(filter.charAt(i))) {
                    if (filter.charAt(i) == toConsonant(toMatch.charAt(j))) {
                        j++;
                        i++;
                    } else {
                        if (i > 0) {
                            break;
                        }
                        j++;
                    }
                } else if (filter.charAt(i) == toMatch.charAt(j)) {
                    j++;
                    i++;
                } else {
                    if (i > 0) {
                        break;
                    }
                    j++;
                }
            }
            if (i == filter.length())
                is_matched = true;
        }
        return is_matched;
    }

    private static boolean isHangulSyllable(char ch) {
        return ch >= 0xAC00 && ch <= 0xD7A3;
    }

    private static boolean isConsonant(char ch) {
        boolean is_consonant = false;
        for (char consonant : consonants) {
            if (ch == consonant) {
                is_consonant = true;
                break;
            }
        }
        return is_consonant;
    }

    // initial consonant index = syllable offset / (21 vowels * 28 finals)
    private static char toConsonant(char syllable) {
        // Only reached for syllables in 0xAC00 to 0xD7A3, so cho lies in 0 to 18. For example,
        // offset 1176 / 588 gives 2, which is 'ㄴ'.
        syllable = (char) (syllable - 0xAC00);

        int cho = syllable / (21 * 28);
        return consonants[cho];
    }
}
