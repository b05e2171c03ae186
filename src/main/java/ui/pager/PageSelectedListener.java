/*
 * Callback taking the position of a newly selected page, as DotIndicator forwards it.
 */
package ui.pager;

public interface PageSelectedListener {
   public void onPageSelectedListener(int position);
}
