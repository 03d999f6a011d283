/*
 * Holds the id, title and icon of one popup action. The id defaults to -1, and selected has no
 * setter, so isSelected reports false.
 */
package popup;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private Drawable icon;
	private String title;
	private int id = -1;
	private boolean selected;
	
	public ActionItem(){
		this(-1, null, null);
	}
	public ActionItem(int id, String title, Drawable icon){
		this.title = title;
		this.icon = icon;
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getTitle() {
		return title;
	}
	public boolean isSelected() {
		return selected;
	}

}
