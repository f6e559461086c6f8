// Stand-in for the places search field's listener (com.seatgeek.placesautocomplete, served by no registry here).
package com.seatgeek.placesautocomplete;

import androidx.annotation.NonNull;

import com.seatgeek.placesautocomplete.model.Place;

public interface OnPlaceSelectedListener {
    void onPlaceSelected(@NonNull Place place);
}
