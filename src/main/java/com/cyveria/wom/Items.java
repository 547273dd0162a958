package com.cyveria.wom;

import android.graphics.drawable.Drawable;

/**
 * One share target of the share screen: an installed app (or the App Invites entry) with the
 * activity that receives the share.
 */
public class Items {
	public Drawable image;
	public String   appname;
	public String   packagename;
	/** Class name of the activity that receives the share. */
	public String   name;
	public int      displayOrder;
	public int      packagecolor;

	public Items(Drawable image, String appname, String packagename, String name, int displayOrder, int packagecolor) {
		this.image = image;
		this.appname = appname;
		this.packagename = packagename;
		this.name = name;
		this.displayOrder = displayOrder;
		this.packagecolor = packagecolor;
	}
}
