/*
 * Shows each BestLocation as a row with its name, its probability as a percentage and its distance
 * from LocationManager.lastLocation(). Rows recycle their views through a holder stored as the
 * view's tag. update swaps in a new list and asks the attached view to redraw. Distance is given
 * in miles when the default locale's country is US or GB, and in kilometres otherwise.
 */
package com.evlalor.myauroraforecast.views;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.managers.LocationManager;
import com.evlalor.myauroraforecast.models.BestLocation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BestLocationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The list is kept by reference, so changes the caller makes to it later show up in the
     * adapter.
     */
    private ArrayList<BestLocation> locations;

    public BestLocationAdapter(Context con, ArrayList<BestLocation> locations) {
        context = con;
        this.locations = locations;
    }

    public void update(ArrayList<BestLocation> locations) {
        this.locations = locations;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return locations.size();
    }

    public Object getItem(int position) {
        Object ret = null;
        // An out-of-range position returns null instead of throwing, and getView then leaves that
        // row unfilled.
        try { ret = locations.get(position); } catch(Exception e) {}
        return ret;
    }

    public long getItemId(int position) {
        long ret = -1;
        // The row id is the item's hashCode, or -1 when the position has no item.
        try { ret = locations.get(position).hashCode(); } catch(Exception e) {}
        return ret;
    }

    public ArrayList<BestLocation> getLocations() { return locations; }

    private static class LocationRowHolder {
        TextView title, subtitle, percentage;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        LocationRowHolder holder;
        // Inflating and looking up child views happens only for a new row; a recycled row reuses
        // the holder saved in its tag.
        if(convertView==null){
            holder = new LocationRowHolder();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_bestlocation, parent, false);
            holder.title = convertView.findViewById(R.id.title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.percentage = convertView.findViewById(R.id.percentage);
            convertView.setTag(holder);
        } else {
            holder = (LocationRowHolder) convertView.getTag();
        }

        final BestLocation bestLocation = (BestLocation) getItem(position);

        // When no item is found, a recycled row keeps the text it showed before.
        if (bestLocation != null) {

            holder.title.setText(bestLocation.getLocationName());
            holder.percentage.setText(String.format("%d%%", bestLocation.getProbability()));

            if (LocationManager.lastLocation() != null) {

                // Wrapping the stored coordinates in a Location lets distanceTo return the
                // distance in metres.
                Location last = new Location("");
                last.setLatitude(bestLocation.getLatitude());
                last.setLongitude(bestLocation.getLongitude());
                float distance = LocationManager.lastLocation().distanceTo(last);

                Locale locale = Locale.getDefault();
                // For example, 1609 m gives 1609 × 0.000621371 ≈ 1.0, shown as "1.0 miles away".
                // Elsewhere 2500 m becomes 2.5, passed to the km_away format string.
                if (locale.getCountry().equals("US") || locale.getCountry().equals("GB")) {
                    double miles = 0.000621371 * distance;
                    holder.subtitle.setText(String.format("%s miles away",  new DecimalFormat("0.0").format(miles)));
                } else {
                    holder.subtitle.setText(String.format(context.getString(R.string.km_away),  new DecimalFormat("0.0").format(distance / 1000)));
                }
            } else {
                // A dash stands in for the distance while no device location is known.
                holder.subtitle.setText("-");
            }
        }

        return convertView;
    }
}
