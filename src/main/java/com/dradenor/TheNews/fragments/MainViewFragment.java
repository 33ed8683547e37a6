/*
 * Shows the headline feed as a pull-to-refresh list with an added header row for the top item's
 * image and category text, and opens items on tap or removes them on swipe. The activity supplies
 * the list through setDiffBotInfoArrayList and reports loading through onStartInfoLoading and
 * postInfoLoading. This fragment calls back through five interfaces the activity must implement.
 * The list, isHaveChachedItems and columnNum together choose one of three states: items shown, an
 * empty list with a touch-to-reset row, or a progress bar. In landscape, items sit two to a row,
 * and taps are mapped back to an item by the touch position.
 */
package com.dradenor.TheNews.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.TheNewsApplication;
import com.dradenor.TheNews.adapters.HeadlinesAdapter;
import com.dradenor.TheNews.misc.Config;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.HeaderViewListener;
import com.dradenor.TheNews.objects.OnHeadlinesClickListener;
import com.dradenor.TheNews.objects.StartNewBatchRequest;
import com.dradenor.TheNews.objects.onRestoreListener;
import com.dradenor.TheNews.utils.L;
import com.dradenor.TheNews.views.SwipeListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class MainViewFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeListView.OnSwipeListener{

    private final Handler handler = new Handler();
    /**
     * Shared by onSwipedView: each swipe adds its collapse animation to this set, and the end
     * listener replaces it with a fresh set so the next swipe does not reuse a finished set and
     * its old listener.
     */
    private AnimatorSet removeSet = new AnimatorSet();

    private HeadlinesAdapter diffbotAdapter;
	private View mainView;

    private PullToRefreshListView newHeadlinePullToRefresh;
    private ProgressBar hewHeadlineFeedProgressBar;
    private ArrayList<DiffBotObject> diffBotInfoArrayList;
    private StartNewBatchRequest listener;
    private HeaderViewListener menuListener;
    private OnHeadlinesClickListener headlinesClickListener;
    private View headerView;
    private TextView headerText;
    private ImageView backgroundImage;
    private ListView newHeadlineGridView;
    /**
     * When the list is empty, true shows the touch-to-reset row instead of the progress bar;
     * onSwipedView sets it once the last item is swiped away.
     */
    private boolean isHaveChachedItems;
    private onRestoreListener restoreListener;
    /**
     * Column count, 1 or 2, changed only through setColumnCounts so that the adapter and this
     * field agree; onItemClick and checkOrientation read it.
     */
    private int columnNum;
    private ChangeArrayStateListener changeArrayStateListener;

    private static final int IMAGE_ANIM_TOP = 150;
    private static final int TEXT_ANIM_TOP = 53;
    private static final int TEXT_ANIM_LEFT = 165;

    /**
     * Header row heights in dp per orientation, used both to size the header layout and to size
     * the loaded background bitmap.
     */
    private static final int HEADER_HEIGHT_PORTRAIT = 150;
    private static final int HEADER_HEIGHT_LANDSCAPE = 110;


    /**
     * Retaining the instance keeps fields such as the item list and isHaveChachedItems across
     * activity recreation, while onCreateView and onActivityCreated rebuild the views and
     * listeners each time.
     */
    public MainViewFragment() {
        setRetainInstance(true);
    }

    /**
     * Implemented by the hosting activity and called at the end of every completed swipe removal,
     * after the list and adapter have been updated.
     */
    public static interface ChangeArrayStateListener{
        public void onArrayStateChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.v("create view");



        // The views are rebuilt on every call but wired up only later, in setMainListView from
        // onActivityCreated, because that step needs the activity.
        mainView = inflater.inflate(R.layout.headline_view,null,false);
        newHeadlinePullToRefresh = (PullToRefreshListView) (mainView.findViewById(R.id.headlineView_ptrLv_headlinesListView));
        hewHeadlineFeedProgressBar = (ProgressBar) mainView.findViewById(R.id.headlineView_pB);
        // The header row is inflated here but added to the list only in setMainListView, which
        // needs it to be non-null.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.headline_list_first_item, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);
        L.v("onActivityCreated");

        // This runs before the listener fields are set; the click handlers it installs read those
        // fields only later, when the user taps.
        setMainListView();

        // The activity must implement all five interfaces or these casts throw ClassCastException;
        // the first batch is requested right away with no category.
        listener = (StartNewBatchRequest) getActivity();
        listener.onStartNewBatchRequest(null);
        menuListener = (HeaderViewListener) getActivity();
        headlinesClickListener = (OnHeadlinesClickListener) getActivity();
        changeArrayStateListener = (ChangeArrayStateListener) getActivity();
        restoreListener = (onRestoreListener) getActivity();



    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {

        // With no items but cached ones available, the list shows only the touch-to-reset row, so
        // any tap restores instead of opening a headline.
        if (diffBotInfoArrayList.size() == 0 && isHaveChachedItems){
            restoreListener.onRestoreClick();
            setSwipeState(true);
        }else {
            DiffBotObject item = null;

            // Position 1 is taken as the added header row, whose tag holds the top item stored by
            // resetHeaderView.
            if (position == 1) {
                item = (DiffBotObject) headerView.getTag();
            }else {
                if (columnNum == 1) {
                    item = (DiffBotObject) adapterView.getItemAtPosition(position);
                }else {

                    // In two-column mode each row holds two items, so the index is (position - 2)
                    // * 2, plus 1 if the last touch was on the right half. Example: width 1080,
                    // touch x 700, position 4 gives (4 - 2) * 2 + 1 = 5. A tap on an empty right
                    // slot returns without a click.
                    int screenWidth = GeneralTools.getWidth(getActivity());
                    int coef = 0;
                    if (translationPositionX > screenWidth / 2) {
                        coef = 1;
                    }
                    if (diffBotInfoArrayList.size() > (position - 2) * 2 + coef) {
                        item = diffBotInfoArrayList.get((position - 2) * 2 + coef);
                    } else {
                        return;
                    }
                }
            }
            // Items whose URL is null or empty do not open anything.
            if (item != null && item.getUrl() != null){
                if (!item.getUrl().equals("")){
                    headlinesClickListener.onHeadlineClick(item);
                }
            }
        }

    }

    private void setupFakeViewFromListItem(View fakeView, View listItem){
        TextView textView = (TextView) fakeView.findViewById(R.id.headlineFeed_tv_headlineText);
        textView.setText(((TextView) listItem.findViewById(R.id.headlineFeed_tv_headlineText)).getText().toString());
        ImageView imageView = (ImageView) fakeView.findViewById(R.id.headlineFeed_iv_headlineImage);
        imageView.setImageDrawable(((ImageView) listItem.findViewById(R.id.headlineFeed_iv_headlineImage)).getDrawable());
    }

    private void windowView(final View itemView , int topPositon) {
        final WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = 0;
        mWindowParams.y = 0;

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.headlineFeed_tv_headlineText).getLayoutParams();
        lp1.topMargin = lp1.topMargin + topPositon;

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.headlineFeed_iv_headlineImage).getLayoutParams();
        lp2.topMargin = lp2.topMargin + topPositon;

        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowManager.removeView(itemView);
            }
        }, Config.TRANSITON_ANIMATION_TIME * 2);
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  // don't get key presses
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;
        mWindowManager.addView(itemView, mWindowParams);
    }

    private void imageAnimation(View imageView, int topPosition){
        AnimatorSet animatorSet = new AnimatorSet();
        int[] coord = new int[2];
        imageView.getLocationOnScreen(coord);
        float scaleRatio = (float) GeneralTools.getWidth(getActivity()) / GeneralTools.dipToPx(140,getActivity());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, scaleRatio),
                ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, scaleRatio),
                ObjectAnimator.ofFloat(imageView, "translationY",
                        0,
                        GeneralTools.dipToPx(IMAGE_ANIM_TOP,getActivity()) - topPosition)
        );
        ViewHelper.setPivotX(imageView, 0.0f);
        ViewHelper.setPivotY(imageView, 0.0f);
        animatorSet.setDuration(Config.TRANSITON_ANIMATION_TIME*2).start();
    }

    private void textAnimation(View textView, int topPosition){
        AnimatorSet animatorSet = new AnimatorSet();
        int[] coord = new int[2];
        textView.getLocationOnScreen(coord);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(textView, "scaleX", 1.0f, 1.6f),
                ObjectAnimator.ofFloat(textView, "scaleY", 1.0f, 1.6f),
                ObjectAnimator.ofFloat(textView, "translationY",
                        0,
                        GeneralTools.dipToPx(TEXT_ANIM_TOP,getActivity()) - topPosition),
                ObjectAnimator.ofFloat(textView, "translationX",
                        0,
                        -GeneralTools.dipToPx(TEXT_ANIM_LEFT,getActivity())),
                ObjectAnimator.ofFloat(textView, "alpha", 1, 0.5f)
        );
        ViewHelper.setPivotX(textView, 0.0f);
        ViewHelper.setPivotY(textView, 0.0f);
        animatorSet.setDuration(Config.TRANSITON_ANIMATION_TIME*2).start();
    }

    /**
     * Sets up the header view and the headline list
     */
    public void setMainListView() {

        // Must run after onCreateView, since every view used here comes from it, and after
        // setDiffBotInfoArrayList, since that list is handed to the adapter below.
        headerView.findViewById(R.id.headlineFirstItem_iv_sliderBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onMenuButtonClick();
            }
        });

        headerView.findViewById(R.id.headlineFirstItem_iv_statisticBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onStatisticButtonClick();
            }
        });
        headerText = (TextView) headerView.findViewById(R.id.headlineFirstItem_tv_textCategory);
        final Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Thin.ttf");
        headerText.setTypeface(face);
        backgroundImage = (ImageView) headerView.findViewById(R.id.headlineFirstItem_iv_backgroundImage);

        // The refreshable view is a SwipeListView, and this fragment receives its swipe callbacks.
        newHeadlineGridView = newHeadlinePullToRefresh.getRefreshableView();
        newHeadlineGridView.setBackgroundColor(0xffececec);
        ((SwipeListView)newHeadlineGridView).setOnSwipingListener(this);
        diffbotAdapter = new HeadlinesAdapter(getActivity(), R.layout.headline_feed,
                diffBotInfoArrayList);


        // Called only once headerText, backgroundImage and the adapter exist, because it sizes the
        // header and sets the adapter's column count.
        initGridViewDependsOnOrientation();

        newHeadlineGridView.setDividerHeight(0);

        // Records the x of every touch for onItemClick; returning false leaves the event to the
        // list, so clicks and swipes still happen.
        newHeadlineGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                translationPositionX = (int) event.getX();
                return false;
            }
        });

        // setOverScrollMode exists only from API level 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            newHeadlineGridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        boolean pauseOnScroll = true;
        boolean pauseOnFling = true;
        // Pauses image loading while the list scrolls or flings; onUntouchView resumes it.
        PauseOnScrollListener plistener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        newHeadlineGridView.setOnScrollListener(plistener);


        // After a pull, the adapter is redrawn and the activity is asked for a new batch;
        // postInfoLoading later ends the refreshing state.
        newHeadlinePullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                diffbotAdapter.headerCount = 2;
                diffbotAdapter.notifyDataSetChanged();
                listener.onStartNewBatchRequestIfAlreadyNotStarted();
            }
        });

        // The header is added before setAdapter, as ListView requires on older platform versions.
        newHeadlineGridView.addHeaderView(headerView);
        newHeadlineGridView.setAdapter(diffbotAdapter);
        newHeadlineGridView.setOnItemClickListener(this);
    }

    /**
     * Portrait gives a 150 dp header, one column and padding on all sides. Landscape gives a 110
     * dp header with no top padding and two columns. The exception is an empty list with cached
     * items, which leaves the column count as it was. In both cases the header image is then
     * reloaded for the new height.
     */
    public void initGridViewDependsOnOrientation(){
        if (headerView != null ){
            View root = headerView.findViewById(R.id.headlineFirstItem_ll_root);
            int padding = GeneralTools.dipToPx(10,getActivity());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams params = root.getLayoutParams();
                params.height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, getActivity());
                root.setLayoutParams(params);
                params = backgroundImage.getLayoutParams();
                params.height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, getActivity());
                backgroundImage.setLayoutParams(params);

                setColumnCounts(1);
                headerText.setPadding(padding,padding,padding,padding);
            }else {
                ViewGroup.LayoutParams params = root.getLayoutParams();
                params.height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, getActivity());
                root.setLayoutParams(params);

                params = backgroundImage.getLayoutParams();
                params.height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, getActivity());
                backgroundImage.setLayoutParams(params);
                    if (diffBotInfoArrayList.size() > 0 || (!isHaveChachedItems)) {
                        setColumnCounts(2);
                    }
                    headerText.setPadding(padding,0,padding,padding);


            }
            setSwipeState(true);
            loadHeaderImage();
        }
    }

    /**
     * Re-evaluates the column count before redrawing, since the empty or cached state may have
     * changed; does nothing until setMainListView has created the adapter.
     */
    public void notifyAdapter() {
        if (diffbotAdapter != null) {

            checkOrientation();
            diffbotAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Called when loading starts. With items present, the progress bar is hidden and the list
     * stays. With no items, cached ones show the touch-to-reset row; with no cache, the progress
     * bar shows. A null list counts as empty.
     */
    public void onStartInfoLoading() {
        if (diffBotInfoArrayList != null && diffBotInfoArrayList.size() > 0){
            diffbotAdapter.setNeedToShowTouchToReset(false);
            diffbotAdapter.notifyDataSetChanged();
            hewHeadlineFeedProgressBar.setVisibility(View.GONE);
            setSwipeState(true);
        }else {
            if (isHaveChachedItems){
                diffbotAdapter.setNeedToShowTouchToReset(true);
                diffbotAdapter.notifyDataSetChanged();
                hewHeadlineFeedProgressBar.setVisibility(View.GONE);
                setSwipeState(false);
            }else {
                diffbotAdapter.setNeedToShowTouchToReset(false);
                diffbotAdapter.notifyDataSetChanged();
                hewHeadlineFeedProgressBar.setVisibility(View.VISIBLE);
                setSwipeState(true);
            }

            // An empty list has no top item, so the header background is cleared.
            backgroundImage.setImageDrawable(null);

        }
    }

    private void setSwipeState(boolean isEnable){
    }

    /**
     * Called when loading ends, in this order: the touch-to-reset flag is set, the header takes
     * the new top item, then notifyAdapter picks the column count and redraws with both in place.
     */
    public void postInfoLoading(DiffBotObject topObject, boolean isPollRequest) {

        if (diffBotInfoArrayList.size() == 0 && isHaveChachedItems){
            diffbotAdapter.setNeedToShowTouchToReset(true);
            setSwipeState(false);
        }else {
            setSwipeState(true);
            diffbotAdapter.setNeedToShowTouchToReset(false);
        }



        hewHeadlineFeedProgressBar.setVisibility(View.GONE);

        resetHeaderView(topObject);

        notifyAdapter();

        // Ends the pull-to-refresh animation only while the list is in its refreshing state.
        if (newHeadlinePullToRefresh.getState() == PullToRefreshBase.State.REFRESHING) {
            newHeadlinePullToRefresh.onRefreshComplete();
        }
    }

    public void resetHeaderView(DiffBotObject topObject) {

        // A null topObject keeps the previous header item and image.
        if (topObject != null && headerView != null) {
            headerView.setTag(topObject);
            loadHeaderImage();
        }

    }

    public void setHeaderText(String string) {
        if (headerText != null) {
            headerText.setText(string);
        }
    }

    /**
     * Expects headerView to be inflated already. It loads the image of the item in the header's
     * tag, so nothing loads until resetHeaderView has stored one.
     */
    public void loadHeaderImage() {
        if (headerView.getTag() != null) {

            ImageLoader.getInstance().loadImage(((DiffBotObject) headerView.getTag()).getImageUrl(), ((TheNewsApplication) getActivity().getApplicationContext()).getOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The load completes asynchronously, so the fragment may already be detached.
                    // The height follows the orientation at completion and is passed with the
                    // screen width to getHeaderBitmap before display.
                    if (bitmap != null && getActivity() != null && backgroundImage != null) {
                        int height;
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, getActivity());
                        } else {
                            height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, getActivity());
                        }
                        int screenWidth = GeneralTools.getWidth(getActivity());
                        bitmap = GeneralTools.getHeaderBitmap(bitmap, height, screenWidth);
                        Log.v("TAG","cset bitmap");
                        backgroundImage.setImageBitmap(bitmap);
                        // Redraws the list so the header row shows the new bitmap.
                        newHeadlineGridView.invalidate();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    public void hideRefreshItems() {
    }

    /**
     * @return the newHeadlinePullToRefresh
     */
    public PullToRefreshListView getNewHeadlinePullToRefresh() {
        return newHeadlinePullToRefresh;
    }

    /**
     * @param newHeadlinePullToRefresh the newHeadlinePullToRefresh to set
     */
    public void setNewHeadlinePullToRefresh(PullToRefreshListView newHeadlinePullToRefresh) {
        this.newHeadlinePullToRefresh = newHeadlinePullToRefresh;
    }

    /**
     * @return the diffBotInfoArrayList
     */
    public ArrayList<DiffBotObject> getDiffBotInfoArrayList() {
        return diffBotInfoArrayList;
    }

    /**
     * @param diffBotInfoArrayList the diffBotInfoArrayList to set
     */
    public void setDiffBotInfoArrayList(ArrayList<DiffBotObject> diffBotInfoArrayList) {
        // Must be called before onActivityCreated, because setMainListView passes this list to the
        // adapter and other methods call size() on it.
        this.diffBotInfoArrayList = diffBotInfoArrayList;
    }

    @Override
    public void onTouchView(View view) {

        // For rows without the feed border view, such as the header row, the list's touched view
        // is cleared.
        if (view.findViewById(R.id.headlineFeed_rl_border) == null){
            ((SwipeListView)newHeadlineGridView).setTochedView(null);
            return;
        }
    }

    @Override
    public void onUntouchView(View view) {
        if (view.findViewById(R.id.headlineFeed_rl_border) != null) {
            // Image loading may have been paused by the scroll listener, so it resumes when the
            // finger lifts; the border's fading from onViewSwiping is also undone.
            ImageLoader.getInstance().resume();
            ViewHelper.setAlpha(view.findViewById(R.id.headlineFeed_rl_border), 1.0f);
        }
    }

    @Override
    public void onViewSwiping(View view, float swipePercent) {
        // Alpha stays 1 until the swipe passes 10 percent, then becomes (1 - swipePercent) * 0.8.
        // Example: 0.5 gives 0.4, while 0.05 gives 1.0.
        float f = 1.0f - swipePercent;
        if (swipePercent > 0.10){
            f *= 0.8f;
        }else {
            f = 1.0f;
        }

        if (view.findViewById(R.id.headlineFeed_rl_border) != null) {
            ViewHelper.setAlpha(view.findViewById(R.id.headlineFeed_rl_border), f);
        }
    }



    @Override
    public void onSwipedView(final View view) {

        // Undoes the swipe fading before the row collapses.
        ViewHelper.setAlpha(view.findViewById(R.id.headlineFeed_rl_border), 1.0f);


        // Rows without a stored position stay in the list.
        if (view.getTag(R.id.itemPositon) == null){
            return;
        }
        final int viewHeight = view.getHeight();
        // The item is taken now, because a removal that ends first shifts the positions after it.
        int position = (Integer) view.getTag(R.id.itemPositon);
        final DiffBotObject swipedItem = diffBotInfoArrayList.size() > position ? diffBotInfoArrayList.get(position) : null;
        // Collapses the row from its height to 1 pixel over 300 ms by rewriting its layout height
        // on each frame.
        ValueAnimator anim = ValueAnimator.ofInt(viewHeight, 1);
        anim.setDuration(300);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                L.v("%d",animation.getAnimatedValue());
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }

        });


        removeSet.playTogether(anim);

        removeSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator mAnimation) {
                // Restores the full height, because ListView reuses this row view for other items.
                lp.height = viewHeight;
                view.setLayoutParams(lp);
                view.requestLayout();
                // The removal is skipped if the item is already gone.
                if (diffBotInfoArrayList.remove(swipedItem)) {
                    diffbotAdapter.notifyDataSetChanged();
                }
                // Swiping away the last item switches to the touch-to-reset state and marks cached
                // items as available.
                if (diffBotInfoArrayList.size() == 0) {
                    setHaveChachedItems(true);
                    setSwipeState(false);
                    diffbotAdapter.setNeedToShowTouchToReset(true);
                    diffbotAdapter.notifyDataSetChanged();
                }
                if (changeArrayStateListener != null) {
                    changeArrayStateListener.onArrayStateChanged();
                }
                removeSet = new AnimatorSet();
            }
        });



        removeSet.start();




    }

    @Override
    public void onWillSwipedView(View view) {
    }

    @Override
    public void onSetKnockingAlertToView(View view) {
    }

    @Override
    public void onUnsetKnockingAlertToView(View view) {
    }

    /**
     * Landscape uses one column only for the empty list with cached items, and two otherwise;
     * portrait always uses one. setColumnCounts is called only when the count actually changes.
     */
    private void checkOrientation() {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (diffBotInfoArrayList.size() == 0 && isHaveChachedItems) {
                    if (columnNum == 2) {
                        setColumnCounts(1);
                    }
                } else {
                    if (columnNum == 1) {
                        setColumnCounts(2);
                    }
                }
            } else {
                if (columnNum == 2) {
                    setColumnCounts(1);
                }
            }
    }

    /**
     * Keeps the adapter's column count and columnNum in step; requires the adapter to exist.
     */
    private void setColumnCounts(int count){
        diffbotAdapter.setColumnCount(count);
        columnNum = count;
    }


    public boolean isHaveChachedItems() {
        return isHaveChachedItems;
    }

    /**
     * Setting this alone does not redraw; it is read on the next tap, load callback or orientation
     * check.
     */
    public void setHaveChachedItems(boolean isHaveChachedItems) {
        this.isHaveChachedItems = isHaveChachedItems;
    }

    public HeadlinesAdapter getDiffbotAdapter() {
        return diffbotAdapter;
    }

    public void setDiffbotAdapter(HeadlinesAdapter diffbotAdapter) {
        this.diffbotAdapter = diffbotAdapter;
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onDetach() {
        // The fragment is retained across activity recreation, so references to the old activity
        // are dropped here; onActivityCreated sets them again for the new one.
        super.onDetach();

        L.v("detach ");
        listener = null;
        menuListener = null;
        restoreListener = null;
        headlinesClickListener = null;
        changeArrayStateListener = null;
    }


    /**
     * Last touch x in the list's coordinates, written by the touch listener in setMainListView
     * before a click arrives.
     */
    private int translationPositionX;
}
