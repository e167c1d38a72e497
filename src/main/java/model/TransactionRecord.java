/*
 * Holds one card reading as a mutable bean: date, time, serial and balance. toJson packs these
 * four values into a JSONObject whose keys are Spanish. Nothing here checks the values, so a
 * reading may hold nulls or any int balance.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecord {

    private String date;
    private String time;
    private String serial;
    /**
     * Tests show this as "$9100" for a balance of 9100.
     */
    private int balance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    // Same keys that CardBalanceFragment.loadHistory reads back
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        // On Android's org.json, putting a null value removes the key, so a null date, time or
        // serial is left out of the object. If a JSONException is thrown, the object built so far
        // is returned.
        try {
            jObj.put("fecha", date);
            jObj.put("hora", time);
            jObj.put("serial", serial);
            jObj.put("saldo", balance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
