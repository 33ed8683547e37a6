/*
 * Builds rows for a short list of account keys and labels each one as a log-in or log-out action.
 * A "facebook" row follows whether the Facebook session held in Utility is valid. An "instapaper"
 * row checks whether a username is stored in the TheNewsPrefs preferences, and any other key keeps
 * the layout's default text. A fresh row is inflated on each call, so labels show the current
 * login state whenever the list redraws.
 */
package com.dradenor.TheNews.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.sso.Utility;

import java.util.ArrayList;

public class PersonalListAdapter extends ArrayAdapter<String> {

	int resource;
	Context context;
	SharedPreferences prefs;
	
	public PersonalListAdapter(Context _context, int _resource, ArrayList<String> items) {
		super(_context, _resource, items);
		resource = _resource;
		context = _context;
		prefs = context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View personalView;
		ViewHolder holder;
		
		String item = getItem(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		personalView = vi.inflate(resource, null);

		holder = new ViewHolder();
		holder.rowText = (TextView) personalView.findViewById(R.id.rowText);
		personalView.setTag(holder);

		if(item.equals("facebook")){
			if(Utility.mFacebook.isSessionValid())
				holder.rowText.setText("Log out of Facebook");
			else
				holder.rowText.setText("Log in to Facebook");
		}
		else if(item.equals("instapaper")){
			// An empty stored username, or none at all, means not logged in.
			if(prefs.getString("instapaperUsername", "").equals(""))
				holder.rowText.setText("Log in to Instapaper");
			else
				holder.rowText.setText("Log out of Instapaper");
		}
		
		return personalView;
	}
	
	static class ViewHolder {
		TextView rowText;
	}

}
