package kr.dormelor.angel_taxi;

/**
 * Process-wide options shared by the screens.
 */
public class CommonOptions {
	/** Off only after the user rejects turning location on. */
	public static boolean useLocationService = true;

	/** Bit flags from the server; each feature asks isActivated for its own bits. */
	public static int activationCode = 0;

	/** The 3G data warning the server sent with the last sponsorship, or null. */
	public static String info3GDataWarning = null;

	public enum InformationType {
		STOLEN_TAXI,
		INVALID_TAXI,
		NEWS,
		WARNING_3G_DATA,
	}

	/** True when all bits of flag are set in the activation code; 0 activates nothing. */
	public static boolean isActivated(int flag) {
		return flag != 0 && (activationCode & flag) == flag;
	}

	public static String getRGeoCodeAPIKey() {
		return SecretValues.DormeLorKey;
	}
}
