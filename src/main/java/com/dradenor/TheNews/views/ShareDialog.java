/*
 * Shows a dialog that lists the activities able to receive a share, then sends the chosen
 * article's title and link to the one tapped. A tap starts a SendTask. Its onPreExecute shows a
 * blocking progress dialog. Its doInBackground asks a URL shortener for a short link, builds a
 * send intent whose body and type depend on the target's package and class names, starts it and
 * closes this dialog, and its onPostExecute closes the progress dialog. The shortener's reply is
 * read through convertStreamToByteArray, which unzips gzip bodies, and the short link is cut from
 * the reply text by plain string search.
 */
package com.dradenor.TheNews.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.ByteArrayWrapper;
import com.dradenor.TheNews.objects.Category;
import com.flurry.android.FlurryAgent;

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

public class ShareDialog extends Dialog implements OnItemClickListener {
	private Context _context;
	private Category _item;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; each new task replaces it.
	 */
	ProgressDialog pd;
	
	/**
	 * The request URL is this prefix, then the encoded long URL, then urlShortenURLEnd.
	 */
	public static String urlShortenURL =  "http://api.bit.ly/shorten?version=2.0.1&longUrl=";
	public static String urlShortenURLEnd = "&login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY";
	/**
	 * Marker text searched for in the reply; the short URL runs from just after it to the next
	 * double quote.
	 */
	public static String shortURLPosition = "\"shortUrl\": \"";

	
	public ShareDialog(Context context, List<ResolveInfo> list, Category item) {
		super(context, R.style.DialogTransparent);
		this._context = context;
		this._item = item;
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.sharelist);
	    
	    // Each row shows the label and icon of one ResolveInfo.
	    ShareAdapter adapter = new ShareAdapter(getContext(), R.layout.shareitem,  list);
	    ListView listview = (ListView)findViewById(R.id.list);
	    listview.setAdapter(adapter);
	    
	    listview.setOnItemClickListener(this);
	    
	    // Opaque light grey, one pixel high, between rows.
	    ColorDrawable dr = new ColorDrawable(0xffDCDCDC);
	    listview.setDivider(dr);
	    listview.setDividerHeight(1);
	    
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is backed by the ResolveInfo list, so the item at any position is a
		// ResolveInfo.
		ResolveInfo r = (ResolveInfo)(parent.getItemAtPosition(position));
		
		// The network request and intent building run in the task's background method.
		new SendTask().execute(r);
		
	}
	
	
	
	class SendTask extends AsyncTask<ResolveInfo, Integer, String> {
		
	    @Override
		protected void onPostExecute(String result) {
	    	// Any exception from dismissing is printed and ignored; the result string is not used.
	    	try {
	    		pd.dismiss();
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(_context);
            pd.setMessage("Loading...");
            pd.setIndeterminate(true);
            // Not cancelable, so the spinner stays until onPostExecute.
            pd.setCancelable(false);
            pd.show();
		}

		@Override
		protected String doInBackground(ResolveInfo... rinfos) {
			// Only the first ResolveInfo passed to execute is used.
			ResolveInfo r = rinfos[0];
			String headline = _item.getTitle();
			String link  = _item.getUrl();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			String packname = r.activityInfo.packageName;
			String name = r.activityInfo.name;
			String mimetype = "text/plain";
			String fulltext =  "";
			String encodedURL = "";
    		try {
				// The link is encoded because it is sent as a query parameter value in the
				// shortener request.
				encodedURL = URLEncoder.encode(link, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
    		// Shortening is skipped when encoding yields an empty string. Otherwise link is
    		// replaced by the returned value, unless that is the empty string returned on failure.
    		if(encodedURL.length() > 0) {
    			Date start = new Date();
                 
    	    	link = requestShortenedURL(_context, encodedURL);
    	    	if(link.length() == 0) {
    	    		link = _item.getUrl();
    	    	}
                 
                Date end = new Date();
                // Logs the shortener round trip time in milliseconds.
                Log.e("bit.ly time", (end.getTime() - start.getTime()) + "");
    		}
    		// A "mail" substring in the package or class name chooses an HTML body: link and title
    		// are HTML-escaped inside an anchor, then Html.fromHtml turns the markup into styled
    		// text, so a title "A & B" shows as "A & B" again.
    		if(packname.contains("mail") || name.contains("mail")) {
    			FlurryAgent.logEvent("shared article using mail");
    			fulltext =  "<a href=\"" + TextUtils.htmlEncode(link) + "\">" + TextUtils.htmlEncode(String.valueOf(headline)) + "</a><br><br>(sent via <a href=\"http://www.newsapp.example/\">The News App</a>)";
    			mimetype = "text/html";
    			sendIntent.putExtra(Intent.EXTRA_SUBJECT, headline);
    			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(fulltext));
    		}
    		else if(packname.contains("facebook") || name.contains("facebook") || packname.contains("twitter") || name.contains("twitter")) {
    			fulltext =  headline + " " + link;
    			sendIntent.putExtra(Intent.EXTRA_TEXT, fulltext);
    		}
    		else {
    			FlurryAgent.logEvent("shared article in other way");
    			fulltext =  headline + " " + link;
    			sendIntent.putExtra(Intent.EXTRA_TEXT, fulltext);
    		}
    			
    		String activity = r.activityInfo.name;
    		// Naming the exact activity sends the intent straight to the chosen app, with no
    		// system chooser.
    		sendIntent.setClassName(r.activityInfo.packageName, activity);
    		sendIntent.setType(mimetype);
    		_context.startActivity(sendIntent);
    		ShareDialog.this.dismiss();
			return "";
		}
		
		
	}
	
	 /**
     * Requests for a bit.ly provided URL that is shorter
     * @param longURL is the long URL
     * @return a string of shortened URL from bit.ly or an empty string if not able to shorten the URL
     */
    public String requestShortenedURL(Context context, String longURL) {
    	// Stays empty on every failure, non-200 status or missing marker.
    	String returnValue = "";
         
    	// A new client is created for each call, and the finally block shuts down its connection
    	// manager even when an exception is caught.
    	DefaultHttpClient httpclient = new DefaultHttpClient();
         
        try {
            HttpGet httpget = new HttpGet(ShareDialog.urlShortenURL + longURL + ShareDialog.urlShortenURLEnd);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            StatusLine status = response.getStatusLine();
            if(status.getStatusCode() == 200) {
                InputStream instream = null;
                instream = entity.getContent();
                // Returns null if a gzip body cannot be opened, and jsonContent.toString() then
                // throws the NullPointerException caught below, giving an empty result.
                ByteArrayWrapper jsonContent = convertStreamToByteArray(response, instream);
                if (entity != null) {
                    // Releases the entity's resources after the body has been read.
                    entity.consumeContent();
                }
                String JSONString = jsonContent.toString(); 
                int shortUrlPosition = JSONString.indexOf(ShareDialog.shortURLPosition);
                // For a reply containing "shortUrl": "abc", the start moves past the marker and
                // the end is the next quote, which yields abc; without exactly one space after the
                // colon there is no match.
                if(shortUrlPosition != -1) {
                	shortUrlPosition += ShareDialog.shortURLPosition.length();
                	int ending = JSONString.indexOf('"', shortUrlPosition);
                	if(ending!=-1) {
                		returnValue = JSONString.substring(shortUrlPosition, ending);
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
            httpclient.getConnectionManager().shutdown();
        }
         
        return returnValue;
         
         
    }
    
    private class ShareAdapter extends ArrayAdapter<ResolveInfo>{
		
		int resource; 
		Context context;
		
		
		public ShareAdapter(Context _context, int _resource, List<ResolveInfo> _items) {
			super(_context, _resource, _items);
			resource = _resource;
			context = _context;
		}
		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			
			View newView = convertView;

			// Reuses a recycled row when the list supplies one, and inflates the layout only for
			// new rows.
			if (newView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(inflater);
				newView = vi.inflate(resource, null);
			}
			
			ResolveInfo item = getItem(position);
 
			
				// Label and icon are loaded from the package manager on each getView call.
				CharSequence label = item.loadLabel(context.getPackageManager());
				TextView rowText = (TextView) newView.findViewById(R.id.rowText);
				rowText.setText(label);
				
				ImageView rowImage = (ImageView) newView.findViewById(R.id.rowImage);
				rowImage.setImageDrawable(item.loadIcon(context.getPackageManager()));
				
			
			return newView;
		}
	}
    
    /**
	 * converts the line of bytes to a string
	 * 
	 * @param response the Http response object
	 * @param instream the http input stream to transform to byte array
	 * @return the ByteArrayWrapper where the map buffer is kept together with some other variables
	 *  or null if not able to transform the byte array to string
	 */
	private static ByteArrayWrapper convertStreamToByteArray(final HttpResponse response, final InputStream instream)  {
		
		 boolean gzip = false;
		 
	    Header[] content = response.getHeaders("Content-Encoding");

	    gzip = false;
	    // The body counts as gzip if any Content-Encoding header equals "gzip", ignoring case.
	    for(Header header : content) {
	    	
	        if("gzip".equalsIgnoreCase(header.getValue())) {
	            gzip = true;
	            break;
	        }
	    }
	    ByteArrayWrapper returnValue = null;
	
	    if(gzip) {
	        GZIPInputStream gis;
			try {
				// The GZIPInputStream constructor reads the gzip header and throws IOException if
				// it is invalid, which leaves returnValue null.
				gis = new GZIPInputStream(instream);
				returnValue = convertStreamToByteArrayCompressedAndNotCompressed(gis);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    else {
	    	returnValue = convertStreamToByteArrayCompressedAndNotCompressed(instream);
	    }
	
	    return returnValue;
	
	}
       
	/**
	 * 
	 * @param is the input stream to transform to byte array
	 * @return the ByteArrayWrapper where the map buffer is kept together with some other variables
	 */
	private static ByteArrayWrapper convertStreamToByteArrayCompressedAndNotCompressed(final InputStream is)  {
		
		final InputStream in = new java.io.BufferedInputStream( is );
		
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			
		    byte[] buf = new byte[1024];
		    
		    int n = 0;
		    
		    // Copies the stream in chunks of up to 1024 bytes until read returns -1.
		    while (-1 != (n = in.read(buf))) {
		    	
		    	out.write(buf, 0, n);
		    	
		    }
		    
		    out.close();
		    
		    in.close();
		    
		} 
		
		catch (IOException e) {
			
			// On a read error, the bytes copied so far are still wrapped and returned below.
			if(e.getMessage()!=null && !"".equals(e.getMessage())) {
				// error handling
				Log.e("convertStreamToByteArray", e.getMessage());
			}
		}
		
		final byte[] response = out.toByteArray();	
		
		ByteArrayWrapper wrapper = new ByteArrayWrapper();
		wrapper.setContent(response);
		
		return wrapper;
	}
}
