/*
 * Exposes one public static string constant named DormeLorKey.
 */
package kr.dormelor.angel_taxi;

public class SecretValues {
	public static final String DormeLorKey = "YOUR_DORMELOR_KEY";
}
