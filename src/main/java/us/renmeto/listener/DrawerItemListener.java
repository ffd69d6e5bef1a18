/*
 * Callback that receives the position of a selected drawer page.
 */
package us.renmeto.listener;

public interface DrawerItemListener {
	public void onPageSelected(int position);
}
