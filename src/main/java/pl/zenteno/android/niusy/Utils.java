/*
 * Downloads news pages and feeds over HTTP and turns them into Article objects with jsoup.
 * getXmlFromUrl fetches a page body as a string, or returns null when the fetch fails. List
 * parsers walk RSS items or site-specific HTML blocks and build one Article per block from its
 * title, teaser, link and image. Single-article readers fetch a page themselves and join its
 * paragraphs into the contents. getUrlForCategory turns a category constant into a feed or page
 * URL from string resources, and trimTitle shortens headlines for display.
 */
package pl.zenteno.android.niusy;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class Utils {
	private static final String TAG = "Utils->";

	/**
	 * Maps a category constant to its URL string resource, so context must be non-null to reach
	 * the resources.
	 */
	public static String getUrlForCategory(Context context, int category) {
		String string = null;

		switch (category) {
		case ConstantData.CATEGORY_POLAND:
			string = context.getResources().getString(R.string.url_poland);
			break;
		case ConstantData.CATEGORY_WORLD:
			string = context.getResources().getString(R.string.url_world);
			break;
		case ConstantData.CATEGORY_BUSINESS:
			string = context.getResources().getString(R.string.url_business);
			break;
		case ConstantData.CATEGORY_TECHNOLOGY:
			string = context.getResources().getString(R.string.url_technology);
			break;
		case ConstantData.CATEGORY_SPORT:
			string = context.getResources().getString(R.string.url_sport);
			break;
		case ConstantData.CATEGORY_ENTERTAINMENT:
			string = context.getResources().getString(R.string.url_entertainment);
			break;

		// An unknown category, such as a negative value, gets the same URL as CATEGORY_POLAND
		// instead of null.
		default:
			string = context.getResources().getString(R.string.url_poland);
			break;
		}
		return string;
	}

	/**
	 * Uses UTF-8 as the fallback charset for the response body.
	 */
	public static String getXmlFromUrl(String url) {
		return getXmlFromUrl(url, "UTF-8");
	}

	/**
	 * Runs one blocking GET on a fresh client and returns the response body as text. Any exception
	 * or Error during the request or the read ends in a null return, so callers must treat null as
	 * a failed fetch.
	 */
	public static String getXmlFromUrl(String url, String encode) {

		String xml = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();
			// The encode argument is used only when the response does not declare a charset of its
			// own.
			xml = EntityUtils.toString(httpEntity, encode);
			return xml;
		} catch (UnsupportedEncodingException e) {
			return xml;
		} catch (ClientProtocolException e) {
			return xml;
		} catch (IOException e) {
			return xml;
		} catch (Exception e) {
			return xml;
		} catch (Error e) {
			return xml;
		} finally {
			// Runs on both success and failure, so each call's client is shut down before the
			// method returns.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static List<Article> getItemsFromXml(String xml) {
		return getItemsFromXml(xml, "UTF-8");
	}

	/**
	 * Reads RSS-style XML and builds one Article per item element. When a field's tag repeats
	 * inside an item, the last match wins. A document with no item elements gives an empty list.
	 */
	public static List<Article> getItemsFromXml(String xml, String encoding) {
		// These values are reset per item. With repeated tags, the last one wins.
		String title = "", contents = "", linkUrl = "", imageUrl = "";
		Elements titleElements, itemElements, linkElements,
				descriptionElements, imageElements;
		List<Article> tmpList = new ArrayList<Article>();

		// The XML parser keeps the tags as written, so item, link and image are found by name and
		// not rewritten by HTML rules.
		Document doc = Jsoup.parse(xml, encoding, Parser.xmlParser());
		itemElements = doc.getElementsByTag("item");
		for (Element item : itemElements) {
			title = "";
			contents = "";
			linkUrl = "";
			imageUrl = "";
			// getElementsByTag searches all descendants, so a title nested deeper inside the item,
			// for example inside an image block, also matches and can be the last one kept.
			titleElements = item.getElementsByTag("title");
			for (Element titleElement : titleElements) {
				title = titleElement.text();
			}

			linkElements = item.getElementsByTag("link");
			for (Element linkElement : linkElements) {
				linkUrl = linkElement.text();
			}

			descriptionElements = item.getElementsByTag("description");
			for (Element descriptionElement : descriptionElements) {
				contents = descriptionElement.text();
				// The description's text is parsed again as HTML to find an img, and the image URL
				// is taken from its src.
				imageUrl = getImageSrcFromHtml(contents);
			}
			// An explicit image element, when present, replaces any image found in the
			// description.
			imageElements = item.getElementsByTag("image");
			for (Element imageElement : imageElements) {
				imageUrl = imageElement.text();
			}
			Article article = new Article(title, contents, linkUrl, imageUrl);
			tmpList.add(article);
		}
		return tmpList;
	}

	/**
	 * Both block loops clear the values for each item.
	 */
	public static List<Article> getItemsFromEurosportOnet(String page) {
		String title = "", contents = "", linkUrl = "", imageUrl = "";
		Elements listElements, fotoElements, imgElements, h3Elements, aElements, pElements;
		List<Article> tmpList = new ArrayList<Article>();

		// Parses an HTML listing into Articles in two passes over the same document: first every
		// k_newsBlurb block, then every k_newsExtendedBlurb div, so the result lists all blocks of
		// the first kind before any of the second. Each block gives the last img src under
		// k_photo, the last h3 text, the last h3 link with URL_PREFIX_EUROSPORTONET in front, and
		// the last k_jsLink text.
		Document doc = Jsoup.parse(page, "UTF-8");
		listElements = doc.getElementsByClass("k_newsBlurb");
		for (Element item : listElements) {
			title = "";
			contents = "";
			linkUrl = "";
			imageUrl = "";
			fotoElements = item.getElementsByClass("k_photo");
			for (Element fotoElement : fotoElements) {
				imgElements = fotoElement.getElementsByTag("img");
				for (Element imgElement : imgElements) {
					imageUrl = imgElement.attr("src");
				}
			}
			h3Elements = item.getElementsByTag("h3");
			for (Element h3Element : h3Elements) {
				title = h3Element.text().trim();
				aElements = h3Element.getElementsByTag("a");
				for (Element aElement : aElements) {
					linkUrl = ConstantData.URL_PREFIX_EUROSPORTONET + aElement.attr("href");
				}
			}
			pElements = item.getElementsByClass("k_jsLink");
			for (Element pElement : pElements) {
				// Removing the span elements changes the parsed document, so their text is left
				// out of contents and is also gone for any later pass over the same nodes.
				pElement.select("span").remove();
				contents = pElement.text().trim();
			}

			Article article = new Article(title, contents, linkUrl, imageUrl);
			tmpList.add(article);

		}
		// Only div elements with this class match here, unlike the class-only search of the first
		// pass.
		listElements = doc.select("div.k_newsExtendedBlurb");
		for (Element item : listElements) {
			title = "";
			contents = "";
			linkUrl = "";
			imageUrl = "";
			fotoElements = item.getElementsByClass("k_photo");
			for (Element fotoElement : fotoElements) {
				imgElements = fotoElement.getElementsByTag("img");
				for (Element imgElement : imgElements) {
					imageUrl = imgElement.attr("src");
				}
			}
			h3Elements = item.getElementsByTag("h3");
			for (Element h3Element : h3Elements) {
				title = h3Element.text().trim();
				aElements = h3Element.getElementsByTag("a");
				for (Element aElement : aElements) {
					linkUrl = ConstantData.URL_PREFIX_EUROSPORTONET + aElement.attr("href");
				}
			}
			pElements = item.getElementsByClass("k_jsLink");
			for (Element pElement : pElements) {
				pElement.select("span").remove();
				contents = pElement.text().trim();
			}

			Article article = new Article(title, contents, linkUrl, imageUrl);
			tmpList.add(article);

		}

		return tmpList;
	}

	/**
	 * Like getItemsFromXml, but always parses as UTF-8, examines at most
	 * LIMIT_OF_ARTICLES_ON_SPORT items, and drops items whose link does not end with
	 * URL_SUFFIX_EUROSPORT_STORY.
	 */
	public static List<Article> getItemsFromXmlEurosport(String xml) {
		String title = "", contents = "", linkUrl = "", imageUrl = "";
		int counter = 0;
		Elements titleElements, itemElements, linkElements, descriptionElements, imageElements;
		List<Article> tmpList = new ArrayList<Article>();

		Document doc = Jsoup.parse(xml, "UTF-8", Parser.xmlParser());

		itemElements = doc.getElementsByTag("item");
		for (Element item : itemElements) {
			boolean leave = false;
			title = "";
			contents = "";
			linkUrl = "";
			imageUrl = "";
			// The counter goes up before any filtering, so skipped items still count toward the
			// limit. With a limit of 10, the eleventh item ends the loop even if only three items
			// were kept.
			if (++counter > ConstantData.LIMIT_OF_ARTICLES_ON_SPORT) {
				break;
			}
			titleElements = item.getElementsByTag("title");
			for (Element titleElement : titleElements) {
				title = titleElement.text();
			}

			linkElements = item.getElementsByTag("link");
			for (Element linkElement : linkElements) {
				linkUrl = linkElement.text();
				// Any link element without the suffix marks the whole item to be skipped, even if
				// another link in the same item has it.
				if (!linkUrl.endsWith(ConstantData.URL_SUFFIX_EUROSPORT_STORY)) {
					leave = true;
				}
			}

			descriptionElements = item.getElementsByTag("description");
			for (Element descriptionElement : descriptionElements) {
				contents = descriptionElement.text();
				imageUrl = getImageSrcFromHtml(contents);
			}
			imageElements = item.getElementsByTag("image");
			for (Element imageElement : imageElements) {
				imageUrl = imageElement.text();
			}
			// Skipped items are still parsed in full, but no Article is created for them.
			if (!leave) {
				Article article = new Article(title, contents, linkUrl, imageUrl);
				tmpList.add(article);
			}
		}
		return tmpList;
	}

	public static String getImageSrcFromHtml(String html) {
		String imageUrl = null;
		Elements imgs = Jsoup.parse(html).getElementsByTag("img");
		for (Element imgElement : imgs) {
			imageUrl = imgElement.attr("src");
			if (imageUrl.startsWith("//")) {
				imageUrl = "http:" + imageUrl;
				break;
			}
		}
		return imageUrl;
	}

	/**
	 * Cuts a title longer than length back to its last space within the first length characters
	 * and adds " (...)". For example, "Hello big world" with length 10 becomes "Hello big " and
	 * then "Hello big (...)". Without a space the hard cut is kept, so "abcdefghijk" with length 5
	 * gives "abcde (...)". The result can be up to six characters longer than length, and title
	 * must be non-null.
	 */
	public static String trimTitle(String title, int length) {
		if (title.length() > length) {
			title = title.substring(0, length);
			// Cut at the last word boundary; keep the hard cut when there is none
			int lastSpace = title.lastIndexOf(" ");
			title = (lastSpace >= 0 ? title.substring(0, lastSpace) : title) + " (...)";
		}
		return title;

	}

	/**
	 * Builds one Article per elementBox inside each foreFrontPaged_Body block, taking the last img
	 * src in elementImg, the title and last link from elementTitle, and the last elementTeaser
	 * text.
	 */
	public static List<Article> getArticleListFromHtml(String page) {
		String title = "", contents = "", linkUrl = "";
		Elements boxElements, titleElements, linkElements, teaserElements, imageBoxElements, imgElements;
		String imageUrl;
		List<Article> tmpList = new ArrayList<Article>();

		Document doc = Jsoup.parse(page, "UTF-8");
		boxElements = doc.getElementsByClass("foreFrontPaged_Body");
		for (Element box : boxElements) {

			// boxElements is reassigned, but the outer for-each already holds its own iterator, so
			// the outer loop still walks the original elements.
			boxElements = box.getElementsByClass("elementBox");
			for (Element elementBox : boxElements) {

				imageBoxElements = elementBox.getElementsByClass("elementImg");
				// imageUrl starts as null for each box, so a box without an image gives an Article
				// whose image is null, not the previous box's image.
				imageUrl = null;
				for (Element elementImg : imageBoxElements) {
					imgElements = elementImg.getElementsByTag("img");
					for (Element img : imgElements) {
						imageUrl = img.attr("src");
					}
				}

				titleElements = elementBox.getElementsByClass("elementTitle");
				for (Element elementTitle : titleElements) {
					title = elementTitle.text();

					linkElements = elementTitle.getElementsByTag("a");
					for (Element link : linkElements) {
						linkUrl = link.attr("href");
					}
				}
				teaserElements = elementBox.getElementsByClass("elementTeaser");
				for (Element elementTeaser : teaserElements) {
					contents = elementTeaser.text();
				}

				Article article = new Article(title, contents, linkUrl, imageUrl);
				tmpList.add(article);

			}
		}
		return tmpList;
	}

	/**
	 * Builds Articles from each article tag inside the wrap-article blocks of one fixed page
	 * panel. Each Article takes the last img src under a-img, the h3 text, and the last h3 link
	 * with URL_PREFIX_BUSINESS in front.
	 */
	public static List<Article> getArticleListForBusiness(String page) {

		Element mainElement;
		Elements articleElements, articleTags, imageBoxElements, imgElements, titleElements, linkElements, paragraphElements;
		String title = "", contents = "", linkUrl = "", imageUrl;
		List<Article> tmpList = new ArrayList<Article>();

		Document doc = Jsoup.parse(page, "UTF-8");
		// A page without this id gives an empty list.
		mainElement = doc.getElementById("s_panel_content_13752_3993");
		if (mainElement == null) {
			return tmpList;
		}
		articleElements = mainElement.getElementsByClass("wrap-article");
		for (Element wrapArticleElement : articleElements) {
			articleTags = wrapArticleElement.getElementsByTag("article");
			for (Element articleTag : articleTags) {
				imageBoxElements = articleTag.getElementsByClass("a-img");
				imageUrl = null;
				for (Element elementImg : imageBoxElements) {
					imgElements = elementImg.getElementsByTag("img");
					for (Element img : imgElements) {
						imageUrl = img.attr("src");
					}
				}

				titleElements = articleTag.getElementsByTag("h3");
				for (Element elementTitle : titleElements) {
					title = elementTitle.text();
					linkElements = elementTitle.getElementsByTag("a");
					for (Element link : linkElements) {
						linkUrl = ConstantData.URL_PREFIX_BUSINESS + link.attr("href");
					}
				}

				paragraphElements = articleTag.getElementsByTag("p");
				for (Element elementTeaser : paragraphElements) {
					// Only the last paragraph is kept, followed by two newlines, since each pass
					// replaces contents instead of appending.
					contents = elementTeaser.text() + "\n\n";
				}
				Article article = new Article(title, contents, linkUrl, imageUrl);
				tmpList.add(article);
			}
		}
		return tmpList;
	}

	/**
	 * Uses the same scheme as getArticleListFromHtml on a different layout: wiadomosci boxes
	 * inside body blocks, an image from foto_wiadomosc, the title and link from h3 with
	 * URL_PREFIX_ENTERTAINMENT in front, and the last p as the teaser.
	 */
	public static List<Article> getArticleListForEntertainment(String page) {
		String title = "", contents = "", linkUrl = "";
		Elements boxElements, titleElements, linkElements, teaserElements, imageBoxElements, imgElements;
		String imageUrl;
		List<Article> tmpList = new ArrayList<Article>();

		Document doc = Jsoup.parse(page, "UTF-8");
		boxElements = doc.getElementsByClass("body");
		for (Element box : boxElements) {

			boxElements = box.getElementsByClass("wiadomosci");
			for (Element elementBox : boxElements) {

				imageBoxElements = elementBox.getElementsByClass("foto_wiadomosc");
				imageUrl = null;
				for (Element elementImg : imageBoxElements) {
					imgElements = elementImg.getElementsByTag("img");
					for (Element img : imgElements) {
						imageUrl = img.attr("src");
					}
				}

				titleElements = elementBox.getElementsByTag("h3");
				for (Element elementTitle : titleElements) {
					title = elementTitle.text();

					linkElements = elementTitle.getElementsByTag("a");
					for (Element link : linkElements) {
						linkUrl = ConstantData.URL_PREFIX_ENTERTAINMENT + link.attr("href");
					}
				}
				teaserElements = elementBox.getElementsByTag("p");
				for (Element elementTeaser : teaserElements) {
					contents = elementTeaser.text();
				}
				Article article = new Article(title, contents, linkUrl, imageUrl);

				tmpList.add(article);

			}
		}
		return tmpList;
	}

	/**
	 * Fetches the page and returns null only when the fetch fails. Otherwise it returns an Article
	 * titled with the last articleTitle text and holding every p inside storyContent, each
	 * followed by a blank line. If nothing matches, the title and contents are empty strings.
	 */
	public static Article getSingleArticleFromHtml(String url) {
		Article article = null;
		String html = getXmlFromUrl(url);
		if (html != null) {
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Elements storyElements;
			Elements el1, el2;

			storyElements = doc.getElementsByClass("storyContent");
			el1 = doc.getElementsByClass("articleTitle");
			for (Element articleTitle : el1) {
				title = articleTitle.text();
			}

			for (Element elementStory : storyElements) {
				el2 = elementStory.getElementsByTag("p");
				for (Element paragraph : el2) {
					contents.append(paragraph.text() + "\n\n");
				}
			}
			article = new Article(title, contents.toString(), null);
		}
		return article;
	}

	/**
	 * Same flow as getSingleArticleFromHtml, but the title is the last h1 and the paragraphs come
	 * from elements with class art.
	 */
	public static Article getSingleArticleFromWPTech(String url) {
		Article article = null;
		String html = getXmlFromUrl(url);
		if (html != null) {
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Elements el1, el2;
			Elements mainElements;

			mainElements = doc.getElementsByClass("art");
			el1 = doc.getElementsByTag("h1");
			for (Element elh1 : el1) {
				title = elh1.text();
			}

			for (Element mainElement : mainElements) {
				el2 = mainElement.getElementsByTag("p");
				for (Element p : el2) {
					// Paragraphs whose text has zero or one character are skipped, so empty p
					// elements add no blank lines.
					if (p.text().length() > 1) {
						contents.append(p.text() + "\n\n");
					}
				}
			}

			article = new Article(title, contents.toString(), null);
		}
		return article;
	}

	/**
	 * Same flow, with paragraphs taken from artBody inside wpCenter and the same rule of skipping
	 * one-character paragraphs.
	 */
	public static Article getSingleArticleFromWPEntertainment(String url) {
		Article article = null;
		String html = getXmlFromUrl(url);
		if (html != null) {
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Elements el1, el2;
			Element mainElement;

			mainElement = doc.getElementById("wpCenter");
			el1 = doc.getElementsByTag("h1");
			for (Element elh1 : el1) {
				title = elh1.text();
			}
			// Without wpCenter or artBody the article keeps empty contents.
			Element artBody = mainElement != null ? mainElement.getElementById("artBody") : null;
			el2 = artBody != null ? artBody.getElementsByTag("p") : new Elements();
			for (Element elp : el2) {
				if (elp.text().length() > 1) {
					contents.append(elp.text() + "\n\n");
				}
			}

			article = new Article(title, contents.toString(), null);
		}
		return article;
	}

	/**
	 * Same flow, but the body is the text of each txt element inside bxArtykul after some nodes
	 * are removed, with line breaks kept at br positions.
	 */
	public static Article getSingleArticleFromWPPolandWorld(String url) {
		Article article = null;
		String html = getXmlFromUrl(url);
		if (html != null) {
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Elements el1;
			Element mainElement;

			mainElement = doc.getElementById("bxArtykul");
			el1 = doc.getElementsByTag("h1");
			for (Element elh1 : el1) {
				title = elh1.text();
			}

			if (mainElement != null) {
				Elements artBody = mainElement.getElementsByClass("txt");
				for (Element elementRemove : artBody) {
					// Named anchors, the srodtekst table and all nested divs are removed first, so
					// their text does not reach contents.
					elementRemove.select("a[name]").remove();
					elementRemove.select("table#srodtekst").remove();
					elementRemove.select("div").remove();
					// The Java literal here is a backslash followed by n, written as text into
					// each br. text() would fold real newlines into spaces, but this marker
					// survives, and the replaceAll regex turns every backslash-n pair back into a
					// newline.
					elementRemove.select("br").append("\\n");
					contents.append(elementRemove.text().replaceAll("\\\\n", "\n"));
				}
			}

			article = new Article(title, contents.toString(), null);
		}
		return article;
	}

	/**
	 * Same flow; title and paragraphs come only from inside k_newsDetail. With several such
	 * blocks, the last h1 sets the title, and paragraphs from all blocks are joined in document
	 * order.
	 */
	public static Article getSingleArticleFromEurosportOnet(String url) {
		Article article = null;
		String html = getXmlFromUrl(url);
		if (html != null) {
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Elements articleElements;
			Elements h1Elements;
			Elements contentsElement;
			Elements pElements;

			articleElements = doc.getElementsByClass("k_newsDetail");
			for (Element rootElement : articleElements) {
				h1Elements = rootElement.getElementsByTag("h1");
				for (Element h1Element : h1Elements) {
					title = h1Element.text().trim();
				}
				contentsElement = rootElement.getElementsByClass("k_content");
				for (Element contentElement : contentsElement) {
					pElements = contentElement.getElementsByTag("p");
					for (Element paragraph : pElements) {
						if (paragraph.text().length() > 1) {
							contents.append(paragraph.text() + "\n\n");
						}
					}
				}
			}

			article = new Article(title, contents.toString(), null);
		}
		return article;
	}

	/**
	 * Unlike most single-article readers, this returns null both when the fetch fails and when the
	 * page has no storyfull element.
	 */
	public static Article getSingleArticleFromEurosport(String url) {
		String html = getXmlFromUrl(url);
		if (html == null) {
			return null;
		} else {
			Article article = null;
			Document doc = Jsoup.parse(html, "UTF-8");
			String title = "";
			StringBuilder contents = new StringBuilder();
			Element mainElement;
			Elements el1, el2, el3, el4;

			mainElement = doc.getElementById("storyfull");
			if (mainElement != null) {
				el1 = mainElement.getElementsByClass("storyfull-title");
				for (Element articleTitle : el1) {
					title = articleTitle.text();
				}
				el2 = mainElement.getElementsByClass("storyfull-teaser");
				for (Element story : el2) {
					// Teaser text is appended with no separator, so a teaser "T" followed by a
					// paragraph "P" gives contents "TP\n\n".
					contents.append(story.text());
				}
				el3 = mainElement.getElementsByClass("storyfull-article");
				for (Element elementStory : el3) {
					el4 = elementStory.getElementsByTag("p");
					for (Element paragraph : el4) {
						if (paragraph.text().length() > 1) {
							contents.append(paragraph.text() + "\n\n");
						}
					}
				}

				article = new Article(title, contents.toString(), null);
			}
			return article;
		}
	}

	/**
	 * Returns null when the fetch fails or the page has no wrap-article element. Otherwise the
	 * title is the text of the last header, and contents holds all h2 texts and then the body
	 * paragraphs of each article element, each followed by a blank line.
	 */
	public static Article getSingleArticleForBusinessPolskieRadio(String url) {

		String html = getXmlFromUrl(url);
		if (html == null) {
			return null;
		} else {
			Article article = null;
			Document doc = Jsoup.parse(html, "UTF-8");

			String title = "";
			StringBuilder contents = new StringBuilder();
			Element mainElement;
			Elements articleElements, headerElements, pElements, h2elements;

			mainElement = doc.getElementById("wrap-article");
			if (mainElement != null) {
				articleElements = mainElement.getElementsByTag("article");
				for (Element articleElement : articleElements) {
					headerElements = articleElement.getElementsByTag("header");
					for (Element header : headerElements) {
						title = header.text();
					}

					h2elements = articleElement.getElementsByTag("h2");
					// The h2 texts are appended before that article's body paragraphs, so
					// subheadings come first in contents.
					for (Element element : h2elements) {
						contents.append(element.text() + "\n\n");
					}

					// An article element without article-body adds no paragraphs.
					Element articleBody = articleElement.getElementById("article-body");
					pElements = articleBody != null ? articleBody.getElementsByTag("p") : new Elements();
					for (Element paragraph : pElements) {
						if (paragraph.text().length() > 1) {
							contents.append(paragraph.text() + "\n\n");
						}
					}
				}

				article = new Article(title, contents.toString(), null);
			}
			return article;
		}
	}
}
