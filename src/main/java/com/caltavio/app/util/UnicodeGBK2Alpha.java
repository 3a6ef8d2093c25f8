package com.caltavio.app.util;

/**
 * Pinyin initials of Chinese text.
 */
public class UnicodeGBK2Alpha {

    /**
     * The lower-case initial of each character's pinyin, e.g. 北京 gives "bj". Other characters are
     * kept, lower-cased.
     */
    public static String getSimpleCharsOfString(String str) {
        CharacterParser parser = CharacterParser.getInstance();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(parser.getSelling(String.valueOf(str.charAt(i))).charAt(0));
        }
        return sb.toString();
    }
}
