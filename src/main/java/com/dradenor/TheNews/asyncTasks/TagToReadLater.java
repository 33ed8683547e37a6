/*
 * Posts a URL to Instapaper's add endpoint with credentials from shared preferences on a
 * background thread, then reports the HTTP status as a toast. The constructor stores the context
 * and preferences. onPreExecute shows a cancellable progress dialog, doInBackground returns the
 * status code or null, and onPostExecute dismisses the dialog and maps the result to a message.
 * The context must be able to host a ProgressDialog, which in practice means an Activity.
 */
package com.dradenor.TheNews.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dradenor.TheNews.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * AsyncTask that tags a url to read later on
 */
public class TagToReadLater extends AsyncTask<Void, Void, Integer> {

	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;

	String url;
	private Context context;

	@Override
	protected void onPreExecute(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.please_wait_));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(false) does not interrupt a request already running; it only marks the
				// task cancelled.
				TagToReadLater.this.cancel(false);
			}
		});

		progressDialog.show();
	}

	public TagToReadLater(Context _context, String _url) {
		url = _url;
		context = _context;
		// doInBackground reads instapaperUsername and instapaperPassword from these preferences,
		// sending empty strings when they are missing.
		prefs = context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				"https://www.instapaper.com/api/add");
		HttpResponse response;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("username", prefs
					.getString("instapaperUsername", "")));
			nameValuePairs.add(new BasicNameValuePair("password", prefs
					.getString("instapaperPassword", "")));
			nameValuePairs.add(new BasicNameValuePair("url", url));
			// The username, password and url pairs are sent as a form-encoded POST body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);

			return response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			// Runs on success and on failure, releasing the connections of the client created for
			// this one call.
			httpclient.getConnectionManager().shutdown();
		}

		// A null result means the request failed with a protocol or I/O error; onPostExecute then
		// says that something went wrong.
		return null;

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			context = null;
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// no status when the request failed
			if (result == null) {
				showToastDialog(context
						.getString(R.string.something_went_wrong_please_try_again_later_));
				return;
			}
			// Status codes not listed here, such as 200, show no toast.
			switch (result) {
			case 400:
				showToastDialog(context
						.getString(R.string.something_went_wrong_please_try_again_later_));
				break;

			case 403:

				showToastDialog(context
						.getString(R.string.invalid_username_or_password_));

				break;

			case 500:
				showToastDialog(context
						.getString(R.string.the_service_encountered_an_error_please_try_again_later_));
				break;

			case 201:
				showToastDialog(context
						.getString(R.string.this_url_has_been_successfully_added_to_this_instapaper_account_));
				break;
			}
		}

	}

	/**
	 * Uses the stored context, so it must run before that context is cleared.
	 */
	private void showToastDialog(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

}
