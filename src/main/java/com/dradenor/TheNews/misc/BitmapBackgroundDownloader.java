package com.dradenor.TheNews.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Looks up bitmaps in memory (soft references), then in the ImageLoader disc cache, and only then
 * downloads them on a fixed thread pool.
 */
public class BitmapBackgroundDownloader 
{
	private static final int LOAD_IMAGE_TIME = 30000;		//30 seconds
	public static int MAX_CACHE_SIZE = 80;
	private final Map<String, SoftReference<Bitmap>> mCache;
	/**
	 * Strong references to recent bitmaps, which keep their soft references in mCache from being
	 * cleared while listed.
	 */
	private final LinkedList<Bitmap> mChacheController; 
	private final Map<ImageView, String> mImageViews;
	public  int THREAD_POOL_SIZE = 3;
	
	private ExecutorService mThreadPool ;
	private Object lock;
	
	private final AtomicInteger syncParam = new AtomicInteger();
		
	/**
	 * The new pool is installed before the old one is shut down, so later submissions never reach
	 * a terminated pool; shutdownNow interrupts running downloads.
	 */
	public synchronized void Reset()
	{
		ExecutorService tempThreadPool = mThreadPool;
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		tempThreadPool.shutdownNow();
		this.mChacheController.clear();
		this.mCache.clear();
		this.mImageViews.clear();
	}

	public BitmapBackgroundDownloader()
	{
		this.lock 					= new Object();
		this.mCache 				= new HashMap<String, SoftReference<Bitmap>>();
		this.mChacheController 		= new LinkedList<Bitmap>();
		this.mThreadPool 			= Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		this.mImageViews 			= Collections
										.synchronizedMap(new WeakHashMap<ImageView, String>());
	}	
	
	private synchronized Bitmap getBitmapFromCache(String url) 
	{
		// A missing key and a cleared soft reference both give null.
		return mCache.containsKey(url)?mCache.get(url).get():null;
	}
	
	/**
	 * Once the list passes MAX_CACHE_SIZE, the oldest half is dropped; with 80, a list of 81 loses
	 * 40 and grows to 42. mCache keeps its entries, now held only softly.
	 */
	private synchronized void putDrawableInCache(String url, Bitmap bitmap) 
	{
		int chacheControllerSize = mChacheController.size();
		if (chacheControllerSize > MAX_CACHE_SIZE)
		{
			mChacheController.subList(0, MAX_CACHE_SIZE/2).clear();
		}
		mChacheController.addLast(bitmap);
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
	}
	
	public Bitmap getDownloadedDrawablesFromUrl(String url)
	{
		Bitmap bitmap = getBitmapFromCache(url);
		if(bitmap == null)
		{
			bitmap = getBitmapFromDiscCache(url);
		}
		return bitmap;
	}
	
	/**
	 * Blocks the caller until every url missing from both caches is downloaded, or LOAD_IMAGE_TIME
	 * passes. syncParam counts the urls still pending; an empty array returns at once.
	 */
	public void ayncDownloadBitmapFromUrl(String[] urls)
	{
		syncParam.set(urls.length);

		
		// loop thru all the urls and load them in parallel thru the threadpool
		for (int i = 0, imax = urls.length; i < imax; i++)
		{	
			Bitmap bitmap = getBitmapFromCache(urls[i]);
			if( bitmap != null)
			{	
				// availbale in cache
				syncParam.decrementAndGet();
				continue;
			}
			else
			{
				bitmap = getBitmapFromDiscCache(urls[i]);
				if (bitmap != null)
				{
					// available on disc		
					syncParam.decrementAndGet();
					continue;
				}
					final String urlString = urls[i];
				// not aviable in cache or upper disc cache. download
				mThreadPool.submit(new Runnable()
				{
					public void run()
					{	
						downloadBitmap(urlString);
						if (syncParam.decrementAndGet() == 0)
						{
							synchronized (lock)
							{
								lock.notifyAll();		// free the lock on the callee
							}
						}
					}
				});
			}
		}
		
		// satisfy callee synchronicity requirements
		// check if we need to wait for some bitmap to load up
		if (syncParam.get() != 0)
		{
			synchronized (lock) // wait for the bitmaps get downloaded
			{		
				try
				{
					// Returns after 30 seconds even if downloads are still running; the caller
					// cannot tell a timeout from completion. Checked again under the lock, so a
					// last download that ended meanwhile is not waited for.
					if (syncParam.get() != 0)
					{
						lock.wait(LOAD_IMAGE_TIME);	
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}	
		}
		Log.v("START", "download finish");
	}

	private void addToImageLoaderCache(final Bitmap bitmap,
			String fileUri) 
	{
		// Encoded the same way as in getBitmapFromDiscCache, so reads and writes use the same disc
		// cache key.
		String uri = Uri.encode(fileUri, "@#&=*+-_.,:!?()/~'%");
		File file = ImageLoader.getInstance().getDiscCache().get(uri);

		saveImageOnDisc(file, bitmap);
		ImageLoader.getInstance().getDiscCache().put(uri, file);
	}

	private Bitmap getBitmapFromDiscCache(final String fileUri)
	{	
		// look for the image in the disc cache
		String uri = Uri.encode(fileUri, "@#&=*+-_.,:!?()/~'%");
		File file = ImageLoader.getInstance().getDiscCache().get(uri);
		Bitmap bitmap = null;	
		
		// if the file associated to the uri exists
		if (file.exists())
		{
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),bitmapOptions);
		}
		
		return bitmap;
	}
	
	private void saveImageOnDisc(File targetFile, Bitmap bm)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();
		
		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(targetFile);			
			fos.write(bitmapdata);
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}	
	
	private Bitmap downloadBitmap(final String url)
	{
		Bitmap bitmap = null;
		try
		{				
			InputStream is = getInputStream(url);		
								
			bitmap = BitmapFactory.decodeStream(is);						
			is.close();
			
			// Data that is no image decodes to null and is neither cached nor saved.
			if (bitmap != null)
			{
				putDrawableInCache(url,bitmap);
				addToImageLoaderCache(bitmap, url);
			}
		}
		catch (MalformedURLException e)
	    {
	      e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	      
	      e.printStackTrace();
	    }
		return bitmap;
	}
	
	private InputStream getInputStream(String urlString) throws MalformedURLException, IOException 
	{
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		connection.setUseCaches(true);
		connection.connect();
		InputStream response = connection.getInputStream();

		return response;
	}
		
}
