/*
 * Holds the link targets AboutFragment turns into anchors; fields are public, static and not
 * final, so other code may replace them.
 */
package app.nfc;

public abstract class SocialLinks {

	public static String contactEmail = "";
	public static String websiteUrl = "http://www.sampledev.example";
	public static String twitterUrl = "https://www.twitter.com/sampledev";
	public static String facebookUrl = "https://www.facebook.com/SampleDev";
	public static String youtubeUrl = "http://www.youtube.com/@SampleDev";
	public static String marketUrl = "market://search?q=pub:SampleDev";
	public static String emptyLink = "";

}
