/*
 * Base activity that wraps a subclass's content in a shared frame: an app bar with a centered logo
 * and a tinted back arrow, plus a dismiss panel and an action panel. onCreate applies the library
 * theme before super.onCreate, then initViews inflates the frame through the superclass
 * setContentView. After that, the overridden setContentView and addContentView put subclass views
 * into contentContainer instead of replacing the frame. Back presses from the system or the
 * toolbar arrow go through handleBackPress first.
 */
package sk.quavania.android.purchase.app;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.purchase.core.DrawableIds;
import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.ImageView;

public abstract class ToolbarActivity extends BaseAppCompatActivity {

    private AppBarLayout appBar;
    private Toolbar toolbar;

    private ViewGroup contentContainer;

    private View dismissPanel;
    private View actionPanel;

    private Button dismissButton;
    private Button actionButton;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // contentContainer is set in initViews, so subclasses must add content only after
        // super.onCreate.
        contentContainer.addView(view, params);
    }

    @Override
    public final void onBackPressed() {
        // onBackPressed is final, so subclasses change back behaviour by returning true from
        // handleBackPress to consume the press.
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    protected void onContentReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it applies to every view inflated afterwards.
        setTheme(PurchaseLibrary.getInstance().getPrimaryColorResId());
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
        initViews();
    }

    @Override
    public void setContentView(int layoutResourceID) {
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResourceID, contentContainer);
    }

    @Override
    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    private int getAccentColor() {
        // Reads one attribute from the current theme. If it is unset, the fallback 0x000000 is a
        // fully transparent color in ARGB.
        TypedArray array = obtainStyledAttributes(new int[]{LayoutIds.layoutThree});
        int color = array.getColor(0, 0x000000);
        array.recycle();
        return color;
    }

    private void setupNavigation() {
        Drawable arrow = getResources().getDrawable(DrawableIds.backArrow);
        // SRC_ATOP paints the accent color only over the arrow's own pixels, so the shape is kept.
        arrow.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through onBackPressed, so the arrow obeys handleBackPress like the
                // system back key.
                onBackPressed();
            }
        });
    }

    private void initViews() {
        // super is called because the override would clear contentContainer, which is still null
        // at this point.
        super.setContentView(LayoutIds.toolbarActivity);

        View container = super.findViewById(ViewIds.root);

        appBar = (AppBarLayout) container.findViewById(ViewIds.appBar);

        toolbar = (Toolbar) container.findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        alignLogo();
        setupNavigation();

        contentContainer = (ViewGroup)container.findViewById(android.R.id.content);

        dismissPanel = container.findViewById(ViewIds.dismissPanel);
        dismissButton = (Button)container.findViewById(ViewIds.dismissButton);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClick();
            }
        });

        actionPanel = container.findViewById(ViewIds.actionPanel);
        actionButton = (Button)container.findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
    }

    private void alignLogo() {
        final FrameLayout logoContainer = (FrameLayout)appBar.findViewById(ViewIds.logoContainer);
        final ImageView logo = (ImageView) appBar.findViewById(ViewIds.logo);
        if (logo.getDrawable() == null) {
            return; // nothing to align if there is no logo available
        }
        logoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener stays registered, so this flag makes the margin be set only on the
            // first layout pass.
            boolean aligned = false;
            @Override
            public void onGlobalLayout() {
                if (aligned) {
                    return;
                }
                int[] pos = new int[2];
                logo.getLocationOnScreen(pos);
                int logoX = pos[0];
                int appBarWidth = appBar.getMeasuredWidth();
                int logoWidth = logo.getMeasuredWidth();

                // centers the logo horizontally within the app bar
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)logo.getLayoutParams();
                // For example, an app bar 1080 wide with a logo 100 wide at screen x 200 gives a
                // left margin of 540 - 200 - 50 = 290.
                params.setMargins(appBarWidth / 2 - logoX - logoWidth / 2, params.topMargin, params.rightMargin, params.bottomMargin);
                logo.setLayoutParams(params);

                aligned = true;
            }
        });
    }

    protected void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void hideDismissPanel() {
        dismissPanel.setVisibility(View.GONE);
    }

    public void showDismissPanel() {
        dismissPanel.setVisibility(View.VISIBLE);
    }

    public void hideActionPanel() {
        actionPanel.setVisibility(View.GONE);
    }

    public void showActionPanel() {
        actionPanel.setVisibility(View.VISIBLE);
    }

    /**
     * By default a click hides the panel; an override that still wants this must call super.
     */
    public void onDismissClick() {
        hideDismissPanel();
    }

    public void onActionClick() {
        hideActionPanel();
    }

    /**
     * The default false lets the normal back handling run.
     */
    public boolean handleBackPress() {
        return false;
    }
}
