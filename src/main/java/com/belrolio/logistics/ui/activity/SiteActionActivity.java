/*
 * onCreate reads the intent's Location and the current truck, then fills cascading spinners. The
 * site list comes from SiteRepository near that location, loadActions fills the actions for the
 * selected site and truck type, and loadFluids fills the fluids for the selected action, so
 * changing the site resets both actions and fluids. A photo taken through CameraActivity is kept
 * as imageUri until submit. submit checks the selection, records the photo, then calls the
 * RouteActions method for the action type and, except for a full drop-off, reports the action to
 * the current job.
 */
package com.belrolio.logistics.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrolio.logistics.R;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.FluidType;
import com.belrolio.logistics.model.ImageDetail;
import com.belrolio.logistics.model.RouteBuilder;
import com.belrolio.logistics.model.Site;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.TruckCompartment;
import com.belrolio.logistics.model.TruckCompartmentContents;
import com.belrolio.logistics.operations.DecimalInputFilter;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.belrolio.logistics.operations.RouteActions;
import com.belrolio.logistics.operations.SiteActionLoader;
import com.belrolio.logistics.ui.activity.camera.camera1.CameraActivity;
import com.belrolio.logistics.ui.util.Clock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A site action at a nearby site of the "last_known_location_extra" extra: a pick-up starts a
 * route, a drop-off ends it (or part of it), other actions count for the current job. An optional
 * photo is recorded for upload.
 */
public class SiteActionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Request code that onActivityResult matches to pick out the camera result.
     */
    private static final int REQUEST_PHOTO = 1;

    private Location location;
    private Truck truck;
    private Spinner siteSpinner;
    private Spinner actionSpinner;
    private Spinner fluidSpinner;
    private Spinner compartmentSpinner;
    private EditText barrelsInput;
    private TextView messageView;
    /**
     * Set only by a successful camera result. It stays null when no photo is taken, and a later
     * photo replaces an earlier one.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.site_action);
        setContentView(R.layout.activity_site_action);
        // The location is used both to find nearby sites and, for pick-ups and partial drop-offs,
        // as the route position.
        location = getIntent().getParcelableExtra("last_known_location_extra");
        truck = TruckRepository.getInstance().getCurrentTruck();
        siteSpinner = (Spinner) findViewById(R.id.site_action_site);
        actionSpinner = (Spinner) findViewById(R.id.site_action_action);
        fluidSpinner = (Spinner) findViewById(R.id.site_action_fluid);
        compartmentSpinner = (Spinner) findViewById(R.id.site_action_compartment);
        barrelsInput = (EditText) findViewById(R.id.site_action_barrels);
        messageView = (TextView) findViewById(R.id.site_action_message);

        barrelsInput.setFilters(new InputFilter[]{new DecimalInputFilter(3)});
        // The site list is fixed for the life of this screen and is not refreshed if the truck
        // moves.
        siteSpinner.setAdapter(adapter(SiteRepository.getInstance().findNearbySites(location, 20, 2000D)));
        compartmentSpinner.setAdapter(adapter(TruckCompartment.getTruckCompartments(truck)));
        // loadActions runs before the listeners are attached, so the first fill happens directly
        // and does not depend on selection callbacks.
        loadActions();
        siteSpinner.setOnItemSelectedListener(this);
        actionSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.site_action_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(SiteActionActivity.this, CameraActivity.class), REQUEST_PHOTO);
            }
        });
        findViewById(R.id.site_action_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A site change rebuilds the action list, which in turn rebuilds the fluid list; an action
        // change rebuilds only the fluids.
        if (parent == siteSpinner) {
            loadActions();
        } else {
            loadFluids();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraActivity returns the saved file's Uri.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            imageUri = data.getData();
            messageView.setText(R.string.site_action_photo_taken);
        }
    }

    private <T> ArrayAdapter<T> adapter(List<T> items) {
        return new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
    }

    private void loadActions() {
        final Site site = (Site) siteSpinner.getSelectedItem();
        // With no site selected, as when no sites are nearby, the action list is empty rather than
        // calling the loader with a null site.
        final List<SiteAction> actions = site == null ? new ArrayList<SiteAction>()
                : SiteActionLoader.findAvailableSiteActions(site.getSiteType(), truck.getTruckType());
        if (actions.isEmpty()) {
            messageView.setText(R.string.site_action_no_action);
        }
        actionSpinner.setAdapter(adapter(actions));
        // The fluid list always follows the action list, so it is rebuilt right after the actions
        // change.
        loadFluids();
    }

    private void loadFluids() {
        final SiteAction action = (SiteAction) actionSpinner.getSelectedItem();
        final List<FluidType> fluids = new ArrayList<>();
        if (action != null && action.getActionType() == SiteAction.ActionType.DROP_OFF) {
            // A drop-off offers the fluids on the truck.
            for (RouteBuilder builder : RouteBuilder.getInstances()) {
                // A fluid carried by several route builders appears once. For example, two
                // builders with the same fluid and one with another fluid give two entries.
                if (!fluids.contains(builder.getFluidType())) {
                    fluids.add(builder.getFluidType());
                }
            }
        } else if (action != null) {
            // Other actions offer the fluids the action itself declares; with no action, the list
            // stays empty.
            fluids.addAll(action.getFluidTypes());
        }
        fluidSpinner.setAdapter(adapter(fluids));
    }

    private double readBarrels() {
        try {
            // An empty or malformed field reads as 0 barrels. A pick-up then stops at the barrels
            // check, and a drop-off treats it as dropping the whole load.
            return Double.parseDouble(barrelsInput.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The selected compartment with the given change of barrels; empty for a truck without
     * compartments.
     */
    private List<TruckCompartmentContents> compartmentChange(FluidType fluid, double barrels) {
        final TruckCompartment compartment = (TruckCompartment) compartmentSpinner.getSelectedItem();
        final List<TruckCompartmentContents> contents = new ArrayList<>();
        if (compartment != null) {
            // The caller sets the sign: a pick-up passes +barrels and a drop-off passes -barrels,
            // so dropping 12.5 barrels gives a change of -12.5 in the compartment.
            contents.add(new TruckCompartmentContents(compartment.getId(), compartment.getName(),
                    new TruckCompartmentContents.FluidContent(fluid.getId(), barrels)));
        }
        return contents;
    }

    /**
     * Stored before the route action, whose upload also sends the images.
     */
    private void recordPhoto(SiteAction action) {
        if (imageUri != null) {
            // Only the file's path and name are stored; the image data stays where CameraActivity
            // saved it.
            final File image = new File(imageUri.getPath());
            // The record ties the image to the current hauler, operator and job ids, the action
            // type as text, and the time from Clock.now.
            ImageDetailStore.addImageDetail(new ImageDetail(image.getName(),
                    AccountDao.getInstance().getCurrentHauler().getId(),
                    AccountDao.getInstance().getCurrentOperatorId(),
                    JobDao.getInstance().getCurrentJob().getId(),
                    action.getActionType().toString(), Clock.now(), image.getPath()));
        }
    }

    private void submit() {
        final Site site = (Site) siteSpinner.getSelectedItem();
        final SiteAction action = (SiteAction) actionSpinner.getSelectedItem();
        final FluidType fluid = (FluidType) fluidSpinner.getSelectedItem();
        final double barrels = readBarrels();
        // Checks run in order, and each one stops at its first failure with a message, so nothing
        // is recorded until all of them pass.
        if (site == null || action == null) {
            messageView.setText(R.string.site_action_no_action);
            return;
        }

        final SiteAction.ActionType type = action.getActionType();
        // A pick-up needs both a fluid and a positive amount; any amount at or below 0, including
        // the 0 read from an empty field, is refused.
        if (type == SiteAction.ActionType.PICK_UP && fluid == null) {
            messageView.setText(R.string.site_action_no_fluid);
            return;
        }
        if (type == SiteAction.ActionType.PICK_UP && barrels <= 0) {
            messageView.setText(R.string.site_action_barrels_required);
            return;
        }
        // A drop-off is allowed only while RouteActions reports the truck on a route.
        if (type == SiteAction.ActionType.DROP_OFF && !RouteActions.isOnRoute()) {
            messageView.setText(R.string.site_action_not_loaded);
            return;
        }

        recordPhoto(action);
        if (type == SiteAction.ActionType.DROP_OFF && barrels <= 0) {
            // No barrels drops the whole load; endRoute passes the action on to the current job.
            RouteActions.endRoute(site, action);
        } else {
            if (type == SiteAction.ActionType.PICK_UP) {
                // A pick-up starts the route with the fluid, the position, the amount and a
                // positive compartment change.
                RouteActions.startRoute(site, fluid, location, barrels, compartmentChange(fluid, barrels));
            } else if (type == SiteAction.ActionType.DROP_OFF) {
                // A number of barrels drops that part of the selected fluid.
                RouteActions.endPartialRoute(site, location, barrels, fluid.getId(), compartmentChange(fluid, -barrels));
            }
            // Pick-ups, partial drop-offs and other actions all reach the current job here, and a
            // missing fluid is passed as FluidType.NONE.
            JobDao.getInstance().getCurrentJob().onSiteAction(action, fluid != null ? fluid : FluidType.NONE, site);
        }
        // The screen closes after every accepted action, while refused input returns earlier and
        // keeps it open.
        finish();
    }
}
