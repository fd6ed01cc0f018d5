/*
 * Controls the toolbar of a BaseActivity: its navigation icon, the drawer toggle, a centered logo
 * and whether the app bar scrolls away. The constructor sets the toolbar up at once, creating the
 * ActionBarDrawerToggle and registering it as the drawer listener. The opened flag records whether
 * the toolbar shows the back arrow instead of the menu icon; showBackArrow, showBackArrowNow and
 * showMenuIcon switch it, and the drawer callbacks reapply the arrow while it is set. Back presses
 * on the arrow and logo clicks go to NavigationCallbacks until release clears them.
 */
package app.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.res.AttrIds;
import app.res.DrawableIds;
import app.res.ViewIds;

import sk.quavania.library.ui.widget.ImageView;

public class NavigationDrawer implements View.OnClickListener {
	private BaseActivity activity;
	private DrawerLayout drawerLayout;
	private AppBarLayout appBar;
	private Toolbar toolbar;
	private NavigationCallbacks callbacks;
	private ActionBarDrawerToggle drawerToggle;
	private ViewGroup contentContainer;
	private ImageView logo;
	/**
	 * True while the toolbar shows the back arrow rather than the menu icon.
	 */
	private boolean opened;

	public NavigationDrawer(BaseActivity activity, DrawerLayout drawerLayout, AppBarLayout appBar, NavigationCallbacks callbacks)
	{
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.appBar = appBar;
		this.callbacks = callbacks;

		setupToolbar();
	}

	/**
	 * Drives the toggle's icon through slide offsets; true runs 1 to 0 (arrow to menu icon), false
	 * runs 0 to 1 (menu icon to arrow), over 200 ms with deceleration.
	 */
	private void animateArrow(final boolean arrow) {
		ValueAnimator anim = ValueAnimator.ofFloat(arrow?1:0, arrow?0:1);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float slideOffset = (Float) valueAnimator.getAnimatedValue();
				drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
			}
		});
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				// After the run towards the arrow, the toggle indicator is swapped for a fixed,
				// tinted drawable so the icon no longer follows drawer slides.
				if (!arrow)
				{
					drawerToggle.setDrawerIndicatorEnabled(false);
					Drawable normalDrawable = activity.getResources().getDrawable(DrawableIds.drawerIcon);
					normalDrawable.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);
					toolbar.setNavigationIcon(normalDrawable);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

		});
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		anim.start();
	}

	private ActionBarDrawerToggle createDrawerToggle() {
		activity.getSupportActionBar();
		// Both content-description resource ids are 0.
		return new ActionBarDrawerToggle(activity, drawerLayout, toolbar, 0, 0) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Reapplies the back arrow when a drawer event happens while it is shown.
				if (isOpened())
				{
					showBackArrow();
				}
				appBar.setExpanded(true, true);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (isOpened())
				{
					showBackArrow();
				}
				// Scrolls the first child of the side menu back to the top when it is a
				// ScrollView, so the drawer opens at the top next time.
				View view = contentContainer.getChildAt(0);
				if (view instanceof ScrollView) {
					view.scrollTo(0,0);
				}
			}
		};
	}

	private int getThemeColor() {
		BaseActivity activity = this.activity;
		// After release the activity is null and -1 is returned, which as a color int is opaque
		// white.
		if (activity == null)
			return -1;

		TypedArray a = activity.obtainStyledAttributes(new int[]{AttrIds.colorAttr});
		// Falls back to opaque red when the theme does not define the attribute.
		int color = a.getColor(0, 0xFFFF0000);
		a.recycle();

		return color;
	}

	private void setupToolbar() {
		toolbar = (Toolbar)appBar.findViewById(ViewIds.toolbar);
		final Drawable up = toolbar.getOverflowIcon();
		up.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);

		// Must come before the getSupportActionBar calls below, which would otherwise return null.
		activity.setSupportActionBar(toolbar);

		drawerToggle = createDrawerToggle();
		drawerToggle.getDrawerArrowDrawable().setColor(getThemeColor());
		// Without this listener the toggle gets no drawer events and the open and close overrides
		// never run.
		drawerLayout.setDrawerListener(drawerToggle);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

		setupLogo();
		// Makes the indicator match the current drawer state after the icon has been configured.
		drawerToggle.syncState();

		// Needed by onDrawerClosed to reset the side menu scroll.
		contentContainer = (ViewGroup)drawerLayout.findViewById(ViewIds.side_menu_container);
	}

	private void setupLogo() {
		final FrameLayout logoContainer = (FrameLayout)appBar.findViewById(ViewIds.logoContainer);
		final ImageView image = (ImageView)appBar.findViewById(ViewIds.drawable_logo);

		// Centering happens only when the logo image has a drawable.
		if (image.getDrawable() != null)
		{
			// Centers the logo horizontally within the app bar once it is laid out
			ViewTreeObserver view = logoContainer.getViewTreeObserver();
			view.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				boolean done = false;
				@Override
				public void onGlobalLayout()
				{
					// The listener is never removed; the flag makes the margin change happen on
					// the first layout only.
					if (done)
						return;
					int[] location = new int[2];
					image.getLocationOnScreen(location);
					int width = appBar.getMeasuredWidth();
					int logoWidth = image.getMeasuredWidth();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)image.getLayoutParams();
					// Left margin = half the app bar width minus the image's screen x minus half
					// its width; for example 1080 / 2 - 100 - 200 / 2 = 340.
					params.setMargins(width / 2 - location[0] - logoWidth / 2, params.topMargin, params.rightMargin, params.bottomMargin);
					image.setLayoutParams(params);
					done = true;
				}
			});
		}

		// Shared by the logo and its container, so a click on either one calls onLogoClick while
		// callbacks are set.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbacks != null)
					callbacks.onLogoClick();
			}
		};
		logo = (ImageView)appBar.findViewById(ViewIds.logo);
		logo.setOnClickListener(listener);
		logoContainer.setOnClickListener(listener);
	}

	public void disableScrolling() {
		AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
		CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)appBar.getLayoutParams();

		// Flags 0 and no behavior keep the toolbar fixed instead of scrolling with the content.
		toolbarParams.setScrollFlags(0);
		coordinatorLayout.setBehavior(null);
		appBar.setLayoutParams(coordinatorLayout);
	}

	/**
	 * The content screens let the toolbar scroll away, the map keeps it in place.
	 */
	public void setContentMode() {
		enableScrolling();
	}

	public void setMapMode() {
		disableScrolling();
	}

	/**
	 * Starts in content mode, with a scrolling toolbar.
	 */
	public void init() {
		setContentMode();
	}

	/**
	 * An open filter is closed by the back arrow.
	 */
	public void onFilterOpened() {
		showBackArrow();
	}

	public void onFilterClosed() {
		showMenuIcon();
	}

	public void enableUpNavigation() {
		showBackArrowNow();
	}

	public void enableDrawerNavigation() {
		showMenuIcon();
	}

	/**
	 * The side menu stays closed and the back arrow leaves the screen.
	 */
	public void disableDrawer() {
		// Locked closed, the drawer cannot be swiped open while the back arrow is shown.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		showBackArrowNow();
	}

	public void unlockDrawer()
	{
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// Restores the toggle's own indicator, which the back-arrow paths turn off.
		drawerToggle.setDrawerIndicatorEnabled(true);
	}

	public void enableScrolling() {
		AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
		CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)appBar.getLayoutParams();

		// SCROLL lets the toolbar leave with the content, and ENTER_ALWAYS brings it back on any
		// upward scroll.
		toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		// A new AppBarLayout.Behavior makes the coordinator apply the scroll flags.
		coordinatorLayout.setBehavior(new AppBarLayout.Behavior());
		appBar.setLayoutParams(coordinatorLayout);
	}

	@Override
	public void onClick(View v) {
		if (callbacks == null)
			return;
		switch(v.getId())
		{

		}
	}

	public boolean isOpened() {
		return opened;
	}

	public void pause() {
	}

	/**
	 * After this the click listeners skip their callbacks and getThemeColor returns -1.
	 */
	public void release() {
		activity = null;
		appBar = null;
		callbacks = null;
	}

	public void resume() {
	}

	/**
	 * Animated version: the indicator switches to the fixed drawable only when the animation ends.
	 */
	public void showBackArrow() {
		opened = true;
		// From now on a toolbar navigation tap goes to onBackNavigate instead of toggling the
		// drawer.
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callbacks != null)
					callbacks.onBackNavigate();
			}
		});
		animateArrow(false);
	}

	/**
	 * Immediate version of showBackArrow with no animation.
	 */
	public void showBackArrowNow() {
		opened = true;
		drawerToggle.setDrawerIndicatorEnabled(false);
		Drawable normalDrawable = activity.getResources().getDrawable(DrawableIds.drawerIcon);
		normalDrawable.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(normalDrawable);
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callbacks != null)
					callbacks.onBackNavigate();
			}
		});
	}

	public void showMenuIcon() {
		opened = false;
		// Unlocking turns the indicator back on, so the animation runs on the toggle's own icon.
		unlockDrawer();
		animateArrow(true);
	}

	/**
	 * Callbacks for back navigation and logo clicks in the toolbar.
	 */
	public interface NavigationCallbacks {

		void onLogoClick();
		void onBackNavigate();
	}
}
