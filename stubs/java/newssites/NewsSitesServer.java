// Stand-in for the six news sites that the app reads: a small HTTP server on 127.0.0.1 port 80
// (stubs/hosts points the sites' host names here). From stubs/news/articles.txt it renders each
// category's list page, each article's page and each article's image, in the markup that the
// app's parsers read (see README, stubs/).
package newssites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Reads the non-comment, non-empty lines of articles.txt, splits each on '|' and files it under
 * the category number in its first field, keeping file order so an article's index is its position
 * in that list. One handler answers every path: a Host header plus path equal to a LIST_PAGES
 * entry gets that category's list page, as ISO-8859-2 RSS for categories 0, 1 and 3 and as UTF-8
 * HTML otherwise. /artykul/c/i gets article i's page, /obrazek/c/i.png gets its image, and
 * anything else, including an index past the list, gets 404. start returns at once when articles
 * are already loaded.
 */
public class NewsSitesServer {

	private static final String[] LIST_PAGES = {"wiadomosci.wp.pl/rss/polska.xml",
			"wiadomosci.wp.pl/rss/swiat.xml", "www.polskieradio.pl/gospodarka", "tech.wp.pl/rss.xml",
			"eurosport.onet.pl/", "kultura.wp.pl/"};
	private static final String[] HOSTS = {"wiadomosci.wp.pl", "wiadomosci.wp.pl",
			"www.polskieradio.pl", "tech.wp.pl", "eurosport.onet.pl", "kultura.wp.pl"};
	private static final int[] COLORS = {0xC62828, 0x1565C0, 0x2E7D32, 0x6A1B9A, 0xEF6C00, 0x00838F};
	private static final Pattern ARTICLE = Pattern.compile("/artykul/(\\d)/(\\d+)");
	private static final Pattern IMAGE = Pattern.compile("/obrazek/(\\d)/(\\d+)\\.png");

	private static final Map<Integer, List<String[]>> articles = new HashMap<Integer, List<String[]>>();

	/** Starts the server once per JVM; a later call finds the port taken and leaves it running. */
	public static synchronized void start() throws IOException {
		if (!articles.isEmpty()) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/news/articles.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				String[] fields = line.split("\\|");
				int category = Integer.parseInt(fields[0]);
				if (!articles.containsKey(category)) {
					articles.put(category, new ArrayList<String[]>());
				}
				articles.get(category).add(fields);
			}
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", NewsSitesServer::handle);
			server.start();
		} catch (BindException e) {
			// already serving in this JVM
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		Matcher article = ARTICLE.matcher(path);
		Matcher image = IMAGE.matcher(path);
		for (int category = 0; category < LIST_PAGES.length; category++) {
			if (LIST_PAGES[category].equals(host + path)) {
				boolean rss = category == 0 || category == 1 || category == 3;
				send(exchange, rss ? "application/rss+xml; charset=ISO-8859-2" : "text/html; charset=UTF-8",
						listPage(category).getBytes(rss ? "ISO-8859-2" : "UTF-8"));
				return;
			}
		}
		if (article.matches() && find(article) != null) {
			send(exchange, "text/html; charset=UTF-8",
					articlePage(Integer.parseInt(article.group(1)), find(article)).getBytes(StandardCharsets.UTF_8));
		} else if (image.matches() && find(image) != null) {
			send(exchange, "image/png", image(Integer.parseInt(image.group(1))));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static String[] find(Matcher matcher) {
		List<String[]> list = articles.get(Integer.parseInt(matcher.group(1)));
		int index = Integer.parseInt(matcher.group(2));
		return list != null && index < list.size() ? list.get(index) : null;
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String listPage(int category) {
		StringBuilder page = new StringBuilder();
		List<String[]> list = articles.get(category);
		if (category == 0 || category == 1 || category == 3) {
			page.append("<?xml version=\"1.0\" encoding=\"ISO-8859-2\"?>\n<rss version=\"2.0\"><channel>\n");
		} else if (category == 2) {
			page.append("<html><body><div id=\"s_panel_content_13752_3993\">\n");
		} else {
			page.append("<html><body><div class=\"body\">\n");
		}
		for (int i = 0; i < list.size(); i++) {
			String[] a = list.get(i);
			String img = "http://" + HOSTS[category] + "/obrazek/" + category + "/" + i + ".png";
			String link = "/artykul/" + category + "/" + i;
			switch (category) {
			case 2:
				page.append("<div class=\"wrap-article\"><article><div class=\"a-img\"><img src=\"" + img
						+ "\"></div><h3><a href=\"" + link.substring(1) + "\">" + a[1] + "</a></h3><p>" + a[2]
						+ "</p></article></div>\n");
				break;
			case 4:
				page.append("<div class=\"" + (i < 2 ? "k_newsBlurb" : "k_newsExtendedBlurb")
						+ "\"><div class=\"k_photo\"><img src=\"" + img + "\"></div><h3><a href=\"" + link + "\">"
						+ a[1] + "</a></h3><p class=\"k_jsLink\"><span>dziś</span> " + a[2] + "</p></div>\n");
				break;
			case 5:
				page.append("<div class=\"wiadomosci\"><div class=\"foto_wiadomosc\"><img src=\"" + img
						+ "\"></div><h3><a href=\"" + link + "\">" + a[1] + "</a></h3><p>" + a[2] + "</p></div>\n");
				break;
			default:
				page.append("<item><title>" + a[1] + "</title><link>http://" + HOSTS[category] + link
						+ "</link><description><![CDATA[<img src=\"" + img + "\"> " + a[2]
						+ "]]></description></item>\n");
				break;
			}
		}
		return page.append(category == 0 || category == 1 || category == 3 ? "</channel></rss>\n"
				: "</div></body></html>\n").toString();
	}

	private static String articlePage(int category, String[] a) {
		StringBuilder body = new StringBuilder();
		for (int i = 2; i < a.length; i++) {
			body.append(category <= 1 ? a[i] + "<br><br>" : "<p>" + a[i] + "</p>");
		}
		switch (category) {
		case 0:
		case 1:
			return "<html><body><h1>" + a[1] + "</h1><div id=\"bxArtykul\"><div class=\"txt\">" + body
					+ "</div></div></body></html>";
		case 2:
			return "<html><body><div id=\"wrap-article\"><article><header>" + a[1] + "</header><h2>" + a[2]
					+ "</h2><div id=\"article-body\">" + body.substring(body.indexOf("</p>") + 4)
					+ "</div></article></div></body></html>";
		case 3:
			return "<html><body><h1>" + a[1] + "</h1><div class=\"art\">" + body + "</div></body></html>";
		case 4:
			return "<html><body><div class=\"k_newsDetail\"><h1>" + a[1] + "</h1><div class=\"k_content\">" + body
					+ "</div></div></body></html>";
		default:
			return "<html><body><h1>" + a[1] + "</h1><div id=\"wpCenter\"><div id=\"artBody\">" + body
					+ "</div></div></body></html>";
		}
	}

	/**
	 * Unlike a real article photo, every image is a 40 by 30 PNG filled with the category's one
	 * colour, so all images in a category are alike.
	 */
	private static byte[] image(int category) throws IOException {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, new Color(COLORS[category]).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
