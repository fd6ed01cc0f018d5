/*
 * Shows a read-only preview of a performance's venue in one of three forms: an SVG plan fetched
 * from the server, a bitmap with sector outlines, or a plain seat map built from the basket's
 * seats and special points. showContent drives the flow. Its first call starts loading and shows a
 * loading layout, and later calls from load callbacks swap in the preview once imageLoaded is set.
 * For SVG venues two requests run, code 113 for the SVG text and code 117 for a catalog of image
 * sets, and onResponse routes each reply to its processor. Tapping an image set opens its pictures
 * in the image pager activity.
 */
package sk.quavania.android.purchase.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;
import app.basket.BasketManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PriceCategory;
import sk.quavania.android.purchase.entities.Performance.Sector;
import sk.quavania.android.purchase.ui.SeatSelectorView;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.Locality;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;
import sk.quavania.library.utils.DateFormatUtils;

public class BuyTicketsVenuePreviewActivity
	extends PurchaseActivity
	implements SeatSelectorView.SeatSelectionListener
{
	private Performance performance;
	private Locality locality;
	/**
	 * Set once the venue's visual is ready or its load has ended, and showContent builds the seat
	 * selector only after that.
	 */
	private boolean imageLoaded;
	/**
	 * Stops the load requests from being issued more than once. The SVG data error handlers clear
	 * it so that a retry reloads.
	 */
	private boolean dataRequested;

	SeatSelectorView seatSelector;
	SVG svgDocument;
	/**
	 * Catalog from the 117 reply, which may arrive before or after the seat selector is built.
	 */
	SvgCatalog svgData;
	ArrayList<SectorLayout> sectors;
	Bitmap venueImage;

	/**
	 * The {IdVenue} and {locality} placeholders are replaced for each request with the venue ID
	 * and the locality's server parameter.
	 */
	private final static String svgPhotoUrl = AppConfig.BASE_URL+"venue/VenueSvgPhoto/{IdVenue}?locality={locality}";
	private final static String svgDataUrl = AppConfig.BASE_URL+"venue/VenueSvgData/{IdVenue}?locality={locality}";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setFullScreen(true);
		super.onCreate(savedInstanceState);

		restoreState(savedInstanceState);
		setupBackButton();
		showContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable("performance", performance);
		// Locality is stored by enum name and rebuilt with valueOf in restoreState, the same way
		// start puts it into the intent.
		outState.putString("locality", locality.name());
	}

	private void restoreState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			performance = savedInstanceState.getParcelable("performance");
			locality = Locality.valueOf(savedInstanceState.getString("locality"));
		}

		else if(getIntent() != null && getIntent().getExtras() != null)
		{
			performance = getIntent().getExtras().getParcelable("performance");
			locality = Locality.valueOf(getIntent().getExtras().getString("locality"));
		}
	}

	private void setupSeatSelector()
	{
		seatSelector = (SeatSelectorView)findViewById(ViewIds.seatSelector);
		seatSelector.setViewOnly(true);

		SeatSelectorView.VenueLayout venueLayout;

		// The SVG layout uses svgDocument and the basket's seats. If the catalog has already
		// arrived, image sets are flagged here; otherwise SvgPhotoResponse flags them later.
		if(performance.getVenue().isHasSvg())
		{
			venueLayout = new SeatSelectorView.VenueLayout(svgDocument, BasketManager.getSeats());

			if(svgData != null)
			{
				venueLayout.setImageSetsLoaded(true);
			}
		}

		else if(performance.getVenue().isShowImage())
		{
			venueLayout = new SeatSelectorView.VenueLayout(venueImage, sectors);
			venueLayout.setShowStage(performance.getVenue().isShowStage());
		}

		else
		{
			// The plain layout merges the special points of every sector into one list, shown
			// alongside all basket seats.
			ArrayList pointsList = new ArrayList<>();
			for(Sector sector: BasketManager.getSpecialPointsBySector().keySet())
			{
				pointsList.addAll(BasketManager.specialPointsOf(sector));
			}

			venueLayout = new SeatSelectorView.VenueLayout(BasketManager.getSeats(), pointsList);
			venueLayout.setShowStage(performance.getVenue().isShowStage());
		}

		seatSelector.setSeatSelectorListener(this);
		seatSelector.setVenueLayout(venueLayout);
	}

	private void buildSectors()
	{
		ArrayList<SectorLayout> sectors = new ArrayList<SectorLayout>();

		for(Sector sector: performance.getSectors())
		{
			SectorLayout layout = new SectorLayout();

			// Each layout keeps the sector ID and its map coordinates, which serve as the outline
			// points in the bitmap layout.
			layout.sectorId = sector.getID();
			sector.getName();
			layout.points = sector.getMapCoords();

			if(sector.getPriceCategories() != null && sector.getPriceCategories().size() != 0)
			{
				DateFormatUtils.parseColor(sector.getPriceCategories().get(0).getColor());
			}

			else
			{
				Random random = new Random();
				int r = random.nextInt(100);
				r += 150;
				int g = r;
				int b = r;
				Color.rgb(r,g,b);
			}


			sectors.add(layout);
		}

		this.sectors = sectors;
	}

	private void loadVenueImage()
	{
		// Every outcome, including failure and cancellation, sets imageLoaded and calls
		// showContent, so the preview appears even without a bitmap. Only success stores
		// venueImage.
		PortalLibrary.getInstance().getImageLoader().getLoader().loadImage(performance.getVenue().getImage(),
			new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					imageLoaded = true;
					showContent();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					venueImage = loadedImage;
					imageLoaded = true;
					showContent();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					imageLoaded = true;
					showContent();
				}
			}
		);
	}

	private void loadVenueContent()
	{
		// SVG venues load through two server requests, and other venues load a bitmap only when
		// they have an image address.
		if(performance.getVenue().isHasSvg())
		{
			requestSvgData();
			requestSvgPhoto();
		}

		else
		{
			if(performance.getVenue().getImage() != null)
			{
				buildSectors();
				loadVenueImage();
			}

			else
			{
				// With no image, the venue is marked loaded at once, so the showContent call that
				// started loading goes straight on to the preview.
				imageLoaded = true;
			}
		}
	}

	private void requestSvgData()
	{
		String url = svgDataUrl
			.replace("{IdVenue}", String.valueOf(performance.getVenue().getID()))
			.replace("{locality}", locality.getServerParam());

		// No response class is given, because SvgDataResponse reads the raw SVG text from the
		// body.
		Request request = new Request(url, null);
		// Code 113 sends the reply to SvgDataResponse in onResponse.
		request.setCode(113);
		makeRequest(request);
	}

	private void requestSvgPhoto()
	{
		String url = svgPhotoUrl
			.replace("{IdVenue}", String.valueOf(performance.getVenue().getID()))
			.replace("{locality}", locality.getServerParam());

		// This response is parsed into SvgCatalog, which lists the image sets opened by
		// onImageSetSelected.
		Request request = new Request(url, SvgCatalog.class);
		// Code 117 sends the reply to SvgPhotoResponse in onResponse.
		request.setCode(117);
		makeRequest(request);
	}

	private void onSeatAction(SeatSelectorView.SeatInfo seat)
	{
	}

	private void setupBackButton()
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

	private void showContent()
	{
		if(!dataRequested)
		{
			// In the no-image case loadVenueContent sets imageLoaded, so the block below replaces
			// the loading layout within this same call.
			loadVenueContent();
			dataRequested = true;

			setContentView(LayoutIds.loading);
		}

		if(imageLoaded)
		{
			// The whole content view is rebuilt on each call while imageLoaded is true.
			setContentView(LayoutIds.activityVenuePreview);
			setupSeatSelector();
		}
	}

	public void showRetryView()
	{
		setContentView(LayoutIds.connectionError);

		findViewById(ViewIds.connectionRetryButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry depends on the error handler having cleared dataRequested, so showContent
				// issues the requests again.
				showContent();
			}
		});
	}

	public void showErrorView()
	{
		setContentView(LayoutIds.serverError);

		findViewById(ViewIds.errorRetryButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showContent();
			}
		});
	}

	@Override
	public void onResponse(Response response)
	{
		// Replies with any other request code are ignored.
		if(response.getRequest().getCode() == 113)
		{
			new SvgDataResponse(response).process();
		}

		else if(response.getRequest().getCode() == 117)
		{
			new SvgPhotoResponse(response).process();
		}
	}

	public static void start(PurchaseFragment fragment, Performance performance, Locality locality, int rc)
	{
		// The extras written here are the ones restoreState reads, and rc is passed to the
		// fragment's startActivityForResult.
		Intent intent = new Intent(fragment.getContext(), BuyTicketsVenuePreviewActivity.class);
		intent.putExtra("performance", performance);
		intent.putExtra("locality", locality.name());

		fragment.startActivityForResult(intent, rc);
	}

	@Override
	public void onSeatSelected(SeatSelectorView.SeatInfo seat)
	{
	}

	@Override
	public void onSeatTapped(SeatSelectorView.SeatInfo seat)
	{
		onSeatAction(seat);
	}

	@Override
	public boolean onSectorIdSelected(int sectorId)
	{
		Sector sector = BasketManager.sectorById(sectorId);

		// For a null sector, or one for which isNSeat is false, the selector switches to that
		// sector's own seats and special points. Either way the tap is reported as handled.
		if(sector == null || !sector.isNSeat())
		{
			SeatSelectorView.VenueLayout venueLayout = new SeatSelectorView.VenueLayout(BasketManager.seatsOf(sector), BasketManager.specialPointsOf(sector));
			venueLayout.setShowStage(BasketManager.getPerformance().getVenue().isShowStage());
			seatSelector.setVenueLayout(venueLayout);
		}

		return true;
	}

	@Override
	public void onSelectionCleared()
	{

	}

	@Override
	public boolean onSectorNameSelected(String itemKey)
	{
		return false;
	}

	@Override
	public void onImageSetSelected(String group)
	{
		// One leading underscore is dropped before the lookup, so group "_Lobby" finds set
		// "Lobby".
		if(group.startsWith("_"))
		{
			group = group.substring(1);
		}

		SvgSet set = svgData.findSet(group);

		ArrayList<String> urls = new ArrayList<String>();

		if(set != null)
		{
			for(SvgItem item : set.items)
			{
				// Each URL joins the base URL, set name, a slash and item name: base "img/", set
				// "Lobby" and item "a.jpg" give "img/Lobby/a.jpg". Nothing opens when no set
				// matches.
				urls.add(svgData.baseUrl + set.setName + "/" + item.name);
			}

			BuyTicketsShowImagesDialogActivity.startFrom(BuyTicketsVenuePreviewActivity.this, urls);
		}
	}

	@Override
	public void onSectorSelected(String message)
	{
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class SectorLayout
		implements SeatSelectorView.SectorData
	{
		int sectorId;
		ArrayList<Point> points;

		@Override
		public ArrayList<Point> getPoints()
		{
			return points;
		}

		@Override
		public int getId()
		{
			return sectorId;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class SvgCatalog
	{
		@JsonProperty("BaseUrl")
		String baseUrl;

		@JsonProperty("Sets")
		ArrayList<SvgSet> sets;

		/**
		 * Returns the first set whose name equals the given one exactly, or null when no sets were
		 * parsed or none match.
		 */
		public SvgSet findSet(String setName)
		{
			if(sets == null)
			{
				return null;
			}

			for(SvgSet set : sets)
			{
				if(set.setName.equals(setName))
				{
					return set;
				}
			}

			return null;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class SvgSet
	{
		@JsonProperty("Set")
		String setName;

		@JsonProperty("Items")
		ArrayList<SvgItem> items;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class SvgItem
	{
		@JsonProperty("Name")
		String name;
	}

	/**
	 * Both error paths clear dataRequested before showing a view whose retry button calls
	 * showContent.
	 */
	private class SvgDataResponse
		extends RequestQueue.EmptyResponseProcessor
	{
		public SvgDataResponse(Response response)
		{
			super(response);
		}

		@Override
		protected void onConnectionError()
		{
			super.onConnectionError();
			dataRequested = false;
			showRetryView();
		}

		@Override
		protected void onStatusError(ResultStatus status)
		{
			super.onStatusError(status);
			dataRequested = false;
			showErrorView();
		}

		@Override
		protected void onSuccess(ResponseObject responseObject)
		{
			String svg = response.getBody();

			try
			{
				// Removes attributes whose value is the literal text null, and rewrites a stroke
				// given as a style declaration into a plain colour, before parsing.
				svg = svg.replaceAll("stroke-linecap=\"null\"", "");
				svg = svg.replaceAll("stroke-linejoin=\"null\"", "");
				svg = svg.replaceAll("stroke-dasharray=\"null\"", "");
				svg = svg.replaceAll("stroke=\"null\"", "");
				svg = svg.replaceAll("stroke=\"stroke:#000000\"", "stroke=\"#000000\"");
				svg = svg.replaceAll("stroke-width=\"null\"", "");

				for(Sector sector : performance.getSectors())
				{
					if(!performance.isShowFreeSeats())
					{
						// Each "(SectorName)" label is blanked, or, when free seats are shown,
						// replaced by the sector's free seat count summed over its price
						// categories: categories with 3 and 5 free seats turn "(A)" into "(8)".
						svg = svg.replace("(" + sector.getName() + ")", "");
					}

					else
					{
						int seatsFree = 0;

						for(PriceCategory category : sector.getPriceCategories())
						{
							seatsFree += category.getSeatsFreeCount();
						}

						svg = svg.replace("(" + sector.getName() + ")", "(" + String.valueOf(seatsFree) + ")");
					}
				}

				svgDocument = SVG.getFromString(svg);
			}

			catch(SVGParseException e)
			{
				e.printStackTrace();
			}

			imageLoaded = true;
			showContent();
		}
	}

	private class SvgPhotoResponse
		extends RequestQueue.EmptyResponseProcessor
	{
		public SvgPhotoResponse(Response response)
		{
			super(response);
		}

		@Override
		protected void onSuccess(ResponseObject responseObject)
		{
			// If the seat selector already exists, its layout is flagged now; otherwise
			// setupSeatSelector sees svgData and flags it when the selector is built.
			svgData = (SvgCatalog)responseObject.getReturnedObject();

			if(seatSelector != null)
			{
				seatSelector.getVenueLayout().setImageSetsLoaded(true);
			}
		}
	}
}
