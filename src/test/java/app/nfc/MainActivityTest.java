/*
 * Checks two things on the real activity. First, each of the eleven fare lines shows its label
 * string formatted with the matching TransitFares value, paired through three parallel arrays.
 * Second, the one menu item opens the about screen: the test checks its version text and the text
 * and single URLSpan of each link view. Back must then return to the start screen.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.TextView;

import model.TransitFares;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheElevenFareLines() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The arrays are paired by index: view i must show label i formatted with fare i.
        // Reordering one array without the others breaks the test.
        int[] lines = {R.id.infoTextOne, R.id.infoTextTwo, R.id.infoTextThree, R.id.infoTextFour, R.id.infoTextFive,
                R.id.infoTextSix, R.id.infoTextSeven, R.id.infoTextEight, R.id.infoTextNine, R.id.infoTextTen,
                R.id.infoTextEleven};
        int[] labels = {R.string.pasaje_transmilenio, R.string.pasaje_transmicable, R.string.pasaje_sitp,
                R.string.bono_tran, R.string.pasaje_prepago, R.string.pasaje_ica, R.string.pasaje_senior,
                R.string.pasaje_jac, R.string.pasaje_jai, R.string.pasaje_sencillo, R.string.bono_transmilenio};
        int[] fares = {TransitFares.transmilenioFare, TransitFares.transmicableFare, TransitFares.sitpFare,
                TransitFares.transferBonus, TransitFares.prepaidFare, TransitFares.icaFare, TransitFares.seniorFare,
                TransitFares.jacFare, TransitFares.jaiFare, TransitFares.singleFare, TransitFares.transmilenioBonus};
        for (int i = 0; i < lines.length; i++) {
            TextView line = activity.findViewById(lines[i]);
            assertEquals(activity.getString(labels[i], fares[i]), line.getText().toString());
        }
    }

    @Test
    public void menuItemShowsAboutWithVersionAndLinks() {
        // The static email is set before the activity is built so that the about screen shows this
        // address.
        SocialLinks.contactEmail = "saldo@example.com";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        // The menu callbacks are called directly on a RoboMenu, with no action bar involved.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Acerca de", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        // Idling runs the fragment transaction committed by onOptionsItemSelected.
        shadowOf(Looper.getMainLooper()).idle();

        TextView version = activity.findViewById(R.id.textViewVersion);
        assertEquals(activity.getString(R.string.version_title) + " - 1.0\n\nCopyright SampleDev 2025",
                version.getText().toString());
        // The contact link is expected to be mailto: followed by the same address shown after the
        // title.
        assertLink(activity.findViewById(R.id.textViewContact), activity.getString(R.string.email_title) + "saldo@example.com",
                "mailto:saldo@example.com");
        assertLink(activity.findViewById(R.id.textViewWebsite), activity.getString(R.string.website_title),
                SocialLinks.websiteUrl);
        assertLink(activity.findViewById(R.id.textViewGoogle), activity.getString(R.string.google_play_title),
                SocialLinks.marketUrl);
        assertLink(activity.findViewById(R.id.textViewTwitter), activity.getString(R.string.twitter_title),
                SocialLinks.twitterUrl);
        assertLink(activity.findViewById(R.id.textViewFacebook), activity.getString(R.string.facebook_title),
                SocialLinks.facebookUrl);
        assertLink(activity.findViewById(R.id.textViewYoutube), activity.getString(R.string.youtube_title),
                SocialLinks.youtubeUrl);
        TextView donate = activity.findViewById(R.id.textViewDonate);
        assertEquals(activity.getString(R.string.donate_title), donate.getText().toString());

        // Back pops the entry added by onOptionsItemSelected, which brings back the screen that
        // holds infoTextOne.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.infoTextOne));
    }

    /**
     * The text is cast to Spanned, so a link view holding plain text fails here. Its trimmed text
     * must equal the title, and it must carry exactly one URLSpan with the given URL.
     */
    private static void assertLink(TextView view, String title, String url) {
        Spanned text = (Spanned) view.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(title, text.toString().trim());
        assertEquals(1, links.length);
        assertEquals(url, links[0].getURL());
    }
}
