/*
 * Constants shared across the app: feed element and attribute names used when parsing, URL
 * prefixes and suffixes, article limits, the refresh period, file names, and codes for dialogs,
 * requests, results and list types. The per-category arrays run in parallel, in the order Polska,
 * Świat, Gospodarka, Technika, Sport, Rozrywka, which matches CATEGORY_POLAND (0) through
 * CATEGORY_ENTERTAINMENT (5). Each of them has six entries and is indexed by those CATEGORY_*
 * values.
 */
package pl.zenteno.android.niusy;

public class ConstantData {
	
	public static final boolean IS_LOGGING = false;
	
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_PUBDATE = "pubDate";
	/**
	 * XML element names are case-sensitive, so this matches a different element from KEY_PUBDATE.
	 */
	public static final String KEY_PUBDATE_MONEY = "pubdate";  
	public static final String KEY_DESC = "description";
	public static final String KEY_LINK = "link";
	public static final String KEY_GUID = "guid";
	public static final String KEY_TITLE = "title";

	public static final String KEY_ENCLOSURE = "enclosure";
	public static final String KEY_IMAGE_URL = "url";
	
	public static final String KEY_MEDIA = "media:thumbnail";
	public static final String KEY_IMAGE = "image";
	
	public static final String KEY_ITEM = "item";
	
	public static final String HTML_TAG_IMG = "img";
	public static final String HTML_TAG_SRC = "src";
	
	// URL prefixes
	public static final String URL_PREFIX_BUSINESS = "http://www.polskieradio.pl/";
	public static final String URL_PREFIX_ENTERTAINMENT = "http://kultura.wp.pl";
	public static final String URL_PREFIX_EUROSPORTONET = "http://eurosport.onet.pl";
	
	// URL suffixes
	public static final String URL_SUFFIX_EUROSPORT_LIVE = "liveevent.shtml";
	public static final String URL_SUFFIX_EUROSPORT_STORY = "story.shtml";
	public static final String URL_SUFFIX_EUROSPORT_BLOG = "blogspotfull.shtml";
	
	public static final long PERIOD_TO_ACTUALIZATION = 43200000; //12 hours
	
	/**
	 * CategoryArticlesActivity skips this many articles at the start of each category list and
	 * shows the rest.
	 */
	public static final int LIMIT_OF_ARTICLES = 5;
	public static final int LIMIT_OF_ARTICLES_ON_SPORT = 20;
	public static final String TAG_TO_UPDATE = "toUpdate";
	
	/**
	 * Parallel to the CATEGORY_* indexes, as are categoryToString, bottomBarColorsIds, leftBarIds
	 * and constantPictureIds.
	 */
	public static final int[] moreImagesIds = {R.drawable.polska_wiecej, R.drawable.swiat_wiecej, R.drawable.gospodarka_wiecej,
		R.drawable.technika_wiecej, R.drawable.sport_wiecej, R.drawable.rozrywka_wiecej};
	
	public static final String[] categoryToString = {"Polska", "\u015awiat", "Gospodarka", "Technika", "Sport", "Rozrywka"};
	
	public static final int[] bottomBarColorsIds = {R.color.poland, R.color.world, R.color.business, 
		R.color.trechnology, R.color.sport, R.color.entertainment};
	
	/**
	 * Passed to showDialog and switched on in onCreateDialog, so each id must be distinct.
	 */
	public static final int DIALOG_NO_INTERNET 	= 0;
	public static final int DIALOG_ACTUALIZATION = 1;
	public static final int DIALOG_WAIT = 2;
	
	public static final String FILE_DATA = "data.bin";
	public static final String FILE_BITMAP_EXTENSION = ".png";
	public static final String FILE_IMAGES_DIRECTORY = "images";
	
	//category indexes
	public static final int CATEGORY_POLAND 		= 0;
	public static final int CATEGORY_WORLD 			= 1;
	public static final int CATEGORY_BUSINESS		= 2;
	public static final int CATEGORY_TECHNOLOGY 	= 3;
	public static final int CATEGORY_SPORT 			= 4;
	public static final int CATEGORY_ENTERTAINMENT 	= 5;
	
	public static final int[] leftBarIds = {R.drawable.polska, R.drawable.swiat, R.drawable.gospodarka,
		R.drawable.technika, R.drawable.sport, R.drawable.rozrywka};
	
	public static final String INTENT_CATEGORY = "categoryId";
	public static final String INTENT_PARENT = "parent";
	public static final String INTENT_URL = "pageUrl";
	public static final String INTENT_REFRESH = "refresh";
	
	public static final int REQUEST_MAIN = 10;
	public static final int REQUEST_CATEGORY = 11;
	
	//parent activity identifiers
	public static final int PARENT_MAIN = 0;
	public static final int PARENT_CATEGORY = 1;
	
	/**
	 * These differ from RESULT_OK (-1) and RESULT_CANCELED (0), so onActivityResult can tell them
	 * apart from a plain back press.
	 */
	public static final int RESULT_REFRESH = 12;
	public static final int RESULT_NEWS = 13;
	
	public static final String PREFERENCES_ALL_NEWS = "all_news";
	public static final String PREFERENCES_ACTUALIZATION_DATE = "actualizationDate";
	
	public static final int LIST_TYPE_SHORT_LIST = 0;
	/**
	 * Set by CategoryArticlesActivity before it opens the reader.
	 */
	public static final int LIST_TYPE_OTHER_LIST = 1;
	
	/**
	 * Passed to ViewFlipper.setFlipInterval, in milliseconds.
	 */
	public static final int FLIP_INTERVAL = 2000;
	/**
	 * Minimum vertical travel, in the pixels MotionEvent.getY reports. A swipe must move more than
	 * 60 to flip, for example 61.
	 */
	public static final int FLIP_MOVE_DIFF = 60;
	
	/**
	 * Used in list rows when an article has no loaded bitmap.
	 */
	public static final int[] constantPictureIds = {R.drawable.polska_img,
			R.drawable.swiat_img, R.drawable.gospodarka_img, R.drawable.technologie_img,
			R.drawable.sport_img, R.drawable.rozrywka_img};
}
