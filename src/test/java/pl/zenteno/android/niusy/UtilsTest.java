/*
 * Checks the fetching and parsing helpers in Utils against the local news sites and against small
 * pages served on a free localhost port with the JDK HttpServer. List parsers must map each site's
 * markup to articles with title, contents, link and image address. Single-article readers must
 * build one article from a page and give null when the download fails. Smaller helpers cover the
 * per-category URL and its fallback, charset decoding, image source extraction and title trimming.
 */
package pl.zenteno.android.niusy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.zenteno.android.niusy.MainActivityTest.sample;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import newssites.NewsSitesServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Downloads from this address are expected to fail, which is how each reader's null result is
	 * checked.
	 */
	private static final String NOWHERE = "http://nieznany.example/";

	@BeforeClass
	public static void startSites() throws Exception {
		NewsSitesServer.start();
	}

	/** Serves one page on this machine and gives its address. */
	static String serve(String contentType, byte[] page) throws Exception {
		// Port 0 lets the system choose a free port, which is read back once the server is
		// running; each call starts a separate server.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// The length sent is the exact byte count, so the body is delivered as given, whatever
			// its charset.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	static String serve(String html) throws Exception {
		return serve("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String site(int category) {
		// Uses the overload without a charset.
		return Utils.getXmlFromUrl(Utils.getUrlForCategory(RuntimeEnvironment.getApplication(), category));
	}

	static void assertArticle(Article article, int category, int index) throws Exception {
		assertEquals(sample(category).get(index)[1], article.getTitle());
		// The contents are the failure message, so a mismatch shows what was parsed; only the
		// first paragraph must appear.
		assertTrue(article.getContents(), article.getContents().contains(sample(category).get(index)[2]));
	}

	@Test
	public void listParsersReadEachSitesMarkup() throws Exception {
		List<Article> poland = Utils.getItemsFromXml(site(0), "ISO-8859-2");
		// Category 0 lists 7 articles; link and image addresses follow the article's category and
		// index.
		assertEquals(7, poland.size());
		assertArticle(poland.get(0), 0, 0);
		assertEquals("http://wiadomosci.wp.pl/artykul/0/0", poland.get(0).getLinkUrl());
		assertEquals("http://wiadomosci.wp.pl/obrazek/0/0.png", poland.get(0).getImageUrl());

		List<Article> business = Utils.getArticleListForBusiness(site(2));
		// Here the contents are just the first paragraph followed by a blank line, and a page
		// without the expected markup gives an empty list, not null.
		assertEquals(sample(2).get(1)[2] + "\n\n", business.get(1).getContents());
		assertEquals("http://www.polskieradio.pl/artykul/2/1", business.get(1).getLinkUrl());
		assertEquals("http://www.polskieradio.pl/obrazek/2/1.png", business.get(1).getImageUrl());
		assertEquals(0, Utils.getArticleListForBusiness("<p>inna strona</p>").size());

		List<Article> sport = Utils.getItemsFromEurosportOnet(site(4));
		assertEquals(7, sport.size());
		assertEquals(sample(4).get(3)[2], sport.get(3).getContents());
		assertEquals("http://eurosport.onet.pl/artykul/4/3", sport.get(3).getLinkUrl());
		assertEquals("http://eurosport.onet.pl/obrazek/4/3.png", sport.get(3).getImageUrl());

		List<Article> entertainment = Utils.getArticleListForEntertainment(site(5));
		assertArticle(entertainment.get(6), 5, 6);
		assertEquals("http://kultura.wp.pl/artykul/5/6", entertainment.get(6).getLinkUrl());
		assertEquals("http://kultura.wp.pl/obrazek/5/6.png", entertainment.get(6).getImageUrl());

		String item = "<item><title>T</title><link>http://a/1/story.shtml</link>"
				+ "<description>&lt;img src=\"http://a/d.png\"&gt;</description><image>http://a/i.png</image></item>";
		// When an item has both an image element and an img inside its description, the image
		// element's address is used.
		assertEquals("http://a/i.png", Utils.getItemsFromXml("<rss>" + item + "</rss>").get(0).getImageUrl());
		// The feed holds 22 items, with the first one's link changed to a live event; that item is
		// not in the result, which holds 19 articles and starts with an S item.
		String feed = "<rss>" + item.replace("story", "liveevent") + item.replace("T", "S").repeat(21) + "</rss>";
		List<Article> eurosport = Utils.getItemsFromXmlEurosport(feed);
		assertEquals(19, eurosport.size());
		assertEquals("S", eurosport.get(0).getTitle());

		List<Article> html = Utils.getArticleListFromHtml("<div class=foreFrontPaged_Body>"
				+ "<div class=elementBox><div class=elementImg><img src=http://a/1.png></div>"
				+ "<div class=elementTitle><a href=http://a/1>Pierwszy</a></div><p class=elementTeaser>Zajawka</p></div>"
				+ "<div class=elementBox><div class=elementTitle><a href=http://a/2>Drugi</a></div></div></div>");
		// Both boxes inside the front container become articles; the second has no image or
		// teaser, so its image address is null.
		assertEquals(2, html.size());
		assertEquals("Zajawka", html.get(0).getContents());
		assertEquals("http://a/1.png", html.get(0).getImageUrl());
		assertEquals("http://a/2", html.get(1).getLinkUrl());
		assertNull(html.get(1).getImageUrl());
	}

	@Test
	public void singleArticleReadersReadEachSitesPageAndGiveNullWhenTheDownloadFails() throws Exception {
		Article poland = Utils.getSingleArticleFromWPPolandWorld("http://wiadomosci.wp.pl/artykul/0/0");
		String[] first = sample(0).get(0);
		assertEquals(first[1], poland.getTitle());
		// The article joins several paragraphs (sample fields 2 and 4 among them) and separates
		// them with real newlines, not escaped ones.
		assertTrue(poland.getContents().contains(first[2]) && poland.getContents().contains(first[4]));
		assertTrue(poland.getContents().contains("\n") && !poland.getContents().contains("\\n"));
		assertArticle(Utils.getSingleArticleFromWPPolandWorld("http://wiadomosci.wp.pl/artykul/1/2"), 1, 2);
		assertArticle(Utils.getSingleArticleForBusinessPolskieRadio("http://www.polskieradio.pl/artykul/2/0"), 2, 0);
		assertArticle(Utils.getSingleArticleFromWPTech("http://tech.wp.pl/artykul/3/1"), 3, 1);
		assertArticle(Utils.getSingleArticleFromEurosportOnet("http://eurosport.onet.pl/artykul/4/2"), 4, 2);
		assertArticle(Utils.getSingleArticleFromWPEntertainment("http://kultura.wp.pl/artykul/5/3"), 5, 3);
		// With or without the centre container, a page that has no article body still gives the
		// heading as title, with empty contents.
		for (String page : new String[] {"<h1>Tytuł</h1><p>Poza</p>", "<div id=wpCenter><h1>Tytuł</h1><p>Poza</p></div>"}) {
			Article withoutBody = Utils.getSingleArticleFromWPEntertainment(serve(page));
			assertEquals("Tytuł", withoutBody.getTitle());
			assertEquals("", withoutBody.getContents());
		}
		Article withoutArticleBody = Utils.getSingleArticleForBusinessPolskieRadio(serve(
				"<div id=wrap-article><article><header>Nagłówek</header><h2>Lead</h2><p>Poza</p></article></div>"));
		assertEquals("Nagłówek", withoutArticleBody.getTitle());
		// With no article-body element, only the h2 lead and a blank line make the contents, and
		// the paragraph after it is dropped.
		assertEquals("Lead\n\n", withoutArticleBody.getContents());

		Article eurosport = Utils.getSingleArticleFromEurosport(serve("<div id=storyfull><h1 class=storyfull-title>Gol"
				+ "</h1><p class=storyfull-teaser>Wstęp</p><div class=storyfull-article><p>Akapit</p><p>.</p></div></div>"));
		assertEquals("Gol", eurosport.getTitle());
		// The teaser and each paragraph are joined with no separator between teaser and body; the
		// one-dot paragraph is left out.
		assertEquals("WstępAkapit\n\n", eurosport.getContents());
		// A page without the full-story container gives null rather than an empty article.
		assertNull(Utils.getSingleArticleFromEurosport(serve("<p>brak</p>")));
		Article html = Utils.getSingleArticleFromHtml(serve("<h1 class=articleTitle>Tytuł</h1>"
				+ "<div class=storyContent><p>Raz</p><p>Dwa</p></div>"));
		assertEquals("Tytuł", html.getTitle());
		// Each paragraph of the story content is followed by a blank line.
		assertEquals("Raz\n\nDwa\n\n", html.getContents());

		for (Function<String, Article> reader : Arrays.<Function<String, Article>>asList(
				Utils::getSingleArticleFromWPPolandWorld, Utils::getSingleArticleFromWPTech,
				Utils::getSingleArticleFromWPEntertainment, Utils::getSingleArticleFromEurosportOnet,
				Utils::getSingleArticleForBusinessPolskieRadio, Utils::getSingleArticleFromEurosport,
				Utils::getSingleArticleFromHtml)) {
			// Every single-article reader gives null when the page cannot be downloaded.
			assertNull(reader.apply(NOWHERE));
		}
	}

	@Test
	public void helpers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int[] urls = {R.string.url_poland, R.string.url_world, R.string.url_business, R.string.url_technology,
				R.string.url_sport, R.string.url_entertainment};
		for (int category = 0; category < urls.length; category++) {
			assertEquals(context.getString(urls[category]), Utils.getUrlForCategory(context, category));
		}
		// An index outside 0 to 5, such as 9, falls back to the category 0 URL.
		assertEquals(context.getString(R.string.url_poland), Utils.getUrlForCategory(context, 9));

		String polish = "Zażółć gęślą jaźń";
		String latin2 = serve("text/xml", polish.getBytes("ISO-8859-2"));
		// ISO-8859-2 bytes come out right only because the charset is given; the overload without
		// one decodes the UTF-8 page correctly.
		assertEquals(polish, Utils.getXmlFromUrl(latin2, "ISO-8859-2"));
		assertEquals(polish, Utils.getXmlFromUrl(serve("text/xml", polish.getBytes(StandardCharsets.UTF_8))));
		// A failed download gives null.
		assertNull(Utils.getXmlFromUrl(NOWHERE));

		// A quoted source starting with "//" comes back with "http:" in front; with two plain
		// unquoted sources the second one is returned.
		assertEquals("http://img.example/a.png", Utils.getImageSrcFromHtml("<img src=\"//img.example/a.png\"><img src=b.png>"));
		assertEquals("b.png", Utils.getImageSrcFromHtml("<img src=a.png><img src=b.png>"));
		assertNull(Utils.getImageSrcFromHtml("<p>bez obrazka</p>"));

		// A title of up to the limit stays as it is; a longer one is cut at the last space within
		// the limit ("ab cd ef" with limit 5 gives "ab (...)"), or at the limit itself when there
		// is no space there ("abcdefgh" gives "abcde (...)").
		assertEquals("ab cd", Utils.trimTitle("ab cd", 5));
		assertEquals("ab (...)", Utils.trimTitle("ab cd ef", 5));
		assertEquals("abcde (...)", Utils.trimTitle("abcdefgh", 5));
	}
}
