/*
 * Supplies the cells of one grid widget instance. When the host signals a data change,
 * onDataSetChanged loads the category feed named by the provider's shared static fields, filling
 * them from preferences when null, moves titled items with an image to the front, drops untitled
 * ones, starts background image downloads and then switches the widget out of its loading state.
 * getViewAt builds each cell from that list, asking the factory's downloader for a bitmap and
 * using a placeholder when it returns none, and attaches a fill-in intent that completes the
 * provider's click template.
 */
package com.dradenor.TheNews.services;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.BitmapBackgroundDownloader;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.providers.GridViewWidgetProvider;
import com.dradenor.TheNews.utils.Json.JSONManager;

import java.util.ArrayList;
import java.util.List;

/** 
 * This is the factory that will provide data to the collection widget. 
 */
class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory { 

    private Context mContext; 
    private int mAppWidgetId; 
    /**
     * Starts empty so getCount is 0 before the first load; onDataSetChanged replaces it wholesale,
     * and getCount treats a null list as zero.
     */
    private List<DiffBotObject> mWidgetItems = new ArrayList<DiffBotObject>(); 


    boolean loaded =false;
    int loadingCount = 0;
    BitmapBackgroundDownloader downloader ;
    public WidgetRemoteViewsFactory(Context context, Intent intent) { 
        mContext = context; 
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no id; the value is later
        // passed to hideLoadingView.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                AppWidgetManager.INVALID_APPWIDGET_ID); 
	    	Log.v("START", "constr");
	    downloader = new BitmapBackgroundDownloader();

    } 

    
    @Override 
    public void onCreate() { 
    } 

    @Override 
    public void onDestroy() { 
    	if(mWidgetItems !=null)
    		mWidgetItems.clear(); 
    } 

    @Override 
    public int getCount() { 
    	return mWidgetItems == null ? 0 : mWidgetItems.size(); 
    } 

    @Override 
    public RemoteViews getViewAt(int position) { 

        // Positions past the end of the current list yield null.
        if (position >=  mWidgetItems.size()) return null; 
        Log.v("START", String.format("load item for position %s", position));
        
        final Object obj = new Object();
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), 
                    R.layout.widget_layout_item); 
            rv.setTextViewText(R.id.widgetItem_tv_contentTv, mWidgetItems.get(position).getTitle());
         	// The image starts GONE and is shown only for a non-empty image URL, so text-only
         	// items take no image space.
         	rv.setViewVisibility(R.id.widgetItem_iv_contentIV, View.GONE); 

            if(mWidgetItems.get(position).getImageUrl() != null && !mWidgetItems.get(position).getImageUrl().equals("")){
            	Bitmap b =  this.downloader.getDownloadedDrawablesFromUrl(mWidgetItems.get(position).getImageUrl());

            	// A null result from the downloader is replaced by a placeholder from
            	// GeneralTools.newGraphicPicker.
            	if(b ==null){
            		Drawable d =  GeneralTools.newGraphicPicker();
            		 b = GeneralTools.drawableToBitmap(d);
            	}
         	         	rv.setImageViewBitmap(R.id.widgetItem_iv_contentIV, b); 

            	rv.setViewVisibility(R.id.widgetItem_iv_contentIV, View.VISIBLE); 
            }
            // Fill-in intent carrying the item url and object for the click template 
            final Bundle extras = new Bundle(); 
            if(mWidgetItems != null && position < mWidgetItems.size()){
            	// EXTRA_ITEM carries the article URL and EXTRA_OBJECT the whole item as JSON text;
            	// both are merged into the provider's ITEM_ACTION template on click.
            	extras.putString(GridViewWidgetProvider.EXTRA_ITEM, mWidgetItems.get(position).getUrl());
                extras.putString(GridViewWidgetProvider.EXTRA_OBJECT, JSONManager.getJsonObjectFromDiffBot(mWidgetItems.get(position)).toString());
                
            	
            final Intent fillInIntent = new Intent(); 
            fillInIntent.setAction(GridViewWidgetProvider.ITEM_ACTION); 
            fillInIntent.putExtras(extras); 
            // Set on the item root view; the click only fires because the provider set a
            // PendingIntent template on the grid.
            rv.setOnClickFillInIntent(R.id.widget_layout_item, fillInIntent); 
            }
            else{
            	Log.v("START", "widget item null");

            	return null;
            }
        
        return rv; 
    } 

    @Override 
    public RemoteViews getLoadingView() { 
    	// Null lets the host show its default loading view.
    	return null; 
    } 

    @Override 
    public int getViewTypeCount() { 
        return 1; 
    } 

    @Override 
    public long getItemId(int position) { 
        
        // The position is the id, so the stable ids declared below are simply indices into the
        // current list.
        return position; 
    } 

    @Override 
    public boolean hasStableIds() { 
        return true; 
    } 

    @Override 
    public void onDataSetChanged() {
    	Log.v("START", "start");
     	SharedPreferences pref = mContext.getSharedPreferences("TheNewsSettings", Activity.MODE_PRIVATE);
    	if(GridViewWidgetProvider.getCategoryName() ==null){

	       

	        String cat = pref.getString("widgetCategory", "TOP STORIES"); 
	        GridViewWidgetProvider.setCategoryName(cat);
    	}
        if(GridViewWidgetProvider.getCategoryUrl() == null){
        	
	        // The default feed is used only when neither the static field nor the widgetUrl
	        // preference provides one.
	        String url = pref.getString("widgetUrl", "http://news.google.com/news?ned=us&topic=h&output=rss"); 
	        GridViewWidgetProvider.setCategoryUrl(url);
        }

        final Category item = new Category(GridViewWidgetProvider.getCategoryName(), GridViewWidgetProvider.getCategoryUrl(), 0);
 
        
        // A null result skips sorting and downloads but still clears the loading state below.
        mWidgetItems = GeneralTools.getCategoryFeedItems(item, null, mContext.getResources());
        if(mWidgetItems != null){
        	sortSetItemsWithImagesInTheTop();
        	downloadWidgetImages();
        }
        GridViewWidgetProvider.hideLoadingView(mContext, mAppWidgetId);
            	Log.v("START", "stop2");

    } 

    
	/**
	 * Collects image URLs of titled items only, matching the items the sort keeps, and passes them
	 * to a new downloader in one asynchronous call.
	 */
	private void downloadWidgetImages() {
		final ArrayList<String> urls  = new ArrayList<String>();
		for(final DiffBotObject diffBotObject: mWidgetItems){
			if(diffBotObject.getTitle() != null && !diffBotObject.getTitle().equals("") 
					&& diffBotObject.getImageUrl() != null && !diffBotObject.getImageUrl().equals("")){
				urls.add(diffBotObject.getImageUrl());
			}
		}
		final BitmapBackgroundDownloader dr = new BitmapBackgroundDownloader();
		dr.ayncDownloadBitmapFromUrl(urls.toArray(new String[urls.size()]));
		
	}


	/**
	 * Stable two-bucket partition: for example [A no image, B image, C untitled, D image] becomes
	 * [B, D, A]; order within each bucket is kept and untitled items are removed.
	 */
	private void sortSetItemsWithImagesInTheTop() {
        final ArrayList<DiffBotObject> withoutImages  = new ArrayList<DiffBotObject>(); 
        final ArrayList<DiffBotObject> withImages  = new ArrayList<DiffBotObject>();
        
        Log.v("TAG1", String.valueOf(mWidgetItems.size() ));
        
        for(final DiffBotObject diffBotObject: mWidgetItems){
			if(diffBotObject.getTitle() == null || diffBotObject.getTitle().equals(""))
				continue;
			if(diffBotObject.getImageUrl() == null || diffBotObject.getImageUrl().equals(""))
				withoutImages.add(diffBotObject);
			else
				withImages.add(diffBotObject);
		}
        Log.v("TAG1", String.valueOf(withoutImages.size() ));
        Log.v("TAG1", String.valueOf(withImages.size() ));


        int listSize = mWidgetItems.size();
        // The list is cleared and refilled in place, so it must be mutable.
        mWidgetItems.clear();
        for(int i =0; i < withImages.size() ; i++){
        	mWidgetItems.add(withImages.get(i));
        }
        for(int i = 0 ; i< withoutImages.size(); i++){
        	mWidgetItems.add(withoutImages.get(i));
        }
        withImages.clear();
        withoutImages.clear();
        Log.v("TAG1", String.valueOf(mWidgetItems.size() ));

	}
}
