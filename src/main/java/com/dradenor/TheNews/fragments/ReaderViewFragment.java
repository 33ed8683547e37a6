/*
 * Displays one extracted article (title, optional image, body text and date) inside a retained
 * fragment, and passes user actions to host callbacks. Callers hand an article to
 * setupReaderViewFrom. If no view exists yet, the article is only stored in currentObject, and
 * onCreateView binds it once the view tree and suggestion bar are built. Share, read-later and
 * back taps go to the ReaderBase callback, while the browser button and suggested links go to the
 * OnLinkClickListener. Both callbacks are cleared in onDetach, and the handlers check them for
 * null. Scrolling to the bottom of the article shows the suggestion links, and scrolling away
 * hides them.
 */
package com.dradenor.TheNews.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.OnLinkClickListener;
import com.dradenor.TheNews.objects.ReaderBase;
import com.dradenor.TheNews.utils.L;
import com.dradenor.TheNews.views.ObservableScrollView;
import com.dradenor.TheNews.views.ScrollViewListener;
import com.dradenor.nextap.InterceptClickCallback;
import com.dradenor.nextap.SuggestionLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ReaderViewFragment extends Fragment implements ScrollViewListener, InterceptClickCallback {

    private RelativeLayout readerViewMainView;
    private ImageView readerViewImage;
    private TextView readerViewText, readerViewTitle, readerViewDate;
    private ImageView readerViewShare, readerViewReadLater;
    private ScrollView readerViewScroll;
    private Button readerViewBackButton;

    private ReaderBase readerBase;
    private OnLinkClickListener linkClickListener;
    private DiffBotObject currentObject;

    private SuggestionLayout readerSuggestionLayout;
    private boolean suggestionBarItemsShowedManually;

    private View readerView;

    /**
     * Shared by the share and read-later icons: it sets a pressed background on touch down and
     * removes it on up or cancel. Returning false leaves the event unconsumed, so the icons' click
     * listeners still fire.
     */
    View.OnTouchListener buttonsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.list_pressed_holo_dark);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundDrawable(null);
            }

            return false;
        }
    };

    public ReaderViewFragment() {
        // The instance survives configuration changes, so currentObject stays set and
        // onCreateView can bind it to the views it builds again.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(ReaderViewFragment.class.toString(), "onAttach()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree and suggestion bar are built once per view. onDestroyView drops them, so
        // a later onCreateView on the retained instance builds them in the current activity.
        if (readerView == null) {
            initReaderView(inflater);
            initSuggestionLayout();
        }

        if (currentObject != null) {
            Log.v(ReaderViewFragment.class.toString(), "onCreateView()");
            setupReaderViewFrom(currentObject);
        }

        return readerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        readerView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(ReaderViewFragment.class.toString(), "onActivityCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(ReaderViewFragment.class.toString(), "onResumed()");
    }

    /**
     * Binds an article to the views and records it as currentObject, which the image callback and
     * the read-later and browser handlers read. Without a view it only stores the article for
     * onCreateView. getText and getDate must not return null, because both are dereferenced
     * directly.
     */
    public void setupReaderViewFrom(final DiffBotObject object) {
        if (readerView == null) {
            currentObject = object;
            return;
        }
        currentObject = object;
        readerViewTitle.setText(object.getTitle());

        // Asks the suggestion bar for links related to this article's URL. They are shown or
        // hidden by onScrollChanged and by a tap on the article body.
        readerSuggestionLayout.getLinks("YOUR_APP_ID", object.getUrl());

        // The image slot is shown only for a non-null, non-empty URL, and is cleared until the
        // new image arrives. Otherwise it is hidden so the previous article's image does not stay
        // on screen.
        if (object.getImageUrl() != null && !object.getImageUrl().equals("")) {
            readerViewImage.setVisibility(View.VISIBLE);
            readerViewImage.setImageDrawable(null);
            ImageLoader.getInstance().loadImage(object.getImageUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        // The bitmap arrives asynchronously, and the fragment may have lost its
                        // activity or moved to another article by then. The activity is needed
                        // for the screen width used in scaling.
                        if (getActivity() != null && object == currentObject) {
                            readerViewImage.setImageBitmap(GeneralTools.getScaledImageRecource(bitmap, GeneralTools.getWidth(getActivity())));
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            readerViewImage.setVisibility(View.GONE);
        }

        // Doubles every line break so paragraphs are separated by a blank line; for example "a\nb"
        // becomes "a\n\nb".
        String text = object.getText().replace("\n", "\n\n");
        readerViewText.setText(text);

        // An empty date hides the field instead of leaving a blank row.
        if (!object.getDate().equals("")) {
            readerViewDate.setVisibility(View.VISIBLE);
            readerViewDate.setText(object.getDate().toUpperCase());
        } else {
            readerViewDate.setVisibility(View.GONE);
        }
        // Posted so the jump to the top runs after the new content has been laid out, which
        // returns the reader to the start of each newly bound article.
        readerViewScroll.post(new Runnable() {
            @Override
            public void run() {
                readerViewScroll.fullScroll(View.FOCUS_UP);
            }
        });

    }

    private void initReaderView(LayoutInflater inflater) {
        // Inflated without a parent; the view returned from onCreateView is attached to the
        // container by the fragment machinery.
        readerView = inflater.inflate(R.layout.reader_view, null, false);

        readerViewImage = (ImageView) readerView.findViewById(R.id.readerView_image);

        readerViewBackButton = (Button) readerView.findViewById(R.id.readerView_backButton);
        readerViewTitle = (TextView) readerView.findViewById(R.id.readerView_title);
        readerViewText = (TextView) readerView.findViewById(R.id.readerView_content);
        readerViewDate = (TextView) readerView.findViewById(R.id.readerView_date);
        readerViewShare = ((ImageView) readerView.findViewById(R.id.readerView_share));

        readerViewReadLater = (ImageView) readerView.findViewById(R.id.readerView_read_later);

        readerViewMainView = (RelativeLayout) readerView.findViewById(R.id.readerView_mainView1);
        readerViewScroll = (ScrollView) readerView.findViewById(R.id.readerView_scroll_view);

        // Tapping the article body dismisses open suggestion links. It only hides them; they show
        // again when a scroll reaches the bottom.
        readerView.findViewById(R.id.readerView_scroll_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("TAG", "rederView click");
                if (readerSuggestionLayout.isLinksVisible()) {
                    readerSuggestionLayout.hideLinks();
                }
            }
        });

        ((ObservableScrollView) readerViewScroll).setScrollViewListener(this);

        readerViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readerBase != null) {
                    readerBase.onShareClick();
                }
            }
        });

        readerViewReadLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-later needs a bound article, because it passes that article's URL.
                if (readerBase != null && currentObject != null) {
                    readerBase.onReadLaterClick(currentObject.getUrl());
                }
            }
        });
        readerViewShare.setOnTouchListener(buttonsTouchListener);
        readerViewReadLater.setOnTouchListener(buttonsTouchListener);

        readerView.findViewById(R.id.readerView_browserButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkClickListener != null && currentObject != null) {
                    // Passes false here, while onClickLink passes true, so the listener can tell
                    // the current article apart from a suggested link.
                    linkClickListener.onOpenWebView(currentObject.getUrl(), false);
                }
            }
        });

        readerViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readerBase != null) {
                    readerBase.onBackClick();
                }
            }
        });
    }

    /**
     * Must run after initReaderView, because it adds the bar to readerViewMainView; it uses the
     * current activity as context.
     */
    private void initSuggestionLayout() {
        readerSuggestionLayout = new SuggestionLayout(getActivity());
        readerSuggestionLayout.setiClickCallback(this);
        readerViewMainView.addView(readerSuggestionLayout);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
            suggestionBarItemsShowedManually = true;
        } else {
            suggestionBarItemsShowedManually = false;
        }
        onScrollerWork();
    }

    private void onScrollerWork() {
        if (suggestionBarItemsShowedManually) {
            readerSuggestionLayout.showLinks();
        } else {
            readerSuggestionLayout.hideLinks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onClickLink(String title, String url, String id) {
        readerSuggestionLayout.hideLinks();
        if (linkClickListener != null) {
            linkClickListener.onOpenWebView(url, true);
        }
        return true;
    }

    public void setReaderCallBack(ReaderBase readLaterListener) {
        this.readerBase = readLaterListener;
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    public DiffBotObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(DiffBotObject currentObject) {
        this.currentObject = currentObject;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        L.v("detach ");
        linkClickListener = null;
        readerBase = null;
    }
}
