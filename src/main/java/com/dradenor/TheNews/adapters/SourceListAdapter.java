/*
 * Lists Category sources with a checkbox each and saves every toggle at once as a boolean
 * preference in TheNewsPrefs, named "cat " followed by the category title. Header items still get
 * a row view, but it is set to GONE so only selectable sources show.
 */
package com.dradenor.TheNews.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.objects.Category;

import java.util.ArrayList;

public class SourceListAdapter extends ArrayAdapter<Category> {

	int resource;
	Context context;
	
	public SourceListAdapter(Context _context, int _resource, ArrayList<Category> items) {
		super(_context, _resource, items);
		resource = _resource;
		context = _context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View sourceView;
		ViewHolder holder;
		
		final Category item = getItem(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		sourceView = vi.inflate(resource, null);
		
		// A header row is returned hidden rather than skipped, since the adapter must return a
		// view for every position.
		if(item.isHeader)
			sourceView.setVisibility(View.GONE);
		else{
			holder = new ViewHolder();
			holder.rowText = (TextView) sourceView.findViewById(R.id.rowText);
			holder.checked = (CheckBox) sourceView.findViewById(R.id.selected);
			
			sourceView.setTag(holder);
			
			holder.rowText.setText(item.getTitle());
			// The box is checked before the listener is attached, so setting the initial state
			// does not write a preference.
			holder.checked.setChecked(item.isChecked);
			holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Kept on the item too, so a row rebuilt after scrolling shows the new state.
					item.isChecked = isChecked;
					SharedPreferences prefs = context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
					// commit writes synchronously. The key depends only on the title, so two
					// categories with the same title share one setting.
					prefs.edit().putBoolean("cat "+item.getTitle(), isChecked).commit();
				}
			});
		}
		
		return sourceView;
	}
	
	
	static class ViewHolder {
		CheckBox checked;
		TextView rowText;
	}

}
