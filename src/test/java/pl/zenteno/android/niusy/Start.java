package pl.zenteno.android.niusy;

import static pl.zenteno.android.niusy.MainActivityTest.gallery;
import static pl.zenteno.android.niusy.MainActivityTest.loading;
import static pl.zenteno.android.niusy.MainActivityTest.waitFor;

import android.content.Intent;
import android.widget.Gallery;

import newssites.NewsSitesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (README): MainActivity launched as the launcher
 * launches it, online with no cache and the news sites served by the stand-in; once its loading has
 * ended, prints what each gallery shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		NewsSitesServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.zenteno.android.niusy");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		waitFor(() -> !loading(main));
		for (int category = 0; category < 6; category++) {
			System.out.println(ConstantData.categoryToString[category] + ":");
			Gallery gallery = gallery(main, category);
			for (int i = 0; i < gallery.getCount(); i++) {
				Article article = (Article) gallery.getItemAtPosition(i);
				System.out.println(article == null ? "  [więcej]" : "  " + article.getTitle()
						+ (article.getImageBitmap() != null ? " | obrazek" : " | bez obrazka")
						+ (article.isStored() ? " | zapisany" : " | niezapisany"));
			}
		}
		System.out.println("Ładowanie zakończone; data.bin: " + main.getFileStreamPath("data.bin").exists()
				+ ", miniatury: " + main.getDir("images", 0).list().length);
	}
}
