/*
 * Drives the news grid widget: broadcasts reaching onReceive either open MainActivity (item or
 * start action) or, for the refresh action, rerun onUpdate over every placed instance of this
 * provider. Each update pushes a RemoteViews with the progress bar showing, binds the grid to
 * GridViewWidgetService through a per-instance adapter intent, wires the item-click template, the
 * refresh button and the start button, then asks the manager to reload the grid data. The factory
 * behind the service ends its load by calling hideLoadingView, which rebuilds the same bindings
 * with the refresh controls shown instead. The category name and URL are static fields shared with
 * that factory, and a null name is filled from the TheNewsSettings preferences.
 */
package com.dradenor.TheNews.providers;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.services.GridViewWidgetService;

/** 
 * Home screen widget that shows the news items of a category in a grid. 
 */ 
public class GridViewWidgetProvider extends AppWidgetProvider { 

	/**
	 * Shared by every widget instance and by the factory; null means not yet read, in which case
	 * setWidgetInfo and onDataSetChanged load it from the widgetCategory preference.
	 */
	private static String categoryName;
	/**
	 * Feed address read by the factory; it is taken from preferences only while null, so once set
	 * it stays until setCategoryUrl changes it.
	 */
	private static String categoryUrl;


    // Handles the item click, start and refresh broadcasts of the widget. 
    @Override 
    public void onReceive(Context context, Intent intent) { 
    	Log.v("START", intent.getAction());
    	
        if (intent.getAction().equals(ITEM_ACTION)) {
        	// The copy keeps the incoming action, extras and flags; setClass only retargets it to
        	// MainActivity.
        	Intent i = new Intent(intent);
        	i.setClass(context, MainActivity.class);
        	context.startActivity(i);
        }else if(intent.getAction().equals(START_ACTION)){
        	final Intent startIntent = new Intent();
        	startIntent.setClass(context, MainActivity.class);
        	// NEW_TASK is required because a receiver's context is not an Activity, so an activity
        	// started from it needs a new task.
        	startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(startIntent);
        }else if(intent.getAction().equals(REFRESH_ACTION)){
        	final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        	// Every instance of this provider is refreshed, not just the one whose button was
        	// pressed; the widget id put on the refresh intent is not read here.
        	final ComponentName thisAppWidget = new ComponentName(context.getPackageName(), GridViewWidgetProvider.class.getName());
        	final int appWidgetIds[] =   appWidgetManager.getAppWidgetIds(thisAppWidget);
        	this.onUpdate(context, appWidgetManager, appWidgetIds);
        }

        // The base class dispatches the standard widget broadcasts (update, deleted, enabled,
        // disabled) to the matching callbacks.
        super.onReceive(context, intent); 
    } 

    // Shows the progress bar and requests fresh data for every widget instance. 
    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) { 
    	Log.v("START", "On update");
    	// A NoClassDefFoundError is only logged, which also skips the remaining ids and the super
    	// call.
    	try{
            for(int i=0; i <appWidgetIds.length;i++)
            	updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
    		super.onUpdate(context, appWidgetManager, appWidgetIds); 
    	}catch(java.lang.NoClassDefFoundError err){
    		Log.v("START", "error");
    	}
    } 

  

    /** 
     * Convenience method for setting the GridView's remote adapter. This can be called either when 
     * we are creating the widgets from scratch, or when they request an update from the widget 
     * manager. 
     */ 
      
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    	Log.v("START", String.format("%d", appWidgetId));
    	// Order matters: the progress bar is pushed before notifyAppWidgetViewDataChanged makes
    	// the factory run onDataSetChanged, which ends by calling hideLoadingView.
    	setProgressBarVisible(context, appWidgetId);
    	appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_gv_gridView); 
    }
     
    /**
     * Return PendingIntent that can start an Activity
     * 
     * @param context
     *            The Context in which this PendingIntent should start the
     *            Activity.
     * 
     */
    public static PendingIntent startActivityPendingIntent(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call gets the same PendingIntent,
        // updated in place, for all instances.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    
    /**
     * Action strings are matched in onReceive; the EXTRA_ keys name what the item template and the
     * grid's fill-in intents carry to MainActivity.
     */
    public static final String ITEM_ACTION = "com.dradenor.TheNews.GridViewWidget.ITEM_ACTION"; 
    public static final String START_ACTION = "com.dradenor.TheNews.GridViewWidget.START_ACTION"; 
    public static final String REFRESH_ACTION = "com.dradenor.TheNews.GridViewWidget.REFRESH_ACTION"; 
    public static final String EXTRA_ITEM = "com.dradenor.TheNews.GridViewWidget.EXTRA_ITEM"; 
    public static final String EXTRA_OBJECT = "com.dradenor.TheNews.GridViewWidget.EXTRA_OBJECT"; 
    public static final String EXTRA_CATEGORY = "com.dradenor.TheNews.GridViewWidget.EXTRA_CATEGORY"; 
    @Override 
    public void onDeleted(Context context, int[] appWidgetIds) { 
        super.onDeleted(context, appWidgetIds); 
    } 

    @Override 
    public void onDisabled(Context context) { 
        super.onDisabled(context); 
    } 

    @Override 
    public void onEnabled(Context context) { 
        super.onEnabled(context); 
    }

	public static String getCategoryName() {
		return categoryName;
	}

	public static void setCategoryName(String categoryName) {
		GridViewWidgetProvider.categoryName = categoryName;
	}

	public static String getCategoryUrl() {
		return categoryUrl;
	}

	public static void setCategoryUrl(String categoryUrl) {
		GridViewWidgetProvider.categoryUrl = categoryUrl;
	}

	/**
	 * Rebuilds the whole widget rather than only flipping visibility, because updateAppWidget
	 * replaces the full RemoteViews, so the adapter, title and click intents must be set again
	 * each time.
	 */
	public static void hideLoadingView(Context context,int appwidgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        remoteView.setViewVisibility(R.id.fourItemsWidget_iv_refresh, View.VISIBLE);
        remoteView.setViewVisibility(R.id.button_update, View.VISIBLE);
        remoteView.setViewVisibility(R.id.widget_progressBar, View.GONE);
        setWidgetInfo(remoteView, context, AppWidgetManager.getInstance(context), appwidgetId);
    }
	/**
	 * Mirror of hideLoadingView: the refresh icon and button are hidden while the progress bar
	 * shows, so refresh cannot be pressed during a load.
	 */
	private static void setProgressBarVisible(Context context,int appId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout); 
        rv.setViewVisibility(R.id.fourItemsWidget_iv_refresh, View.GONE);
        rv.setViewVisibility(R.id.button_update, View.GONE);
        rv.setViewVisibility(R.id.widget_progressBar, View.VISIBLE);
        setWidgetInfo(rv, context, AppWidgetManager.getInstance(context), appId);
    }
	/**
	 * Shared builder for both visibility states; it sets every binding on rv and pushes it to the
	 * manager as its last step.
	 */
	private static void setWidgetInfo(RemoteViews rv, Context context,
			AppWidgetManager appWidgetManager, final int appWidgetId) {
		Log.v("START", String.format("%d", appWidgetId));
        final Intent svcIntent = new Intent(context, GridViewWidgetService.class); 
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); 
        // When intents are compared, the extras are ignored, so we need to embed the extras 
        // into the data so that the extras will not be ignored. 
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME))); 
        
        
        
        // Because the id is embedded in the data URI, each instance's service intent is distinct
        // and gets its own factory.
        rv.setRemoteAdapter(appWidgetId, R.id.widget_gv_gridView, svcIntent);
         
        // The empty view is shown whenever the adapter reports zero items.
        rv.setEmptyView(R.id.widget_gv_gridView, R.id.widget_empty_view); 
        
         
         
        if(categoryName ==null){
        	Log.v("START", "category  null");
	     	SharedPreferences pref = context.getSharedPreferences("TheNewsSettings", Activity.MODE_PRIVATE);
	       
	        categoryName = pref.getString("widgetCategory", "TOP STORIES"); 
        }
          
        rv.setTextViewText(R.id.fourItems_iv_Theme, categoryName);
        
        final Intent fillInIntent = new Intent(context, MainActivity.class); 
        fillInIntent.setAction(GridViewWidgetProvider.ITEM_ACTION); 
        fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        fillInIntent.putExtra(EXTRA_CATEGORY, categoryName);

        // The widget id as request code keeps each instance's template apart. FLAG_CANCEL_CURRENT
        // replaces only this instance's earlier template, so item clicks carry the category in
        // effect at this call.
        final PendingIntent itemClickPendingIntent = PendingIntent.getActivity(context, appWidgetId, 
        		fillInIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
        rv.setPendingIntentTemplate(R.id.widget_gv_gridView, itemClickPendingIntent); 
        
        // Refresh button broadcasts REFRESH_ACTION back to this provider 
        
        final Intent intent = new Intent(context, GridViewWidgetProvider.class);
        intent.setAction(REFRESH_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // All instances share this one refresh PendingIntent (request code 0,
        // FLAG_UPDATE_CURRENT), so its widget id is the one from the latest call; onReceive
        // refreshes every instance anyway.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.button_update, pendingIntent);
        
        final PendingIntent launchActivityIntent = startActivityPendingIntent(context);
        rv.setOnClickPendingIntent(R.id.fourItems_btn_start, launchActivityIntent);
        
        appWidgetManager.updateAppWidget(appWidgetId, rv); 
	}

}
