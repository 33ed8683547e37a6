/*
 * Shows a top-right dialog that lists share targets given as ResolveInfo. It first shows only two
 * of them, and a footer row expands the list to all of them. Tapping a target starts SendTask,
 * which asks bit.ly for a short form of the category item's URL. SendTask then builds an
 * ACTION_SEND intent (HTML for mail apps, plain text otherwise), records sharing statistics and
 * starts the chosen activity for a result. The dialog and the task share the pd and st fields, and
 * the Context passed in must be an Activity, because the task casts it to start the share.
 */
package com.dradenor.TheNews.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.ByteArrayWrapper;
import com.dradenor.TheNews.misc.Config;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.statistics.SessionChecker;
import com.dradenor.TheNews.statistics.SharingStatistics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomListSpinnerDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * The footer appears only when there are more targets than this; ShareAdapter.getCount caps
     * the collapsed list at the literal 2, which matches it.
     */
    private static final int MIN_LIST_SIZE = 2;

    /**
     * Matched as substrings of a target's package or activity name, and also passed as the
     * statistic key.
     */
    private static final String FACEBOOK = "facebook";
    private static final String TWITTER = "twitter";
    private static final String MAIL = "mail";

    private Context _context;
    private List<ResolveInfo> _list;
    private Category _item;
    private SendTask st;
    /**
     * Set in onPreExecute and dismissed in onPostExecute; each new task replaces it.
     */
    ProgressDialog pd;

    public CustomListSpinnerDialog(Context c, List<ResolveInfo> list, Category item) {
        super(c, R.style.DialogTransparent);
        setContentView(R.layout.sharelist);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Anchors the dialog at the top-right corner instead of the default centre.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        getWindow().setAttributes(params);
        _context = c;
        _item = item;
        _list = list;


        final ShareAdapter shareAdapter = new ShareAdapter(c, R.layout.shareitem, list);
        // Inflated with no parent, so the layout's root parameters are not applied until the
        // ListView takes it.
        footerView = LayoutInflater.from(_context).inflate(R.layout.shareitemfooter, null);
        final ListView listview = (ListView) findViewById(R.id.list);
        findViewById(R.id.top_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Example: with 5 targets the footer is added and the list shows 2 rows until it is
        // tapped; with 2 targets there is no footer and both show.
        if (_list.size() > MIN_LIST_SIZE) {
            listview.addFooterView(footerView);
        }
        // Expanding is one-way: hasFooter goes false, so getCount returns the full size, and the
        // footer is removed before the list is refreshed.
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("TAG", "Foooter click");
                shareAdapter.hasFooter = false;
                listview.removeFooterView(footerView);
                shareAdapter.notifyDataSetChanged();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        listview.setAdapter(shareAdapter);
        listview.setOnItemClickListener(this);
        ColorDrawable dr = new ColorDrawable(0xFFDCDCDC);
        listview.setDivider(dr);
        listview.setDividerHeight(1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View viewitem, int position, long id) {
        // Footer taps never reach here because the footer has its own click listener; each item
        // tap starts a new task and overwrites st.
        ResolveInfo r = (ResolveInfo) adapterView.getItemAtPosition(position);
        st = new SendTask();
        st.execute(r);
    }

    class SendTask extends AsyncTask<ResolveInfo, Integer, String> {

        /**
         * Closes the progress dialog if it is still showing; the exception guard covers a window
         * that may already be gone.
         */
        protected void onPostExecute(String result) {
            try {
                if (pd != null)
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(_context);
            pd.setMessage(_context.getString(R.string.loading_));
            pd.setIndeterminate(true);
            pd.setCancelable(true);

            // Cancelling does not stop a running shortening request; doInBackground only checks
            // isCancelled afterwards, so a cancelled share sends no intent.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(false);
                    st.cancel(false);
                }
            });
            pd.show();
        }

        protected String doInBackground(ResolveInfo... rinfos) {
            ResolveInfo r = rinfos[0];

            String headline = _item.getTitle();

            String link =
                    _item.getUrl();


            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String packname = r.activityInfo.packageName;
            String name = r.activityInfo.name;
            String mimetype = "text/plain";

            // If encoding fails, encodedURL stays empty and the shortening step is skipped, so the
            // raw link is shared.
            String encodedURL = "";
            try {
                encodedURL = URLEncoder.encode(link, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedURL = "";
            }

            if (encodedURL.length() > 0) {
                Date start = new Date();
                link = requestShortenedURL(_context, encodedURL);
                // When shortening yields nothing, the original link is shared.
                if (link.equals("")) {
                    link = _item.getUrl();
                }
                Date end = new Date();
                // Logs how long the shortening request took, in milliseconds.
                Log.e("bit.ly time", "" + (end.getTime() - start.getTime()));
            }

            if (!isCancelled()) {
                // Mail targets get an HTML anchor with the link and headline escaped, turned into
                // a Spanned by Html.fromHtml, with the headline as the subject and the MIME type
                // text/html.
                if (packname.contains(MAIL) || name.contains(MAIL)) {
                    String msg = new StringBuilder("<a href=\"")
                            .append(TextUtils.htmlEncode(link))
                            .append("\">")
                            .append(TextUtils.htmlEncode(String.valueOf(headline)))
                            .append("</a><br><br>")
                            .append("(sent via <a href=\"http://www.sharing.example/\">The News App</a>)").toString();

                    mimetype = "text/html";
                    sendIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            headline
                    );
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            Html.fromHtml(msg)
                    );
                    //Increase sharing statistics
                    SharingStatistics.increaseShareStatistic(_context, MAIL);
                } else {
                    String msg = new StringBuilder(String.valueOf(headline))
                            .append(" ")
                            .append(link)
                            .toString();

                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            msg
                    );
                }


                // Checked apart from the mail branch, so a name that contains both "mail" and
                // "facebook" is counted under both keys.
                if (packname.contains(FACEBOOK) || name.contains(FACEBOOK)) {
                    //Increase sharing statistics
                    SharingStatistics.increaseShareStatistic(_context, FACEBOOK);
                } else if (packname.contains(TWITTER) || name.contains(TWITTER)) {
                    //Increase sharing statistics
                    SharingStatistics.increaseShareStatistic(_context, TWITTER);
                }


                String activity = r.activityInfo.name;

                // An explicit component sends the intent straight to the chosen app, with no
                // system chooser.
                sendIntent.setClassName(r.activityInfo.packageName, activity);
                sendIntent.setType(mimetype);
                // The flag is set before launch; the result comes back to the Activity with
                // request code Config.INTENT_SHARE.
                SessionChecker.setShareIntent(true);
                ((Activity) _context).startActivityForResult(sendIntent, Config.INTENT_SHARE);
                dismiss();
            }
            // onPostExecute ignores the result; it only closes the progress dialog.
            return "";
        }
    }

    private class ShareAdapter extends ArrayAdapter<ResolveInfo> {
        /**
         * While true, getCount hides every target past the second; the footer click listener
         * clears it.
         */
        public boolean hasFooter = true;
        int resource;
        Context context;

        public ShareAdapter(Context _context, int _resource, List<ResolveInfo> _items) {
            super(_context, _resource, _items);
            resource = _resource;
            context = _context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {

                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resource, null);

            }

            ResolveInfo item = getItem(position);

            // Label and icon are loaded from the PackageManager each time a row is bound.
            CharSequence label = item.loadLabel(context.getPackageManager());

            TextView rowText = (TextView) v.findViewById(R.id.rowText);
            rowText.setText(label);

            ImageView rowImage = (ImageView) v.findViewById(R.id.rowImage);
            rowImage.setImageDrawable(item.loadIcon(context.getPackageManager()));

            return v;
        }

        public int getCount() {
            // Example: 5 targets give 2 rows while collapsed and 5 after expanding; 1 target gives
            // 1 row either way.
            return hasFooter && _list.size() > 2 ? 2 : _list.size();
        }

    }

    /**
     * The long URL is placed between these two parts, so it must already be URL-encoded.
     */
    public static String urlShortenURL = "http://api.bit.ly/shorten?version=2.0.1&longUrl=";
    public static String urlShortenURLEnd = "&login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY";
    /**
     * Marker whose position in the raw response text marks where the short URL starts.
     */
    public static String shortURLPosition = "\"shortUrl\": \"";
    public View footerView;

    /**
     * Asks bit.ly to shorten the given, already URL-encoded link.
     * Returns an empty string when no short URL could be obtained.
     */
    public String requestShortenedURL(Context context, String longURL) {
        // Stays empty unless a 200 response contains the marker and a closing quote.
        String s = "";


        // Set connection and socket timeouts
        HttpParams httpParameters = new BasicHttpParams();
        // Connection and read timeouts are 30 seconds each, so this can block the worker thread
        // for that long.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        try {
            HttpGet httpget = new HttpGet(urlShortenURL + longURL + urlShortenURLEnd);

            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            StatusLine status = response.getStatusLine();

            // Any other status returns "", which makes the caller share the original link.
            if (status.getStatusCode() == 200) {   // Status OK

                InputStream instream = entity.getContent();

                ByteArrayWrapper result = convertStreamToByteArray(response, instream);
                if (entity != null) {
                    // Consuming the entity frees the connection before the response text is
                    // scanned.
                    entity.consumeContent();
                }

                String jsonResponse = result.toString();

                int urlPos = jsonResponse.indexOf(shortURLPosition);
                if (urlPos != -1) {
                    urlPos += shortURLPosition.length();
                    int endIndex = jsonResponse.indexOf('"', urlPos);
                    if (endIndex != -1) {
                        s = jsonResponse.substring(urlPos, endIndex);
                    }
                }
            }


        } catch (NullPointerException e) {
            Log.e("httpPost", "NullPointerException");
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.e("httpPost: ", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("httpPost: ", e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e("httpPost", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, so the client's connections are released even after a failure.
            httpclient.getConnectionManager().shutdown();
        }

        return s;
    }


    /**
     * Decompresses the body when any Content-Encoding header equals "gzip", ignoring case. It
     * returns null if the gzip stream cannot be opened.
     */
    private static ByteArrayWrapper convertStreamToByteArray(HttpResponse response, InputStream instream) {
        ByteArrayWrapper result = null;

        boolean isGzip = false;
        Header[] responseHeaders = response
                .getHeaders("Content-Encoding");
        for (Header responseHeader : responseHeaders) {

            if ("gzip".equalsIgnoreCase(responseHeader.getValue())) {
                isGzip = true;
                break;
            }

        }
        if (isGzip) {
            GZIPInputStream gzipIS;
            try {
                gzipIS = new GZIPInputStream(instream);
                result = convertStreamToByteArrayCompressedAndNotCompressed(gzipIS);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = convertStreamToByteArrayCompressedAndNotCompressed(instream);
        }
        return result;

    }

    /**
     * Copies the stream to memory in 1024-byte chunks until end of stream. On an IOException it
     * logs the error and keeps the bytes read so far.
     */
    private static ByteArrayWrapper convertStreamToByteArrayCompressedAndNotCompressed(InputStream is) {
        InputStream in = new BufferedInputStream(is);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            byte[] buf = new byte[1024];
            int n;
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {

            if (e.getMessage() != null && !"".equals(e.getMessage())) {
                Log.e("convertStreamToByteArray", e.getMessage());
            }
        }
        // Holds whatever was read, possibly nothing, so the wrapper is never null.
        byte[] response = out.toByteArray();

        ByteArrayWrapper wrapper = new ByteArrayWrapper();
        wrapper.setContent(response);

        return wrapper;
    }
}
