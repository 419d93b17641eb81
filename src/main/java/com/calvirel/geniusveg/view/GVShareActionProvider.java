/*
 * A null action view together with hasSubMenu true makes the menu item open a submenu. That
 * submenu is rebuilt each time with one entry per network, and each entry reports its ShareSocial
 * value.
 */
package com.calvirel.geniusveg.view;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.calvirel.geniusveg.R;

/**
 * Share action whose submenu offers the social networks and tells the listener which was chosen.
 */
public class GVShareActionProvider extends ActionProvider {

	public enum ShareSocial { FACEBOOK, TWITTER }

	public interface GVShareActionProviderListener {
		void share(ShareSocial social);
	}

	public GVShareActionProviderListener listener;

	public GVShareActionProvider(Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared because this runs every time the submenu opens; without it the entries would
		// pile up.
		subMenu.clear();
		addSocial(subMenu, ShareSocial.FACEBOOK, R.string.social_facebook, R.drawable.icon_facebook);
		addSocial(subMenu, ShareSocial.TWITTER, R.string.social_twitter, R.drawable.icon_twitter);
	}

	private void addSocial(SubMenu subMenu, final ShareSocial social, int title, int icon) {
		subMenu.add(title).setIcon(icon).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (listener != null)
					listener.share(social);
				// The click counts as handled even when no listener is set.
				return true;
			}
		});
	}
}
