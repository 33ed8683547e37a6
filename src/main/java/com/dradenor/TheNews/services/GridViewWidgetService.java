/*
 * Binds the grid adapter: each request gets a new WidgetRemoteViewsFactory built from the
 * application context and the intent carrying the widget id.
 */
package com.dradenor.TheNews.services;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

// Using RemoteViewsService to populate the GridView 
public class GridViewWidgetService extends RemoteViewsService { 


    @Override 
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	Log.v("START", "constr");
        return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent); 
    } 


}
