/*
 * Runs MainActivity and its balance fragment under Robolectric, with IsoDep shadowed so that
 * transceive replays queued byte answers. The tests cover the NFC status display, the foreground
 * dispatch setup, the settings buttons, how a balance is shown, and the history table. For the
 * history they check its order, its ten-row limit, that it survives recreation and that it can be
 * cleared. They also check that intents that do not match, and reads that fail, change nothing.
 * setUp empties the shared queue and runs AsyncTask work inline, so each tap finishes before its
 * assertions run.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import model.TransitFares;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardBalanceFragmentTest.CardShadow.class)
public class CardBalanceFragmentTest {

    /** Stands in for the card: each transceive takes the next answer; with none left the card is gone. */
    @Implements(IsoDep.class)
    public static class CardShadow extends ShadowIsoDep {
        /**
         * The queue is static, so it would carry answers from one test into the next without the
         * clear in setUp. Answers are used first in, first out, in the order a read asks for them.
         */
        static final Queue<byte[]> answers = new ArrayDeque<>();

        @Implementation
        @Override
        protected byte[] transceive(byte[] request) throws IOException {
            byte[] answer = answers.poll();
            if (answer == null) {
                throw new IOException("card removed");
            }
            return answer;
        }
    }

    @Before
    public void setUp() {
        CardShadow.answers.clear();
        // This runs the background part of a read on the calling thread. tap then idles the main
        // looper to run whatever that read posts back to the UI.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The adapter is touched only when the NFC feature is set. setup() runs the activity through
     * create, start and resume, so the state set at resume is in place.
     */
    private static ActivityController<MainActivity> start(boolean hasReader, boolean readerOn) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, hasReader);
        if (hasReader) {
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(readerOn);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One reading gives the table two children, so row 0 is not a reading. Readings start at row
     * 1, newest first.
     */
    private static String cell(TableLayout table, int row, int id) {
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * newIntent goes through MainActivity.onNewIntent into the fragment's handleNfcIntent. The
     * idle then runs the UI work the read posted.
     */
    private static void tap(ActivityController<MainActivity> controller, Intent intent) {
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A mock tag with id {1}, one technology and one empty extras Bundle. The caller picks the
     * action, so tests can send both NDEF and TECH intents.
     */
    private static Intent tag(String action, int tech) {
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{tech}, new Bundle[]{new Bundle()}, 1);
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Queues a card's answers (serial in bytes 8..15 of the first, big-endian balance first in the second). */
    private static Intent card(int serialEnd, int balance) {
        byte[] serialAnswer = new byte[18];
        serialAnswer[8] = (byte) 0xAB;
        serialAnswer[15] = (byte) serialEnd;
        CardShadow.answers.add(serialAnswer);
        CardShadow.answers.add(ByteBuffer.allocate(6).putInt(balance).array());
        return tag(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.ISO_DEP);
    }

    /**
     * The icon is matched by the drawable resource it was created from. The text only has to
     * contain the given words.
     */
    private static void assertStatus(MainActivity activity, int icon, String words) {
        ImageView image = activity.findViewById(R.id.nfcStatusImage);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(text(activity, R.id.nfcStatusText).contains(words));
    }

    /**
     * With no NFC feature there is no reader to turn on, so the settings button is hidden.
     */
    @Test
    public void nfcStatusWithoutReaderHidesSettingsButton() {
        MainActivity activity = start(false, false).get();
        assertStatus(activity, R.drawable.sad_smile_icon, "no tiene lector NFC");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_nfcsettings).getVisibility());
    }

    /**
     * Foreground dispatch must be enabled for this activity with IsoDep first in its tech list.
     * Its PendingIntent must target MainActivity with FLAG_ACTIVITY_SINGLE_TOP as the only flag,
     * so a tap reaches onNewIntent of the running activity. Pausing must disable dispatch for the
     * same activity.
     */
    @Test
    public void nfcStatusWithReaderOnDispatchesToActivityAndOff() {
        ActivityController<MainActivity> on = start(true, true);
        MainActivity activity = on.get();
        ShadowNfcAdapter reader = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertStatus(activity, R.drawable.happy_smile_icon, "Acerque una tarjeta");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_nfcsettings).getVisibility());
        assertSame(activity, reader.getEnabledActivity());
        assertEquals(IsoDep.class.getName(), reader.getTechLists()[0][0]);
        Intent back = shadowOf(reader.getIntent()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        on.pause();
        assertSame(activity, reader.getDisabledActivity());

        assertStatus(start(true, false).get(), R.drawable.neutral_smile_icon, "esta desactivado");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the null afterwards means Cancel
     * started nothing.
     */
    @Test
    public void settingsButtonOpensNfcSettingsAndCancelDoesNothing() {
        MainActivity activity = start(true, false).get();
        activity.findViewById(R.id.btn_nfcsettings).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Worked values with integer division: 9100 / 3200 gives 2 TransMilenio and 2 TransmiCable
     * trips, and 9100 / 3000 gives 3 SITP trips. The history cell must be today's date as
     * dd/MM/yyyy, then a newline, then two digits, a colon and two digits.
     */
    @Test
    public void readingACardShowsItsBalanceAndAddsItToTheHistory() {
        ActivityController<MainActivity> controller = start(false, false);
        tap(controller, card(0x07, 9100));
        MainActivity activity = controller.get();

        assertEquals("ab00000000000007", text(activity, R.id.serialText));
        assertEquals("$9100", text(activity, R.id.balanceValueText));
        assertEquals("Su saldo es: $9100", text(activity, R.id.balanceText));
        assertEquals("Pasajes TransMilenio: " + 9100 / TransitFares.transmilenioFare,
                text(activity, R.id.transmilenioTripsText));
        assertEquals("Pasajes TransmiCable: " + 9100 / TransitFares.transmicableFare,
                text(activity, R.id.transmicableTripsText));
        assertEquals("Pasajes SITP: " + 9100 / TransitFares.sitpFare, text(activity, R.id.sitpTripsText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balanceContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balanceCard).getVisibility());

        TableLayout table = activity.findViewById(R.id.historyTable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historyCard).getVisibility());
        assertEquals(2, table.getChildCount());
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(cell(table, 1, R.id.dateTimeText).matches(today + "\\n\\d\\d:\\d\\d"));
        assertEquals("ab00000000000007", cell(table, 1, R.id.rowSerialText));
        assertEquals("$9100", cell(table, 1, R.id.rowBalanceText));
    }

    /**
     * Readings are listed newest first. After eleven readings (balances 1000 to 11000) the table
     * has 11 children, which is ten readings plus row 0. The oldest reading, 1000, is dropped, so
     * row 1 is $11000 and row 10 is $2000. The rows come back after recreate, so the history is
     * stored beyond the activity. Clear removes every child, including row 0, and hides the
     * history card.
     */
    @Test
    public void historyKeepsTheTenNewestReadingsUntilCleared() {
        ActivityController<MainActivity> controller = start(false, false);
        tap(controller, card(0x01, 1000));
        tap(controller, card(0x02, 2000));
        TableLayout table = controller.get().findViewById(R.id.historyTable);
        assertEquals("ab00000000000002", cell(table, 1, R.id.rowSerialText));
        assertEquals("ab00000000000001", cell(table, 2, R.id.rowSerialText));

        for (int i = 3; i <= 11; i++) {
            tap(controller, card(i, 1000 * i));
        }
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        table = activity.findViewById(R.id.historyTable);
        assertEquals(11, table.getChildCount());
        assertEquals("$11000", cell(table, 1, R.id.rowBalanceText));
        assertEquals("$2000", cell(table, 10, R.id.rowBalanceText));

        activity.findViewById(R.id.clearHistoryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, table.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.historyCard).getVisibility());
    }

    /**
     * The first read makes the history non-empty, so any added row would show up in the child
     * count.
     */
    @Test
    public void wrongMimeOtherTagsAndFailedReadsAddNothing() {
        ActivityController<MainActivity> controller = start(false, false);
        tap(controller, card(0x01, 1000));
        MainActivity activity = controller.get();
        TableLayout table = activity.findViewById(R.id.historyTable);

        card(0x02, 2000);
        // The answers queued just above stay untouched, which shows that neither the NDEF intent
        // with MIME type application/json nor the NFC_A tag triggers any transceive. After the
        // NDEF intent the balance container is expected to be hidden.
        tap(controller, tag(NfcAdapter.ACTION_NDEF_DISCOVERED, TagTechnology.ISO_DEP).setType("application/json"));
        assertEquals(View.GONE, activity.findViewById(R.id.balanceContainer).getVisibility());
        tap(controller, tag(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.NFC_A));
        assertEquals(2, CardShadow.answers.size());
        assertEquals(2, table.getChildCount());

        CardShadow.answers.clear();
        // With the queue empty, the first transceive throws IOException, and the balance card must
        // end up hidden with no row added.
        tap(controller, tag(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.ISO_DEP));
        assertEquals(View.GONE, activity.findViewById(R.id.balanceCard).getVisibility());
        assertEquals(2, table.getChildCount());

        byte[] statusWordOnly = {(byte) 0x90, 0x00};
        // Both reads meet answers of only two bytes, too short for a serial at bytes 8..15 or a
        // four-byte balance. Neither read may show a balance or add a row.
        CardShadow.answers.addAll(Arrays.asList(statusWordOnly, statusWordOnly, new byte[18], statusWordOnly));
        tap(controller, tag(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.ISO_DEP));
        tap(controller, tag(NfcAdapter.ACTION_TECH_DISCOVERED, TagTechnology.ISO_DEP));
        assertEquals(View.GONE, activity.findViewById(R.id.balanceCard).getVisibility());
        assertEquals(2, table.getChildCount());
    }
}
