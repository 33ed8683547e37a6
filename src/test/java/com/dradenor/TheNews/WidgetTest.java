package com.dradenor.TheNews;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.SelectCategoryForNewAppWidgetActivity;
import com.dradenor.TheNews.misc.BitmapBackgroundDownloader;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.providers.GridViewWidgetProvider;
import com.dradenor.TheNews.services.GridViewWidgetService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: configure, load its grid, open an item, refresh, cancel. */
@RunWith(AppTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow holds which ids are bound to which provider and the views last sent to each id.
     * JUnit makes a new test instance per test, so these three fields are built again for every
     * test.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ComponentName provider = new ComponentName(app, GridViewWidgetProvider.class);

    @Test
    public void configuredWidgetShowsCategoryAndOpensArticle() throws Exception {
        TestSupport.standIns();
        // Binding id 7 to the provider first gives the picker and the provider's update a widget
        // that exists in the shadow manager.
        widgets.bindAppWidgetId(7, provider);
        // The intent carries the id as a launcher's configure request does; the case without an id
        // is covered by startWithoutWidgetIdIsCanceled.
        SelectCategoryForNewAppWidgetActivity select = Robolectric.buildActivity(
                SelectCategoryForNewAppWidgetActivity.class, new Intent().putExtra(EXTRA_APPWIDGET_ID, 7)).setup().get();
        ListView list = select.findViewById(R.id.select_categoryList);
        assertEquals(9, list.getCount());
        Category sports = (Category) list.getItemAtPosition(1);
        // The adapter builds row 1 so the click below gets a real row view, and its text is
        // checked against the category the list holds at that position.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(sports.getTitle(), ((TextView) row.findViewById(R.id.rowText)).getText().toString());
        // Choosing row 1 must store the title "SPORTS" and its URL, return RESULT_OK with id 7,
        // finish the picker and push the widget's first views.
        list.performItemClick(row, 1, 1);
        assertEquals("SPORTS", app.getSharedPreferences("TheNewsSettings", 0).getString("widgetCategory", null));
        assertEquals(sports.getUrl(), app.getSharedPreferences("TheNewsSettings", 0).getString("widgetUrl", null));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(7, shadowOf(select).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
        assertTrue(select.isFinishing());
        // Right after configuring, the widget shows the theme and a visible progress bar, its
        // loading state until the factory has data.
        View widget = widgets.getViewFor(7);
        assertEquals("SPORTS", ((TextView) widget.findViewById(R.id.fourItems_iv_Theme)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_progressBar).getVisibility());

        // What the host does on notifyAppWidgetViewDataChanged: the service's factory reloads.
        final RemoteViewsFactory factory = Robolectric.setupService(GridViewWidgetService.class)
                .onGetViewFactory(new Intent(app, GridViewWidgetService.class).putExtra(EXTRA_APPWIDGET_ID, 7));
        // onCreate comes before onDataSetChanged, in the order the host calls them; the progress
        // bar is only gone once onDataSetChanged has run.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(View.GONE, widgets.getViewFor(7).findViewById(R.id.widget_progressBar).getVisibility());

        // The host's grid shows the factory's items and sends the template filled in on a click.
        GridView grid = widgets.getViewFor(7).findViewById(R.id.widget_gv_gridView);
        // Stands in for the launcher's collection adapter: the count and ids come from the
        // factory, and each cell is the factory's RemoteViews applied. The collection-child flag
        // lets the item's fill-in intent merge with the grid's pending-intent template on a click.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convert, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(app, parent);
            }
        });
        // Without a measure and layout pass the GridView makes no children, so getChildCount would
        // be 0; 480 by 800 px leaves room for both items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0);
        // s/1.html has no image, s/2.html has one: the item with the image comes first.
        assertEquals("Marathon record", ((TextView) first.findViewById(R.id.widgetItem_tv_contentTv)).getText().toString());
        ImageView image = first.findViewById(R.id.widgetItem_iv_contentIV);
        assertTrue(BitmapFactory.decodeFile("src/test/resources/pages/h/a.png")
                .sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
        assertEquals("Cup final tonight", ((TextView) grid.getChildAt(1).findViewById(R.id.widgetItem_tv_contentTv)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.widgetItem_iv_contentIV).getVisibility());
        // The tap fills the grid's template with the first item's extras and starts an activity,
        // which the shadow application records for getNextStartedActivity.
        grid.performItemClick(first, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GridViewWidgetProvider.ITEM_ACTION, opened.getAction());
        assertEquals("http://www.example-news.test/s/2.html", opened.getStringExtra(GridViewWidgetProvider.EXTRA_ITEM));

        // The widget's intent becomes MainActivity's launch intent; one second on the looper clock
        // lets its posted work run before the pager, title and content are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.readerVeiwPager)).getCurrentItem());
        assertEquals("Marathon record", ((TextView) main.findViewById(R.id.readerView_title)).getText().toString());
        assertEquals("Marathon record.", ((TextView) main.findViewById(R.id.readerView_content)).getText().toString());
    }

    @Test
    public void refreshUpdatesEveryWidget() {
        // Two widgets with ids from the shadow; their loading views are hidden first, so a VISIBLE
        // bar afterwards can only come from the refresh.
        int[] ids = widgets.createWidgets(GridViewWidgetProvider.class, R.layout.widget_layout, 2);
        for (int id : ids) {
            GridViewWidgetProvider.hideLoadingView(app, id);
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_progressBar).getVisibility());
        }
        // The button's PendingIntent broadcasts REFRESH_ACTION to the provider.
        widgets.getViewFor(ids[0]).findViewById(R.id.button_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_progressBar).getVisibility());
        }
    }

    @Test
    public void anItemTapWorksInAWidgetUpdatedBeforeAnother() {
        // Both widgets exist before the tap, and the opened intent must carry ids[0] as
        // EXTRA_APPWIDGET_ID, so the first widget's click template still names its own widget.
        int[] ids = widgets.createWidgets(GridViewWidgetProvider.class, R.layout.widget_layout, 2);
        for (int id : ids) {
            GridViewWidgetProvider.hideLoadingView(app, id);
        }
        GridView grid = widgets.getViewFor(ids[0]).findViewById(R.id.widget_gv_gridView);
        // A one-item grid built from a hand-made RemoteViews keeps this test away from the service
        // and the servers; the fill-in intent adds only the article URL.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) {
                RemoteViews item = new RemoteViews(app.getPackageName(), R.layout.widget_layout_item);
                item.setOnClickFillInIntent(R.id.widget_layout_item,
                        new Intent().putExtra(GridViewWidgetProvider.EXTRA_ITEM, "http://www.example-news.test/s/1.html"));
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return item.apply(app, parent);
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ids[0], opened.getIntExtra(EXTRA_APPWIDGET_ID, 0));
        assertEquals("http://www.example-news.test/s/1.html", opened.getStringExtra(GridViewWidgetProvider.EXTRA_ITEM));
    }

    @Test
    public void startWithoutWidgetIdIsCanceled() {
        // Without EXTRA_APPWIDGET_ID the picker already finishes during setup, with
        // RESULT_CANCELED.
        Activity select = Robolectric.buildActivity(SelectCategoryForNewAppWidgetActivity.class).setup().get();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real pictures only
    public void pageThatIsNoImageEndsTheImageDownloadsWithoutTheTimeout() {
        TestSupport.standIns();
        String image = "http://www.example-news.test/h/a.png";
        BitmapBackgroundDownloader downloader = new BitmapBackgroundDownloader();
        long start = System.nanoTime();
        // The second URL is an HTML page, not a picture. An elapsed time under 10 s shows the call
        // did not sit out its 30 s wait, and the first picture is still decoded, 16 px wide.
        downloader.ayncDownloadBitmapFromUrl(new String[] {image, "http://www.example-news.test/s/1.html"});
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10)); // the wait ends at 30 s
        assertEquals(16, downloader.getDownloadedDrawablesFromUrl(image).getWidth()); // h/a.png
    }
}
