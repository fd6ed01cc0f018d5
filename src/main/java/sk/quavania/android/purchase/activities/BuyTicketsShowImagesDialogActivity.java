/*
 * Shows a list of image URLs as a swipeable pager, one WebView page per image, with a page counter
 * and a close button. Callers pass the list through start or startFrom. onCreate reads the list
 * back from the intent, or from saved state after recreation, and shows an error instead of the
 * pager when no list is found. The inner adapter and the counter both read the shared urls field,
 * so it must be set before setupPager runs. The window spans the full width and the pager takes
 * half the screen height.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.purchase.core.LayoutIds;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.library.ui.ViewPagerIndicator.PagerAdapterInterface;
import sk.quavania.library.ui.ViewPagerIndicator.TabPagerIndicator;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;

public class BuyTicketsShowImagesDialogActivity extends PurchaseActivity
{
	private ViewPager pager;
	private TextView pageCounter;
	private TabPagerIndicator indicator;
	private ImagePagerAdapter adapter;
	/**
	 * Image addresses shown one per page. The list also gives the page count for the adapter and
	 * the counter, and it is saved under "urls" when state is saved.
	 */
	private ArrayList<String> urls;


	/**
	 * Each page's view is also its key object, so isViewFromObject compares by identity and
	 * destroyItem casts the key back to a View to remove it.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements PagerAdapterInterface
	{
		@Override
		public int getCount()
		{
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = getLayoutInflater().inflate(LayoutIds.itemImagePage, container, false);
			bindWebView(view, position);
			// The page is attached to the container here, because the pager keeps only the
			// returned key object.
			container.addView(view);
			return view;
		}

		@Override
		public View getIndicatorView(ViewGroup container, int position)
		{
			// Each indicator tab is inflated from the same layout, whatever its position.
			return getLayoutInflater().inflate(LayoutIds.itemPageIndicator, container, false);
		}

		private void bindWebView(View view, int position)
		{
			WebView imageWebView = (WebView)view.findViewById(ViewIds.imageWebView);
			// A transparent background lets the dialog's own background show around the image.
			imageWebView.setBackgroundColor(0x00000000);
			imageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			imageWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			imageWebView.getSettings().setBuiltInZoomControls(true);
			imageWebView.getSettings().setDisplayZoomControls(false);
			imageWebView.getSettings().setSupportZoom(true);
			// Initial scale 1, together with overview mode and a wide viewport, makes the page
			// start zoomed out to fit the view width. Pinch zoom stays on while the on-screen zoom
			// buttons are hidden.
			imageWebView.setInitialScale(1);
			imageWebView.getSettings().setLoadWithOverviewMode(true);
			imageWebView.getSettings().setUseWideViewPort(true);

			// The image URL is escaped before it is placed into the HTML attribute
			String html =
			    "<style type='text/css'>" +
			    "html,body {" +
				"margin: 0;" +
				"padding: 0;" +
				"width: 100%;" +
				"height: 100%;" +
				"}" +
				"html {" +
				"display: table;" +
				"}" +
				"body {" +
				"display: table-cell;" +
				"vertical-align: middle;" +
			    "text-align: center;}" +
				"img{width: 100%;}" +
			    "</style>" +
			    "" +
			    "<html><body><img src=\"" +
			    TextUtils.htmlEncode(urls.get(position)) +
			    "\" style=\"padding-left: 3em; padding-right: 3em\"/></body></html>";
			// Displaying html as a table and body as a table-cell centres the image vertically,
			// and width 100% with side padding fits it across the page.
			imageWebView.loadData(html, "text/html", "UTF-8");
		}
	}

	public static final void start(ToolbarActivity activity, ArrayList<String> urls)
	{
		Intent intent = new Intent(activity, BuyTicketsShowImagesDialogActivity.class);
		// The extra key "ulrs" is the same one restoreUrls reads from the intent, so both starters
		// and that method must use matching keys.
		intent.putStringArrayListExtra("ulrs", urls);
		activity.startActivity(intent);
	}

	public static final void startFrom(PurchaseActivity activity, ArrayList<String> urls)
	{
		Intent intent = new Intent(activity, BuyTicketsShowImagesDialogActivity.class);
		intent.putStringArrayListExtra("ulrs", urls);
		activity.startActivity(intent);
	}

	protected void fitWindow()
	{
		// The window spans the full screen width while its height wraps the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityShowImages);

		fitWindow();

		// Saved state takes priority over the intent, and this must run before the null check
		// below.
		restoreUrls(savedInstanceState);

		// Without a URL list, the pager, counter and close button are never set up.
		if(urls == null)
		{
			showErrorResourcesWithFinish(StringIds.errorTitle, StringIds.errorMessage, true);
		}

		else
		{
			bindViews();
			setupPager();
			setupCloseButton();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved under "urls", which restoreUrls reads only when the activity is recreated from
		// saved state.
		outState.putStringArrayList("urls", urls);
	}

	private void bindViews()
	{
		pager = (ViewPager)findViewById(ViewIds.imagesPager);
		indicator = (TabPagerIndicator)findViewById(ViewIds.imagesIndicator);
		pageCounter = (TextView)findViewById(ViewIds.imagesCounter);
	}

	private void setupCloseButton()
	{
		getCircleButton().setVisibility(View.VISIBLE);
		getCircleButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void restoreUrls(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			urls = savedInstanceState.getStringArrayList("urls");
		}

		else
		{
			urls = getIntent().getStringArrayListExtra("ulrs");
		}
	}

	private void setupPager()
	{
		adapter = new ImagePagerAdapter();

		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Pager positions start at 0 while the counter starts at 1, so position 2 of 5
				// shows "3/5".
				updateCounter(position + 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// Keeps every other page alive off-screen. With 5 URLs the limit is 4, so no WebView is
		// rebuilt when swiping back.
		pager.setOffscreenPageLimit(urls.size() - 1);
		// Seeds the counter with the first page before any page change is reported.
		updateCounter(1);
		resizePager();
	}

	private void resizePager()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int height = displayMetrics.heightPixels;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pager.getLayoutParams();
		// Half the screen height in pixels: a 1920 pixel tall display gives a 960 pixel pager. The
		// cast expects the pager to sit in a RelativeLayout.
		params.height = height / 2;
		pager.setLayoutParams(params);
	}

	private void updateCounter(int current)
	{
		pageCounter.setText(String.valueOf(current) + "/" + String.valueOf(urls.size()));
	}
}
