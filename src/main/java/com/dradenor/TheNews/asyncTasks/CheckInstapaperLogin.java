package com.dradenor.TheNews.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;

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
 * AsyncTask that checks an Instapaper login, given the username and then the password, and keeps
 * it in the preferences
 */
public class CheckInstapaperLogin extends AsyncTask<ArrayList<String>, Void, Integer> {

	private ProgressDialog progressDialog;
	private SharedPreferences prefs;

	private String userName;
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
				CheckInstapaperLogin.this.cancel(false);
			}
		});

		progressDialog.show();
	}

	/**
	 * The context is used to show a ProgressDialog, Toasts and the login dialog, so it needs to be
	 * an Activity.
	 */
	public CheckInstapaperLogin(Context _context) {
		context = _context;
		prefs = context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
	}

	public void setUserName(String _userName) {
		userName = _userName;
	}

	@Override
	protected Integer doInBackground(ArrayList<String>... params) {
		HttpClient httpclient = new DefaultHttpClient();
		// The task's result is the HTTP status code.
		HttpPost httppost = new HttpPost(
				"https://www.instapaper.com/api/authenticate");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("username", params[0].get(0)));
			nameValuePairs.add(new BasicNameValuePair("password", params[0].get(1)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Stored before the check; onPostExecute clears what a failed check rejects.
			prefs.edit().putString("instapaperUsername", params[0].get(0)).commit();
			prefs.edit().putString("instapaperPassword", params[0].get(1)).commit();

			HttpResponse response = httpclient.execute(httppost);

			return response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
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

			if (result == null) {
				showToastDialog(context
						.getString(R.string.something_went_wrong_please_try_again_later_));
				return;
			}
			switch (result) {
			case 200:
				showToastDialog(context
						.getString(R.string.successfully_logged_in_));
				break;

			case 403:
				showToastDialog(context
						.getString(R.string.invalid_username_or_password_));
				prefs.edit().putString("instapaperPassword", "").commit();
				GeneralTools.loginToInstapaper(context);
				break;

			case 500:
				showToastDialog(context
						.getString(R.string.the_service_encountered_an_error_please_try_again_later_));
				prefs.edit().putString("instapaperUsername", "").commit();
				prefs.edit().putString("instapaperPassword", "").commit();
				break;
			}
		}
	}

	private void showToastDialog(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

}
