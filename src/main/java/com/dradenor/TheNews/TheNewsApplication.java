/*
 * Sets up process-wide services once when the application starts: crash reporting, the shared
 * image loader with its cache and download settings, a default set of display options kept on this
 * object, and the context JSONManager uses. Other code reads those display options through
 * getOptions, which returns null until onCreate has run.
 */
package com.dradenor.TheNews;

import android.app.Application;

import com.dradenor.TheNews.misc.ExtendedImageDownloader;
import com.dradenor.TheNews.utils.Json.JSONManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

// i.e Application class
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class TheNewsApplication extends Application
{

    /**
     * Built in onCreate; setOptions replaces it for every later caller of getOptions.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Enabling Acra Lib
        ACRA.init( this );

        // Setting up Image Loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() )
                .threadPriority( Thread.NORM_PRIORITY - 2 )
                .memoryCacheSize( 2 * 1024 * 1024 )
                .memoryCache(new WeakMemoryCache())
                .discCacheFileCount( 135 )
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator( new Md5FileNameGenerator() )
                .imageDownloader( new ExtendedImageDownloader( getApplicationContext() ) )
                .tasksProcessingOrder( QueueProcessingType.LIFO )
                .build();
        // The config above gives loader threads priority 3 (NORM_PRIORITY 5 minus 2) so they yield
        // to the UI thread, caps the memory cache at 2,097,152 bytes and the disc cache at 135
        // files, and uses LIFO so the most recently requested image loads first; this init must
        // run before any image is displayed.
        ImageLoader.getInstance().init( config );

        //Setting up ImageLoaderOptions
        setOptions( new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 )
                .displayer( new SimpleBitmapDisplayer() )
                .build() );

        // Initializing JSON Manager
        JSONManager.setContext( getApplicationContext() );
    }


    public DisplayImageOptions getOptions()
    {
        return options;
    }

    public void setOptions( DisplayImageOptions options )
    {
        this.options = options;
    }
}
