/*
 * Builds one row view per Category for a list, inflating the adapter's row layout for ordinary
 * items and a separate title layout for header items. Ordinary rows get a Roboto Light typeface
 * loaded from the app's assets and, when the item's icon id is positive, an image resource. Titles
 * are upper-cased when the flag set through setNeedUpperCase is on.
 */
package com.dradenor.TheNews.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.objects.Category;

import java.util.ArrayList;

public class CategoriesListAdapter extends ArrayAdapter<Category> {

	int resource;
	Context context;
	/**
	 * When true, getView upper-cases every title it shows, headers included. It starts false and
	 * is read on each getView call, so a change affects only rows drawn afterwards.
	 */
	private boolean needUppderCase = false;
	
	public CategoriesListAdapter(Context _context, int _resource, ArrayList<Category> items) {
		super(_context, _resource, items);
		resource = _resource;
		context = _context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View categoryView;
		ViewHolder holder;
		final Category item = getItem(position);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// A row is inflated on every call, and the layout is picked per item, so a header and an
		// ordinary item never share a view.
		if(!item.isHeader)//not header go for regular
			categoryView = vi.inflate(resource, null);
		else
			categoryView = vi.inflate(R.layout.category_title, null);
			
		holder = new ViewHolder();
		holder.rowText = (TextView) categoryView.findViewById(R.id.rowText);

		if(!item.isHeader){//not header go for regular
			// The typeface is created from the asset file on each call for ordinary rows; header
			// rows keep the font their own layout gives them.
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			holder.rowText.setTypeface(typeFace);
		}
		holder.rowImage = (ImageView) categoryView.findViewById(R.id.rowImage);
		categoryView.setTag(holder);

		if(needUppderCase)
			holder.rowText.setText(item.getTitle().toUpperCase());
		else		
			holder.rowText.setText(item.getTitle());
		
		// An icon id of zero or below means no icon, so the image view keeps whatever its layout
		// sets.
		if(!item.isHeader && item.getIcon() > 0)
			holder.rowImage.setImageResource(item.getIcon());
		
		if(item.isHeader && !item.getTitle().equalsIgnoreCase("personal")){
			if(item.getTitle().equalsIgnoreCase("categories"))
				;
		}
		
		return categoryView;
	}

	public boolean isNeedUppderCase() {
		return needUppderCase;
	}

	public void setNeedUpperCase(boolean needUppderCase) {
		this.needUppderCase = needUppderCase;
	}

	static class ViewHolder {
		TextView rowText;
		ImageView rowImage;
	}

}
