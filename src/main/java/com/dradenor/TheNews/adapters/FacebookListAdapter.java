/*
 * Shows Facebook feed headlines as rows, reusing recycled row views through a ViewHolder stored as
 * the view's tag. Each row shows the item title and the owner's name in bold followed by "read:".
 * It also shows an elapsed-time label built by parseDate, with the app name appended when one is
 * set. The owner's square profile picture is loaded asynchronously by Universal Image Loader from
 * the Graph API URL.
 */
package com.dradenor.TheNews.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.objects.Headline;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter to use with facebook list to show feed in specific way
 *
 */
public class FacebookListAdapter extends ArrayAdapter<Headline> {

	int resource;
	Context mContext;
	
	public FacebookListAdapter(Context _context, int _resource, ArrayList<Headline> items) {
		super(_context, _resource, items);
		resource = _resource;
		mContext = _context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newsView;
		ViewHolder holder;

		final Headline item = getItem(position);

		// Only a fresh view is inflated and searched; a recycled view already carries its holder
		// in the tag, so the findViewById calls run once per row view.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			newsView = vi.inflate(resource, null);

			holder = new ViewHolder();
			holder.rowText = (TextView) newsView.findViewById(R.id.rowText);
			holder.rowTitle = (TextView) newsView.findViewById(R.id.rowTitle);
			holder.rowImage = (ImageView) newsView.findViewById(R.id.rowImage);
			holder.rowTime = (TextView) newsView.findViewById(R.id.rowTime);
			
			newsView.setTag(holder);
		} else {
			newsView = convertView;
			holder = (ViewHolder) newsView.getTag();
		}

		holder.rowText.setText(item.getTitle());
		holder.rowTitle.setText(Html.fromHtml("<b>"+item.getOwnerName()+"</b> read:"));
		// rowTime is null when the row layout has no rowTime view, and then no time is shown.
		if(holder.rowTime != null)
			if(item.getAppName() == null)
				holder.rowTime.setText(parseDate(item.getDate()));
			else
				holder.rowTime.setText(parseDate(item.getDate())+" via "+item.getAppName());

		String path = "https://graph.facebook.com/"+item.getOwnerID()+"/picture?type=square";
		ImageLoader.getInstance().displayImage(path, holder.rowImage);
		
		return newsView;
	}

	/**
	 * Takes a Unix time in seconds, since it is subtracted from the current time divided by 1000,
	 * and reports the largest whole unit that is at least one. Example: 7,500 seconds ago gives
	 * 125 minutes, 2 hours and 0 days, so "2 hours ago"; 90 seconds gives "1 minute ago". A time
	 * in the future makes every difference zero or negative, so the seconds branch is taken.
	 */
	private String parseDate(long date){
		long currentTimeInSeconds = new Date().getTime()/1000;
		
		long secondsDifference = currentTimeInSeconds - date;
		long minutesDifference = secondsDifference/60;
		long hoursDifference = minutesDifference/60;
		long daysDifference = hoursDifference/24;
			
		long partToShow;
		String returnString;
		if(daysDifference > 0){
			partToShow = daysDifference;
			returnString = partToShow+" day";
		} 
		else if(hoursDifference > 0){
			partToShow = hoursDifference;
			returnString = partToShow+" hour";
		}
		else if(minutesDifference > 0){
			partToShow = minutesDifference;
			returnString = partToShow+" minute";
		}
		else{
			partToShow = secondsDifference;
			returnString = partToShow+" second";
		}
		
		// Plural only above one, so 1 stays singular and a zero or negative count reads as "0
		// second ago" or similar.
		if(partToShow > 1)
			returnString += "s";
		
		returnString += " ago";
		return returnString;
	}
	
	static class ViewHolder {
		TextView rowText;
		TextView rowTitle;
		TextView rowTime;
		ImageView rowImage;
	}

}
