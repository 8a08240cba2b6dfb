/*
 * Robolectric tests of the category list and the article reader, built on articles fetched from
 * the local news sites that startSites launches once per class. putInGlobalState writes one
 * category's parsed feed, the current category, the article index and the list type into the
 * application's GlobalState. Each activity reads that state when it is set up, so the call must
 * come before setupActivity. The helpers text, categoryList and shows read views and poll through
 * MainActivityTest.waitFor until background loading has filled them. The tests then check started
 * intents, dialogs and result codes, and switch connectivity with MainActivityTest.setOnline.
 */
package pl.zenteno.android.niusy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.niusy.MainActivityTest.dialogTitle;
import static pl.zenteno.android.niusy.MainActivityTest.loading;
import static pl.zenteno.android.niusy.MainActivityTest.nextStarted;
import static pl.zenteno.android.niusy.MainActivityTest.resId;
import static pl.zenteno.android.niusy.MainActivityTest.sample;
import static pl.zenteno.android.niusy.MainActivityTest.waitFor;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import newssites.NewsSitesServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndReaderTest {

	/**
	 * Runs before any test in the class, because putInGlobalState and the activities under test
	 * download their pages from these sites.
	 */
	@BeforeClass
	public static void startSites() throws Exception {
		NewsSitesServer.start();
	}

	/** Puts an RSS category's articles, read from its site, into GlobalState as MainActivity does. */
	@SuppressWarnings("unchecked")
	static GlobalState putInGlobalState(int category, int articleIndex, int listType) {
		// The application object is the shared GlobalState, so whatever is set on it here is what
		// activities created afterwards in the same test see.
		GlobalState state = (GlobalState) RuntimeEnvironment.getApplication();
		// One slot per category, 0 to 5; only the requested slot is filled and the rest stay null,
		// and the generic array creation is the unchecked part.
		List<Article>[] lists = new List[6];
		// The feed is downloaded and parsed as ISO-8859-2; for categories 0 and 3 the sample sites
		// give 7 articles, which the counts in the tests below depend on.
		lists[category] = Utils.getItemsFromXml(
				Utils.getXmlFromUrl(Utils.getUrlForCategory(state, category), "ISO-8859-2"), "ISO-8859-2");
		state.setListOfArticles(lists);
		state.setCurrentCategoryIndex(category);
		state.setCurrentArticleIndex(articleIndex);
		state.setListType(listType);
		return state;
	}

	/**
	 * Throws if the id is missing or is not a TextView, so a wrong id fails the test at once.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static CategoryArticlesActivity categoryList() throws Exception {
		// setupActivity takes the screen through create, start, resume and visible, but the rows
		// may not be bound yet, so the adapter is polled for.
		CategoryArticlesActivity list = Robolectric.setupActivity(CategoryArticlesActivity.class);
		waitFor(() -> list.getListAdapter() != null);
		return list;
	}

	/**
	 * Only pages the pager has already created are checked, and the left bar is compared with
	 * leftBarIds[3], so this matches articles of category 3 only, the one category it is used
	 * with.
	 */
	static boolean shows(ViewPager pager, Article article) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Contents must match exactly and are read from the article on every poll, so the
			// check turns true only once the page shows the article's current text.
			if (article.getTitle().equals(text(page, R.id.read_article_tv_title))
					&& article.getContents().equals(text(page, R.id.read_article_tv_content))
					&& resId(page.findViewById(R.id.read_article_iv_leftBar)) == ConstantData.leftBarIds[3]) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void categoryListShowsTheArticlesAfterTheFirstFive() throws Exception {
		// Index 5 with the other-list type means the list holds the articles after the first five;
		// category 0 has 7, so the adapter count is 7 - 5 = 2.
		putInGlobalState(0, 5, ConstantData.LIST_TYPE_OTHER_LIST);
		CategoryArticlesActivity list = categoryList();
		assertFalse(loading(list));
		assertEquals(ConstantData.leftBarIds[0], resId(list.findViewById(R.id.ca_article_iv_leftBar)));
		assertEquals(2, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		// Sample fields: index 1 is the title, index 2 the first paragraph.
		String[] sample = sample(0).get(5);
		assertEquals(sample[1], text(row, R.id.cai_tv_title));
		// The description is cut at the last space at or before position 99 and marked with "
		// (...)"; if that space is at 94, the row shows characters 0 to 93 followed by " (...)".
		assertEquals(sample[2].substring(0, sample[2].lastIndexOf(' ', 99)) + " (...)", text(row, R.id.cai_tv_description));
		// Rows carry the category's fixed picture, not a downloaded image.
		assertEquals(ConstantData.constantPictureIds[0], resId(row.findViewById(R.id.cai_iv_picture)));
	}

	@Test
	public void tappingARowOpensTheReaderOfflineOnlyWhenStored() throws Exception {
		GlobalState state = putInGlobalState(0, 5, ConstantData.LIST_TYPE_OTHER_LIST);
		CategoryArticlesActivity list = categoryList();
		// Row 1 of a list that starts at article 5 is article 6, which becomes the current
		// article.
		list.getListView().performItemClick(null, 1, 1);
		assertEquals(ReadArticleActivity.class.getName(), nextStarted(list));
		assertSame(state.getListOfArticles()[0].get(6), state.getCurrentArticle());
		assertEquals(6, state.getCurrentArticleIndex());

		// Offline, row 0 (article 5, not stored) starts nothing and shows the no-connection
		// dialog; once it is marked stored, the reader opens without a connection.
		MainActivityTest.setOnline(false);
		list.getListView().performItemClick(null, 0, 0);
		assertNull(nextStarted(list));
		assertEquals(list.getString(R.string.no_connection_dialog), dialogTitle());
		state.getListOfArticles()[0].get(5).setStored(true);
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(ReadArticleActivity.class.getName(), nextStarted(list));

		// Refresh closes the list with RESULT_REFRESH; the news button closes a second instance,
		// whose result code is not checked here.
		list.findViewById(R.id.category_ib_refresh).performClick();
		assertTrue(list.isFinishing());
		assertEquals(ConstantData.RESULT_REFRESH, shadowOf(list).getResultCode());
		CategoryArticlesActivity other = categoryList();
		other.findViewById(R.id.category_ib_news).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void readerPagesThroughTheCategoryFetchingWhatIsNotStored() throws Exception {
		// A short list at index 2 gives a pager over the first five articles, opened on page 2.
		GlobalState state = putInGlobalState(3, 2, ConstantData.LIST_TYPE_SHORT_LIST);
		List<Article> articles = state.getListOfArticles()[3];
		ReadArticleActivity reader = Robolectric.setupActivity(ReadArticleActivity.class);
		ViewPager pager = reader.findViewById(R.id.awesomepager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// The page counts as shown only after the full article has been fetched into it; the
		// article is then marked stored and holds the sample's last paragraph.
		waitFor(() -> shows(pager, articles.get(2)));
		String[] sample = sample(3).get(2);
		assertTrue(articles.get(2).isStored());
		assertTrue(articles.get(2).getContents().contains(sample[sample.length - 1]));

		// Moving to a page that is not stored fetches that article as well.
		pager.setCurrentItem(3);
		waitFor(() -> shows(pager, articles.get(3)));
		assertTrue(articles.get(3).isStored());

		// At index 6 with the other-list type the reader pages over articles 5 and 6 only, so
		// there are 7 - 5 = 2 pages and it opens on page 6 - 5 = 1.
		putInGlobalState(3, 6, ConstantData.LIST_TYPE_OTHER_LIST);
		ViewPager rest = Robolectric.setupActivity(ReadArticleActivity.class).findViewById(R.id.awesomepager);
		assertEquals(2, rest.getAdapter().getCount());
		assertEquals(1, rest.getCurrentItem());
	}

	@Test
	public void readerButtonsCloseWithTheirResultsAndTheListUnderFollows() throws Exception {
		putInGlobalState(0, 6, ConstantData.LIST_TYPE_OTHER_LIST);
		// Each setupActivity builds a new reader on the same GlobalState, so both buttons are
		// tested from the same article.
		ReadArticleActivity reader = Robolectric.setupActivity(ReadArticleActivity.class);
		reader.findViewById(R.id.read_ib_news).performClick();
		assertTrue(reader.isFinishing());
		assertEquals(ConstantData.RESULT_NEWS, shadowOf(reader).getResultCode());
		reader = Robolectric.setupActivity(ReadArticleActivity.class);
		reader.findViewById(R.id.read_ib_refresh).performClick();
		assertTrue(reader.isFinishing());
		assertEquals(ConstantData.RESULT_REFRESH, shadowOf(reader).getResultCode());

		CategoryArticlesActivity list = categoryList();
		// onActivityResult is called directly: RESULT_NEWS from a child closes the list, and
		// RESULT_REFRESH closes it and hands RESULT_REFRESH on to its own caller.
		list.onActivityResult(ConstantData.REQUEST_CATEGORY, ConstantData.RESULT_NEWS, null);
		assertTrue(list.isFinishing());
		list = categoryList();
		list.onActivityResult(ConstantData.REQUEST_CATEGORY, ConstantData.RESULT_REFRESH, null);
		assertTrue(list.isFinishing());
		assertEquals(ConstantData.RESULT_REFRESH, shadowOf(list).getResultCode());
	}
}
