/*
 * Feeds DiffBotObject headlines to a list in one of two shapes chosen by columnCount. In the first
 * shape each row holds one headline; in the second, two headlines sit side by side and row p shows
 * list items 2p and 2p+1. getCount turns the item count into a row count for the paired shape, and
 * returns one row holding a touch-to-reset layout when the list is empty and
 * needToShowTouchToReset is set. Recycled views keep their holder under the R.id.itemView tag, and
 * its type is checked because a recycled view may come from the other shape. Single-column rows
 * slide in, alternating direction, the first time each position appears.
 */
package com.dradenor.TheNews.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HeadlinesAdapter extends ArrayAdapter<DiffBotObject> {
	int resource;
	Context context;
	SharedPreferences prefs;
	private ArrayList<DiffBotObject> headlineObjects;
	private DisplayMetrics metrics_;
	private boolean needToShowTouchToReset;
	private static final int FEED_HEIGHT = 105;
	/**
	 * Flips after each animated row so that consecutive new rows slide in from alternating sides.
	 */
	private boolean inversed = false;
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate. Rows at or below
	 * it, such as those shown again when scrolling back up, are not animated.
	 */
	private int lastAnimatedPosition = -1;

	private int itemSize;

	public int headerCount = 1;
	private View headerView;

	private int columnCount;

	private DisplayImageOptions options;

	public HeadlinesAdapter(Context _context, int _resource, ArrayList<DiffBotObject> items) {
		super(_context, _resource, items);
		resource = _resource;
		context = _context;
		headlineObjects = items;
		prefs = context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
		// Images are cached in memory and on disc, and a transparent drawable is shown while
		// loading and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.showImageForEmptyUri(R.drawable.transparent)
				.showStubImage(R.drawable.transparent).cacheOnDisc().build();
				
		// The context is cast to Activity to read the display metrics, so the adapter must be
		// built with an Activity context or the cast throws ClassCastException.
		metrics_ = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics_);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		
		View storyView;
		ViewHolder holder = new ViewHolder();
		// resetView puts a recycled view back at translation zero before it is reused.
		storyView = resetView(convertView);
		
		// With no headlines and the flag set, getCount reports one row, and that row is this
		// layout instead of any headline.
		if(headlineObjects.size() == 0 && needToShowTouchToReset){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			storyView = vi.inflate(R.layout.headline_touch_to_reset, null, false);
		}
		else{		
			if(columnCount == 1){
				// The tag under R.id.itemView shows which layout the recycled view has. A view
				// carrying a ViewHolder2 from the paired layout cannot be reused here, so a new
				// single-headline view is inflated.
				if(storyView != null && storyView.getTag(R.id.itemView) != null){
					if(storyView.getTag(R.id.itemView) instanceof ViewHolder){
						holder = (ViewHolder) storyView.getTag(R.id.itemView);	
					}else{
						holder = new ViewHolder();
						storyView = initViewWithHolder(holder); 
					}
				}else{
					holder = new ViewHolder();
					storyView = initViewWithHolder(holder); 
				}
				
				int padding = GeneralTools.dipToPx(10, context);
				// Only the last row gets bottom padding, so rows are spaced by their 10dp top
				// padding and the list ends with a margin. The height reset is skipped for views
				// inflated without a parent, which have no layout parameters yet.
				if(position == getCount()-1){
					storyView.setPadding(padding,padding,padding,padding);
					if(storyView.getLayoutParams() != null)
						storyView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				else{
					storyView.setPadding(padding,padding,padding,0);
					if(storyView != null && storyView.getLayoutParams() != null)
						storyView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				
				final DiffBotObject item = getItem(position);
				
				// Stores the index into the headline list, which in this shape equals the row
				// position.
				storyView.setTag(R.id.itemPositon, position);
				
				// A null or empty URL is not loaded, and a drawable from
				// GeneralTools.newGraphicPicker() is set instead.
				if(item.getImageUrl() != null && !item.getImageUrl().equals("") ){
					// Load and display image asynchronously
					ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options);
				}
				else
					holder.image.setImageDrawable(GeneralTools.newGraphicPicker());
		
				holder.rowText.setText(item.getTitle());
			}
			else{
				ViewHolder2 holder2 = new ViewHolder2();
				if(storyView != null && storyView.getTag(R.id.itemView) != null){
					if(storyView.getTag(R.id.itemView) instanceof ViewHolder2){
						holder2 = (ViewHolder2) storyView.getTag(R.id.itemView);	
					}else{
						holder2 = new ViewHolder2();
						storyView = initViewHolder2(holder2); 
					}
				}else{
					holder2 = new ViewHolder2();
					storyView = initViewHolder2(holder2); 
				}
				
				int padding = GeneralTools.dipToPx(10, context);
				// When the headline count is odd, the last row hides its second cell. For example,
				// 5 headlines make 3 rows, and row 2 shows only item 4. With an even count it is
				// shown, since a recycled view may carry GONE from an earlier odd last row.
				if(position == getCount()-1){
					storyView.setPadding(padding,padding,padding,padding);
					if(headlineObjects.size() % 2 != 0)
						holder2.secondFeed.setVisibility(View.GONE);
					else
						holder2.secondFeed.setVisibility(View.VISIBLE);
				}
				else{
					storyView.setPadding(padding,padding,padding,0);
					if(holder2.secondFeed.getVisibility() == View.GONE)
						holder2.secondFeed.setVisibility(View.VISIBLE);
				}
				// Row p starts at headline 2p; for example, row 2 shows headlines 4 and 5. The
				// stored position tag is this first index.
				DiffBotObject item = headlineObjects.get(position*2);
				storyView.setTag(R.id.itemPositon, position*2);
				
				if(item.getImageUrl() != null && !item.getImageUrl().equals("") ){
					// Load and display image asynchronously
					ImageLoader.getInstance().displayImage(item.getImageUrl(), holder2.image1, options);
					holder2.image1.setVisibility(View.VISIBLE);
				}
				else{
					holder2.image1.setImageDrawable(GeneralTools.newGraphicPicker());
					
				}
				
				holder2.rowText1.setText(item.getTitle());
				
				// Guards the missing partner in an odd-sized list: with 5 headlines, row 2 would
				// need index 5, which does not exist. The second cell is then left untouched, and
				// the visibility check above has hidden it.
				if(headlineObjects.size() > (position * 2)+1){
					item = headlineObjects.get((position * 2)+1);
					if(item.getImageUrl() != null && !item.getImageUrl().equals("") ){
						// Load and display image asynchronously
						ImageLoader.getInstance().displayImage(item.getImageUrl(), holder2.image2, options);
						holder2.image2.setVisibility(View.VISIBLE);
					}
					else{
						holder2.image2.setImageDrawable(GeneralTools.newGraphicPicker());
					}
				
					holder2.rowText2.setText(item.getTitle());
				}
			}//end else regarding two columns
			
			// Here you apply the animation when the view is bound
			if(position > getLastAnimatedPosition() && columnCount < 2 ){
				View v = storyView.findViewById(R.id.headlineFeed_rl_border);
				if(v != null && v.getAnimation() != null)
					v.clearAnimation();
				
				Animation animation;
				if(!inversed){
					animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_left);
					v.startAnimation(animation);
				}
				else{
					animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_right);
					v.startAnimation(animation);
				}
				inversed = !inversed;
				setLastAnimatedPosition(position);
			}
		}
		return storyView;
	}

	/**
	 * Inflates the two-headline layout with no parent and tags it with the new holder, which the
	 * instanceof check in getView recognises on reuse.
	 */
	private View initViewHolder2(ViewHolder2 holder2) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View storyView = vi.inflate(R.layout.headline_two_feeds, null, false);
		
		holder2.rowText1 = (TextView) storyView.findViewById(R.id.headlineFeed_tv_headlineText1);
		holder2.image1 = (ImageView) storyView.findViewById(R.id.headlineFeed_iv_headlineImage1);
		holder2.rowText2 = (TextView) storyView.findViewById(R.id.headlineFeed_tv_headlineText2);
		holder2.image2 = (ImageView) storyView.findViewById(R.id.headlineFeed_iv_headlineImage2);
		holder2.secondFeed = (RelativeLayout) storyView.findViewById(R.id.headlineFeed_rl_border2);
		
		storyView.setTag(R.id.itemView, holder2);
		return storyView;
	}

	/**
	 * Same as for the paired layout, but with the adapter's own row resource and a single text and
	 * image.
	 */
	private View initViewWithHolder(ViewHolder holder) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View storyView = vi.inflate(resource, null, false);
		
		holder.rowText = (TextView) storyView.findViewById(R.id.headlineFeed_tv_headlineText);
		holder.image = (ImageView) storyView.findViewById(R.id.headlineFeed_iv_headlineImage);
		
		storyView.setTag(R.id.itemView, holder);
		return storyView;
	}

	/**
	 * A null list gives 0 before anything else is checked. With 2 columns, 5 headlines give 5/2+1
	 * = 3 rows and 6 give 3.
	 */
	@Override
	public int getCount(){
		if(headlineObjects == null)
			return 0;
		else if(headlineObjects.size() == 0 && needToShowTouchToReset)
			return 1;
		else if(columnCount == 2){
			if(headlineObjects.size() % 2 != 0)
				return (headlineObjects.size() / 2)+1;
			else
				return (headlineObjects.size() / 2);
		}
		else
			return headlineObjects.size();
	}
	
	private int getObjectItemsSize() {
		if(headlineObjects == null)
			return 0;
		else if(columnCount == 2){
			if(headlineObjects.size() % 2 != 0)
				return (headlineObjects.size() / 2)+1;
			else
				return (headlineObjects.size() / 2);
		}
		else if(headlineObjects.size() == 0 && needToShowTouchToReset)
			return 1;
		else
			return headlineObjects.size();
	}
	
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * getView uses the single layout only for 1 and the paired layout for any other value, while
	 * getCount pairs rows only for 2, so the two agree only for 1 and 2.
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public boolean isNeedToShowTouchToReset() {
		return needToShowTouchToReset;
	}

	public void setNeedToShowTouchToReset(boolean needToShowTouchToReset) {
		this.needToShowTouchToReset = needToShowTouchToReset;
	}
	
	/**
	 * Clears the X and Y translation through the NineOldAndroids ViewHelper, removing offsets left
	 * on a recycled view; a null view is returned unchanged.
	 */
	public View resetView(View v){
		if ( v != null ) {
			ViewHelper.setTranslationX(v, 0);
			ViewHelper.setTranslationY(v, 0);
		}
		return v;
	}

	public int getLastAnimatedPosition() {
		return lastAnimatedPosition;
	}

	public void setLastAnimatedPosition(int lastAnimatedPosition) {
		this.lastAnimatedPosition = lastAnimatedPosition;
	}
	
	static class ViewHolder {
		TextView rowText;
		ImageView image;
		ImageView icon;
	}
	
	/**
	 * Holder for the paired layout. secondFeed is the container of the right-hand headline and is
	 * hidden on an odd last row.
	 */
	static class ViewHolder2 {
		TextView rowText1;
		ImageView image1;
		TextView rowText2;
		ImageView image2;
		RelativeLayout secondFeed;
	}
}
