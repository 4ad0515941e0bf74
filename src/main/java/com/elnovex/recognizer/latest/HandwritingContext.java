/*
 * Collects strokes through addStroke and drops them with clear. Input type, language and character
 * set are set through the nested constants and CharacterSet flags. It is Disposable.
 */
package com.elnovex.recognizer.latest;

import com.elnovex.util.Disposable;

public interface HandwritingContext extends Disposable {

	void addStroke(Stroke stroke);

	void clear();
	
	void setInputType(int type);

	class InputType {
		public static final int SINGLE_CHARACTER   = 1 ;
		public static final int SINGLE_LINE        = 2 ;
		public static final int SINGLE_ENGLISH_WORD= 3 ;
		public static final int MULTIPLE_LINE      = 4 ;
	}
	
	void setLanguage(int language);

	class Language {
		public static final int SIMPLIFIED_CHINESE  = 0 ;
		public static final int TRADICTIONAL_CHINESE= 1 ;
		public static final int ENGLISH             = 2 ;
	}

	/**
	 * Takes a bitmask built from CharacterSet constants.
	 */
	void setCharacterSet(int characterSet);

}
