/*
 * Mutable static app settings: font asset path, two API base addresses, site links, database file
 * name, a sender ID and notification IDs.
 */
package ir.jalvetia;

public class Globals {
	public static String appFont = "fonts/yekan.ttf";

	public static String apiUrl = "http://app.mealhub.example/";
	public static String apiUrl_alt = "http://www.mealhub.example:8007/";

	public static String siteUrl = "http://www.mealhub.example";
	public static String siteTerms = "http://mealhub.example/TermsAndConditions";
	/**
	 * Concatenated once at class load, so later changes to siteUrl do not update it.
	 */
	public static String aboutUs = siteUrl + "/About_us";

	public static String dbNAME = "db_v1.sqlite";

	public static String SENDER_ID = "YOUR_SENDER_ID";

	public static int ALARM_Notification_ID = 100;
	public static int Notification_ID = 200;
}
