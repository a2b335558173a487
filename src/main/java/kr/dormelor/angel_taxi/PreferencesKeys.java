/*
 * String constants naming the shared-preferences file and the keys stored in it, such as the
 * first-launch flag.
 */
package kr.dormelor.angel_taxi;

public final class PreferencesKeys {
	public static final String KEY_PREF_NAME = "preferences_angel_taxi";
	public static final String KEY_FIRST_LAUNCH = "preferences_first_launch";
	public static final String KEY_CONTACT_NUM_1 = "preferences_contact_num_1";
	public static final String KEY_CONTACT_NUM_2 = "preferences_contact_num_2";
}
