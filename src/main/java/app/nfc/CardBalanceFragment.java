/*
 * Reads the balance of a contactless transit card over ISO-DEP and keeps a short history of reads.
 * onResume reports whether NFC exists and is on, then enables foreground dispatch; onPause turns
 * it off. handleNfcIntent takes a tag intent and, for a suitable tag, starts a BalanceReadTask.
 * The task talks to the card off the UI thread, then shows serial, balance and trips left and
 * saves the read. Reads live as JSON under one SharedPreferences key. Every save or clear reloads
 * them into history and posts to historyHandler, which rebuilds the table.
 */
package app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import model.TransactionRecord;
import model.TransitFares;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardBalanceFragment extends Fragment {

    /**
     * These view fields stay null until onCreateView binds them, so showNfcStatus, historyHandler
     * and BalanceReadTask results must only arrive after the view exists.
     */
    private TextView nfcStatusText;
    private ImageView nfcStatusImage;
    private FrameLayout balanceContainer;
    private TableLayout historyTable;
    private CardView balanceCard;
    private CardView historyCard;
    private TextView serialText;
    private TextView balanceValueText;
    private TextView infoTextOne;
    private TextView infoTextTwo;
    private TextView infoTextThree;
    private TextView infoTextFour;
    private TextView infoTextFive;
    private TextView infoTextSix;
    private TextView infoTextSeven;
    private TextView infoTextEight;
    private TextView infoTextNine;
    private TextView infoTextTen;
    private TextView infoTextEleven;
    private TextView balanceText;

    private TextView transmilenioTripsText;
    private TextView transmicableTripsText;
    private TextView sitpTripsText;
    private Button nfcSettingsButton;
    private Button cancelButton;
    private ImageView clearHistoryButton;

    /**
     * Looked up in onCreateView and again on every onResume; it is null on devices without NFC,
     * which onPause checks before disabling dispatch.
     */
    private NfcAdapter nfcAdapter;
    /**
     * In-memory list of saved reads, newest first. refreshHistory replaces it, and addHistoryEntry
     * prepends to it, so it must already exist; onCreateView ensures this by calling
     * refreshHistory.
     */
    private Vector history;

    /**
     * Maps one of three status keys to an icon and a message; any other key changes nothing. Only
     * no_nfc touches the settings button, hiding it.
     */
    private void showNfcStatus(String status) {

        switch (status) {
            case "no_nfc":
                nfcStatusImage.setImageResource(R.drawable.sad_smile_icon);
                nfcStatusText.setText("Su dispositivo no tiene lector NFC por lo cual no se podra leer el saldo de las tarjetas.");
                nfcSettingsButton.setVisibility(View.GONE);
                break;
            case "ok_nfc":
                nfcStatusImage.setImageResource(R.drawable.happy_smile_icon);
                nfcStatusText.setText("Acerque una tarjeta de Transmilenio(Tullave) a la parte trasera del dispositivo y no la mueva por unos segundos.");
                break;
            case "desactivado_nfc":
                nfcStatusImage.setImageResource(R.drawable.neutral_smile_icon);
                nfcStatusText.setText("Su dispositivo cuenta con lector NFC pero esta desactivado. Para activarlo ingrese a las opciones del NFC y activelo.");
                break;
        }
    }

    /**
     * Stores an empty string instead of removing the key. loadHistory then hits a JSONException,
     * returns an empty list, and the handler hides the history card.
     */
    private void clearHistory() {

        SharedPreferences prefs = requireContext().getSharedPreferences("com.sampledev.consultasaldotransmilenio.PREFERENCE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history", "");
        // commit writes synchronously before returning, on the UI thread here, and the reload
        // below then reads the cleared value.
        editor.commit();

        refreshHistory();
    }

    /**
     * Expects an object whose history array holds entries with fecha, hora, serial and saldo, and
     * turns each into a TransactionRecord in stored order. A missing or malformed value, including
     * the empty default, ends in a JSONException. Entries parsed before the failure are kept and
     * the rest are skipped.
     */
    private List loadHistory() {
        List list = new Vector();

        SharedPreferences prefs = requireContext().getSharedPreferences("com.sampledev.consultasaldotransmilenio.PREFERENCE",
                Context.MODE_PRIVATE);

        String jString = prefs.getString("history", "");

        try {
            JSONObject jObj = new JSONObject(jString);

            JSONArray jsonArray = jObj.getJSONArray("history");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jEntry = jsonArray.getJSONObject(i);
                TransactionRecord tr = new TransactionRecord();
                tr.setDate(jEntry.getString("fecha"));
                tr.setTime(jEntry.getString("hora"));
                tr.setSerial(jEntry.getString("serial"));
                tr.setBalance(jEntry.getInt("saldo"));
                list.add(tr);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static CardBalanceFragment newInstance() {
        CardBalanceFragment fragment = new CardBalanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // no-op
        }
    };

    /**
     * Opens the system NFC settings screen so the user can switch the reader on.
     */
    private View.OnClickListener nfcSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
    };

    /**
     * Empties the table before reloading because the handler only appends rows. Without the clear,
     * every refresh would duplicate the list. The message is queued, so the rows appear after the
     * current call returns.
     */
    private void refreshHistory() {
        history = new Vector();

        historyTable.removeAllViews();

        history.addAll(loadHistory());

        historyHandler.sendMessage(historyHandler.obtainMessage());
    }

    /**
     * Worked example: with ten reads stored, a new read makes eleven in memory. The loop stops
     * after the first ten, so the oldest is not saved and the reload shows ten.
     */
    private void addHistoryEntry(TransactionRecord tr) {

        SharedPreferences prefs = requireContext().getSharedPreferences("com.sampledev.consultasaldotransmilenio.PREFERENCE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        JSONObject jObj = new JSONObject();
        JSONArray jArr = new JSONArray();

        // Prepending keeps newest first, so the cap in the loop drops the oldest entry.
        history.add(0, tr);

        // Only the 10 newest entries are stored
        int counter = 0;
        for (Object entry : history) {
            TransactionRecord trTemp = (TransactionRecord) entry;
            counter++;
            jArr.put(trTemp.toJson());
            if (counter >= 10) {
                break;
            }
        }

        try {
            jObj.put("history", jArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        editor.putString("history", jObj.toString());
        editor.commit();

        // Reloading replaces history with what was just saved, so the in-memory list is trimmed to
        // the cap as well.
        refreshHistory();
    }

    /**
     * Routes tag intents to this activity while it is in the foreground. The PendingIntent targets
     * the same activity class with SINGLE_TOP, so a running instance receives it through
     * onNewIntent instead of a new copy being stacked. FLAG_MUTABLE lets the system add the tag
     * extras. The tech list asks for IsoDep.
     */
    public static void enableNfcForeground(Activity activity, NfcAdapter mAdapter) {

        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);

        String[][] techList = new String[][]{{IsoDep.class.getName()}};
        //Define the filters
        IntentFilter[] filters = new IntentFilter[1];
        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filters[0].addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("Check your mime type.");
        }

        // Must be called while the activity is resumed; onResume does so after checking the
        // adapter.
        mAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
    }

    public static void disableNfcForeground(Activity activity, NfcAdapter mAdapter) {
        mAdapter.disableForegroundDispatch(activity);
    }

    @Override
    public void onPause() {

        // Dispatch is turned off before super.onPause, while the activity is still resumed,
        // because the platform requires that ordering. The null check skips devices without NFC.
        if (nfcAdapter != null) {
            disableNfcForeground(requireActivity(), nfcAdapter);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on each resume because NFC may have been switched in settings meanwhile.
        // When NFC is off, dispatch is still enabled, and only a missing adapter returns early.
        nfcAdapter = NfcAdapter.getDefaultAdapter(requireContext());

        if (nfcAdapter == null) {
            showNfcStatus("no_nfc");
            return;
        } else if (nfcAdapter.isEnabled()) {
            showNfcStatus("ok_nfc");
        } else {
            showNfcStatus("desactivado_nfc");
        }

        enableNfcForeground(requireActivity(), nfcAdapter);
	}

    /**
     * NDEF intents start a read only with a text/plain type; any other type hides the balance.
     * Tech and tag intents start a read only for tags listing IsoDep. Any other action is ignored.
     */
    public void handleNfcIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            String type = intent.getType();
            if ("text/plain".equals(type)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // No tech check on this path: readCard returns null when the tag lacks IsoDep, and
                // showResult then hides the balance views.
                new BalanceReadTask().execute(tag);
            } else {
                balanceContainer.setVisibility(View.GONE);
                Log.d("ConsultaSaldos", "Wrong mime type: " + type);
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            String searchedTech = IsoDep.class.getName();

            // Example: a tech list of NfcA and IsoDep matches on the second element, and the break
            // ensures one task per intent.
            for (String tech : techList) {
                if (searchedTech.equals(tech)) {
                    new BalanceReadTask().execute(tag);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Binds every view before refreshHistory, because the handler message it posts touches
     * historyTable and historyCard. The fare lines fill resource format strings with TransitFares
     * values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View fragmentOneView = inflater.inflate(R.layout.fragment_card_balance, container, false);

        nfcStatusImage = fragmentOneView.findViewById(R.id.nfcStatusImage);
        nfcStatusText = fragmentOneView.findViewById(R.id.nfcStatusText);
        balanceContainer = fragmentOneView.findViewById(R.id.balanceContainer);
        historyTable = fragmentOneView.findViewById(R.id.historyTable);
        balanceCard = fragmentOneView.findViewById(R.id.balanceCard);
        serialText = fragmentOneView.findViewById(R.id.serialText);
        balanceValueText = fragmentOneView.findViewById(R.id.balanceValueText);
        infoTextOne = fragmentOneView.findViewById(R.id.infoTextOne);
        infoTextTwo = fragmentOneView.findViewById(R.id.infoTextTwo);
        infoTextThree = fragmentOneView.findViewById(R.id.infoTextThree);
        infoTextFour = fragmentOneView.findViewById(R.id.infoTextFour);
        infoTextFive = fragmentOneView.findViewById(R.id.infoTextFive);
        infoTextSix = fragmentOneView.findViewById(R.id.infoTextSix);
        infoTextSeven = fragmentOneView.findViewById(R.id.infoTextSeven);
        infoTextEight = fragmentOneView.findViewById(R.id.infoTextEight);
        infoTextNine = fragmentOneView.findViewById(R.id.infoTextNine);
        infoTextTen = fragmentOneView.findViewById(R.id.infoTextTen);
        transmicableTripsText = fragmentOneView.findViewById(R.id.transmicableTripsText);
        transmilenioTripsText = fragmentOneView.findViewById(R.id.transmilenioTripsText);
        sitpTripsText = fragmentOneView.findViewById(R.id.sitpTripsText);
        balanceText = fragmentOneView.findViewById(R.id.balanceText);
        infoTextEleven = fragmentOneView.findViewById(R.id.infoTextEleven);
        historyCard = fragmentOneView.findViewById(R.id.historyCard);
        clearHistoryButton = fragmentOneView.findViewById(R.id.clearHistoryButton);

        // Clearing rewrites the stored history and rebuilds the table right away through
        // refreshHistory.
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });

        String pasajeTransmilenio = String.format(getString(R.string.pasaje_transmilenio), TransitFares.transmilenioFare);
        String pasajeTransmicable = String.format(getString(R.string.pasaje_transmicable), TransitFares.transmicableFare);
        String pasajeSitp = String.format(getString(R.string.pasaje_sitp), TransitFares.sitpFare);
        String bonoTran = String.format(getString(R.string.bono_tran), TransitFares.transferBonus);
        String pasajePrepago = String.format(getString(R.string.pasaje_prepago), TransitFares.prepaidFare);
        String pasajeIca = String.format(getString(R.string.pasaje_ica), TransitFares.icaFare);
        String pasajeSenior = String.format(getString(R.string.pasaje_senior), TransitFares.seniorFare);
        String pasajeJac = String.format(getString(R.string.pasaje_jac), TransitFares.jacFare);
        String pasajeJai = String.format(getString(R.string.pasaje_jai), TransitFares.jaiFare);
        String pasajeSencillo = String.format(getString(R.string.pasaje_sencillo), TransitFares.singleFare);
        String bonoTransmilenio = String.format(getString(R.string.bono_transmilenio), TransitFares.transmilenioBonus);

        infoTextOne.setText(pasajeTransmilenio);
        infoTextTwo.setText(pasajeTransmicable);
        infoTextThree.setText(pasajeSitp);
        infoTextFour.setText(bonoTran);
        infoTextFive.setText(pasajePrepago);
        infoTextSix.setText(pasajeIca);
        infoTextSeven.setText(pasajeSenior);
        infoTextEight.setText(pasajeJac);
        infoTextNine.setText(pasajeJai);
        infoTextTen.setText(pasajeSencillo);
        infoTextEleven.setText(bonoTransmilenio);

        nfcSettingsButton = fragmentOneView.findViewById(R.id.btn_nfcsettings);
        cancelButton = fragmentOneView.findViewById(R.id.btn_cancel);

        nfcSettingsButton.setOnClickListener(nfcSettingsClickListener);
        cancelButton.setOnClickListener(noOpClickListener);

        // Set here so the field is filled before the first onResume, which fetches it again.
        nfcAdapter = NfcAdapter.getDefaultAdapter(requireContext());

        refreshHistory();


        return fragmentOneView;
    }


    // Rebuilds the history table from the loaded entries
    Handler historyHandler = new Handler() {
        // Runs on the looper of the thread that created the fragment. It appends a header, then
        // one row per entry in list order, newest first, relying on refreshHistory having emptied
        // the table. With no entries it hides the card and adds no rows.
        @Override
        public void handleMessage(Message msg) {

            if (history.size() > 0) {
                historyCard.setVisibility(View.VISIBLE);
                LayoutInflater mInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View theHeader = mInflater.inflate(R.layout.header_row, null, false);

                historyTable.addView(theHeader);
                for (Object entry : history) {
                    TransactionRecord trTemp = (TransactionRecord) entry;

                    // Rows are inflated without a parent, so layout params on their root are not
                    // applied and the table supplies its own.
                    View theInflatedView = mInflater.inflate(R.layout.table_row, null, false);

                    ImageView theImage = theInflatedView.findViewById(R.id.cardIcon);
                    TextView theDateTime = theInflatedView.findViewById(R.id.dateTimeText);
                    TextView theSerial = theInflatedView.findViewById(R.id.rowSerialText);
                    TextView theBalance = theInflatedView.findViewById(R.id.rowBalanceText);

                    theDateTime.setText(trTemp.getDate() + "\n" + trTemp.getTime());
                    theSerial.setText(trTemp.getSerial());
                    // Balance is shown as a dollar sign followed by the integer, e.g. 12500
                    // becomes $12500.
                    theBalance.setText(String.format("$%d", trTemp.getBalance()));

                    historyTable.addView(theInflatedView);
                }
            } else {
                historyCard.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads the card off the UI thread and reports on it. doInBackground returns the empty string
     * on success or null on failure, and onPostExecute hands that to showResult. Results sit in
     * the task's fields, and an AsyncTask can execute only once, so each read needs a new task.
     */
    private class BalanceReadTask extends AsyncTask<Tag, Void, String> {

        /**
         * Initial sizes match what readCard copies in: 8 serial bytes and 4 balance bytes.
         */
        private byte[] cardSerial = new byte[8];
        private byte[] balanceBytes = new byte[4];
        private byte[] lastBalanceBytes = new byte[4];

        /**
         * Emits two lowercase hex digits per byte, high nibble first; bytes 0x0A and 0xFF give
         * 0aff. Null or empty input returns null rather than an empty string.
         */
        private String toHexString(byte[] buffer) {

            StringBuilder sb = new StringBuilder("");
            if (buffer == null || buffer.length <= 0) {
                return null;
            }

            for (int i = 0; i < buffer.length; i++) {
                // The masks strip sign bits. Byte 0xFF widens to -1, -1 >>> 4 is 0x0FFFFFFF, and
                // its low nibble 15 becomes f.
                char[] c = {Character.forDigit((buffer[i] >>> 4) & 0x0F, 16), Character.forDigit(buffer[i] & 0x0F, 16)};
                System.out.println(c);
                sb.append(c);
            }

            Log.d("##########", sb.toString());
            return sb.toString();
        }

        // Reads the four balance bytes as a big-endian int
        private int parseBalance() {
            int r = 0;

            for (int i = 0; i < 4; i++) {
                r <<= 8;
                // & 0xFF stops a byte of 0x80 or more from sign-extending over the bytes already
                // shifted in. Bytes 00 00 30 D4 give 0x30D4, which is 12500. A first byte of 0x80
                // or more makes the result negative.
                r |= (balanceBytes[i] & 0xFF);
            }

            return r;
        }

        /**
         * Eight serial bytes give a 16-character hex string.
         */
        private String getSerial() {
            return this.toHexString(cardSerial);
        }

        /**
         * Returns null if the tag has no IsoDep interface, if either reply is too short, or on an
         * IOException. Otherwise it stores the bytes in the task's fields and returns the empty
         * string as a success marker.
         */
        protected String readCard(Tag... params) {
            IsoDep isoDep = IsoDep.get(params[0]);
            if (isoDep == null) {
                return null;
            }

            byte[] serialRequest = {};
            byte[] readRequest = {};
            try {
                // Both requests go out in order on one connection, which is closed before the
                // replies are checked.
                isoDep.connect();

                // read serial on first call,
                byte[] serialResponse = isoDep.transceive(serialRequest);
                // read balance,
                byte[] balanceResponse = isoDep.transceive(readRequest);

                isoDep.close();

                // A reply too short to hold the serial or the balance is a failed read
                if (serialResponse.length < 16 || balanceResponse.length < 4) {
                    return null;
                }

                // All fine, process and store response
                cardSerial = Arrays.copyOfRange(serialResponse, 8, 16);

                // The first four bytes of the second reply are the balance that parseBalance
                // decodes.
                balanceBytes = Arrays.copyOfRange(balanceResponse, 0, 4);

                for (int k = 0; k < balanceBytes.length; k++) {
                    Log.d("#Saldo: ", "" + balanceBytes[k]);
                }

                lastBalanceBytes = Arrays.copyOfRange(balanceResponse, 0, 4);

                return "";
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Error", "Error");
                try {
                    isoDep.close();
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        @Override
        protected String doInBackground(Tag... params) {
            return readCard(params);
        }

        /**
         * On success it fills serial and balance, works out whole trips per fare by integer
         * division, and saves a timestamped history entry; on null it hides both balance views.
         * Example: a balance of 12500 and a fare of 3000 give 4 trips, with the remainder dropped.
         * A zero fare would throw ArithmeticException.
         */
        protected void showResult(String result) {

            if (result != null) {
                serialText.setText(this.getSerial());
                balanceValueText.setText(String.format("$%d", this.parseBalance()));

                // Day/month/four-digit year and 24-hour hour:minute, in the device's default
                // locale and time zone.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat tf = new SimpleDateFormat("HH:mm");

                int transmilenioTrips = parseBalance() / TransitFares.transmilenioFare;
                int transmicableTrips = parseBalance() / TransitFares.transmicableFare;
                int sitpTrips = parseBalance() / TransitFares.sitpFare;

                balanceText.setText("Su saldo es: $" + parseBalance());
                transmilenioTripsText.setText("Pasajes TransMilenio: " + transmilenioTrips);
                transmicableTripsText.setText("Pasajes TransmiCable: " + transmicableTrips);
                sitpTripsText.setText("Pasajes SITP: " + sitpTrips);

                TransactionRecord tr = new TransactionRecord();
                tr.setDate(df.format(new Date()));
                tr.setTime(tf.format(new Date()));
                tr.setSerial(getSerial());
                tr.setBalance(parseBalance());

                // Saving also triggers the table rebuild through refreshHistory, so the new read
                // appears at the top.
                addHistoryEntry(tr);

                balanceContainer.setVisibility(View.VISIBLE);
                balanceCard.setVisibility(View.VISIBLE);
            } else {
                balanceContainer.setVisibility(View.GONE);
                balanceCard.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on the UI thread, which showResult needs for its view updates.
         */
        @Override
        protected void onPostExecute(String cardData) {
            showResult(cardData);
        }

    }
}
