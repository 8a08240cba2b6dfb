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

	private float oldTouchValue;
	private int category, articleIndex;
	private Typeface fontUbuntu, fontACaslonPro;

	private ViewFlipper globalFlipper;
	private ImageButton ibNews, ibRefresh;
	private ImageView currentButton;
	private GlobalState globalState;
	
	private ViewPager awesomePager;
	private AwesomePagerAdapter awesomeAdapter;
	
	/**
	 * This page count is used unless list type 1 recalculates it in onCreate.
	 */
	private int NUM_AWESOME_VIEWS = 5;

	
	LayoutInflater inflater;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_article);

		globalState = (GlobalState) getApplication();

		category = globalState.getCurrentCategoryIndex();
		articleIndex = globalState.getCurrentArticleIndex();

		// list type 1 skips the first five articles of the category
		if (globalState.getListType() == 1)
			NUM_AWESOME_VIEWS = globalState.getListOfArticles()[category].size() - 5;		
			
		inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		fontUbuntu = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.font_ubuntu));
		fontACaslonPro = Typeface.createFromAsset(this.getAssets(), this
				.getResources().getString(R.string.font_acaslonpro));

		globalFlipper = (ViewFlipper) findViewById(R.id.flipper);

		findViewById(R.id.read_menu_bar_bottom).setOnTouchListener(this);
		findViewById(R.id.read_menu_bar_top).setOnTouchListener(this);

		ibNews = (ImageButton) findViewById(R.id.read_ib_news);
		ibRefresh = (ImageButton) findViewById(R.id.read_ib_refresh);
		
		ibNews.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int key = event.getAction();

				switch (key) {
				case 0:
					ibNews.setImageResource(R.drawable.button_wiadomosci_on);
					break;

				case 1:
					ibNews.setImageResource(R.drawable.button_wiadomosci_off);
					break;

				default:
					break;
				}
				// 0 and 1 are ACTION_DOWN and ACTION_UP. Returning false lets the click listener
				// still run after the pressed image is swapped.
				return false;
			}
		});
		
		ibRefresh.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int key = event.getAction();

				switch (key) {
				case 0:
					ibRefresh.setImageResource(R.drawable.button_aktualizuj_on);
					break;

				case 1:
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
				// The caller tells the news and refresh buttons apart by these result codes.
				setResult(13);
				finish();
			}
		});

		ibRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(12);
				finish();
			}
		});
		
		awesomeAdapter = new AwesomePagerAdapter();	
		
		
		awesomePager = (ViewPager)findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);

		
		// Maps the selected article to its page. For example, article 7 opens on page 2 in list
		// type 1.
		if (globalState.getListType() == 0)
			awesomePager.setCurrentItem(
					globalState.getCurrentArticleIndex()
					);
		else
			awesomePager.setCurrentItem(
					globalState.getCurrentArticleIndex() - 5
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
		awesomePager = null;
		awesomeAdapter = null;
		
	}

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

			// A positive diff means the finger moved up. Only a drag of more than 60 pixels
			// counts: downward on the top bar shows the next child, and upward on the bottom bar
			// shows the previous one.
			float diff = oldTouchValue - currentY;

			if (diff < -60 && currentButton.getId() == R.id.read_menu_bar_top) {
				globalFlipper.setInAnimation(AcordionAnimation
						.inFromTopAnimation());
				globalFlipper.setOutAnimation(AcordionAnimation
						.outToBottomAnimation());
				globalFlipper.setFlipInterval(2000);
				globalFlipper.showNext();
			}

			else if (diff > 60
					&& currentButton.getId() == R.id.read_menu_bar_bottom) {
				globalFlipper.setInAnimation(AcordionAnimation
						.inFromBottomAnimation());
				globalFlipper.setOutAnimation(AcordionAnimation
						.outToTopAnimation());
				globalFlipper.setFlipInterval(2000);
				globalFlipper.showPrevious();
			}
			break;
		}
		}
		// Cleared after every event; onTouch sets it again before each call.
		this.currentButton = null;
		// Consuming ACTION_DOWN is what makes the matching ACTION_UP reach this listener.
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {

		this.currentButton = (ImageView) v;
		boolean result = onButtonTouchEvent(event);

		return result;
	}
	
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
			lView = (View) params[0];
			ltvTitle = (TextView) lView.findViewById(R.id.read_article_tv_title);
			ltvContents = (TextView) lView.findViewById(R.id.read_article_tv_content);

			progressBar = (ProgressBar) lView.findViewById(R.id.progress_small_title);
			ivLeftBar = (ImageView) lView.findViewById(R.id.read_article_iv_leftBar);

			
			// View lookups happen here, but typeface and image changes go through
			// onProgressUpdate, which runs on the UI thread.
			publishProgress();

			if (tmpArticle != null) {

				// Fetched contents are written back into the shared Article and flagged stored, so
				// revisiting the page shows them without another download. A null result leaves it
				// unstored, and it is fetched again next time.
				if (tmpArticle.isStored() == false) {
					Article temporaryArticle;

					// Categories 0 and 1 share a parser. Any category without a dedicated one
					// falls back to the generic HTML parser.
					switch (category) {
					case 0:
						temporaryArticle = Utils
								.getSingleArticleFromWPPolandWorld(tmpArticle
										.getLinkUrl());
						break;
					case 1:
						temporaryArticle = Utils
								.getSingleArticleFromWPPolandWorld(tmpArticle
										.getLinkUrl());
						break;

					case 2:
						temporaryArticle = Utils
								.getSingleArticleForBusinessPolskieRadio(tmpArticle
										.getLinkUrl());
						break;
					case 3:
						temporaryArticle = Utils
								.getSingleArticleFromWPTech(tmpArticle
										.getLinkUrl());
						break;
					case 4:
						temporaryArticle = Utils
								.getSingleArticleFromEurosportOnet(tmpArticle
										.getLinkUrl());
						break;
					case 5:
						temporaryArticle = Utils
								.getSingleArticleFromWPEntertainment(tmpArticle
										.getLinkUrl());
						break;
					default:
						temporaryArticle = Utils
								.getSingleArticleFromHtml(tmpArticle.getLinkUrl());
						break;
					}

					if (temporaryArticle != null) {
						tmpArticle.setContents(temporaryArticle.getContents());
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
			// This is a snapshot of the outer articleIndex, taken on the UI thread. An index at or
			// past the list size leaves tmpArticle null, which ends the activity in onPostExecute.
			localArticleIndex = articleIndex;
			
			if (localArticleIndex < globalState.getListOfArticles()[category]
					.size())
				tmpArticle = (Article) globalState.getListOfArticles()[category]
						.get(localArticleIndex);
			super.onPreExecute();
		}
		
	}

	
    private class AwesomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return NUM_AWESOME_VIEWS;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
        	
       		
    		// The shared articleIndex must be set before execute(). onPreExecute runs
    		// synchronously inside execute() and copies it into the task, so the next page
    		// instantiated can overwrite the field without affecting this one.
    		if (globalState.getListType() == 1)
    			articleIndex = position + 5;
    		else
    			articleIndex = position;
    		
    		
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
                // instantiateItem returns the page view itself as its key.
                return view ==((View)object);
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
