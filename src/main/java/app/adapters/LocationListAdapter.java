/*
 * Builds ListView rows from a mixed list of BestLocation and ReportedViewing objects, each row
 * showing a title and how far the point is from the user. The distance is measured from the saved
 * custom location when LocationHelper returns one, otherwise from the last device location, and a
 * row shows "-" when neither is available. The unit setting from SettingsStore selects the output:
 * "miles" gives miles, "automatic" gives miles for a US or GB default locale and kilometres
 * otherwise, and any other value gives kilometres. Units and the language code are read again in
 * the constructor and in setItems, so a refresh picks up changed settings. The list is kept by
 * reference, not copied.
 */
package app.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.BestLocation;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ReportedViewing;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.aurora.LocationHelper;
import app.aurora.SettingsStore;

public class LocationListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's own list; getItems returns this same object, so changes made through it
     * show after the next notify.
     */
    private ArrayList<Object> items;

    private String units;
    /**
     * Language code used to pick a localized location name; stays "en" if the string lookup
     * throws.
     */
    private String language = "en";

    public LocationListAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        this.units = SettingsStore.getUnitOfMeasure(context);
        this.language = "en";
        try {
            language = context.getString(R.string.notification_language);
        } catch (Exception ex) {

        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
        // Reading the unit setting again here lets a settings change show on the next refresh
        // without building a new adapter.
        this.units = SettingsStore.getUnitOfMeasure(context);
        this.language = "en";
        try {
            language = context.getString(R.string.notification_language);
        } catch (Exception ex) {

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        try {
            // An index out of range returns null instead of throwing.
            return items.get(i);
        } catch (Exception ex) {

        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        try {
            // The row ID is the element's hashCode, so equal objects share an ID; an out-of-range
            // index gives -1.
            return items.get(i).hashCode();
        } catch (Exception ex) {

        }
        return -1;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        LocationViewHolder holder;
        // A null convertView means a fresh row: it is inflated and its views are stored in the
        // tag; otherwise the views come from the tag of the reused row.
        if (v == null) {
            holder = new LocationViewHolder();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_bestlocation, vg, false);
            // Locate the views in adapter_bestlocation.xml
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
            holder.percentage = (TextView) v.findViewById(R.id.percentage);
            holder.container = (RelativeLayout) v.findViewById(R.id.container);
            holder.icon = (ImageView) v.findViewById(R.id.imageView);
            v.setTag(holder);
        } else {
            holder = (LocationViewHolder) v.getTag();
        }
        Object item = getItem(i);
        // Classes are compared exactly, so a subclass of either model matches neither branch and
        // the row keeps what the reused view last showed.
        if (item.getClass() == BestLocation.class) {
            BestLocation location = (BestLocation) item;
            // Best-location rows show the percentage and hide the icon; the other branch does the
            // opposite, and each branch sets both because views are reused.
            holder.container.setBackgroundResource(R.drawable.best_circle);
            holder.percentage.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);

            String locationName = location.getLocationName();
            try {
                // A localized name replaces the default name only when the map has an entry for
                // the current language code.
                if (location.getLocationNames().containsKey(language)) {
                    locationName = location.getLocationNames().get(language);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Set the results into TextViews
            holder.title.setText(locationName);
            // The probability is printed as a whole percentage, for example 42 becomes "42%".
            holder.percentage.setText(String.format("%d%%", location.getProbability()));
            // Without a custom or device location no distance can be computed, so a dash is shown.
            if (LocationHelper.getLastLocation() == null && LocationHelper.loadCustomLocation(context) == null) {
                holder.subtitle.setText("-");
            } else {
                Location tempLoc = new Location("");
                tempLoc.setLatitude(location.getLatitude());
                tempLoc.setLongitude(location.getLongitude());
                float distance;
                // A saved custom location takes priority over the device location.
                if (LocationHelper.loadCustomLocation(context) != null) {
                    Location tempLoc2 = new Location("");
                    CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
                    tempLoc2.setLatitude(customLocation.getLatitude());
                    tempLoc2.setLongitude(customLocation.getLongitude());
                    // distanceTo gives metres, and every branch below converts from metres.
                    distance = tempLoc2.distanceTo(tempLoc);
                } else {
                    Location tempLoc2 = LocationHelper.getLastLocation();
                    distance = tempLoc2.distanceTo(tempLoc);
                }
                // A missing setting is treated as automatic, and the field keeps that value for
                // later rows.
                if (units == null) {
                    units = "automatic";
                }
                if (units.equals("automatic")) {
                    Locale loc = Locale.getDefault();
                    // Only the country part of the default locale decides, so any language with
                    // country US or GB gets miles.
                    if (loc.getCountry().equals("US") || loc.getCountry().equals("GB")) {
                        // Metres to miles, for example 25,000 m becomes about 15.53 miles, shown
                        // rounded as 16.
                        double miles = distance * 0.000621371;
                        // Distances under ten units keep one decimal, for example 5,000 m gives
                        // about 3.1 miles; larger ones are rounded to whole numbers.
                        if (miles < 10) {
                            DecimalFormat df = new DecimalFormat("0.0");
                            holder.subtitle.setText(String.format(context.getString(R.string.miles_away), df.format(miles)));
                        } else {
                            // Math.round gives a whole number, which is formatted with the default
                            // locale's grouping, for example 1234.4 becomes "1,234" in a US
                            // locale.
                            holder.subtitle.setText(String.format(context.getString(R.string.miles_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(miles))));
                        }
                    } else {
                        // Metres to kilometres, for example 8,500 m becomes 8.5 and shows as
                        // "8.5".
                        distance /= 1000.0f;
                        if (distance < 10) {
                            DecimalFormat df = new DecimalFormat("0.0");
                            holder.subtitle.setText(String.format(context.getString(R.string.km_away), df.format(distance)));
                        } else {
                            holder.subtitle.setText(String.format(context.getString(R.string.km_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(distance))));
                        }
                    }
                } else if (units.equals("miles")) {
                    double miles = distance * 0.000621371;
                    if (miles < 10) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        holder.subtitle.setText(String.format(context.getString(R.string.miles_away), df.format(miles)));
                    } else {
                        holder.subtitle.setText(String.format(context.getString(R.string.miles_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(miles))));
                    }
                } else {
                    // Any unit value other than "automatic" or "miles" ends up here and shows
                    // kilometres.
                    distance /= 1000.0f;
                    if (distance < 10) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        holder.subtitle.setText(String.format(context.getString(R.string.km_away), df.format(distance)));
                    } else {
                        holder.subtitle.setText(String.format(context.getString(R.string.km_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(distance))));
                    }
                }
            }
        } else if (item.getClass() == ReportedViewing.class) {
            // Reported sightings use a fixed title and the icon in place of the percentage; the
            // distance follows the same rules as above.
            ReportedViewing viewing = (ReportedViewing) item;
            holder.container.setBackgroundResource(R.drawable.reported_viewing_circle);
            holder.percentage.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            // Set the results into TextViews
            holder.title.setText(context.getString(R.string.user_reported_sightings));
            // Clears percentage text left over from a best-location row that this view showed
            // before.
            holder.percentage.setText("");
            if (LocationHelper.getLastLocation() == null && LocationHelper.loadCustomLocation(context) == null) {
                holder.subtitle.setText("-");
            } else {
                Location tempLoc = new Location("");
                tempLoc.setLatitude(viewing.getLatitude());
                tempLoc.setLongitude(viewing.getLongitude());
                float distance;
                // As above, the custom location is used first and the device location second.
                if (LocationHelper.loadCustomLocation(context) != null) {
                    CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
                    Location tempLoc2 = new Location("");
                    tempLoc2.setLatitude(customLocation.getLatitude());
                    tempLoc2.setLongitude(customLocation.getLongitude());
                    distance = tempLoc2.distanceTo(tempLoc);
                } else {
                    Location tempLoc2 = LocationHelper.getLastLocation();
                    distance = tempLoc2.distanceTo(tempLoc);
                }
                if (units == null) {
                    units = "automatic";
                }
                if (units.equals("automatic")) {
                    Locale loc = Locale.getDefault();
                    if (loc.getCountry().equals("US") || loc.getCountry().equals("GB")) {
                        // Same conversion as the best-location branch, for example 16,093 m gives
                        // about 10.0 miles and so a rounded "10".
                        double miles = distance * 0.000621371;
                        if (miles < 10) {
                            DecimalFormat df = new DecimalFormat("0.0");
                            holder.subtitle.setText(String.format(context.getString(R.string.miles_away), df.format(miles)));
                        } else {
                            holder.subtitle.setText(String.format(context.getString(R.string.miles_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(miles))));
                        }
                    } else {
                        distance /= 1000.0f;
                        if (distance < 10) {
                            DecimalFormat df = new DecimalFormat("0.0");
                            holder.subtitle.setText(String.format(context.getString(R.string.km_away), df.format(distance)));
                        } else {
                            holder.subtitle.setText(String.format(context.getString(R.string.km_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(distance))));
                        }
                    }
                } else if (units.equals("miles")) {
                    double miles = distance * 0.000621371;
                    if (miles < 10) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        holder.subtitle.setText(String.format(context.getString(R.string.miles_away), df.format(miles)));
                    } else {
                        holder.subtitle.setText(String.format(context.getString(R.string.miles_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(miles))));
                    }
                } else {
                    // Kilometres for any other unit value, for example 12,600 m gives 12.6 km,
                    // shown rounded as "13".
                    distance /= 1000.0f;
                    if (distance < 10) {
                        DecimalFormat df = new DecimalFormat("0.0");
                        holder.subtitle.setText(String.format(context.getString(R.string.km_away), df.format(distance)));
                    } else {
                        holder.subtitle.setText(String.format(context.getString(R.string.km_away), NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(Math.round(distance))));
                    }
                }
            }
        }
        // The same view is returned so the ListView can pass it back as convertView for another
        // row.
        return v;
    }

    // Holds the views of one row
    private static class LocationViewHolder {
        TextView title;
        TextView subtitle;
        TextView percentage;
        RelativeLayout container;
        ImageView icon;
    }
}
