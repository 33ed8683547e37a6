/*
 * Shares the current article URL over NFC push and receives such URLs on the other device. The
 * two-argument constructor registers this object as both push callbacks when the device has an
 * adapter. createNdefMessage wraps the URL of MainActivity's current object in one MIME record.
 * Push completion is relayed through mHandler to show a toast. handleIntent reads the first record
 * of an incoming message and loads http or https URLs into TheNewsActivity's static web view.
 */
package com.dradenor.TheNews.objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.TheNewsActivity;

import java.nio.charset.Charset;

@SuppressLint("NewApi")
public class Beam implements NfcAdapter.CreateNdefMessageCallback,
        NfcAdapter.OnNdefPushCompleteCallback {
    /**
     * These statics are shared by all Beam instances; each two-argument construction overwrites
     * them, and the no-argument constructor leaves them as last set.
     */
    static Context mContext;
    static Activity mActivity;
    TextView mInfoText;
    private static final int MESSAGE_SENT = 1;

    NfcAdapter mNfcAdapter;

    public Beam() {
    }

    public Beam(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;

        // getDefaultAdapter returns null on devices without NFC, and in that case no callback is
        // registered.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

        if (mNfcAdapter != null) {
            // Register callback to set NDEF message
            mNfcAdapter.setNdefPushMessageCallback(this, mActivity);
            // Register callback to listen for message-sent success
            mNfcAdapter.setOnNdefPushCompleteCallback(this, mActivity);
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        NdefMessage msg = null;
        Time t = new Time();
        t.setToNow();

        // Requires mActivity to be a MainActivity; when there is no current object, msg stays null
        // and nothing is pushed.
        if (((MainActivity) mActivity).getCurrentDiffBotObject() != null) {
            String url = ((MainActivity) mActivity).getCurrentDiffBotObject().getUrl();
            Log.v("Beam", "url sent: " + url);

            Log.e("EEEE", "beam classes sent");

            // The URL is encoded with the platform default charset, and processIntent decodes it
            // with the same default.
            msg = new NdefMessage(new NdefRecord[]{
                    createMimeRecord("application/com.dradenor.thenews", url.getBytes())
            });

        }

        return msg;
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        // A Toast needs a thread with a looper, so the completion is handed to mHandler rather
        // than shown here.
        mHandler.obtainMessage(MESSAGE_SENT).sendToTarget();
    }


    /**
     * This handler receives a message from onNdefPushComplete
     */
    private final Handler mHandler = new Handler() {
        // mHandler is created in a field initializer, so it binds to the looper of the thread that
        // constructs the Beam; message codes other than MESSAGE_SENT are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SENT:
                    Toast.makeText(mContext, "Message sent!", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public void handleIntent(Intent intent) {
        processIntent(intent);
    }

    /**
     * Reads the URL from the NDEF Message of the intent and loads it in the web view
     */
    void processIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);

        // Expects the intent to carry EXTRA_NDEF_MESSAGES holding at least one message with at
        // least one record; only the first of each is read.
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        String url = new String(msg.getRecords()[0].getPayload());
        if (!isWebUrl(url)) {
            Log.v("Beam", "url ignored: " + url);
            return;
        }
        // The web view loads from the text field, so the address shown is the one loaded.
        TheNewsActivity.urlAddress.setText(url);
        TheNewsActivity.mWebView.loadUrl(TheNewsActivity.urlAddress.getText().toString());
        Log.v("Beam", "url recieved: " + TheNewsActivity.urlAddress.getText().toString());

    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Creates a custom MIME type encapsulated in an NDEF record
     */
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
        return mimeRecord;
    }
}
