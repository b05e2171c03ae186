/*
 * Single-method callback interface; implementers respond to onLoadingMore.
 */
package app.util;

public interface LoadMoreListener {

    void onLoadingMore();
}
