/*
 * Stand-in for the geocoding service behind android.location.Geocoder (a Google server on a phone;
 * Robolectric's own shadow answers nothing to a Geocoder the app creates). It looks place names up
 * in stubs/data/places.csv (name;latitude;longitude;address lines separated by '|'): every place
 * whose name contains the query's first part (before a comma), or is contained in it, in file
 * order, up to maxResults.
 */
package stubs.geo;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.web.Records;

@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        String query = locationName.split(",")[0].trim().toLowerCase(Locale.ROOT);
        for (String[] place : Records.read("places.csv")) {
            String name = place[0].toLowerCase(Locale.ROOT);
            if (addresses.size() < maxResults && !query.isEmpty()
                    && (name.contains(query) || query.contains(name))) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                String[] lines = place[3].split("\\|");
                for (int i = 0; i < lines.length; i++) {
                    address.setAddressLine(i, lines[i]);
                }
                addresses.add(address);
            }
        }
        return addresses;
    }
}
