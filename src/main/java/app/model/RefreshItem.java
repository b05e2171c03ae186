package app.model;

/**
 * One piece of refreshed data handed to a page's _refresh(List&lt;RefreshItem&gt;), such as the
 * QuoteQueue of one quote reply. Pages test each item with instanceof and take what they show.
 */
public interface RefreshItem {
}
