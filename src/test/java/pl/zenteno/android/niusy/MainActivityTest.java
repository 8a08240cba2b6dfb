/*
 * Robolectric tests of the main screen, plus static helpers that CategoryAndReaderTest and Start
 * also use. sample reads the expected articles from stubs/news/articles.txt, waitFor polls a
 * condition while running the main looper, and setOnline swaps the reported network. dialogTitle,
 * nextStarted, resId and loading read back what the app showed or started. The tests cover the
 * first online load of six galleries and the cache it leaves behind: data.bin, the images
 * directory and the "actualizationDate" preference. They also cover the refresh prompt for a
 * 12-hour-old cache, offline starts, tile taps, the flip menu, refresh, double back, and the ad
 * and analytics logs.
 */
package pl.zenteno.android.niusy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newssites.NewsSitesServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Indexed by category 0 to 5, in the same order as the per-category URLs and the ConstantData
	 * arrays.
	 */
	static final int[] GALLERIES = {R.id.hlv_poland, R.id.hlv_world, R.id.hlv_business,
			R.id.hlv_technology, R.id.hlv_sport, R.id.hlv_entertainment};

	@BeforeClass
	public static void startSites() throws Exception {
		NewsSitesServer.start();
	}

	/** The stand-in's sample articles of one category, each as id|title|paragraphs. */
	static List<String[]> sample(int category) throws Exception {
		List<String[]> articles = new ArrayList<String[]>();
		// The file is read again on each call; line order within a category is the feed order, so
		// get(i) matches gallery position i.
		for (String line : Files.readAllLines(Paths.get("stubs/news/articles.txt"))) {
			// Kept lines begin with the category number and a '|', which then becomes field 0
			// after the split.
			if (line.startsWith(category + "|")) {
				// The pipe is escaped because split takes a regex, where a bare | would match the
				// empty string and split between every character.
				articles.add(line.split("\\|"));
			}
		}
		return articles;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Gives up after 60 seconds by failing with "timed out".
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked before each idle, so one that already holds returns without
		// running the looper at all.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs tasks posted to the main thread, where background loads deliver their results;
			// the 10 ms sleep lets worker threads advance between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void setOnline(boolean online) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Online reports a connected, available Wi-Fi network; offline reports no active network
		// at all, which the app treats as having no connection.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null both when no dialog was ever built and when the latest one has been dismissed, so
		// tests can assert that nothing is showing.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
	}

	static String nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reports the next
		// start since the last call, or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static int resId(ImageView view) {
		// Gives the resource id the drawable was inflated from, for comparison with ids in
		// R.drawable and ConstantData.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static boolean loading(Activity activity) {
		// The small progress indicator in the title is the sign that articles are still loading.
		return activity.findViewById(R.id.progress_small_title).getVisibility() == View.VISIBLE;
	}

	/** Started and resumed but not yet laid out, so its loading is still under way. */
	static MainActivity resumed() {
		return Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
	}

	static MainActivity loaded(ActivityController<MainActivity> controller) throws Exception {
		// setup takes the screen through create, start, resume and visible, and then the loading
		// indicator is polled until it hides.
		MainActivity main = controller.setup().get();
		waitFor(() -> !loading(main));
		return main;
	}

	static MainActivity loaded() throws Exception {
		return loaded(Robolectric.buildActivity(MainActivity.class));
	}

	static void swipe(Activity screen, int bar, float fromY, float toY) {
		View view = screen.findViewById(bar);
		// Only a down and an up event at x 0 are sent, so the gesture is judged by the vertical
		// distance alone, toY minus fromY.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, toY, 0));
	}

	/** Swipes on both bars flip the menu, a short one does not, and pressed buttons show "on". */
	static void checkMenu(Activity screen, int top, int bottom, int news, int refresh) {
		ViewFlipper flipper = screen.findViewById(R.id.flipper);
		// A 70-unit drag down the top bar shows menu child 1, and a 70-unit drag up the bottom bar
		// returns to child 0.
		swipe(screen, top, 10, 80);
		assertEquals(1, flipper.getDisplayedChild());
		swipe(screen, bottom, 80, 10);
		assertEquals(0, flipper.getDisplayedChild());
		// After a 50-unit swipe on each bar the menu is still on child 0.
		swipe(screen, top, 10, 60);
		swipe(screen, bottom, 60, 10);
		assertEquals(0, flipper.getDisplayedChild());
		ImageButton newsButton = screen.findViewById(news);
		ImageButton refreshButton = screen.findViewById(refresh);
		// Only ACTION_DOWN is sent, so both buttons stay pressed and must show their "on" images.
		newsButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		refreshButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.button_wiadomosci_on, resId(newsButton));
		assertEquals(R.drawable.button_aktualizuj_on, resId(refreshButton));
	}

	static Gallery gallery(Activity main, int category) {
		return main.findViewById(GALLERIES[category]);
	}

	static SharedPreferences preferences() {
		// The default preferences hold "actualizationDate", the time the cache was last written.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartOnlineFillsEachGalleryFromItsSite() throws Exception {
		MainActivity main = resumed();
		// Right after resume the first online load has begun, so the indicator is visible.
		assertTrue(loading(main));
		waitFor(() -> !loading(main));
		for (int category = 0; category < 6; category++) {
			Gallery gallery = gallery(main, category);
			// Each gallery has 6 tiles: the category's first five articles and a trailing "more"
			// tile whose item is null.
			assertEquals(6, gallery.getCount());
			for (int i = 0; i < 5; i++) {
				View tile = gallery.getAdapter().getView(i, null, gallery);
				assertEquals(sample(category).get(i)[1], ((TextView) tile.findViewById(R.id.row_tv_description)).getText().toString());
				assertTrue(((ImageView) tile.findViewById(R.id.row_iv_picture)).getDrawable() instanceof BitmapDrawable);
				// The bottom bar of each tile takes the colour of its category.
				assertEquals(main.getResources().getColor(ConstantData.bottomBarColorsIds[category]),
						((ColorDrawable) ((ImageView) tile.findViewById(R.id.row_iv_bottom_bar)).getDrawable()).getColor());
			}
			assertNull(gallery.getItemAtPosition(5));
			View more = gallery.getAdapter().getView(5, null, gallery);
			// The "more" tile shows the category's "more" image and hides its description.
			assertEquals(ConstantData.moreImagesIds[category], resId(more.findViewById(R.id.row_iv_picture)));
			assertEquals(View.GONE, more.findViewById(R.id.row_tv_description).getVisibility());
		}
	}

	@Test
	public void loadersStoreEachShownArticleAndWriteTheCache() throws Exception {
		MainActivity main = loaded();
		File images = main.getDir("images", Context.MODE_PRIVATE);
		for (int category = 0; category < 6; category++) {
			for (int i = 0; i < 5; i++) {
				Article article = (Article) gallery(main, category).getItemAtPosition(i);
				String[] sample = sample(category).get(i);
				assertTrue(article.isStored());
				assertTrue(article.getContents(), article.getContents().contains(sample[sample.length - 1]));
				// Stored thumbnails are named with the category number and an underscore, and
				// saved as that name plus ".png" in the private images directory.
				assertTrue(article.getStoredBitmapName().startsWith(category + "_"));
				assertTrue(new File(images, article.getStoredBitmapName() + ".png").exists());
			}
		}
		// data.bin in the files directory and a non-zero "actualizationDate" are the two marks of
		// a written cache.
		assertTrue(main.getFileStreamPath("data.bin").exists());
		assertTrue(preferences().getLong("actualizationDate", 0) > 0);
	}

	@Test
	public void startFromTheCacheAsksToRefreshWhenTwelveHoursOld() throws Exception {
		// An online run writes the cache; the next start is offline and must build all six
		// galleries, images included, from the cache alone, without any dialog.
		loaded().finish();
		setOnline(false);
		MainActivity fromCache = loaded();
		assertNull(dialogTitle());
		for (int category = 0; category < 6; category++) {
			assertEquals(6, gallery(fromCache, category).getCount());
			View tile = gallery(fromCache, category).getAdapter().getView(0, null, gallery(fromCache, category));
			assertTrue(((ImageView) tile.findViewById(R.id.row_iv_picture)).getDrawable() instanceof BitmapDrawable);
		}

		// A timestamp 12 hours back already brings up the refresh prompt; the negative button
		// dismisses it and keeps the cached galleries.
		preferences().edit().putLong("actualizationDate", System.currentTimeMillis() - 12 * 3600 * 1000L).commit();
		MainActivity kept = loaded();
		assertEquals(kept.getString(R.string.actualization_dialog), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal posted by the click run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialogTitle());
		assertFalse(kept.isFinishing());
		assertEquals(6, gallery(kept, 0).getCount());

		// At 13 hours the positive button closes the screen, starts MainActivity again and deletes
		// data.bin and every stored image.
		preferences().edit().putLong("actualizationDate", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
		MainActivity refreshed = loaded();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refreshed.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(refreshed));
		assertFalse(refreshed.getFileStreamPath("data.bin").exists());
		assertFalse(refreshed.getDir("images", Context.MODE_PRIVATE).list().length > 0);
	}

	@Test
	public void startOfflineWithNoCacheShowsTheNoConnectionDialog() throws Exception {
		setOnline(false);
		// Offline with no cache there is nothing to show, so the no-connection dialog appears and
		// no loading starts.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(main.getString(R.string.no_connection_dialog), dialogTitle());
		assertFalse(loading(main));

		// Coming back online between pause and resume makes resume start the load.
		controller.pause();
		setOnline(true);
		controller.resume();
		assertTrue(loading(main));
		waitFor(() -> !loading(main));
	}

	@Test
	public void tappingAStoredTileOpensTheReaderOnIt() throws Exception {
		MainActivity main = loaded();
		// Tile 2 of gallery 1 is stored, so the reader opens on it with the short-list type, the
		// one used for the first five articles.
		gallery(main, 1).performItemClick(null, 2, 2);
		GlobalState state = (GlobalState) main.getApplication();
		assertEquals(ReadArticleActivity.class.getName(), nextStarted(main));
		assertEquals(gallery(main, 1).getItemAtPosition(2), state.getCurrentArticle());
		assertEquals(1, state.getCurrentCategoryIndex());
		assertEquals(2, state.getCurrentArticleIndex());
		assertEquals(ConstantData.LIST_TYPE_SHORT_LIST, state.getListType());
	}

	@Test
	public void tappingATileThatIsNotStoredNeedsAConnection() throws Exception {
		MainActivity main = loaded();
		((Article) gallery(main, 4).getItemAtPosition(1)).setStored(false);
		gallery(main, 4).performItemClick(null, 1, 1);
		assertEquals(CategoryArticlesActivity.class.getName(), nextStarted(main));
		setOnline(false);
		// Offline, the same tap starts nothing and shows the no-connection dialog.
		gallery(main, 4).performItemClick(null, 1, 1);
		assertNull(nextStarted(main));
		assertEquals(main.getString(R.string.no_connection_dialog), dialogTitle());
	}

	@Test
	public void tappingTheMoreTileListsTheRestOfTheCategory() throws Exception {
		MainActivity main = loaded();
		// Position 5 is the "more" tile: the category list opens at index 5 with the other-list
		// type.
		gallery(main, 3).performItemClick(null, 5, 5);
		GlobalState state = (GlobalState) main.getApplication();
		assertEquals(CategoryArticlesActivity.class.getName(), nextStarted(main));
		assertEquals(3, state.getCurrentCategoryIndex());
		assertEquals(5, state.getCurrentArticleIndex());
		assertEquals(ConstantData.LIST_TYPE_OTHER_LIST, state.getListType());
	}

	@Test
	public void tappingATileWhileLoadingAsksToWait() throws Exception {
		MainActivity main = resumed();
		// During the first load a tap shows the wait dialog and starts nothing.
		gallery(main, 0).performItemClick(null, 0, 0);
		assertEquals(main.getString(R.string.wait_dialog), dialogTitle());
		assertNull(nextStarted(main));
		// Waiting for the load to end keeps its work from spilling into later tests.
		waitFor(() -> !loading(main));
	}

	@Test
	public void menuFlipsOnEachScreen() throws Exception {
		setOnline(false);
		// Offline with no cache there is no load, so the menu is tested on its own.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		checkMenu(main, R.id.main_menu_bar_top, R.id.main_menu_bar_bottom, R.id.main_ib_news, R.id.main_ib_refresh);
		main.findViewById(R.id.main_ib_news).performClick();
		// On the main screen the news button flips the menu to child 1.
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());

		// The category list and the reader both need articles in GlobalState before they can be
		// set up.
		CategoryAndReaderTest.putInGlobalState(0, 5, ConstantData.LIST_TYPE_OTHER_LIST);
		checkMenu(Robolectric.setupActivity(CategoryArticlesActivity.class), R.id.category_menu_bar_top,
				R.id.category_menu_bar_bottom, R.id.category_ib_news, R.id.category_ib_refresh);
		checkMenu(Robolectric.setupActivity(ReadArticleActivity.class), R.id.read_menu_bar_top,
				R.id.read_menu_bar_bottom, R.id.read_ib_news, R.id.read_ib_refresh);
	}

	@Test
	public void refreshClearsTheCacheAndRestartsOrWaitsOrNeedsAConnection() throws Exception {
		MainActivity main = loaded();
		setOnline(false);
		// Refresh with no connection shows the no-connection dialog and leaves the cache in place.
		main.findViewById(R.id.main_ib_refresh).performClick();
		assertEquals(main.getString(R.string.no_connection_dialog), dialogTitle());
		assertTrue(main.getFileStreamPath("data.bin").exists());

		setOnline(true);
		gallery(main, 0).performItemClick(null, 0, 0);
		// The reader intent from the tile tap is reused for two readers, and receiveResult hands
		// each reader's result code to the main screen's onActivityResult.
		Intent read = shadowOf(main).getNextStartedActivity();
		for (int button : new int[] {R.id.read_ib_news, R.id.read_ib_refresh}) {
			// Checked at the start of each pass: after RESULT_NEWS the main screen stays open, and
			// only RESULT_REFRESH closes it.
			assertFalse(main.isFinishing());
			ReadArticleActivity reader = Robolectric.buildActivity(ReadArticleActivity.class, read).setup().get();
			reader.findViewById(button).performClick();
			shadowOf(main).receiveResult(read, shadowOf(reader).getResultCode(), null);
		}
		assertTrue(main.isFinishing());
		// A refresh that goes through starts a new MainActivity and deletes data.bin.
		assertEquals(MainActivity.class.getName(), nextStarted(main));
		assertFalse(main.getFileStreamPath("data.bin").exists());

		MainActivity again = resumed();
		// Refresh pressed while loading only leaves the menu on child 1 and does not close the
		// screen.
		again.findViewById(R.id.main_ib_refresh).performClick();
		assertEquals(1, ((ViewFlipper) again.findViewById(R.id.flipper)).getDisplayedChild());
		assertFalse(again.isFinishing());
		waitFor(() -> !loading(again));
		again.findViewById(R.id.main_ib_refresh).performClick();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(again));
		assertFalse(again.getFileStreamPath("data.bin").exists());
		assertFalse(again.getDir("images", Context.MODE_PRIVATE).list().length > 0);
		// The default of -1 makes this check that the timestamp was written back as 0, not
		// removed.
		assertEquals(0, preferences().getLong("actualizationDate", -1));
	}

	@Test
	public void backTwiceClosesTheScreen() throws Exception {
		setOnline(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		// The first back press only shows the double_back toast; the second closes the screen.
		assertEquals(main.getString(R.string.double_back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheScreenWritesTheCacheOnlyWithFiveArticlesInEachCategory() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = loaded(controller);
		// The cache and its timestamp are cleared first, so whatever appears after pause was
		// written by pause.
		main.deleteFile("data.bin");
		preferences().edit().putLong("actualizationDate", 0).commit();
		controller.pause();
		assertTrue(main.getFileStreamPath("data.bin").exists());
		assertTrue(preferences().getLong("actualizationDate", 0) > 0);

		main.deleteFile("data.bin");
		preferences().edit().putLong("actualizationDate", 0).commit();
		List<Article> business = ((GlobalState) main.getApplication()).getListOfArticles()[2];
		// Clearing the sublist from index 4 removes elements from the backing list, leaving
		// business with 4 articles; with fewer than five, pause writes neither data.bin nor the
		// timestamp.
		business.subList(4, business.size()).clear();
		controller.resume().pause();
		assertFalse(main.getFileStreamPath("data.bin").exists());
		assertEquals(0, preferences().getLong("actualizationDate", 0));
	}

	@Test
	public void adIsShownWhenReceivedAndAnalyticsTrackTheSession() throws Exception {
		setOnline(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling runs the ad's posted load, after which the first InterstitialAd log line is the
		// show for the app's ad unit.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show " + controller.get().getString(R.string.adUnitId),
				ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
		// Going through pause, stop and destroy closes the analytics session, so the tracker log
		// must read exactly: session start, custom variable, Main page view, dispatch of 2 hits,
		// stop.
		controller.pause().stop().destroy();
		List<String> tracked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			tracked.add(item.msg);
		}
		String id = controller.get().getString(R.string.analyticsId);
		assertEquals(List.of("session " + id, "var 1 Medium=Mobile App", "page Main", "dispatch 2 to " + id,
				"stop " + id), tracked);
	}
}
