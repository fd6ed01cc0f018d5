/*
 * A platform dialog without the built-in title bar, drawn on a transparent window so the library's
 * dialog layout provides the frame. That layout holds a title header, a content container, a
 * message view and footer buttons, all found by id. setTitle and setContentView are redirected
 * into the header and container, so they work only once the layout has been set through
 * setDialogLayout. The nested Builder collects the title, icon, message or custom content, button
 * labels with click listeners, and flags. Its create method then builds a new dialog, inflates the
 * layout and fills it in a fixed order.
 */
package sk.quavania.library.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import sk.quavania.library.LayoutIds;
import sk.quavania.library.StyleIds;
import sk.quavania.library.ViewIds;
import sk.quavania.library.ui.widget.TextView;

public class DialogBase extends android.app.Dialog {

    protected ViewGroup dialogContent;
    protected TextView dialogTitle;
    protected View dialogTitleHolder;
    protected boolean initialized;


    /**
     * Window features must be requested before any content is set, so it happens here; the
     * transparent background leaves the visible frame to the inflated layout.
     */
    public DialogBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Looks up the title and content views of the dialog layout.
     * Needs to be run first before any view operations are done.
     */
    private void init() {
        // Runs the lookups only once, on the first title or content call.
        if (initialized) {
            return;
        }
        dialogTitleHolder = findViewById(ViewIds.dialogTitleHolder);
        dialogTitle = (TextView) findViewById(ViewIds.dialogTitle);
        dialogContent = (ViewGroup) findViewById(ViewIds.dialogContent);
        initialized = true;
    }


    /**
     * Gets primary button located in footer. Use this for adjusting the dialog
     * after showing.
     *
     * @return Primary button.
     */
    public Button getPrimaryButton() {
        // Looked up on each call, so it reflects the current layout and is null before the layout
        // is set.
        return (Button) findViewById(ViewIds.primaryButton);
    }

    /**
     * Gets second button located in footer. Use this for adjusting the dialog
     * after showing.
     *
     * @return Second button.
     */
    public Button getSecondButton() {
        return (Button) findViewById(ViewIds.secondButton);
    }

    public DialogBase(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window resize when the soft keyboard opens, so the content is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Replaces whatever the content container holds. Inflating with the container as root
        // attaches the result and gives it the container's layout params.
        init();
        dialogContent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResId, dialogContent, true);
    }

    @Override
    public void setContentView(View view) {
        init();
        dialogContent.removeAllViews();
        dialogContent.addView(view);
    }

    /**
     * Sets the whole dialog layout through the platform method, bypassing the overrides here that
     * would place it inside the content container.
     */
    protected void setDialogLayout(View view) {
        super.setContentView(view);
    }


    @Override
    public void setTitle(int titleId) {
        // Shows the header as well, since the builder may have hidden it.
        init();
        dialogTitle.setText(titleId);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitleHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        init();
        // Any character sequence is accepted, including styled text.
        dialogTitle.setText(title);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitleHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Collects settings through setters, most of which return the builder for chaining, and turns
     * them into a dialog in create. Each create call makes a new dialog, so one builder can
     * produce several.
     */
    public static class Builder {

        private Context context;

        private LayoutInflater layoutInflater;

        /**
         * The dialog being built; set by prepareDialog and used by the button and close click
         * handlers.
         */
        private DialogBase dialog;

        private String                            title                    = null;
        private int                               iconRes                  = 0;
        private Drawable                          icon                     = null;
        private CharSequence                      message                  = null;
        private String                            primaryButtonText        = null;
        private String                            secondButtonText         = null;
        private DialogInterface.OnClickListener   primaryButtonClickListener;
        private DialogInterface.OnClickListener   secondButtonClickListener;
        private DialogInterface.OnClickListener   thirdButtonClickListener;
        private View                              contentView              = null;
        private ViewGroup                         dialogContent;       //Holds the content view.
        /**
         * -1 means no content layout resource.
         */
        private int                               contentViewRes           = -1;


        private boolean                           isFloating               = true;
        private boolean                           showCloseButton;
        private boolean                           showTitle                = true;

        // Layout
        private View                              dialogTitleHolderView;
        private TextView                          dialogTitle;

        private ViewGroup                         dialogLayout;
        /**
         * Centres the message text; on by default.
         */
        private boolean                           centerMessage            = true;
        private ImageButton closeButton;

        public Builder(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Gets the dialog style for the floating status of this dialog builder.
         *
         * @return Floating dialog style if this is a floating dialog, otherwise
         *         the non-floating dialog style.
         */

        private int getDialogStyle() {
            if (isFloating) {
                return StyleIds.floatingDialog;
            } else {
                return StyleIds.nonFloatingDialog;
            }
        }

        private void initButtons() {
            initPrimaryButton();
            initSecondButton();
            // The close button is only touched when requested; clicking it dismisses the dialog.
            if (showCloseButton) {
                final View closeButton = dialogLayout.findViewById(ViewIds.closeButton);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

        private void initContent() {
            // A message takes precedence: when one is set, the custom content view and content
            // layout are ignored.
            if(message!=null){
                TextView contentView = (TextView) dialogLayout.findViewById(ViewIds.dialogMessage);
                contentView.setText(message);
                contentView.setVisibility(View.VISIBLE);
                if(centerMessage){
                    contentView.setGravity(Gravity.CENTER);
                }
            } else{
                dialogContent = (ViewGroup) dialogLayout.findViewById(ViewIds.dialogContent);
                dialogContent.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A view object wins over a layout resource; with neither, the container is left
                // empty.
                if (contentView != null) {
                    // A view can have only one parent, so it is detached from any previous one
                    // before being added here.
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }
                    dialogContent.addView(contentView, params);
                } else if (contentViewRes > -1) {
                    layoutInflater.inflate(contentViewRes, dialogContent, true);
                }
            }
        }

        private void initLayout() {
            // Stores the header views that initTitle later uses, so this must run first.
            dialogTitleHolderView = dialogLayout.findViewById(ViewIds.dialogTitleHolder);
            dialogTitle = (TextView) dialogLayout.findViewById(ViewIds.dialogTitle);
            if (showTitle) {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitleHolderView.setVisibility(View.VISIBLE);
            } else {
                dialogTitle.setVisibility(View.GONE);
                dialogTitleHolderView.setVisibility(View.GONE);
            }
        }



        private void initPrimaryButton() {
            final Button primaryButton = (Button) dialogLayout.findViewById(ViewIds.primaryButton);
            // Without text the button is hidden. With text but no listener it is shown, but this
            // code attaches no click handler.
            if (primaryButtonText != null) {
                primaryButton.setText(primaryButtonText);
                if (primaryButtonClickListener != null) {
                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports the built dialog and BUTTON_POSITIVE, like a platform
                            // dialog's positive button.
                            primaryButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                primaryButton.setVisibility(View.VISIBLE);
            } else {
                primaryButton.setVisibility(View.GONE);
            }
        }

        private void initSecondButton() {
            final Button secondButton = (Button) dialogLayout.findViewById(ViewIds.secondButton);
            if (secondButtonText != null) {
                secondButton.setText(secondButtonText);
                if (secondButtonClickListener != null) {
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second button reports BUTTON_NEUTRAL.
                            secondButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
                secondButton.setVisibility(View.VISIBLE);
            } else {
                secondButton.setVisibility(View.GONE);
            }
        }

        private void initTitle() {
            dialogTitle = (TextView) dialogLayout.findViewById(ViewIds.dialogTitle);
            dialogTitle.setText(title);
            // A resource icon takes precedence over a drawable; either one is drawn left of the
            // title text.
            if (iconRes != 0) {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(
                        iconRes, 0, 0, 0);
            } else {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(
                        icon, null, null, null);
            }
            // The header is hidden when not shown, or when there is neither a title nor any icon.
            if(!showTitle || (title == null && iconRes == 0 && icon == null)){
               dialogTitle.setVisibility(View.GONE);
                dialogTitleHolderView.setVisibility(View.GONE);
            } else {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitleHolderView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates with no parent, so the layout's root params are replaced by the WRAP_CONTENT
         * ones given here.
         */
        private void prepareDialog() {
            dialog = new DialogBase(context, getDialogStyle());
            dialogLayout = (ViewGroup) layoutInflater.inflate(LayoutIds.dialogLayout, null);
            dialog.addContentView(dialogLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Builds in dependency order: the dialog and layout first, the header views before the
         * title, then the buttons and content. setDialogLayout comes last, so the dialog's own
         * setTitle and setContentView later find this layout.
         */
        public DialogBase create() {
            prepareDialog();
            initLayout();
            initTitle();
            initButtons();
            initContent();
            dialog.setDialogLayout(dialogLayout);
            return dialog;
        }

        public View getContentView() {
            // Returns the view set with setContentView(View), not one inflated from a resource.
            return contentView;
        }

        public Builder setCenterMessage(boolean center) {
            this.centerMessage = center;
            return this;
        }

        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        /**
         * Only read when create runs, so it must be called before create.
         */
        public void setFloating(boolean isFloating) {
            this.isFloating = isFloating;
        }

        public Builder setIcon(int resId) {
            iconRes = resId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPrimaryButton(int primaryButtonResId, DialogInterface.OnClickListener onClickListener) {
            // The cast needs an unstyled string resource. Styled text comes back as a non-String
            // CharSequence and the cast fails.
            this.primaryButtonText = (String) context.getText(primaryButtonResId);
            this.primaryButtonClickListener = onClickListener;
            return this;
        }

        public Builder setSecondButton(int secondButtonResId, DialogInterface.OnClickListener onClickListener) {
            this.secondButtonText = (String) context.getText(secondButtonResId);
            this.secondButtonClickListener = onClickListener;
            return this;
        }

        public void setShowingCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
        }

        public void setShowingTitle(boolean show) {
            showTitle = show;
        }

        public Builder setTitle(int textRes) {
            title = (String) context.getText(textRes);
            return this;
        }

        /**
         * Used only when no content View and no message are set.
         */
        public Builder setContentView(int layoutRes) {
            contentViewRes = layoutRes;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(int textRes) {
            message = (String) context.getText(textRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPrimaryButton(String text, DialogInterface.OnClickListener onClickListener) {
            this.primaryButtonText = text;
            this.primaryButtonClickListener = onClickListener;
            return this;
        }

        public Builder setSecondButton(String text, DialogInterface.OnClickListener onClickListener) {
            this.secondButtonText = text;
            this.secondButtonClickListener = onClickListener;
            return this;
        }

    }
}
