/*
 * Holds one news item: its title, its contents (which callers pass through Html.fromHtml), its
 * link and image URLs, a decoded image, and flags for local storage. The class is Serializable so
 * that articles can be written to and read back from a stream. The bitmap is transient, so it is
 * null after deserialization, while stored and storedBitmapName survive.
 */
package pl.zenteno.android.niusy;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Article implements Serializable{
	private static final long serialVersionUID = -3535557894944372845L;
	
	private String title;
	private String contents;
	private String linkUrl;
	private String imageUrl;
	/**
	 * Not serialized, so an article read back from a stream has no bitmap until one is set again.
	 */
	private transient Bitmap imageBitmap;
	private boolean stored = false;
	private String storedBitmapName;
	
	/**
	 * Leaves imageUrl null, which toString then prints as the word "null".
	 */
	public Article(String title, String contents, String linkUrl){
		super();
		this.title = title;
		this.contents = contents;
		this.linkUrl = linkUrl;
	}
	
	public Article(String title, String contents, String linkUrl, String imageUrl){
		super();
		this.title = title;
		this.contents = contents;
		this.linkUrl = linkUrl;
		this.imageUrl = imageUrl;
	}
	
	public String toString(){
		 return title + " " + imageUrl + " " + linkUrl;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	public String getStoredBitmapName() {
		return storedBitmapName;
	}

	public void setStoredBitmapName(String storedBitmapName) {
		this.storedBitmapName = storedBitmapName;
	}

}
