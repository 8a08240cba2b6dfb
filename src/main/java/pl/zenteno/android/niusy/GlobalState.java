/*
 * Application subclass that holds state shared between activities: the article lists per category,
 * the article being read, the current category and article indexes, and the list type. Activities
 * reach it through getApplication(). CategoryArticlesActivity reads it in onCreate and sets it
 * before starting the reader. The fields are plain memory, so they last only as long as the
 * process.
 */
package pl.zenteno.android.niusy;

import android.app.Application;

import java.util.List;

public class GlobalState extends Application{
	/**
	 * Indexed by category. The setter stores the given array reference, so every activity sees the
	 * same lists.
	 */
	private List<Article>[] listOfArticles;
	private Article currentArticle;
	
	private int currentCategoryIndex;
	private int currentArticleIndex;
	
	private int listType;
	
	public List<Article>[] getListOfArticles() {
		return listOfArticles;
	}
	public void setListOfArticles(List<Article>[] listOfArticles) {
		this.listOfArticles = listOfArticles;
	}
	
	public Article getCurrentArticle() {
		return currentArticle;
	}
	public void setCurrentArticle(Article currentArticle) {
		this.currentArticle = currentArticle;
	}
	
	public int getCurrentCategoryIndex() {
		return currentCategoryIndex;
	}
	public void setCurrentCategoryIndex(int currentCategoryIndex) {
		this.currentCategoryIndex = currentCategoryIndex;
	}
	
	public int getCurrentArticleIndex() {
		return currentArticleIndex;
	}
	public void setCurrentArticleIndex(int currentArticleIndex) {
		this.currentArticleIndex = currentArticleIndex;
	}
	public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	
}
