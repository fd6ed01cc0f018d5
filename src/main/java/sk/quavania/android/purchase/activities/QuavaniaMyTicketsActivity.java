/*
 * Lists the signed-in user's ticket packages and links to the login, logout, activation and detail
 * screens. refreshView decides which panel is visible from PurchaseLibrary state. When logged out
 * it shows the login prompt. When logged in it shows the progress view while packages are
 * requested, the empty view when there are none, and the list otherwise. The activity registers as
 * a ticket-package listener so that onTicketPackagesLoaded can refresh the view when loading ends.
 * Login and logout run as child activities with request codes 32 and 34, and onActivityResult
 * refreshes the view when they return RESULT_OK.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import java.util.ArrayList;

import sk.quavania.android.purchase.app.ToolbarActivity;
import sk.quavania.android.purchase.entities.simple.TicketPackage;
import sk.quavania.android.purchase.ui.list.TicketListAdapter;
import sk.quavania.library.ui.widget.RecyclerView;
import sk.quavania.library.ui.widget.TextView;

public class QuavaniaMyTicketsActivity extends ToolbarActivity implements PurchaseLibrary.TicketPackagesListener, TicketListAdapter.TicketAdapterCallback {

    RecyclerView ticketListView;
    View loginPromptView;
    View emptyView;
    View userInfoView;
    View noTicketsView;
    TextView userEmailText;
    RecyclerView.Adapter ticketAdapter;

    private void initViews() {
        emptyView = findViewById(ViewIds.empty_view);
        loginPromptView = findViewById(ViewIds.login_prompt);
        findViewById(ViewIds.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the library has a purchase intent, login goes through the token-based
                // waiting dialog; otherwise the email and password dialog is used. Both report
                // back under code 32.
                if (PurchaseLibrary.getInstance().hasPurchaseIntent()) {
                    QuavaniaLoginWaitingDialogActivity.start(QuavaniaMyTicketsActivity.this, 32);
                } else {
                    QuavaniaLoginDialogActivity.start(QuavaniaMyTicketsActivity.this, 32);
                }
            }
        });
        ticketListView = findViewById(ViewIds.ticket_list);
        ticketListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ticketAdapter = createAdapter();
        ticketListView.setAdapter(ticketAdapter);
        // This field holds the progress view; refreshView shows it while packages are being
        // requested.
        noTicketsView = findViewById(ViewIds.progress);
        findViewById(ViewIds.go_to_shop_button);
        userInfoView = findViewById(ViewIds.user_info);
        userEmailText = findViewById(ViewIds.user_email_text);
        findViewById(ViewIds.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuavaniaLogoutDialogActivity.start(QuavaniaMyTicketsActivity.this, 34);
            }
        });
    }


    private void refreshView() {

        // Every panel is hidden first. Then exactly one of the login prompt, progress, empty and
        // list views is made visible, plus the user info when logged in, so no state from an
        // earlier call remains.
        emptyView.setVisibility(View.GONE);
        loginPromptView.setVisibility(View.GONE);
        ticketListView.getAdapter().notifyDataSetChanged();
        ticketListView.setVisibility(View.GONE);
        noTicketsView.setVisibility(View.GONE);

        userInfoView.setVisibility(View.GONE);
        if (PurchaseLibrary.getInstance().isLoggedIn()) {
            userInfoView.setVisibility(View.VISIBLE);
            // The {user} placeholder in the logged-in text is replaced with the current user's
            // email.
            userEmailText.setText(TextUtils.replace(getText(StringIds.logged_in_as), new String[]{"{user}"}, new CharSequence[]{PurchaseLibrary.getInstance().getPurchaseAppUser().getEmail()}));
        }
        if (!PurchaseLibrary.getInstance().isLoggedIn()) {
            loginPromptView.setVisibility(View.VISIBLE);
        } else {
            if (PurchaseLibrary.getInstance().isTicketPackagesRequested()) {
                noTicketsView.setVisibility(View.VISIBLE);
            } else if (PurchaseLibrary.getInstance().getTicketPackages() == null || PurchaseLibrary.getInstance().getTicketPackages().isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ticketListView.setVisibility(View.VISIBLE);
            }
        }
    }


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, QuavaniaMyTicketsActivity.class));
    }

    @Override
    public void onActivateClick(TicketPackage ticketData) {
        // A package that cannot be activated shows an error with an empty title instead of opening
        // activation.
        if (ticketData.isActivationAvailable()) {
            QuavaniaTicketActivationActivity.start(this, ticketData);
        } else {
            showError("", getString(StringIds.activation_unavailable));
        }
    }


    protected RecyclerView.Adapter createAdapter() {
        return new TicketListAdapter(getAppContext(), this);
    }



    @Override
    public void onTicketClick(TicketPackage ticket) {
        QuavaniaTicketDetailActivity.start(this, ticket);
    }

    @Override
    public ArrayList<TicketPackage> getTickets() {
        // Returns null when logged out or when the user has no package list yet; otherwise it
        // returns the user's own list object.
        ArrayList<TicketPackage> tickets = null;
        if (PurchaseLibrary.getInstance().isLoggedIn()) {
            if (PurchaseLibrary.getInstance().getPurchaseAppUser().getTicketPackages() != null) {
                tickets = PurchaseLibrary.getInstance().getPurchaseAppUser().getTicketPackages();
            }
        }
        return tickets;
    }

    @Override
    public void onTicketPackagesLoaded(ArrayList<TicketPackage> ticketPackages) {
        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                // Registering after a successful login lets onTicketPackagesLoaded refresh the
                // view when the new user's packages arrive.
                PurchaseLibrary.getInstance().addTicketPackageListener(this);

                refreshView();
            }
        } else if (requestCode == 34) {
            if (resultCode == RESULT_OK) {
                refreshView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_my_tickets);
        initViews();
        // Registers on a fresh start, and when restored from saved state only while the packages
        // are still loading, so that the new instance gets their callback.
        if (savedInstanceState == null || PurchaseLibrary.getInstance().isTicketPackagesRequested()) {
            PurchaseLibrary.getInstance().addTicketPackageListener(this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The view is rebuilt on every resume, so changes made in child screens show without
        // waiting for a callback.
        refreshView();
    }
}
