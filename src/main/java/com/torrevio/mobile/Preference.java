/*
 * Enum names serve as SharedPreferences keys through toString, and getDefaultKey appends _DEFAULT,
 * so QUIZ_SIZE gives QUIZ_SIZE_DEFAULT.
 */
package com.torrevio.mobile;

/**
 * Constant preference values
 *
 */
public enum Preference {
	ANSWER_MODE,
	
	ASK_FOR_QUIZ_FIELD,
	
	GROUP,
	
	ORDER_TYPE,
	
	PRACTICE_FIELD,
	
	QUIZ_SIZE,
	
	SOUND_MODE,
	
	STORED_DATASET_VERSION,
	
	STORED_DATASET_LOCALE,
	
	TIMER,

	USER_LEVEL,
	
	USER_LEVEL_LABEL,
	
	VIBRATE_MODE; 
	
	public static final String DEFAULT_POSTFIX="_DEFAULT";
	
	public String getDefaultKey(){
		return toString() + DEFAULT_POSTFIX;
	}
}
