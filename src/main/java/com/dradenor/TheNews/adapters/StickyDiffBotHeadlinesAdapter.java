/*
 * Supplies headline cells and header views to a sticky-header grid, backed by the same list of
 * DiffBotObject items that ArrayAdapter holds. getView either inflates a touch-to-reset
 * placeholder when the list is empty and that flag is set, or binds a recycled or newly inflated
 * cell through a ViewHolder. A bound cell is padded by column, gets its image from ImageLoader or
 * a stock graphic, and in single-column mode slides in the first time its position is reached.
 * getCountForHeader and getObjectItemsSize decide how many cells each header owns, adding one
 * filler cell to odd two-column lists. columnCount and the reset flag are set from outside and are
 * read by both the count and the cell paths.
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
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for headlines fetched through diffbot
 */
public class StickyDiffBotHeadlinesAdapter extends ArrayAdapter<DiffBotObject> implements StickyGridHeadersBaseAdapter {

    private static final int MODE = 2;
    /**
     * Caches the text and image views of one cell, stored on the cell under the R.id.itemView tag
     * so a recycled cell skips the lookups.
     */
    static class ViewHolder {
        TextView rowText;
        ImageView icon;

        ImageView image;
    }
    private ArrayList<DiffBotObject> headlineObjects;
    int resource;
    SharedPreferences prefs;
    Context context;
    private DisplayImageOptions options;
    private int previousPosition = 0;
    /**
     * When true and the list is empty, exactly one placeholder cell is counted and rendered
     * instead of headlines.
     */
    private boolean needToShowTouchToReset;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate first.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Stays 0 until setColumnCount is called; values below 2 enable the slide-in animation, values
     * above 1 change the padding, and exactly 2 adds the filler cell.
     */
    private int columnCount;

    private DisplayMetrics metrics_;

    /**
     * Above 1, header 0 becomes a pull layout with no cells and the items sit under the later
     * headers.
     */
    public int headerCount = 1;
    private View headerView;
    /**
     * Flips after each animated cell so slide directions alternate left and right.
     */
    private boolean inversed;

    /**
     *
     * @param _context context calling this adapter
     * @param _resource layout of xml file reperesenting headline object
     * @param _headlineObjects Objects fetched and parsed through diffBot
     * @param _headerView the single header view
     */

    public StickyDiffBotHeadlinesAdapter(Context _context, int _resource,
                                            ArrayList<DiffBotObject> _headlineObjects, View _headerView) {

        // The list goes to the superclass as well, so getItem and getCount read the same list as
        // headlineObjects.
        super(_context, _resource, _headlineObjects);

        resource = _resource;
        context = _context;
        headerView = _headerView;

        headlineObjects = _headlineObjects;
        prefs = _context.getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
        options = new DisplayImageOptions.Builder().cacheInMemory()
                .showImageForEmptyUri(R.drawable.transparent)
                .showStubImage(R.drawable.transparent).cacheOnDisc()
                .build();

        // The cast needs the context to be an Activity; any other Context throws
        // ClassCastException here.
        metrics_ = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics_);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Empty list with the reset flag set: the placeholder layout is returned and no holder is
        // used.
        if (headlineObjects.size() == 0 && needToShowTouchToReset) {
            String layoutInflater = Context.LAYOUT_INFLATER_SERVICE;
            final LayoutInflater li = (LayoutInflater) getContext()
                    .getSystemService(layoutInflater);
            convertView = li.inflate(R.layout.headline_touch_to_reset, null,
                    false);
        } else {
            ViewHolder holder;

            // A view is reused only while its holder tag is set; the branches below clear that tag
            // to force a fresh inflate next time.
            if (convertView != null && convertView.getTag(R.id.itemView) != null) {

                holder = (ViewHolder) convertView.getTag(R.id.itemView);

            } else {

                L.v("conv view or tag null");
                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                final LayoutInflater li = (LayoutInflater) getContext()
                        .getSystemService(inflater);

                convertView = li.inflate(resource, null, false);

                holder = new ViewHolder();
                holder.rowText = (TextView) convertView
                        .findViewById(R.id.headlineFeed_tv_headlineText);

                holder.image = (ImageView) convertView
                        .findViewById(R.id.headlineFeed_iv_headlineImage);
                convertView.setTag(R.id.itemView, holder);
            }

            int padding = GeneralTools.dipToPx(10, context);

            // In two or more columns odd positions form the right column and drop their left
            // padding, so the gutter stays 10dp wide; for example, position 3 gets padding (0,
            // 10dp, 10dp, 0).
            if (columnCount > 1 && position % 2 != 0) {
                convertView.setPadding(0, padding, padding, 0);
            } else {
                convertView.setPadding(padding, padding, padding, 0);

            }

             // The filler position equals getCount, which is the list size, for example 5 when
             // there are 5 items in two columns; no item exists there, so nothing is bound and the
             // tag is cleared.
             if (columnCount > 1 && this.getCount() == position && ((position + 1) % 2 == 0)) {

                final LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView.setTag(R.id.itemView, null);
            } else {

                 // The last real item looks up its views again and clears its tag, so this cell is
                 // not handed back for reuse.
                 if (position == this.getCount() - 1) {

                    final LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    holder.rowText = (TextView) convertView
                            .findViewById(R.id.headlineFeed_tv_headlineText);

                    holder.image = (ImageView) convertView
                            .findViewById(R.id.headlineFeed_iv_headlineImage);

                    convertView.setTag(R.id.itemView, null);

                }
                final DiffBotObject item = getItem(position);

                convertView.setTag(R.id.itemPositon, position);



                // A null or empty URL shows a stock graphic instead of starting a load.
                if (null == item.getImageUrl() || item.getImageUrl().equals("")) {
                    holder.image.setImageDrawable(GeneralTools
                            .newGraphicPicker());
                } else {

                    ImageLoader.getInstance().displayImage(item.getImageUrl(),
                            holder.image, options);

                    holder.image.setVisibility(View.VISIBLE);
                }

                holder.rowText.setText(item.getTitle());

                // Animates only in single-column mode and only when scrolling past new positions;
                // after 0 to 5 have animated, returning to 3 does not animate again.
                if (position > lastAnimatedPosition && columnCount < 2) {

                    View v = convertView
                            .findViewById(R.id.headlineFeed_rl_border);
                    // An animation already attached to the recycled border view is restarted
                    // rather than loading a new one.
                    if (v.getAnimation() != null) {

                        Animation a = v.getAnimation();
                        a.startNow();
                    } else if (!inversed) {
                        Animation anim = AnimationUtils.loadAnimation(context,
                                R.anim.slide_up_left);
                        v.startAnimation(anim);

                    } else {

                        Animation anim = AnimationUtils.loadAnimation(context,
                                R.anim.slide_up_right);
                        v.startAnimation(anim);
                    }
                    inversed = !inversed;

                    lastAnimatedPosition = position;
                }
                // Until the last position has been animated, each single-column cell drops its
                // holder tag, so every later getView inflates a fresh layout with no leftover
                // animation.
                if (lastAnimatedPosition < this.getCount() - 1 && columnCount < 2) {
                    L.v("set tag null %d %d", lastAnimatedPosition,
                            this.getCount());
                    convertView.setTag(R.id.itemView, null);
                }

            }
        }

        return convertView;
    }

    @Override
    public int getCountForHeader(int position) {
        // With headerCount 2, header 0 gets 0 cells and header 1 gets all the items; with 1
        // header, that header gets them all.
        return headerCount > 1 ? position == 0 ? 0 : getObjectItemsSize()
                : getObjectItemsSize();
    }

    private int getObjectItemsSize() {
        // Null list gives 0. In two columns, 5 items give 6, adding the filler, while 4 give 4. An
        // empty list with the reset flag gives 1 for the placeholder.
        return headlineObjects == null ? 0
                : (columnCount == 2 && ((headlineObjects.size() + 1) % 2 == 0) ? headlineObjects
                .size() + 1 : (headlineObjects.size() == 0 && needToShowTouchToReset) ? 1
                : headlineObjects.size());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // When headerCount is above 1, header 0 is inflated anew on each call; every other header
        // returns the single stored headerView.
        return headerCount > 1 && position == 0 ? LayoutInflater.from(context)
                .inflate(R.layout.headline_ptr_layout, null) : headerView;
    }

    @Override
    public int getNumHeaders() {
        return headerCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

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

}
