/*
 * Builds the About screen by inflating its layout and putting the app version with a license line
 * in one text view. Each SocialLinks entry becomes a tappable HTML anchor, and the donate title is
 * shown as plain text. All the work happens in onCreateView, so everything is rebuilt whenever the
 * view is created again.
 */
package app.nfc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    /**
     * Attaches an empty Bundle, so getArguments later returns non-null even though it carries no
     * values.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself; attaching here as well would fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        // Each anchor's href comes from a SocialLinks field and its text from a string resource.
        // For the contact line, the address is also appended to the visible text after the title.
        String contactMailTo = "<a href='mailto:" + SocialLinks.contactEmail + "'>" + getString(R.string.email_title) + SocialLinks.contactEmail + "";
        String websiteUrl = "<a href='" + SocialLinks.websiteUrl + "'>" + getString(R.string.website_title) + "";
        String marketUrl = "<a href='" + SocialLinks.marketUrl + "'>" + getString(R.string.google_play_title) + "";
        String facebookUrl = "<a href='" + SocialLinks.facebookUrl + "'>" + getString(R.string.facebook_title) + "";
        String twitterUrl = "<a href='" + SocialLinks.twitterUrl + "'>" + getString(R.string.twitter_title) + "";
        String youtubeChannelUrl = "<a href='" + SocialLinks.youtubeUrl + "'>" + getString(R.string.youtube_title) + "";
        String donate = getString(R.string.donate_title);

        String versionName;
        try {
            // Flag 0 requests basic package info, of which only versionName is used.
            versionName = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the lookup fails, the version line ends in a space, a hyphen and a space with
            // nothing after.
            versionName = "";
        }

        String versionTitle = getResources().getString(R.string.version_title) + " - " + versionName;


        // The two newlines place the license text two lines below the version in the same view.
        String licenseText = "\n\nCopyright SampleDev 2025";

        final TextView textViewVersion = fragmentView.findViewById(R.id.textViewVersion);
        final TextView textViewContact = fragmentView.findViewById(R.id.textViewContact);
        final TextView textViewWebsite = fragmentView.findViewById(R.id.textViewWebsite);
        final TextView textViewGoogleplay = fragmentView.findViewById(R.id.textViewGoogle);
        final TextView textViewTwitter = fragmentView.findViewById(R.id.textViewTwitter);
        final TextView textViewFacebook = fragmentView.findViewById(R.id.textViewFacebook);
        final TextView textViewYoutube = fragmentView.findViewById(R.id.textViewYoutube);
        final TextView textViewDonate = fragmentView.findViewById(R.id.textViewDonate);

        textViewVersion.setText(versionTitle + licenseText);
        textViewContact.setText(Html.fromHtml(contactMailTo));
        // Without LinkMovementMethod the spans render but taps do nothing, so every link view
        // below gets the same pairing.
        textViewContact.setMovementMethod(LinkMovementMethod.getInstance());
        textViewWebsite.setText(Html.fromHtml(websiteUrl));
        textViewWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        textViewGoogleplay.setText(Html.fromHtml(marketUrl));
        textViewGoogleplay.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTwitter.setText(Html.fromHtml(twitterUrl));
        textViewTwitter.setMovementMethod(LinkMovementMethod.getInstance());
        textViewFacebook.setText(Html.fromHtml(facebookUrl));
        textViewFacebook.setMovementMethod(LinkMovementMethod.getInstance());
        textViewYoutube.setText(Html.fromHtml(youtubeChannelUrl));
        textViewYoutube.setMovementMethod(LinkMovementMethod.getInstance());
        // Set as plain text, so unlike the views above it carries no link.
        textViewDonate.setText(donate);

        return fragmentView;
    }

}
