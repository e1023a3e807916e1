package Leo.utils;

/**
 * Text checks of GetFitFont, which picks the font a text run is shown with.
 */
public class StringUtil {

	/**
	 * True when every character of the text can be shown by a common font: no private-use symbol
	 * (as Wingdings bullets are stored), no unassigned code point and no control character but
	 * white space.
	 */
	public static boolean CheckCharacter(String text) {
		// null fails; an empty text passes.
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Checked one UTF-16 unit at a time; a surrogate half has type SURROGATE and passes.
			char c = text.charAt(i);
			int type = Character.getType(c);
			if (type == Character.PRIVATE_USE || type == Character.UNASSIGNED
					|| (type == Character.CONTROL && !Character.isWhitespace(c))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the name is written in English, that is in printable ASCII only, e.g. "Arial".
	 */
	public static boolean CheckTextEn(String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// 0x20 to 0x7E is space to tilde, so a tab or any accented letter makes the name
			// non-English.
			if (c < 0x20 || c > 0x7E) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the text holds at least one Chinese character.
	 */
	public static boolean CheckTextCh(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}
}
