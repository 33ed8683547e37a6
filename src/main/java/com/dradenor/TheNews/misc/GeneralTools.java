package com.dradenor.TheNews.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.asyncTasks.CheckInstapaperLogin;
import com.dradenor.TheNews.managers.ApiManager;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.Headline;
import com.dradenor.TheNews.saxrssreader.RssFeed;
import com.dradenor.TheNews.saxrssreader.RssItem;
import com.dradenor.TheNews.saxrssreader.RssReader;
import com.dradenor.TheNews.utils.Json.JSONManager;
import com.dradenor.TheNews.utils.L;
import com.dradenor.TheNews.views.CustomListSpinnerDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Stateless-looking helpers that keep static state: the category list and the last colour pick are
 * shared by every caller for the life of the process.
 */
public class GeneralTools {

	private static final int NEW_ITEMS_COUNT = 1;
	private static ArrayList<Category> categoriesList = new ArrayList<Category>();
	public static boolean isTimeoutError = false;
	/**
	 * Deletes files older than numDays days from dir and its subdirectories
	 * 
	 * @param dir
	 * @param numDays
	 * @return number of deleted files
	 */
	public static int clearCacheFolder(final File dir, final int numDays) {

		// Walks depth-first so that a subdirectory's old files go before the subdirectory itself
		// is tried, since only an empty directory can be deleted. Any exception stops the walk and
		// the count so far is returned.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < new Date().getTime()
							- numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Log.e("", String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	public static int getCustomHeaderCount() {
		return 0;
	}

	public static ArrayList<Category> getCategoriesList(Context context) {
		// Built only on the first call; later calls return the same list instance and ignore their
		// context, so titles keep the language of the first context.
		if (categoriesList.size() == 0) {

			categoriesList.add(new Category(
					context.getString(R.string.top_stories),
					"http://news.google.com/news?ned=us&topic=h&output=rss",
					R.drawable.news_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.sports),
					"http://news.google.com/news?ned=us&topic=s&output=rss",
					R.drawable.sports_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.business),
					"http://news.google.com/news?ned=us&topic=b&output=rss",
					R.drawable.business_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.health),
					"http://news.google.com/news?ned=us&topic=m&output=rss",
					R.drawable.health_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.media),
					"http://mediagazer.com/feed.xml", R.drawable.media_icon,
					false));
			categoriesList.add(new Category(context
					.getString(R.string.technology),
					"http://www.techmeme.com/feed.xml",
					R.drawable.technology_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.entertainment),
					"http://www.wesmirch.com/feed.xml",
					R.drawable.entertainment_icon, false));
			categoriesList.add(new Category(context
					.getString(R.string.politics),
					"http://www.memeorandum.com/feed.xml",
					R.drawable.politics_icon, false));
			categoriesList
					.add(new Category(
							context.getString(R.string.science),
							"http://news.google.com/news?pz=1&cf=all&ned=us&hl=en&topic=snc&output=rss",
							R.drawable.science_icon, false));
		}
		return categoriesList;
	}

	/**
	 * Clean up of view and its childrens.
	 * 
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		// Clearing the callback stops the background drawable from holding a reference back to
		// this view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are cleaned before removeAllViews, which detaches them. AdapterView
			// subclasses throw UnsupportedOperationException from removeAllViews, hence the catch.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Convert from density independent pixels to pixels
	 * 
	 * @param dp
	 *            number of dp to convert to px
	 * @param context
	 *            current context
	 * @return dp size represented in px for the device
	 */
	public static int dipToPx(int dp, Context context) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
		// Adding 0.5 before truncating rounds to nearest for positive sizes: 5 dp at density 1.33
		// is 6.65 px, stored as 7.
		return (int) (px + 0.5);
	}

	/**
	 * Parse request from a specific category
	 * 
	 * @param item
	 *            - RSS item category object
	 * @param res
	 *            - resources from the current context
	 * @return - the list of headlines
	 * @throws SocketTimeoutException
	 */
	public static ArrayList<Headline> parseRequest(Category item, Resources res)
			throws SocketTimeoutException {

		String address = item.getUrl();
		ArrayList<Headline> headlines = new ArrayList<Headline>();
		RssFeed feed = null;
		Log.i("RSS item url", item.getUrl());
		try {
			URL url = new URL(address);
			feed = RssReader.read(url);

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			// This catch must stay ahead of the IOException one, which would otherwise swallow the
			// timeout. Every other failure leaves feed null and an empty list is returned.
			throw new SocketTimeoutException();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (feed != null) {
			ArrayList<RssItem> rssItems = feed.getRssItems();

			Headline headline;
			Iterator<RssItem> it = rssItems.iterator();
			RssItem rssItem;
			String[] rssLink;
			while (it.hasNext()) {

				headline = new Headline();
				rssItem = it.next();

				headline.setCategory(item.getTitle());
				headline.setTitle(rssItem.getTitle());

				// For these four categories, matched by title ignoring case, the article link is
				// taken from the item description.
				if (item.getTitle().toUpperCase()
						.equals(res.getString(R.string.technology).toUpperCase())
						|| item.getTitle().toUpperCase()
								.equals(res.getString(R.string.politics).toUpperCase())
						|| item.getTitle()
								.toUpperCase()
								.equals(res.getString(R.string.entertainment)
										.toUpperCase())
						|| item.getTitle().toUpperCase()
								.equals(res.getString(R.string.media).toUpperCase())) {

					String url = parseNewsUrl(rssItem.getDescription());
					Log.e("URL", url);
					headline.setUrl(url);
				} else {
					rssLink = rssItem.getLink().split("&url=");
					if (rssLink != null && rssLink.length > 1) {
						headline.setUrl(rssLink[1]);
					} else {
						headline.setUrl(rssItem.getLink());
					}
					Log.i("RSS Reader", rssItem.getLink());
				}
				headlines.add(headline);
			}
		}
		return headlines;
	}

	/**
	 * Last colour index picked, 0 to 2; starts at 0.
	 */
	private static int randPrevResult = 0;

	/**
	 * Parse news url from the description
	 * 
	 * @param url
	 * @return the url, or an empty string
	 */
	private static String parseNewsUrl(String url) {
		// Takes the text after the last HREF=" up to the first "> after it. The match is
		// case-sensitive, and a description with neither marker is returned whole.
		String splitedUrl[] = url.split("HREF=\"");
		if (splitedUrl.length > 0) {
			String[] urlFromIndex = splitedUrl[splitedUrl.length - 1]
					.split("\">");
			if (urlFromIndex.length > 0) {
				return urlFromIndex[0];
			}
		}

		return "";

	}

	/**
	 * Returns a drawable filled with a randomly picked color, never the same
	 * as the previous pick
	 */
	public static Drawable newGraphicPicker() {
		int res = 0;
		int color = 0;
		Random random = new Random();
		// Each branch excludes the previous index: after 0 it picks 1 or 2, after 1 it picks 0 or
		// 2, after 2 it picks 0 or 1.
		if (randPrevResult == 0) {
			res = random.nextInt(2) + 1;
		} else if (randPrevResult == 1) {
			res = random.nextInt(2);
			if (res == 1) {
				res = res + 1;
			}
		} else {
			res = random.nextInt(2);
		}
		randPrevResult = res;
		if (res == 0) {
			color = 0xffffbb33;
		} else if (res == 1) {
			color = 0xff99cc00;
		} else {
			color = 0xffaa66cc;
		}

		ColorDrawable drawable = new ColorDrawable(color);
		return drawable;
	}

	/**
	 * Convert drawable to bitmap
	 * 
	 * @param drawable
	 * @return the bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// drawables without intrinsic size get a 1 pixel side
			int width = drawable.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Cleaning up the data list of objects, which title
	 * or url page is null or empty
	 * 
	 * @param diffBotList
	 */
	public static void removeElementsWithEmptyUrlOrTitle(
			ArrayList<DiffBotObject> diffBotList) {
		// Stepping i back after a removal makes the element that shifted into slot i get checked
		// too.
		for (int i = 0; i < diffBotList.size(); i++) {
			DiffBotObject diff = diffBotList.get(i);
			if (diff.getUrl() == null || diff.getUrl().equals("")) {
				diffBotList.remove(i);
				i--;
			} else if (diff.getTitle() == null || diff.getTitle().equals("")) {
				diffBotList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Get header image for a view pager
	 * 
	 * @param bitmap
	 *            - raw bitmap
	 * @param height
	 *            - device height
	 * @param width
	 *            - device width
	 * @return - cropped bitmap with needed size
	 */
	public static Bitmap getHeaderBitmap(Bitmap bitmap, int height, int width) {
		// Scale factor from bitmap width to target width, never below 1. Example: a 360-wide
		// bitmap for width 720 and height 400 gives a factor of 2. A 200-row centre strip is then
		// cropped and stretched to 720 x 400.
		float scaleFactor = (float) width / bitmap.getWidth();
		if (scaleFactor < 1) {
			scaleFactor = 1;
		}
		int cropHeight = (int) (height / scaleFactor);
		Bitmap croppedImage = cropImage(bitmap, bitmap.getWidth(), cropHeight);

		return Bitmap.createScaledBitmap(croppedImage, width, height,
				false);
	}

	/**
	 * Get image scaled to the given width, keeping its proportions
	 * 
	 * @param bitmap
	 * @param width
	 * @return the scaled image
	 */
	public static Bitmap getScaledImageRecource(Bitmap bitmap, int width) {
		// Height keeps the aspect ratio: 400 x 300 scaled to width 800 gives factor 2 and height
		// 600.
		float scaleFactor = (float) width / bitmap.getWidth();
		int newHeight = (int) (bitmap.getHeight() * scaleFactor);
		return Bitmap.createScaledBitmap(bitmap, width, newHeight,
				false);
	}

	/**
	 * Crop raw image
	 * 
	 * @param inputBitmap
	 *            - raw image
	 * @param mOutputX
	 *            - width
	 * @param mOutputY
	 *            - height
	 * @return - cropped image
	 */
	private static Bitmap cropImage(Bitmap inputBitmap, int mOutputX,
			int mOutputY) {

		Bitmap croppedImage = Bitmap.createBitmap(mOutputX, mOutputY,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(croppedImage);
		Rect srcRect = new Rect(0, 0, inputBitmap.getWidth(),
				inputBitmap.getHeight());

		Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);
		// Centres the crop. A positive difference trims the source equally on both sides; a
		// negative one insets the destination instead. Example: a 400 x 600 source into 400 x 300
		// gives dy 150, so source rows 150 to 450 are drawn.
		int dx = (srcRect.width() - dstRect.width()) / 2;
		int dy = (srcRect.height() - dstRect.height()) / 2;

		srcRect.inset(Math.max(0, dx), Math.max(0, dy));
		dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

		canvas.drawBitmap(inputBitmap, srcRect, dstRect, null);

		return croppedImage;

	}

	/**
	 * Get cached object from the internal storage
	 * 
	 * @param prefName
	 *            - name of a category
	 * @return - the list of diffBot objects
	 */
	public static ArrayList<DiffBotObject> getCachedCategoryFeedItems(
			String prefName) {

		ArrayList<DiffBotObject> cachedFeeds = new ArrayList<DiffBotObject>();

		// A JSONException yields an empty list instead of propagating.
		try {
			cachedFeeds = JSONManager.loadCategoryInfo(prefName);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("getCachedCategoryFeedItems", "load from cache error");
		}

		return cachedFeeds;
	}

	/**
	 * Load news feeds. Feeds found in the cache are taken from it, fresh
	 * feeds are requested and added to the result list
	 * 
	 * @param item
	 *            category
	 * @param timeoutListener
	 * @param res
	 * @return - the needed list
	 */
	public static ArrayList<DiffBotObject> getCategoryFeedItems(Category item,
			MainActivity.TimeOutExceptionListener timeoutListener, Resources res) {
		ArrayList<Headline> headlines = new ArrayList<Headline>();
		// A timeout is reported to the listener and processing continues with no headlines.
		try { // Parse RSS
			headlines = parseRequest(item, res);
		} catch (SocketTimeoutException e) {
			if (timeoutListener != null) {
				timeoutListener.onSocketTimeOutException();
			}
		}
		// Collect urls
		int position;
		// Cached feeds from SharedPrefs
		ArrayList<DiffBotObject> cachedFeeds = new ArrayList<DiffBotObject>();
		// Cached feeds from current array
		ArrayList<DiffBotObject> savedFeeds = new ArrayList<DiffBotObject>();
		ArrayList<DiffBotObject> savedFromCurrentCache;
		ArrayList<DiffBotObject> savedStateFeeds = new ArrayList<DiffBotObject>();
		ArrayList<String> urls = new ArrayList<String>();
		// Cache keys are the upper-cased title. The key with CURRENT_ARRAY_TAG holds the list last
		// returned for the category.
		cachedFeeds = getCachedCategoryFeedItems(item.getTitle().toUpperCase());

		savedStateFeeds = getCachedCategoryFeedItems(item.getTitle()
				.toUpperCase() + Config.CURRENT_ARRAY_TAG);
		savedFromCurrentCache = new ArrayList<DiffBotObject>();
		int savedStatePosition;
		// A headline URL not in the cache is queued for fetching. A cached one is reused from the
		// last returned list when that list exists, and then only if it contains the URL;
		// otherwise it comes from the cache.
		for (Headline h : headlines) {
			// search for feed in cache
			position = checkIsArrayContainObjectWithUrl(cachedFeeds, h.getUrl());
			if (position == -1) {
				urls.add(h.getUrl());
			} else {
				if (savedStateFeeds.size() > 0) {
					savedStatePosition = checkIsArrayContainObjectWithUrl(
							savedStateFeeds, h.getUrl());
					if (savedStatePosition != -1) {
						savedFeeds.add(savedStateFeeds.get(savedStatePosition));
					}
				} else {
					savedFeeds.add(cachedFeeds.get(position));
				}
				savedFromCurrentCache.add(cachedFeeds.get(position));
			}
		}

		ArrayList<DiffBotObject> diffBotList = new ArrayList<DiffBotObject>();

		L.v("urls size " + urls.size());

		// The batch request runs for one or more new URLs. With none, only the reused items are
		// returned and neither cache key is written.
		if (urls.size() > 0) // request fresh info from the api
		{
			ApiManager api = new ApiManager();
			L.v("do batch request");

			ArrayList<DiffBotObject> result = null;
			try {
				result = api.doBatchRequest(urls);
			} catch (SocketTimeoutException e) {
				if (timeoutListener != null) {
					timeoutListener.onSocketTimeOutException();
				}
			}
			L.v("end batch request");

			if (result != null) {
				diffBotList.addAll(result);
			}

			// Fresh results come first, then reused items.
			if (savedFeeds.size() > 0) {
				diffBotList.addAll(savedFeeds);
			} else if (savedFromCurrentCache != null) {
				diffBotList.addAll(savedFromCurrentCache);
			}

			try {
				if (result != null) {
					// New results are put in front of the reused cache entries and written back
					// under the category key. The full returned list goes under the current-array
					// key.
					savedFromCurrentCache.addAll(0, result);
					removeElementsWithEmptyUrlOrTitle(savedFromCurrentCache);
				}

				if (savedFromCurrentCache.size() > 0) {
					JSONManager.saveUserCategoryArrayList(savedFromCurrentCache,
							item.getTitle().toUpperCase());
				}

				saveArrayToPreferences(
						diffBotList,
						item.getTitle().toUpperCase()
								+ Config.CURRENT_ARRAY_TAG); // save to array
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("getCategoryFeedItems", "save to cache error");
			}

		} else {
			diffBotList.addAll(savedFeeds);
		}

		removeElementsWithEmptyUrlOrTitle(diffBotList);
		return diffBotList;

	}

	/**
	 * Fade in animation for view. Sets view visibility to VISIBLE and to GONE
	 * when the animation ends
	 * 
	 * @param view
	 */
	public static void fadeInView(final View view) {

		int fadeInDuration = Config.TRANSITON_ANIMATION_TIME;

		view.setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0.1f, 1);
		fadeIn.setInterpolator(new LinearInterpolator());
		fadeIn.setDuration(fadeInDuration);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		view.startAnimation(fadeIn);

	}

	/**
	 * Fade out animation for view Will set view visibility to GONE
	 * 
	 * @param view
	 */
	public static void fadeOutView(final View view) {
		int fadeOutDuration = Config.TRANSITON_ANIMATION_TIME;

		Animation fadeOut = new AlphaAnimation(1, 0.1f);
		fadeOut.setInterpolator(new LinearInterpolator());
		fadeOut.setDuration(fadeOutDuration);
		view.setVisibility(View.VISIBLE);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		view.startAnimation(fadeOut);

	}

	/**
	 * Save current array of feeds to the SharedPreferences
	 * 
	 * @param diffBotArray
	 *            - the list
	 * @param prefName
	 *            - name of the preferences
	 */
	public static void saveArrayToPreferences(
			ArrayList<DiffBotObject> diffBotArray, String prefName) {
		try {
			if (diffBotArray != null && diffBotArray.size() > 0) {
				JSONManager.saveUserCategoryArrayList(diffBotArray, prefName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			L.v("Save to pref error");
		}

	}

	/**
	 * Check is diffBot list of a feed contains needed url
	 * 
	 * @param feeds
	 *            - array of the feeds
	 * @param url
	 *            - url to check
	 * @return - index of diffBot object which contains url, or -1
	 */
	public static int checkIsArrayContainObjectWithUrl(
			ArrayList<DiffBotObject> feeds, String url) {
		String decodedUrl = "";
		try {
			// Stored URLs are compared in decoded form; the match is exact and case-sensitive.
			decodedUrl = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < feeds.size(); i++) {
			if (feeds.get(i).getUrl().equals(decodedUrl)) {

				return i;
			}
		}
		return -1;
	}

	public static DiffBotObject getDiffBotObjectWithImage(
			ArrayList<DiffBotObject> diffBotList) {
		DiffBotObject obj = null;
		// Returns the first item with a non-empty image URL, else the first item, so the list must
		// not be empty.
		for (DiffBotObject diffBotObject : diffBotList) {
			if (diffBotObject.getImageUrl() != null
					&& !diffBotObject.getImageUrl().equals("")) {
				obj = diffBotObject;
				break;
			}
		}
		if (obj == null) {
			obj = diffBotList.get(0);
		}

		return obj;
	}

	/**
	 * Get a device width in pixels
	 * 
	 * @param mContext
	 * @return the width
	 */
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext) {
		int width = 0;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Newer platforms read the size through getSize; older ones use the older getWidth call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	/**
	 * Shifts the view horizontally, using a zero-length animation before API 11
	 * 
	 * @param view
	 * @param value
	 */
	public static void translationX(View view, float value) {
		// Before API 11 a zero-length animation with fill-after moves only the drawn position, not
		// the layout bounds or touch area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setTranslationX(value);
		} else {

			TranslateAnimation anim = new TranslateAnimation(value, value, 0,
					0);
			anim.setFillAfter(true);
			anim.setDuration(0);
			view.startAnimation(anim);

		}
	}

	/**
	 * Call system dialog for sharing url
	 * 
	 * @param context
	 * @param title
	 * @param url
	 */
	public static void showShareListView(Context context, String title,
			String url) {
		String text = " - http://www.dailyfeed.example";

		// The intent only serves to list the apps that accept plain text. The title and url are
		// handed to the dialog in the Category.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

		Category item = new Category(title, url, 0);
		CustomListSpinnerDialog dialog = new CustomListSpinnerDialog(context,
				activities, item);
		dialog.show();
	}

	/**
	 * Show login dialog to Instapaper
	 * 
	 * @param context
	 * @return the login task
	 */
	public static CheckInstapaperLogin loginToInstapaper(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// The context must be an Activity because of this cast.
		final View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.instapaper_login, null);
		dialog.setView(view);
		final EditText user = (EditText) view.findViewById(R.id.username);
		SharedPreferences prefs = context.getSharedPreferences("TheNewsPrefs",
				Context.MODE_PRIVATE);
		// The saved username fills the field and is then cleared from preferences.
		user.setText(prefs.getString("instapaperUsername", ""));
		prefs.edit().putString("instapaperUsername", "").commit();

		// The task is returned unstarted; it runs only when "Log in" is pressed, with the username
		// and then the password in info.
		final CheckInstapaperLogin instaPaperTask = new CheckInstapaperLogin(
				context);

		dialog.setPositiveButton("Log in",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText user = (EditText) view
								.findViewById(R.id.username);
						EditText pass = (EditText) view
								.findViewById(R.id.password);
						ArrayList<String> info = new ArrayList<String>();
						info.add(user.getEditableText().toString());
						info.add(pass.getEditableText().toString());
						instaPaperTask.setUserName(user.getEditableText()
								.toString());
						instaPaperTask.setUserName(pass.getEditableText()
								.toString());
						instaPaperTask.execute(info);
					}
				});
		dialog.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		dialog.setTitle("Log in to Instapaper");
		dialog.show();
		return instaPaperTask;

	}

}
