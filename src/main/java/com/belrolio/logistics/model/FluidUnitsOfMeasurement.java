package com.belrolio.logistics.model;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.belrolio.logistics.operations.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A convenience singleton enum which specifies the unit number types supported in the application.
 */
public enum FluidUnitsOfMeasurement implements CharSequence {
    /**
     * The display name, not the key, is what gets persisted and matched when the preference is
     * read back.
     */
    BARREL("Oil Barrels","bbls"),
    GALLONS("US Gallons","US gallons");

    private final String name;
    private final String key;
    private static final String FLUID_UNIT_TYPE_KEY = "fluid_unit_type";

    private FluidUnitsOfMeasurement(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * Returns the trimmed display names in declaration order, BARREL first.
     */
    public static List<String> getFluidUnitTypes(){
        List<String> fluidUnitTypes = new ArrayList<String>();
        for( FluidUnitsOfMeasurement fluidUnitsOfMeasurement: FluidUnitsOfMeasurement.values() ){
            fluidUnitTypes.add(fluidUnitsOfMeasurement.getName().trim());
        }
        return fluidUnitTypes;
    }

    /**
     * Get a consistent singleton FluidUnitType for this application.
     * @param context the context of the app (*not* platform context) which launched the call.
     * @return a non-null instance of FluidUnitType which defines the type of fluid unit of
     * measurement shown.
     */
    public static FluidUnitsOfMeasurement getInstance( Context context ){
        Preconditions.checkNotNull(context);
        // A missing or unrecognized stored name falls back to BARREL.
        return fluidUnitTypeForName(PrefsStore.getStringPref(
                FLUID_UNIT_TYPE_KEY, FluidUnitsOfMeasurement.BARREL.getName() ) );   // default is oil-barrels
    }

    /**
     * One oil barrel is 42 US gallons, so 2 barrels gives 84 gallons.
     */
    public static double oilBarrelToUsGallon(double oilBarrel){
        return oilBarrel * 42;
    }

    /**
     * Set the consistent singleton FluidUnitType for this application.
     * @param context the context of the app (*not* platform context) which launched the call.
     */
    public static void setInstance( Context context, FluidUnitsOfMeasurement fluidUnitsOfMeasurement ){
        Preconditions.checkNotNull( context );
        Preconditions.checkNotNull( fluidUnitsOfMeasurement );
        PrefsStore.putStringPref( FLUID_UNIT_TYPE_KEY, fluidUnitsOfMeasurement.getName() );
    }

    /**
     * The inverse of oilBarrelToUsGallon: 84 gallons gives 2 barrels.
     */
    public static double usGallonToOilBarrel(final double usGallon){
        return usGallon / 42;
    }


    /**
     * Gets one of the values of the enum which matches the given string. If none of the values match,
     * this method returns the default BARREL FluidUnitType instance.
     *
     * @return the matching unit, or BARREL if none matches
     */
    private static FluidUnitsOfMeasurement fluidUnitTypeForName(  String value  ){
        for( FluidUnitsOfMeasurement f : FluidUnitsOfMeasurement.values() ){
            if( f.getName().equals( value ) ){
                return f;
            }
        }
        return BARREL;
    }


    /**
     * The CharSequence methods all delegate to the display name, so this enum can be used directly
     * as text.
     */
    @Override public char charAt( int i ){
        return getName().charAt( i );
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override public int length(){
        return getName().length();
    }

    @Override public CharSequence subSequence( int start, int end ){
        return getName().subSequence( start, end );
    }

    @Override public String toString(){
        return getName();
    }
}
