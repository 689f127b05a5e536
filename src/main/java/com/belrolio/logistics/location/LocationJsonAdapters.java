/*
 * Gson adapters that write an android Location as a flat JSON object of eight properties and read
 * that same shape back. The property names match on both sides, so output of LocationSerializer
 * can be read by LocationDeserializer. Other Location data, such as extras, is not carried.
 */
package com.belrolio.logistics.location;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LocationJsonAdapters {

    /**
     * Custom Location Deserializer for Gson. JSON must be exactly
     * as Serialized below.
     */
    public static class LocationDeserializer implements JsonDeserializer<Location> {
        @Override
        public Location deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws if the element is not an object. A missing property makes
            // getAsJsonPrimitive return null, so the chained getter below throws, and partial JSON
            // is rejected.
            JsonObject locationJson = json.getAsJsonObject();

            String providerName =
                    locationJson.getAsJsonPrimitive("mProvider").getAsString();
            // The provider is a constructor argument, so it is read first; every other value is
            // set afterwards.
            Location location = new Location(providerName);
            // These setters are always called, so a restored Location reports accuracy, bearing
            // and speed as present. This holds even when the original had none and the serializer
            // wrote 0.
            location.setAccuracy(
                    locationJson.getAsJsonPrimitive("mAccuracy").getAsFloat());
            location.setAltitude(
                    locationJson.getAsJsonPrimitive("mAltitude").getAsDouble());
            location.setLatitude(
                    locationJson.getAsJsonPrimitive("mLatitude").getAsDouble());
            location.setLongitude(
                    locationJson.getAsJsonPrimitive("mLongitude").getAsDouble());
            location.setBearing(
                    locationJson.getAsJsonPrimitive("mBearing").getAsFloat());
            location.setSpeed(
                    locationJson.getAsJsonPrimitive("mSpeed").getAsFloat());
            // Read as a long to match the millisecond value the serializer takes from getTime.
            location.setTime(
                    locationJson.getAsJsonPrimitive("mTime").getAsLong());

            return location;
        }
    }

    /**
     * Custom Location Serializer for Gson.
     */
    public static class LocationSerializer implements JsonSerializer<Location> {
        @Override
        public JsonElement serialize(Location location, Type typeOfLocation,
                                              JsonSerializationContext context) {
            JsonObject locationJson = new JsonObject();
            // These names must stay identical to the ones the deserializer looks up; renaming
            // either side stops stored locations from being read.
            locationJson.addProperty("mProvider", location.getProvider());
            locationJson.addProperty("mAccuracy", location.getAccuracy());
            locationJson.addProperty("mAltitude", location.getAltitude());
            locationJson.addProperty("mLatitude", location.getLatitude());
            locationJson.addProperty("mLongitude", location.getLongitude());
            locationJson.addProperty("mBearing", location.getBearing());
            locationJson.addProperty("mSpeed", location.getSpeed());
            locationJson.addProperty("mTime", location.getTime());

            return locationJson;
        }
    }
}
