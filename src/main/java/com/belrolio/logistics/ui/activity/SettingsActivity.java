/*
 * onCreate fills three spinners, preselects each from its stored value, and makes this activity
 * the listener for all three. onItemSelected tells the spinners apart by reference and writes the
 * picked value back at once, with no save button. The spinner position doubles as an index into
 * each list of values, so each adapter's order must match the list the write uses. The
 * de-authorize button only opens DeauthorizationDialog.
 */
package com.belrolio.logistics.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belrolio.logistics.R;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.model.FluidUnitsOfMeasurement;
import com.belrolio.logistics.model.Language;
import com.belrolio.logistics.model.MapType;
import com.belrolio.logistics.operations.MapTypePreferences;
import com.belrolio.logistics.ui.dialog.DeauthorizationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Map type, fluid units and language, each stored when picked, and the device de-authorization.
 */
public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ApiManager apiManager;

    private Spinner mapTypeSpinner;
    private Spinner fluidUnitsSpinner;
    private SharedPreferences languagePrefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getApiComponent().inject(this);
        setTitle(R.string.title_settings);
        setContentView(R.layout.activity_settings);

        mapTypeSpinner = (Spinner) findViewById(R.id.settings_map_type);
        mapTypeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, MapType.values()));
        // ordinal works as the spinner position because the adapter holds MapType.values() in
        // declaration order.
        mapTypeSpinner.setSelection(MapTypePreferences.getMapType(this).ordinal());
        mapTypeSpinner.setOnItemSelectedListener(this);

        fluidUnitsSpinner = (Spinner) findViewById(R.id.settings_fluid_units);
        fluidUnitsSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                FluidUnitsOfMeasurement.getFluidUnitTypes()));
        // Position and ordinal line up only if getFluidUnitTypes lists the units in values()
        // order, which onItemSelected also relies on.
        fluidUnitsSpinner.setSelection(FluidUnitsOfMeasurement.getInstance(this).ordinal());
        fluidUnitsSpinner.setOnItemSelectedListener(this);

        // The preference ShaleApplication.getLocalizedConfiguration reads.
        languagePrefs = getSharedPreferences("theseprefs", MODE_PRIVATE);
        final List<String> languages = new ArrayList<>();
        for (Language language : Language.getLanguages()) {
            languages.add(language.getLanguageName());
        }
        final Spinner languageSpinner = (Spinner) findViewById(R.id.settings_language);
        languageSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, languages));
        // A missing "currlang" entry falls back to "en", and the language's ordinal is used as its
        // position in the getLanguages list.
        languageSpinner.setSelection(Language.getLanguageFromCode(languagePrefs.getString("currlang", "en")).ordinal());
        languageSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.settings_deauthorize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeauthorizationDialog(SettingsActivity.this).show();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinners also report their initial selection once laid out, which just stores again the
        // value read in onCreate.
        if (parent == mapTypeSpinner) {
            MapTypePreferences.setMapType(this, MapType.values()[position]);
        } else if (parent == fluidUnitsSpinner) {
            FluidUnitsOfMeasurement.setInstance(this, FluidUnitsOfMeasurement.values()[position]);
        } else {
            // apply saves the preference asynchronously, without blocking the UI.
            languagePrefs.edit().putString("currlang", Language.getLanguages().get(position).getLanguageCode()).apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
