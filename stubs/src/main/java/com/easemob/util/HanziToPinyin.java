// Stand-in for the chat SDK's com.easemob.util.HanziToPinyin (splitting a name into tokens with
// the pinyin of its Chinese characters), written from the app's calls. The pinyin comes from
// pinyin4j (com.belerweb:pinyin4j).
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/** LATIN, PINYIN or UNKNOWN. */
		public int type;
		/** The text of the name this token covers. */
		public String source;
		/** Its reading: the pinyin (upper case, no tones) of a Chinese character, else the source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static final HanziToPinyin instance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/**
	 * One token per Chinese character, one per run of Latin letters and digits, and one per other
	 * character; spaces only separate runs. An empty or null input gives an empty list.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			flushLatin(latin, tokens);
			if (Character.isWhitespace(c)) {
				continue;
			}
			String pinyin = toPinyin(c);
			String source = String.valueOf(c);
			tokens.add(pinyin != null ? new Token(Token.PINYIN, source, pinyin) : new Token(Token.UNKNOWN, source, source));
		}
		flushLatin(latin, tokens);
		return tokens;
	}

	private static void flushLatin(StringBuilder latin, ArrayList<Token> tokens) {
		if (latin.length() > 0) {
			String text = latin.toString();
			tokens.add(new Token(Token.LATIN, text, text));
			latin.setLength(0);
		}
	}

	/** The first reading of a Chinese character, or null for any other character. */
	private synchronized String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
