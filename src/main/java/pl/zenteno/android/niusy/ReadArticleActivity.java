/*
 * Shows the articles of the current category as swipeable pages, opening at the article recorded
 * in the application's GlobalState, and fills each page in the background. onCreate reads the
 * category, article index and list type from GlobalState, sizes the pager and wires the two menu
 * buttons, which finish the activity with a result code. ArticlePagerAdapter turns each page
 * position into an article index, stores it in the shared articleIndex field, then starts an
 * ArticleCollector, which copies that index during execute(). The collector fetches the full text
 * through a category-specific Utils call when the article is not yet stored, then writes title and
 * contents to the page. Vertical swipes on the top and bottom menu bars flip a ViewFlipper.
 */
package pl.zenteno.android.niusy;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class ReadArticleActivity extends Activity implements
		View.OnTouchListener {

	private final static String TAG = "ReadArticle->";

	/**
	 * Y coordinate taken on ACTION_DOWN and subtracted from the ACTION_UP coordinate to get the
	 * swipe distance.
	 */
	private float oldTouchValue;
	/**
	 * category is fixed in onCreate and indexes both the article lists and leftBarIds.
	 * articleIndex is rewritten by instantiateItem for every page and read back by
	 * ArticleCollector.onPreExecute, so it must be set immediately before each execute().
	 */
	private int category, articleIndex;
	private Typeface fontUbuntu, fontACaslonPro;

	private ViewFlipper globalFlipper;
	private ImageButton ibNews, ibRefresh;
	/**
	 * The menu bar that received the current touch event; set by onTouch and cleared after every
	 * handled event.
	 */
	private ImageView currentButton;
	private GlobalState globalState;
	
	private ViewPager articlePager;
	private ArticlePagerAdapter articlePagerAdapter;
	
	/**
	 * This page count is used unless LIST_TYPE_OTHER_LIST recalculates it in onCreate.
	 */
	private int numberOfPages = ConstantData.LIMIT_OF_ARTICLES;

	
	LayoutInflater inflater;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_article);

		globalState = (GlobalState) getApplication();

		category = globalState.getCurrentCategoryIndex();
		articleIndex = globalState.getCurrentArticleIndex();

		// LIST_TYPE_OTHER_LIST skips the first five articles of the category
		if (globalState.getListType() == ConstantData.LIST_TYPE_OTHER_LIST)
			numberOfPages = globalState.getListOfArticles()[category].size() - ConstantData.LIMIT_OF_ARTICLES;		
			
		inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		fontUbuntu = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.font_ubuntu));
		fontACaslonPro = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.font_acaslonpro));

		globalFlipper = (ViewFlipper) findViewById(R.id.flipper);

		// Both bars share the activity's onTouch, which records the touched bar before the swipe
		// logic runs.
		findViewById(R.id.read_menu_bar_bottom).setOnTouchListener(this);
		findViewById(R.id.read_menu_bar_top).setOnTouchListener(this);

		ibNews = (ImageButton) findViewById(R.id.read_ib_news);
		ibRefresh = (ImageButton) findViewById(R.id.read_ib_refresh);
		
		ibNews.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ibNews.setImageResource(R.drawable.button_wiadomosci_on);
					break;

				case MotionEvent.ACTION_UP:
					ibNews.setImageResource(R.drawable.button_wiadomosci_off);
					break;

				default:
					break;
				}
				// Returning false lets the click listener still run after the pressed image is swapped.
				return false;
			}
		});
		
		ibRefresh.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ibRefresh.setImageResource(R.drawable.button_aktualizuj_on);
					break;

				case MotionEvent.ACTION_UP:
					ibRefresh.setImageResource(R.drawable.button_aktualizuj_off);
					break;

				default:
					break;
				}
				return false;
			}
		});

		ibNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result code tells the calling activity which button closed this screen.
				setResult(ConstantData.RESULT_NEWS);
				finish();
			}
		});

		ibRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(ConstantData.RESULT_REFRESH);
				finish();
			}
		});
		
		articlePagerAdapter = new ArticlePagerAdapter();	
		
		
		articlePager = (ViewPager)findViewById(R.id.awesomepager);
		articlePager.setAdapter(articlePagerAdapter);

		
		// Maps the selected article to its page. For example, article 7 opens on page 2 in
		// LIST_TYPE_OTHER_LIST.
		if (globalState.getListType() == ConstantData.LIST_TYPE_SHORT_LIST)
			articlePager.setCurrentItem(
					globalState.getCurrentArticleIndex()
					);
		else
			articlePager.setCurrentItem(
					globalState.getCurrentArticleIndex() - ConstantData.LIMIT_OF_ARTICLES
					);
		
		
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();

		fontUbuntu = null;
		fontACaslonPro = null;
		globalState = null;
		globalFlipper = null;
		currentButton = null;
		ibNews = null;
		ibRefresh = null;
		inflater =null;
		articlePager = null;
		articlePagerAdapter = null;
		
	}

	/**
	 * Returns false only when no bar is recorded; otherwise the event is consumed so the bar keeps
	 * receiving the gesture up to ACTION_UP.
	 */
	private boolean onButtonTouchEvent(MotionEvent touchevent) {

		if (this.currentButton == null) {
			return false;
		}

		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			this.oldTouchValue = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			
			float currentY = touchevent.getY();

			float diff = oldTouchValue - currentY;

			// diff is down-position minus up-position, so a drag from y=100 to y=300 gives -200: a
			// downward swipe on the top bar shows the next view, and an upward swipe on the bottom
			// bar, with a positive diff, shows the previous one. Either way the distance must
			// exceed FLIP_MOVE_DIFF.
			if (diff < -ConstantData.FLIP_MOVE_DIFF && currentButton.getId() == R.id.read_menu_bar_top) {
				globalFlipper.setInAnimation(AcordionAnimation
						.inFromTopAnimation());
				globalFlipper.setOutAnimation(AcordionAnimation
						.outToBottomAnimation());
				globalFlipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
				globalFlipper.showNext();
			}

			else if (diff > ConstantData.FLIP_MOVE_DIFF
					&& currentButton.getId() == R.id.read_menu_bar_bottom) {
				globalFlipper.setInAnimation(AcordionAnimation
						.inFromBottomAnimation());
				globalFlipper.setOutAnimation(AcordionAnimation
						.outToTopAnimation());
				globalFlipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
				globalFlipper.showPrevious();
			}
			break;
		}
		}
		// Cleared after each event; onTouch sets it again for the next event, so each event acts
		// on the bar it came from.
		this.currentButton = null;
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {

		// Every view registered with this listener must be an ImageView, or this cast throws
		// ClassCastException.
		this.currentButton = (ImageView) v;
		return onButtonTouchEvent(event);
	}
	
	/**
	 * One task per page: its fields hold that page's views and article, so pages loading at the
	 * same time do not share state.
	 */
	private class ArticleCollector extends
	AsyncTask<Object, Void, Void> {
		
		int localArticleIndex;
		Article tmpArticle;
		View lView; 
		
		TextView ltvTitle, ltvContents;
		ProgressBar progressBar;
		ImageView ivLeftBar;
		
		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the page view inflated in instantiateItem.
			lView = (View) params[0];
			ltvTitle = (TextView) lView.findViewById(R.id.read_article_tv_title);
			ltvContents = (TextView) lView.findViewById(R.id.read_article_tv_content);

			progressBar = (ProgressBar) lView.findViewById(R.id.progress_small_title);
			ivLeftBar = (ImageView) lView.findViewById(R.id.read_article_iv_leftBar);

			
			// Runs onProgressUpdate on the UI thread, styling the page before the possibly slow
			// fetch below.
			publishProgress();

			if (tmpArticle != null) {

				// Only unstored articles are fetched. On success the contents are written into the
				// shared Article and it is marked stored, so revisiting the page reuses them. A
				// null result leaves the article unstored, and its current contents are shown.
				if (tmpArticle.isStored() == false) {
					Article fullArticle;

					// Poland and world share one parser; any category not listed falls back to
					// generic HTML parsing.
					switch (category) {
					case ConstantData.CATEGORY_POLAND:
						fullArticle = Utils
								.getSingleArticleFromWPPolandWorld(tmpArticle
										.getLinkUrl());
						break;
					case ConstantData.CATEGORY_WORLD:
						fullArticle = Utils
								.getSingleArticleFromWPPolandWorld(tmpArticle
										.getLinkUrl());
						break;

					case ConstantData.CATEGORY_BUSINESS:
						fullArticle = Utils
								.getSingleArticleForBusinessPolskieRadio(tmpArticle
										.getLinkUrl());
						break;
					case ConstantData.CATEGORY_TECHNOLOGY:
						fullArticle = Utils
								.getSingleArticleFromWPTech(tmpArticle
										.getLinkUrl());
						break;
					case ConstantData.CATEGORY_SPORT:
						fullArticle = Utils
								.getSingleArticleFromEurosportOnet(tmpArticle
										.getLinkUrl());
						break;
					case ConstantData.CATEGORY_ENTERTAINMENT:
						fullArticle = Utils
								.getSingleArticleFromWPEntertainment(tmpArticle
										.getLinkUrl());
						break;
					default:
						fullArticle = Utils
								.getSingleArticleFromHtml(tmpArticle.getLinkUrl());
						break;
					}

					if (fullArticle != null) {
						tmpArticle.setContents(fullArticle.getContents());
						tmpArticle.setStored(true);
					}

				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			progressBar.setVisibility(View.GONE);
			super.onCancelled();
		}

		protected void onProgressUpdate(Void... result) {

			ivLeftBar.setImageResource(ConstantData.leftBarIds[category]);

			ltvTitle.setTypeface(fontACaslonPro);
			ltvContents.setTypeface(fontUbuntu);

			super.onProgressUpdate(result);
		}

		protected void onPostExecute(Void result) {
				
			// A null article means the index was past the end of the list in onPreExecute, and the
			// whole activity is closed.
			if (tmpArticle != null) {
				ltvTitle.setText(tmpArticle.getTitle());
				ltvContents.setText(tmpArticle.getContents());

			}
			else
				finish();

			
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs synchronously inside execute() on the UI thread, so it captures
			// the index instantiateItem just wrote before another page can overwrite it.
			localArticleIndex = articleIndex;
			
			// An out-of-range index leaves tmpArticle null, which onPostExecute handles by
			// finishing.
			if (localArticleIndex < globalState.getListOfArticles()[category]
					.size())
				tmpArticle = globalState.getListOfArticles()[category]
						.get(localArticleIndex);
			super.onPreExecute();
		}
		
	}

	
    private class ArticlePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return numberOfPages;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
        	
       		
    		// Reverses the offset applied in onCreate, so page 3 of the other list loads article 3
    		// + LIMIT_OF_ARTICLES.
    		if (globalState.getListType() == ConstantData.LIST_TYPE_OTHER_LIST)
    			articleIndex = position + ConstantData.LIMIT_OF_ARTICLES;
    		else
    			articleIndex = position;
    		
    		
        	// Each page gets a fresh layout that its own ArticleCollector fills asynchronously
        	// after the view is returned.
        	View localView = inflater.inflate(R.layout.read_article_only, null);
        	new ArticleCollector().execute(localView);
        
        	((ViewPager) collection).addView(localView,0);
        	
        	return localView;
                 
        }

        
        
        @Override
        public void destroyItem(View collection, int position, Object view) {
                ((ViewPager) collection).removeView((View) view);
                }
                 
        @Override
        public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
                }
                 
        @Override
        public void finishUpdate(View arg0) {}
 
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}
 
        @Override
        public Parcelable saveState() {return null;}
 
        @Override
        public void startUpdate(View arg0) {}
}
	
}
