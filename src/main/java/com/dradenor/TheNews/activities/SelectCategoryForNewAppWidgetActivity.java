/*
 * Lets the user pick a news category while a home-screen widget is being placed, using the widget
 * id passed in the launching intent. The result is set to canceled first, so leaving without a
 * choice reports a cancel for that id. A tap stores the chosen title and URL in the
 * "TheNewsSettings" preferences, passes them to GridViewWidgetProvider, asks it to update this one
 * widget, and then returns the same id with RESULT_OK.
 */
package com.dradenor.TheNews.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.adapters.CategoriesListAdapter;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.providers.GridViewWidgetProvider;

import java.util.ArrayList;

public class SelectCategoryForNewAppWidgetActivity extends Activity
{

	int mAppWidgetId;
	ArrayList<Category> categoriesList;
	ListView categoriesListView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView( R.layout.select_category_for_widget );

		// get the App Widget ID from the Intent that launched the Activity:
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if ( extras != null )
		{
			// A missing extra yields INVALID_APPWIDGET_ID, which is 0. That is also the field's
			// default value when the intent has no extras at all.
			mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
		}

		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
		{
			finish();
		}

		if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			finish();
		}

		Intent i = new Intent();
		i.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		// This is the AppWidget configuration contract: the host discards the new widget unless
		// RESULT_OK is returned for its id.
		setResult( RESULT_CANCELED, i );
		categoriesListView = ( ListView ) findViewById( R.id.select_categoryList );

		categoriesList = GeneralTools.getCategoriesList( this );
		CategoriesListAdapter adapter = new CategoriesListAdapter( this, R.layout.category_item, categoriesList );
		adapter.setNeedUpperCase( false );
		categoriesListView.setAdapter( adapter );
		categoriesListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView< ? > adapter, View arg1, int position, long arg3 )
			{
				Category item = ( Category ) adapter.getItemAtPosition( position );
				SharedPreferences pref = getSharedPreferences( "TheNewsSettings", MODE_PRIVATE );
				SharedPreferences.Editor editor = pref.edit();
				// clear() removes every key in "TheNewsSettings", so after the commit only
				// widgetCategory and widgetUrl remain. The title is stored upper-cased, so "World"
				// is saved as "WORLD".
				editor.clear();
				editor.putString( "widgetCategory", item.getTitle().toUpperCase() );
				editor.putString( "widgetUrl", item.getUrl() );
				editor.commit();
				
				// The provider's static category values are set before updateAppWidget runs, so
				// they are in place when this widget id is redrawn.
				GridViewWidgetProvider.setCategoryName( item.getTitle().toUpperCase() );
				GridViewWidgetProvider.setCategoryUrl( item.getUrl() );
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( getApplicationContext() );
				GridViewWidgetProvider.updateAppWidget( getApplicationContext(), appWidgetManager, mAppWidgetId );

				Intent resultValue = new Intent();
				resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
				setResult( RESULT_OK, resultValue );
				finish();
			}
		} );

	}

}
