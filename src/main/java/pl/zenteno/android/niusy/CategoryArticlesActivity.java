/*
 * Lists one category's articles, skipping the first LIMIT_OF_ARTICLES, and takes its category,
 * article lists and starting article index from the shared GlobalState. A vertical swipe on either
 * menu bar flips a ViewFlipper using the AcordionAnimation slides. The news button closes the
 * screen, and the refresh button closes it with RESULT_REFRESH. Tapping a row stores the chosen
 * article and its index in GlobalState, then opens ReadArticleActivity if the network is up or the
 * article is stored, and otherwise shows a dialog. Results from the reader are handled too:
 * refresh is passed back to this screen's caller, and news closes this screen.
 */
package pl.zenteno.android.niusy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class CategoryArticlesActivity extends ListActivity
		implements View.OnTouchListener{

	private static final String TAG = "CategoryArticles->";
	
	private ProgressBar progressBar;
	private List<Article>[] listOfArticles;
	private int category;
	private ImageView ivLeftBar;

	private Typeface fontUbuntu;
	private Typeface fontACaslonPro;
	
	private GlobalState globalState;
	
	private ViewFlipper flipper;
	private ImageView currentButton;
	private float oldTouchValue;
	private ImageButton ibNews;
	private ImageButton ibRefresh;
	
	private int receiveArticleIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_article);
		
		globalState = (GlobalState) getApplication();
		
		// This is the same array GlobalState holds, indexed by category. The category must be 0 to
		// 5 to fit it and the ConstantData arrays.
		listOfArticles = globalState.getListOfArticles();
		category = globalState.getCurrentCategoryIndex();
		// Added to a row's position on click. For example, 5 plus row 2 gives article index 7.
		receiveArticleIndex = globalState.getCurrentArticleIndex();
		
		progressBar = (ProgressBar)findViewById(R.id.progress_small_title);
		
		//fonts
		fontUbuntu = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_ubuntu));
		fontACaslonPro = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_acaslonpro));
		
		//left bar
		ivLeftBar = (ImageView)findViewById(R.id.ca_article_iv_leftBar);
		// leftBarIds has six entries, so any category outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException here.
		ivLeftBar.setImageResource(ConstantData.leftBarIds[category]);
		
		//menu items
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		// Both bars use this activity's onTouch, which records the touched bar so that
		// onButtonTouchEvent can tell the top bar from the bottom one.
		findViewById(R.id.category_menu_bar_bottom).setOnTouchListener(this);
		findViewById(R.id.category_menu_bar_top).setOnTouchListener(this);

		ibNews = (ImageButton)findViewById(R.id.category_ib_news);
		ibRefresh = (ImageButton)findViewById(R.id.category_ib_refresh);
		ibNews.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		ibNews.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					ibNews.setImageResource(R.drawable.button_wiadomosci_on);
					break;
				case MotionEvent.ACTION_UP:
					ibNews.setImageResource(R.drawable.button_wiadomosci_off);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				// This listener only swaps the pressed and released images.
				return false;
			}	
		});
		
		ibRefresh.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					ibRefresh.setImageResource(R.drawable.button_aktualizuj_on);
					break;
				case MotionEvent.ACTION_UP:
					ibRefresh.setImageResource(R.drawable.button_aktualizuj_off);
					break;
				}
				return false;
			}	
		});
		
		ibRefresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The result must be set before finish so that the caller receives RESULT_REFRESH.
				setResult(ConstantData.RESULT_REFRESH);
				finish();
			}
			
		});
		
		// The task does no background work. It only shows the progress bar first and then builds
		// the adapter on the UI thread.
		new CategoryArticleCollector().execute();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		ivLeftBar = null;
		progressBar = null;
		fontUbuntu = null;
		fontACaslonPro = null;
		globalState = null;
		
		flipper = null;
		currentButton = null;
		ibNews = null;
		ibRefresh = null;
	}
	
	/**
	 * Records Y on ACTION_DOWN and compares it on ACTION_UP. Starting at 200 and releasing at 280
	 * on the top bar gives -80, which is below -60, so this is a swipe down and showNext runs.
	 * Starting at 280 and releasing at 200 on the bottom bar gives 80, which is above 60, so
	 * showPrevious runs. Travel of 60 px or less does nothing. Returning true on ACTION_DOWN is
	 * what lets the bar receive the later ACTION_UP.
	 */
	private boolean onButtonTouchEvent(MotionEvent touchevent) {
	    if(currentButton != null) {
	        switch (touchevent.getAction())    {
	        case MotionEvent.ACTION_DOWN: {
	            oldTouchValue = touchevent.getY();
	            break;
	        }
	        case MotionEvent.ACTION_UP: {
	            float currentY = touchevent.getY();
	            //Detect swipe down
	            if (oldTouchValue - currentY < -ConstantData.FLIP_MOVE_DIFF && currentButton.getId() == R.id.category_menu_bar_top) {
	                flipper.setInAnimation(AcordionAnimation.inFromTopAnimation());
	                flipper.setOutAnimation(AcordionAnimation.outToBottomAnimation());
	                flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
	                flipper.showNext();
	                
	            //Detect swipe up
	            } else if (oldTouchValue - currentY > ConstantData.FLIP_MOVE_DIFF && currentButton.getId() == R.id.category_menu_bar_bottom) {
	                flipper.setInAnimation(AcordionAnimation.inFromBottomAnimation());
	                flipper.setOutAnimation(AcordionAnimation.outToTopAnimation());
	                flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
	                flipper.showPrevious();
	            }
	            break;
	       }
	    }
	    // Cleared after every event, so the field holds a value only during one onTouch call.
	    // onTouch sets it again before the next event.
	    currentButton = null;
	    return true;
	    }
	      
	  return false;
	}
	
		/**
		 * Runs its callbacks in order: the progress bar is shown in onPreExecute, then the list is
		 * filled and the bar hidden in onPostExecute.
		 */
		private class CategoryArticleCollector extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onCancelled() {
				progressBar.setVisibility(View.GONE);
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Void result) {
				// subList(LIMIT_OF_ARTICLES, size) skips the first five articles. For example, 12
				// articles give 7 rows, indexes 5 to 11. It throws IndexOutOfBoundsException for
				// fewer than five articles. It is a view over the shared list, not a copy.
				setListAdapter(new MyAdapter(getApplicationContext(), listOfArticles[category].subList(ConstantData.LIMIT_OF_ARTICLES, listOfArticles[category].size()), category));
				progressBar.setVisibility(View.GONE);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}	
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the two menu bars register this listener. The cast throws ClassCastException if
			// either bar is not an ImageView.
			currentButton = (ImageView) v;
			return onButtonTouchEvent(event);
		}
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			
			// The lookup goes through the adapter, so it reads from the sub-list, not the whole
			// category list.
			Article article = (Article) l.getItemAtPosition(position);
			
			globalState.setCurrentCategoryIndex(category);
			globalState.setCurrentArticleIndex(receiveArticleIndex+position);
			globalState.setListType(ConstantData.LIST_TYPE_OTHER_LIST);
			
			// Offline, only articles flagged as stored can be opened. Any other row shows the
			// no-connection dialog.
			if(isInternetConnection()){
			Intent intent = new Intent(this, ReadArticleActivity.class);
				globalState.setCurrentArticle(article);
				startActivityForResult(intent, ConstantData.REQUEST_CATEGORY);
			} else {
				if (article.isStored()){
					Intent intent = new Intent(this, ReadArticleActivity.class);
					globalState.setCurrentArticle(article);
					startActivityForResult(intent, ConstantData.REQUEST_CATEGORY);
				} else {
					showDialog(ConstantData.DIALOG_NO_INTERNET);
				}
			}
			
			super.onListItemClick(l, v, position, id);
		}
		
		@Override
		protected Dialog onCreateDialog(int id) {
			switch(id){
			// showDialog calls this once per id and then reuses the dialog. The empty OK listener
			// is enough, because an AlertDialog button dismisses the dialog.
			case ConstantData.DIALOG_NO_INTERNET:
				return new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.no_connection_dialog))
						.setPositiveButton("ok", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).create();
			default:
				return null;
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only resultCode is checked. Any other result, such as RESULT_CANCELED from the back
			// key, keeps this screen open.
			switch(resultCode){
			case ConstantData.RESULT_REFRESH:
				setResult(ConstantData.RESULT_REFRESH);
				finish();
				break;
			case ConstantData.RESULT_NEWS:
				finish();
				break;	
				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		/**
		 * Row source for the list. It reads the activity's fonts, so it only works inside a live
		 * CategoryArticlesActivity.
		 */
		public class MyAdapter extends BaseAdapter{

			private Context context;
			private List<Article> itemsList;
			private int category;
			
			MyAdapter(Context context){
				this.context = context;
			}

			MyAdapter(Context context, List<Article> items, int category){
				this.context = context;
				this.itemsList = items;
				this.category = category;
			}
			
			@Override
			public int getCount() {
				return itemsList.size();
			}

			@Override
			public Object getItem(int position) {
				return itemsList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is simply its position in the sub-list.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Article article = itemsList.get(position);
				View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_article_item, null);
				
				if(article!=null){
					TextView title = (TextView)rowView.findViewById(R.id.cai_tv_title);
					TextView description = (TextView)rowView.findViewById(R.id.cai_tv_description);
					
					ImageView picture = (ImageView) rowView.findViewById(R.id.cai_iv_picture);						
					
					title.setTypeface(fontUbuntu);
					description.setTypeface(fontACaslonPro);
					
					
					if(article.getImageBitmap()!=null){
						picture.setImageBitmap(article.getImageBitmap());
					} else {
						// When no bitmap is loaded, the category's default picture from
						// constantPictureIds is shown instead.
						picture.setImageResource(ConstantData.constantPictureIds[category]);
					}
					
					title.setText(article.getTitle());
					// Html.fromHtml drops markup but leaves U+FFFC where images were. That
					// character is removed and the text trimmed before Utils.trimTitle is called
					// with a limit of 100.
					description.setText(Utils.trimTitle(Html.fromHtml(article.getContents()).toString().replaceAll("\uFFFC", "").trim(), 100));

				} else {
					// A null entry still takes up a row, but it is hidden.
					rowView.setVisibility(View.INVISIBLE);
				}
				
							
				return rowView;
			}
			
			public int getCategory(){
				return category;
			}
		}
		
		private boolean isInternetConnection(){
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// If there is no active network, the null check short-circuits, so the later calls
			// never run on null.
			return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
					&& cm.getActiveNetworkInfo().isConnected();
		}
}
