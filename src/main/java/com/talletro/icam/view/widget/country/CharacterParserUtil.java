/*
 * Spells Chinese characters out in Latin letters using an ICU Transliterator, which is created
 * once on first use and shared by all instances.
 */
package com.talletro.icam.view.widget.country;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into pinyin for sorting and searching country names.
 */
public class CharacterParserUtil {
	private static Transliterator hanToLatin;

	private static synchronized Transliterator getHanToLatin() {
		if (hanToLatin == null) {
			// Converts Han to pinyin, strips the accents down to ASCII and lowers the case.
			hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return hanToLatin;
	}

	/**
	 * The pinyin of each Chinese character, without tones or spaces; other characters are kept as
	 * they are. For example "中国" gives "zhongguo" and "France" stays "France".
	 */
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// Each character is transliterated on its own and trimmed, so the syllables join
				// with no spaces between them.
				buffer.append(getHanToLatin().transliterate(String.valueOf(c)).trim());
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
