/*
 * Immutable holder for one news item's author, title, image and share URLs, date and topic, all
 * set once by the constructor. The date has no getter and appears only in toString, which joins
 * author, title, date and both URLs.
 */
package app.news;

public class NewsArticle {

	private String author;
	private String date;
	private String imageUrl;
	private String shareUrl;
	private String title;
	private String topic;
	
	public NewsArticle(String author,String title, String imageUrl,String date, String topic,
			String shareUrl) {
	
		this.author = author;
		this.title = title;
		this.imageUrl = imageUrl;
		this.date = date;
		this.topic = topic;
		this.shareUrl = shareUrl;
	}

	public String getAuthor() {
		return author;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	
	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic() {
		return topic;
	}
	
	public String toString()  {
		return author + "  " + title + "   " + date + "  " + imageUrl  + " " + shareUrl;
	}

}
