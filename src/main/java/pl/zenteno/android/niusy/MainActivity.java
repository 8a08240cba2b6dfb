/*
 * Shows news articles in six category galleries, loading them from the network on first run and
 * from private storage afterwards. NewsDataCollectorAsyncTask fetches each category feed, trims it
 * to LIMIT_OF_ARTICLES tiles and starts one ImageAndContentsLoaderAsyncTask per tile to download
 * its image and full contents. The last loader to finish serializes listOfArticles to a private
 * file and records the update time; onPause does the same check. On later resumes the file is read
 * back, saved images are reloaded, and an update prompt appears once PERIOD_TO_ACTUALIZATION has
 * passed. The progress bar's visibility doubles as a busy flag. Refreshing wipes the stored data
 * and restarts the activity with its own intent.
 */
package pl.zenteno.android.niusy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends Activity implements View.OnTouchListener, AdListener{

	/**
	 * When true, the collector processes every category up to moreImagesIds.length; when false,
	 * only index 0.
	 */
	public boolean wszystkie = true;
	public static final String TAG="Main->";
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;
	/**
	 * True when the lists were read back from the data file. It sends the collector down the
	 * reload branch and stops onPause from overwriting the update timestamp.
	 */
	public boolean loadedFromPreferences=false;
	/**
	 * Count of loader tasks that have started but not yet finished. The collector's background
	 * thread waits for it to reach zero, and the progress bar is hidden only at zero.
	 */
	private volatile int asyncTaskCounter=0;
	/**
	 * Suffix for saved image names, reset in onCreate. With category 2 and the counter at 2, the
	 * next name is "2_3".
	 */
	private int fileNameCounter=0;
	
	/**
	 * One article list per category, indexed by the CATEGORY_* constants. It is null until loaded;
	 * an entry stays null when that category's feed could not be fetched.
	 */
	private List<Article>[] listOfArticles;
	private SharedPreferences preferences;
	
	private Toast toast;
	private Bundle bundle;
	private ViewFlipper flipper; 
	/**
	 * The menu bar that received the current touch event; onTouch sets it and onButtonTouchEvent
	 * clears it.
	 */
	private ImageView currentButton;
	/**
	 * Y coordinate recorded on ACTION_DOWN and compared on ACTION_UP to detect a swipe.
	 */
	private float oldTouchValue;
	
	private ImageButton ibRefresh, ibNews;

	private ProgressBar progressBar;
	
	private Gallery hlvPoland; 
	private Gallery hlvWorld; 
	private Gallery hlvBusiness; 
	private Gallery hlvTechnology; 
	private Gallery hlvSport; 
	private Gallery hlvEntertainment;
	
	private AdapterView.OnItemClickListener myOnItemClickListener;
	
	/**
	 * Galleries indexed by category number, so background tasks and progress updates can find a
	 * category's gallery from its integer.
	 */
	private Gallery[]hlvTab;
	
	/**
	 * The Application object, used to hand the lists and the current selection to the activities
	 * started from here.
	 */
	private GlobalState globalState;	

	private Typeface fontUbuntu;
	private Typeface fontACaslonPro;
	
	private GoogleAnalyticsTracker tracker;

	private InterstitialAd interstitial;
	
	
	/**
	 * Wires up the views, starts loading the interstitial ad, builds hlvTab, installs listeners
	 * and starts analytics. Loading the article data is left to onResume, which runs right after
	 * this.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // REKLAMA
        interstitial = new InterstitialAd(this,getResources().getString( R.string.adUnitId));
        AdRequest adRequest=new AdRequest();
        interstitial.loadAd(adRequest);
        // The listener is attached here, so onReceiveAd shows the ad as soon as it arrives.
        interstitial.setAdListener(this);
        // REKLAMA - koniec
               
        globalState = (GlobalState)getApplication();
        // Image names in this activity instance start again at category_1.
        fileNameCounter=0;
        
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        findViewById(R.id.main_menu_bar_bottom).setOnTouchListener(this); 
        findViewById(R.id.main_menu_bar_top).setOnTouchListener(this); 
        
        ibNews=(ImageButton)findViewById(R.id.main_ib_news);
        ibRefresh=(ImageButton)findViewById(R.id.main_ib_refresh);
        
        // przygotowanie atrybutów Gallery
        hlvPoland=(Gallery)findViewById(R.id.hlv_poland);
        hlvWorld=(Gallery)findViewById(R.id.hlv_world);
        hlvBusiness=(Gallery)findViewById(R.id.hlv_business);
        hlvTechnology=(Gallery)findViewById(R.id.hlv_technology);
        hlvSport=(Gallery)findViewById(R.id.hlv_sport);
        hlvEntertainment=(Gallery)findViewById(R.id.hlv_entertainment);
        
        bundle = this.getIntent().getExtras();
        // A restart that asks for a refresh wipes the file, images and timestamp before onResume
        // runs, so onResume finds nothing stored and downloads again.
        if (bundle != null && bundle.getBoolean(ConstantData.INTENT_REFRESH))	{
        	removeAllStoredData();
        }
        
        // przygotowanie tablicy
        hlvTab=new Gallery[ConstantData.moreImagesIds.length];
        // Each CATEGORY_* constant must be a valid index below moreImagesIds.length, or these
        // assignments throw.
        hlvTab[ConstantData.CATEGORY_POLAND]=hlvPoland;
        hlvTab[ConstantData.CATEGORY_WORLD]=hlvWorld;
        hlvTab[ConstantData.CATEGORY_BUSINESS]=hlvBusiness;
        hlvTab[ConstantData.CATEGORY_TECHNOLOGY]=hlvTechnology;
        hlvTab[ConstantData.CATEGORY_SPORT]=hlvSport;
        hlvTab[ConstantData.CATEGORY_ENTERTAINMENT]=hlvEntertainment;
        
        progressBar=(ProgressBar)findViewById(R.id.progress_small_title);
        // Font paths come from string resources; fontACaslonPro is applied to tile titles in
        // MyAdapter.getView.
        fontUbuntu=Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_ubuntu));
        fontACaslonPro=Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_acaslonpro));
        
        // tworzenie 'słuchacza'
        myOnItemClickListener=new AdapterView.OnItemClickListener() {

			// One listener for all galleries, with three outcomes. A stored article opens the
			// reader at its position. An unstored article opens the category list, but only when
			// online. The trailing null "more" tile opens the category list in its other mode.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A visible progress bar means the collector is still running, so the click is
				// refused and the wait dialog is shown instead.
				if(progressBar.getVisibility()!=View.VISIBLE){
					
					Article article=(Article)parent.getItemAtPosition(position);
					
					// ANALYTICS
					tracker.setCustomVar(1,"Medium", "Mobile App");
					// The category name is looked up through the adapter's category number, so
					// every gallery must hold a MyAdapter.
					tracker.trackPageView("Category "+ConstantData.categoryToString[((MyAdapter)parent.getAdapter()).getCategory()]);
					
					if(article!=null)	{
						
						// Stored means a loader task fetched the full contents, so the reader can
						// show the article without going back to the network.
						if(article.isStored()){
							
							Intent intent=new Intent(MainActivity.this, ReadArticleActivity.class);
							globalState.setListOfArticles(listOfArticles);
							globalState.setCurrentArticle(article);
							
							globalState.setCurrentCategoryIndex(((MyAdapter)parent.getAdapter()).getCategory());	
							globalState.setCurrentArticleIndex(position);
							globalState.setListType(ConstantData.LIST_TYPE_SHORT_LIST);	
							
							startActivityForResult(intent, ConstantData.REQUEST_MAIN);
								
						} else {
							
							if(isInternetConnection())	{
								
								globalState.setListOfArticles(listOfArticles);
								Intent intent=new Intent(MainActivity.this, CategoryArticlesActivity.class);
				
								startActivityForResult(intent, ConstantData.REQUEST_CATEGORY);
								
							} else showDialog(ConstantData.DIALOG_NO_INTERNET);
						}	
					}
					else	{	// jeśli artykuł == null to wyświetlamy listę artykułów z danej kategorii
						
						globalState.setListOfArticles(listOfArticles);
						globalState.setCurrentCategoryIndex(((MyAdapter)parent.getAdapter()).getCategory());
						// The "more" tile is appended after the short list, so its position equals
						// LIMIT_OF_ARTICLES when the list is full; with a limit of 5, tiles 0 to 4
						// are articles and tile 5 is "more".
						globalState.setCurrentArticleIndex(ConstantData.LIMIT_OF_ARTICLES);	// index ostatniego artykułu niestared!!!
						globalState.setListType(ConstantData.LIST_TYPE_OTHER_LIST);	
						
						Intent intent=new Intent(MainActivity.this, CategoryArticlesActivity.class);
						
						startActivityForResult(intent, ConstantData.REQUEST_CATEGORY);
					}
				} else {

					showDialog(ConstantData.DIALOG_WAIT);
				}
			}
		};
		// Attaches the same listener to every gallery in hlvTab.
		for (int i=0;i<hlvTab.length;i++)
			hlvTab[i].setOnItemClickListener(myOnItemClickListener);
        
        
        // zmiany podczas dotknięcia
        ibNews.setOnTouchListener(new View.OnTouchListener() {
			
			// Swaps the pressed and released images. Returning false leaves the event unconsumed,
			// so the click listener below still fires.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					ibNews.setImageResource(R.drawable.button_wiadomosci_on);
					break;
				case MotionEvent.ACTION_UP:
					ibNews.setImageResource(R.drawable.button_wiadomosci_off);
					break;
				}
				
				return false;
			}
		});
        
        ibRefresh.setOnTouchListener(new View.OnTouchListener() {
			
			// Same pressed and released image swap as the news button, and it also returns false
			// so the click still fires.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				switch(event.getAction())
				{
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
        
        
        // co ma zrobić po kliknięciu
        ibNews.setOnClickListener(new View.OnClickListener() {
			
			// Flips the ViewFlipper to its next child with the top-to-bottom animation.
			@Override
			public void onClick(View v) {
				
				flipper.setInAnimation(AcordionAnimation.inFromTopAnimation());
				flipper.setOutAnimation(AcordionAnimation.outToBottomAnimation());
				flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
				flipper.showNext();
			}
		});
        
        ibRefresh.setOnClickListener(new View.OnClickListener() {
			
			// Online and idle: wipes storage and restarts through the current intent, so onResume
			// downloads everything again. Busy: flips the panel instead. Offline: shows the
			// no-connection dialog.
			@Override
			public void onClick(View v) {
				
				if(isInternetConnection())	{

					if(progressBar.getVisibility() == View.VISIBLE)	{
						
						// pokaż komunikat żeby poczekać
						flipper.setInAnimation(AcordionAnimation.inFromTopAnimation());
						flipper.setOutAnimation(AcordionAnimation.outToBottomAnimation());
						flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
						flipper.showNext();
						
					} else {
					
						removeAllStoredData();
						startActivity(getIntent());     	
			        	finish();	
					}
				}	
				else	{	
					
					showDialog(ConstantData.DIALOG_NO_INTERNET);
				}
				
			}
		});
       
        // ANALYTICS
        tracker=GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getResources().getString(R.string.analyticsId), this);
        tracker.setCustomVar(1,"Medium", "Mobile App");
        tracker.trackPageView("Main");
        
    }
	
	
	// ZDARZENIE DOTKNIĘCIA
	private boolean onButtonTouchEvent(MotionEvent touchevent) {
		// diff is the down Y minus the up Y, so a negative value means the finger moved down. If
		// FLIP_MOVE_DIFF were 60, a top-bar touch from 100 to 200 (diff -100) calls showNext, and
		// a bottom-bar touch from 100 to 20 (diff 80) calls showPrevious. Every event is consumed.
		if (currentButton == null)
			return false;
		
	    switch (touchevent.getAction()) {
	    
	        case MotionEvent.ACTION_DOWN:
	                oldTouchValue = touchevent.getY();
	                break;
	                
	        case MotionEvent.ACTION_UP:
	                float currentY = touchevent.getY();
	                float diff = oldTouchValue - currentY;
	                
	                // przesunięcie o więcej niż 60 px w dół na górnym pasku lub w górę na dolnym
	                if (diff < -ConstantData.FLIP_MOVE_DIFF && currentButton.getId()==R.id.main_menu_bar_top) {
	                	flipper.setInAnimation(AcordionAnimation.inFromTopAnimation());
	        			flipper.setOutAnimation(AcordionAnimation.outToBottomAnimation());
	        			flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
	                    flipper.showNext();
	                } else if (diff > ConstantData.FLIP_MOVE_DIFF && currentButton.getId()==R.id.main_menu_bar_bottom) {
	                	flipper.setInAnimation(AcordionAnimation.inFromBottomAnimation());
	        			flipper.setOutAnimation(AcordionAnimation.outToTopAnimation());
	        			flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
	                    flipper.showPrevious();
	                }
	                
	                break;
	    }
	    // Cleared after each event; onTouch sets it again before every call, so an event is never
	    // matched against a stale bar.
	    currentButton=null;
	    return true;
	}
	
    /**
     * Registered on both menu bars. The cast requires them to be ImageViews, and returning true
     * keeps move and up events coming to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
            currentButton = (ImageView) v;
            return onButtonTouchEvent(event);
    }
    
    /**
     * Lists already in memory skip everything, so returning from a child activity does not reload.
     * Otherwise it tries the data file. If the file is missing, it downloads when online. If the
     * file is found, it fills the galleries and may prompt for an update.
     */
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// ANALYTICS
    	tracker.dispatch();
    	
    	if(listOfArticles==null) {
    		
	    	listOfArticles=(List[])deserializeObject();	
	    	
	    	// A missing, unreadable or incompatible data file all come back as null and lead to a
	    	// download.
	    	if(listOfArticles==null)	{
	    		
	    		if(isInternetConnection())	{
	    			
	    			// Starts with all entries null; the collector fills one entry per successfully
	    			// fetched category.
	    			listOfArticles=new List[ConstantData.moreImagesIds.length];
	    			loadedFromPreferences=false;
	    			new NewsDataCollectorAsyncTask().execute();
	    			
	    		} else {
	    			
	    			showDialog(ConstantData.DIALOG_NO_INTERNET);
	    		}
	    		
	    	} else {
	    		
	    		// Marks the file as the source. The collector then only reloads images, and
	    		// onPause keeps the original download time.
	    		loadedFromPreferences=true;
	    		globalState.setListOfArticles(listOfArticles);
	    	
	    		doFillLayout();
	    		
	    		// Defaults to 0 when no update has ever been recorded.
	    		long time = preferences.getLong(ConstantData.PREFERENCES_ACTUALIZATION_DATE, 0);
	    		
	    		long nowTime = GregorianCalendar.getInstance().getTimeInMillis();
	    		
	    		// co najmniej 12 godzin od ostatniej aktualizacji
	    		if (nowTime-time >= ConstantData.PERIOD_TO_ACTUALIZATION)	{
	    			
	    			showDialog(ConstantData.DIALOG_ACTUALIZATION);
	    		}
	    	}
    	}
    }
    
    /**
     * Saves the lists only when no category is short: each non-null list must hold at least
     * LIMIT_OF_ARTICLES articles. Null entries are skipped. With a limit of 5, sizes 20, 12 and 3
     * block saving because of the 3.
     */
    @Override
    public void onPause(){
    	super.onPause();
    	
    	// czy jest odpowiednio dużo artykułów w celu serializacji
    	boolean can=true;
    	
    	if(listOfArticles!=null)	{
    		for (int i=0;i<listOfArticles.length;i++)	{
    			if(listOfArticles[i]!=null)	{
    				if(listOfArticles[i].size()<ConstantData.LIMIT_OF_ARTICLES)	{
    					can=false;
    					break;
    				}
    			}
    		}
    	}
    	
    	if(can)	{
	    	serializeObject(listOfArticles);
	    	// The timestamp marks the download, so lists read back from data.bin keep their own.
	    	if(!loadedFromPreferences)
	    		preferences.edit().putLong(ConstantData.PREFERENCES_ACTUALIZATION_DATE, GregorianCalendar.getInstance().getTimeInMillis()).commit();
    	}
    }
    
    @Override
    public void onDestroy()	{
    	// Ends the analytics session and drops view and listener references held by the activity.
    	super.onDestroy();
    	
    	// ANALYTICS
    	tracker.stopSession();
    	
    	hlvPoland=null;
    	hlvWorld=null;
    	hlvBusiness=null;
    	hlvTechnology=null;
    	hlvSport=null;
    	hlvEntertainment=null;
    	hlvTab=null;
    	progressBar=null;
    	myOnItemClickListener=null;
    	fontUbuntu=null;
    	fontACaslonPro=null;
    	toast=null;
    	bundle=null;
    	flipper=null;
    	currentButton=null;
    	ibNews=null;
    	ibRefresh=null;
    }
    
    
    /**
     * Adapter for one category's gallery. A null item is drawn as the "more" tile; the collector
     * always supplies a list ending in that null.
     */
    public class MyAdapter extends BaseAdapter
    {
    	private Context context;
    	private List<Article> itemsList;
    	/**
    	 * Selects the bar colour, placeholder and "more" images, and tells the click listener
    	 * which category was tapped.
    	 */
    	private int category;	// potrzebne przy notyfikacji
    	
    	/**
    	 * Leaves itemsList null and category 0.
    	 */
    	MyAdapter(Context c){
    		context = c;
    	}
    	
    	MyAdapter (Context c, List<Article> items, int category)
    	{
    		context = c;
    		itemsList = items;
    		this.category=category;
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
			return position;
		}
		
		 /**
		  * Inflates a fresh row on every call without reusing convertView. An article shows its
		  * title, its downloaded bitmap or the category placeholder, and the category colour bar.
		  * The null item shows the "more" image with its title hidden.
		  */
		 @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
		        
			 View rowView=LayoutInflater.from(parent.getContext()).inflate(R.layout.row,null);
	         
			 Article article=itemsList.get(position);
			 
			 ImageView bottomBar=(ImageView)rowView.findViewById(R.id.row_iv_bottom_bar);
			 
	         TextView description=(TextView)rowView.findViewById(R.id.row_tv_description);

	         ImageView imageView=(ImageView)rowView.findViewById(R.id.row_iv_picture);

	         if(article!=null){
	        	 // DLA ELEMENTÓW Z LISTY:
	        	 description.setTypeface(fontACaslonPro);
	        	 bottomBar.setImageResource(ConstantData.bottomBarColorsIds[category]);
	        	 if(article.getImageBitmap()!=null){
	        		 imageView.setImageBitmap(article.getImageBitmap());	 
	        	 }else{
	        		 imageView.setImageResource(ConstantData.constantPictureIds[category]);
		         }
		         description.setText(article.getTitle());
	 	     
	        } else {
	        	// DLA OSTATNIEGO ELEMENTU NA LIŚCIE - więcej
	        	imageView.setImageResource(ConstantData.moreImagesIds[category]);
	        	description.setVisibility(View.GONE);
	        	// Decodes the "more" image only to read its width, so the colour bar is no wider
	        	// than the tile.
	        	bottomBar.setMaxWidth(BitmapFactory.decodeResource(getResources(), ConstantData.moreImagesIds[category]).getWidth());
	        } 
	        return rowView;
	    }

		public int getCategory(){
			return category;
		}
		
    }
    
    /**** KOŃCOWE ZAPEŁNIANIE LAYOUTU ****/
    private void doFillLayout()	{
    	
    	// Called from onResume only after the file was read, so loadedFromPreferences is already
    	// true and the collector takes its reload branch.
    	new NewsDataCollectorAsyncTask().execute();
    }
    
    /*** KLASY POMOCNICZE - SŁUCHACZE I SYNCHRONIZOWANE WĄTKI *****/
    
    private class ImageAndContentsLoaderAsyncTask extends AsyncTask<Object, Void, Void>	{
    	
    	/**
    	 * Handles one article, with params of (Article, Integer category). In the background it
    	 * downloads the image, saves a scaled copy, fetches the full contents through a
    	 * per-category parser and marks the article stored. Back on the UI thread it attaches the
    	 * bitmap, refreshes the gallery and lowers the counter; the last task to finish saves
    	 * everything.
    	 */
    	Bitmap bitmap;
    	String fileName;
    	ImageView tmpView;
    	int category;
    	Article tmpArticle, fullArticle;
    	boolean saveStatus;
    	
    	/**
    	 * This runs inside executeOnExecutor on the collector's thread, so each task is counted
    	 * before the collector reaches its wait loop and the loop cannot end early.
    	 */
    	@Override
    	protected void onPreExecute(){
    		
    		// Runs on the collector's thread, while the decrement runs on the UI thread.
    		synchronized (MainActivity.this) { asyncTaskCounter++; }
    		
    		super.onPreExecute();
    	}
    	
		@Override
		protected Void doInBackground(Object... params) {
			
			tmpArticle=(Article)params[0];
			category=(Integer)params[1];
			
			saveStatus=false;
			
			// The name is fixed before the download. With category 3 and the counter at 7 it
			// becomes "3_8", and the file is "3_8" plus FILE_BITMAP_EXTENSION.
			fileName=category+"_"+(++fileNameCounter);

			try {
				// Any exception or Error, such as running out of memory while decoding, leaves
				// bitmap null and saveStatus false. The contents fetch below still runs.
				InputStream imageStream=new URL(tmpArticle.getImageUrl()).openStream();
				bitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				saveStatus=saveImageToInternal(bitmap, fileName);
			} catch (MalformedURLException e) {
					bitmap = null;
			} catch (IOException e) {
					bitmap = null;
			} catch(Exception e){
				bitmap=null;
			} catch(Error e){
				bitmap=null;
			}
			
			// A category outside 0 to 5 leaves fullArticle null, so the article stays unstored.
			switch (category) {
			// The first two categories share one single-article parser; the others each have their
			// own.
			case ConstantData.CATEGORY_POLAND:
				fullArticle=Utils.getSingleArticleFromWPPolandWorld(tmpArticle.getLinkUrl());
				break;
			case ConstantData.CATEGORY_WORLD:
				fullArticle=Utils.getSingleArticleFromWPPolandWorld(tmpArticle.getLinkUrl());
				break;
			case ConstantData.CATEGORY_BUSINESS:
				fullArticle=Utils.getSingleArticleForBusinessPolskieRadio(tmpArticle.getLinkUrl());
				break;
			case ConstantData.CATEGORY_TECHNOLOGY:
				fullArticle=Utils.getSingleArticleFromWPTech(tmpArticle.getLinkUrl());
				break;
			case ConstantData.CATEGORY_SPORT:
				fullArticle=Utils.getSingleArticleFromEurosportOnet(tmpArticle.getLinkUrl());
				break;
			case ConstantData.CATEGORY_ENTERTAINMENT:
				fullArticle=Utils.getSingleArticleFromWPEntertainment(tmpArticle.getLinkUrl());
				break;
			}
			
			// Contents and the stored flag are set only when the full article was fetched. The
			// image name is recorded only if the file was written, so a stored article can reload
			// later with the placeholder.
			if(fullArticle!=null){
				tmpArticle.setContents(fullArticle.getContents());
				if(saveStatus){
					tmpArticle.setStoredBitmapName(fileName);
				}
				tmpArticle.setStored(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			// A null bitmap makes getView fall back to the category placeholder.
			tmpArticle.setImageBitmap(bitmap);
			try {
				// After onDestroy, hlvTab is null and the resulting exception is caught, so late
				// tasks finish without touching views.
				if(hlvTab[category].getAdapter()!=null)
					((MyAdapter)hlvTab[category].getAdapter()).notifyDataSetChanged();
			} catch(Exception e){
			}
			
			synchronized (MainActivity.this) { asyncTaskCounter--; }
			
			// The last loader to finish applies the same completeness check as onPause. Because
			// loaders run only after a download, the timestamp is written here unconditionally.
			if (asyncTaskCounter<=0)	{
				// możliwa serializacja:
				
				// czy jest odpowiednio dużo artykułów w celu serializacji
		    	boolean can=true;
		    	
		    	if(listOfArticles!=null)	{
		    		for (int i=0;i<listOfArticles.length;i++)	{
		    			if(listOfArticles[i]!=null)	{
		    				if(listOfArticles[i].size()<ConstantData.LIMIT_OF_ARTICLES)	{
		    					can=false;
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	
		    	if (can)	{
		    		serializeObject(listOfArticles);
			    	preferences.edit().putLong(ConstantData.PREFERENCES_ACTUALIZATION_DATE, GregorianCalendar.getInstance().getTimeInMillis()).commit();
		    	}
			}
			
			super.onPostExecute(v);
		}
    }
    
    /**
     * Fills the galleries in one of two modes. After a download it fetches and parses each
     * category feed and starts loader tasks. After a file read it reloads saved bitmaps. Each
     * finished category is published so its gallery is built on the UI thread. The background
     * thread then waits for all loaders to finish.
     */
    @SuppressWarnings("rawtypes")
	private class NewsDataCollectorAsyncTask extends AsyncTask<Void, Integer, Void>{

    	String xml;
    	Article tmpArticle;
    	/**
    	 * Per category, the first LIMIT_OF_ARTICLES articles that the gallery shows. subList
    	 * returns a view backed by the full list.
    	 */
    	List<Article>[]shorterList=new List[ConstantData.moreImagesIds.length];
    	
    	String url;
    	
    	/**
    	 * Hides the busy indicator so clicks and refresh are accepted again.
    	 */
    	@Override
    	protected void onCancelled() {
    		progressBar.setVisibility(View.GONE);
    		super.onCancelled();
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			
			// The same flag selects between downloading fresh feeds and reusing the lists read
			// back from the file.
			if (!loadedFromPreferences) {
				int limit;
				if(wszystkie)	{
					limit=ConstantData.moreImagesIds.length;
				} else {
					limit=1;
				}
				
				for (int i=0;i<limit;i++)	{

					url = Utils.getUrlForCategory(getApplicationContext(), i);
										
					// Categories 0, 1 and 3 are fetched with the ISO-8859-2 charset; the rest use
					// the helper's default.
					switch(i)	{
					case ConstantData.CATEGORY_POLAND:
						xml=Utils.getXmlFromUrl(url,"ISO-8859-2");
						break;
					case ConstantData.CATEGORY_WORLD:
						xml=Utils.getXmlFromUrl(url,"ISO-8859-2");
						break;
					case ConstantData.CATEGORY_TECHNOLOGY:
						xml=Utils.getXmlFromUrl(url,"ISO-8859-2");
						break;
					default:
						xml=Utils.getXmlFromUrl(url);
						break;
					}
	
					// A failed fetch leaves the category null and publishes nothing, so its
					// gallery never gets an adapter.
					if (xml!=null)	{
						
						switch(i)
						{
						case ConstantData.CATEGORY_POLAND:
							listOfArticles[i]=Utils.getItemsFromXml(xml,"ISO-8859-2");
							break;
						case ConstantData.CATEGORY_WORLD:
							listOfArticles[i]=Utils.getItemsFromXml(xml,"ISO-8859-2");
							break;
						case ConstantData.CATEGORY_BUSINESS:
							listOfArticles[i]=Utils.getArticleListForBusiness(xml);
							break;
						case ConstantData.CATEGORY_TECHNOLOGY:
							listOfArticles[i]=Utils.getItemsFromXml(xml,"ISO-8859-2");
							break;
						case ConstantData.CATEGORY_SPORT:
							listOfArticles[i]=Utils.getItemsFromEurosportOnet(xml);
							break;
						case ConstantData.CATEGORY_ENTERTAINMENT:
							listOfArticles[i]=Utils.getArticleListForEntertainment(xml);
							break;
						default:
							listOfArticles[i]=Utils.getArticleListFromHtml(xml);
							break;
						}

						// mniejsza lista - do wyświetlenia na początku
						if (listOfArticles[i].size()<=ConstantData.LIMIT_OF_ARTICLES) 
							shorterList[i]=listOfArticles[i];
						else 
							shorterList[i]=listOfArticles[i].subList(0,ConstantData.LIMIT_OF_ARTICLES);
						// narazie zawsze 5 z każdej kategorii
						
						// ustawienie layoutu jak sie ściągnie XML
						// czyli asynchroniczne ładowanie zawartości
						
						globalState.setListOfArticles(listOfArticles);
						// shorterList[i] was built from listOfArticles[i], which must be non-null
						// for size(). With a limit of 5, a list of 12 becomes subList(0,5) and a
						// list of 3 is used whole. Only these shown articles get loader tasks, run
						// in parallel on the shared thread pool.
						for (int j=0;j<shorterList[i].size();j++){
							tmpArticle=shorterList[i].get(j); 
							// i is autoboxed to Integer to match the cast in doInBackground.
							new ImageAndContentsLoaderAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,tmpArticle,i);
						}
						
						
						// The gallery is built before images arrive. Tiles show placeholders until
						// each loader calls notifyDataSetChanged.
						publishProgress(i);
						
					}
				} //koniec for
			} else {
				
				int limit;
				if(wszystkie)	{
					limit=ConstantData.moreImagesIds.length;
				} else {
					limit=1;
				}
				
				// Reload mode: bitmaps are restored for every article in each list, not only the
				// shown ones.
				for(int i=0; i< limit;i++)	{
					
					if(listOfArticles[i]!=null)	{

						if(listOfArticles[i].size()<=ConstantData.LIMIT_OF_ARTICLES)
							shorterList[i]=listOfArticles[i];
						else
							shorterList[i]=listOfArticles[i].subList(0,ConstantData.LIMIT_OF_ARTICLES);
						
						for(int j=0;j<listOfArticles[i].size();j++)	{
							tmpArticle=listOfArticles[i].get(j); 
							if(tmpArticle.getStoredBitmapName()!=null)	{
								
								tmpArticle.setImageBitmap(getImageFromInternal(tmpArticle.getStoredBitmapName()));
							}
						}
						
					}	// jak null zostaje domyślna grafika
					// Published even for null entries, so those galleries get an empty adapter.
					publishProgress(i);
				}
				
			}
			
			// czekanie na zakończenie ładowania obrazków i treści
			while(asyncTaskCounter>0) ;
			
			// Reached only once asyncTaskCounter is zero; the field is volatile, so this thread
			// sees the decrements made on the UI thread.
			return null;
		}
		
		@Override
		protected void onPreExecute(){
			// The visible bar is the busy flag checked by the item click listener, the refresh
			// button and onActivityResult.
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			
			int i=values[0];
			
			MyAdapter myAdapter=null;
			
			if(shorterList[i]!=null)	{
				// Copies the short list and appends null for the "more" tile, so 5 articles give 6
				// tiles with null at index 5. Article objects are shared, so loader updates appear
				// after a notify.
				ArrayList<Article>galleryItems=new ArrayList<Article>(shorterList[i]);
				// ostatni element null - kafelek "więcej"
				galleryItems.add(null);
				myAdapter=new MyAdapter(getApplicationContext(), galleryItems, i);
				
				
			} else {
				
				myAdapter=new MyAdapter(getApplicationContext(), new ArrayList<Article>(), i);
			}
			
			hlvTab[i].setAdapter(myAdapter); 
			
			super.onProgressUpdate(values);
	    }
	    
	    @Override
	    protected void onPostExecute(Void v){
	    	
	    	// The bar stays visible if loaders are still counted. When no loaders were started it
	    	// is hidden here.
	    	if(asyncTaskCounter<=0)
	    		progressBar.setVisibility(View.GONE);  
	    	super.onPostExecute(v);
	    }
    	
    }
    
    /*** REKLAMA *****/
    // Techniczne zdarzenia wywołujące działania dla AdMob
	@Override
	public void onDismissScreen(Ad ad) {
		// do nothing
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// do nothing
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		// do nothing
	}

	@Override
	public void onPresentScreen(Ad ad) {
		// do nothing
	}

	@Override
	public void onReceiveAd(Ad ad) {

		// Identity check, so only the interstitial created in onCreate is shown, as soon as it
		// loads.
		if (ad == interstitial) {

			interstitial.show();
		}
	}
    
    
    /******** Dialogs ************************/
    @Override
    protected Dialog onCreateDialog(int id) {
     // Called on a dialog id's first showDialog, after which the dialog is reused. An unknown id
     // returns null. The "ok" and "Nie" buttons only dismiss.
     AlertDialog dialog;
     switch(id) {
     case ConstantData.DIALOG_NO_INTERNET:
      dialog = new AlertDialog.Builder(this)
      .setTitle(getResources().getString(R.string.no_connection_dialog))
      .setPositiveButton("ok", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int whichButton) {

       }
      })
      .create();
      break;
      
     case ConstantData.DIALOG_ACTUALIZATION:
         dialog = new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.actualization_dialog))
          .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
            
        	   // Accepting the update wipes the file, images and timestamp, then restarts, so
        	   // onResume downloads again.
        	   removeAllStoredData();
        	   startActivity(getIntent());
        	   finish();
           }
          })
          .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	
	        	   
	           }
          })
          .create();
          break;
          
     case ConstantData.DIALOG_WAIT:
         dialog = new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.wait_dialog))
          .setPositiveButton("ok", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
            
           }
          })
          .create();
          break;
          
     default:
    	 dialog = null;
     } 
     return dialog;
    }
    
    
    // GŁÓWNE DZIAŁANIA
    @Override
    public void onBackPressed()	{
		// Exit needs two presses within 4000 ms. A first press at t=10000 shows the toast and sets
		// the time; a second press at 13000 fails the check and finishes. A second press at 15000
		// shows the toast again.
		if (lastBackPressTime < System.currentTimeMillis() - 4000) {
			toast = Toast.makeText(this,getResources().getString(R.string.double_back), 4000);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			finish();
		}
    }	
    
    
    // PRYWATNE METODY
    private boolean isInternetConnection(){
    	ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Online only when an active network exists and reports both available and connected; a
    	// null network info means offline.
    	return connec.getActiveNetworkInfo()!=null && connec.getActiveNetworkInfo().isAvailable() && connec.getActiveNetworkInfo().isConnected();
    }
    
    /**
     * Overwrites the private data file with the whole array. Returns true only if writing and
     * closing succeed; an IOException is swallowed and gives false.
     */
    private boolean serializeObject(Object object){
    	
    	boolean done=false;
    	try {
			FileOutputStream file=openFileOutput(ConstantData.FILE_DATA, MODE_PRIVATE);
			OutputStream buffer=new BufferedOutputStream(file);
			ObjectOutput output=new ObjectOutputStream(buffer);
			try
			{
				output.writeObject(object);
			}
			finally{
				output.close();
				file.close();
			}
			done=true;
    	} catch(IOException ex){
    	}
    	return done;
    }
    
    /**
     * Returns null when the file is missing, unreadable or holds an unknown class. The cast to
     * List<Article>[] is unchecked.
     */
    private Object deserializeObject(){
    	
    	List<Article>[] recovered=null;
    	try {
			FileInputStream file=openFileInput(ConstantData.FILE_DATA);
			InputStream buffer=new BufferedInputStream(file);
			ObjectInput input=new ObjectInputStream(buffer);
			try
			{
				recovered=(List<Article>[])input.readObject();
			}
			finally{
				input.close();
				file.close();
			}
    	} catch(ClassNotFoundException ex){
    	} catch(IOException ex){
    	}
    	return recovered;
    }
    
    /**
     * Deletes the data file and every saved image, then the image directory. It also clears the
     * in-memory lists and the file flag, and resets the timestamp to 0, so the next onResume
     * downloads again. Returns whether the directory itself was deleted.
     */
    private boolean removeAllStoredData(){
    	
    	deleteFile(ConstantData.FILE_DATA);
    	
    	File dir = getDir(ConstantData.FILE_IMAGES_DIRECTORY, Context.MODE_PRIVATE);
    	
    	listOfArticles=null;
    	loadedFromPreferences=false;
    	
    	if (dir.exists()) {
    	    File[]files=dir.listFiles();
    	    for (int i=0;i<files.length;i++){
    	    	files[i].delete();
    	    }        
    	}
    	
    	boolean done = dir.delete();
    	preferences.edit().putLong(ConstantData.PREFERENCES_ACTUALIZATION_DATE, 0).commit();
    	return done;
    }
    
    /**
     * Scales to exactly 180x160, so aspect ratio is not kept, and writes a JPEG at quality 100
     * named fileName plus FILE_BITMAP_EXTENSION. Any exception, including a null bitmap, returns
     * false.
     */
    private boolean saveImageToInternal(Bitmap bitmapToSave, String fileName){
    	boolean ok=false;
    	ContextWrapper cw=new ContextWrapper(getApplicationContext());
    	// DOBRE NAZWY PLIKÓW: cat_NUM
    	File directory=cw.getDir(ConstantData.FILE_IMAGES_DIRECTORY, Context.MODE_PRIVATE);
    	File f=new File(directory, fileName+ConstantData.FILE_BITMAP_EXTENSION);
    	try{
    		FileOutputStream fos=new FileOutputStream(f);
    		
    		Bitmap toSave=Bitmap.createScaledBitmap(bitmapToSave, 180, 160, true);
    		toSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    		fos.close();
    		ok=true;
    	} catch(FileNotFoundException ex){
    	} catch(Exception ex){
    	}
    	return ok;
    }
    
    private Bitmap getImageFromInternal(String fileName){

    	ContextWrapper cw = new ContextWrapper(getApplicationContext());
    	File directory = cw.getDir(ConstantData.FILE_IMAGES_DIRECTORY, Context.MODE_PRIVATE);
    	Bitmap b = null;
    	try 
    	{
    		// Builds the same path used by saveImageToInternal; decodeFile returns null for a
    		// missing file, which leaves the placeholder showing.
    		b = BitmapFactory.decodeFile(directory.getAbsolutePath() + File.separator + fileName + ConstantData.FILE_BITMAP_EXTENSION);
    	} 
    	catch (Exception e) 
    	{
    		
    	}
    	
    	return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	// Only the result code matters. RESULT_REFRESH from either child activity gets the same
    	// handling as the refresh button.
    	switch (resultCode)
		{
		case ConstantData.RESULT_REFRESH:
			
			if(isInternetConnection())	{	
				
				if(progressBar.getVisibility() == View.VISIBLE)	{
					
					// pokaż komunikat żeby poczekać
					flipper.setInAnimation(AcordionAnimation.inFromTopAnimation());
					flipper.setOutAnimation(AcordionAnimation.outToBottomAnimation());
					flipper.setFlipInterval(ConstantData.FLIP_INTERVAL);
					flipper.showNext();
					
				} else {
				
					removeAllStoredData();
					
					startActivity(getIntent());     	
		        	finish();	
				}
			}	
			else	{	
				
				showDialog(ConstantData.DIALOG_NO_INTERNET);
			}
			
			break;
			
		}
			
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
