// Stand-in for the places search field (com.seatgeek.placesautocomplete, served by no registry here; the
// real one asks Google's places service for suggestions). This one suggests nothing: on the keyboard's
// action or Enter it hands the typed text on as the selected place, and the screen's geocoder finds it.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {
    private OnPlaceSelectedListener listener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
            String text = getText().toString().trim();
            // Blank text fires nothing, and the description is the trimmed typed text rather than
            // one from Google's places service.
            if (listener != null && text.length() > 0) listener.onPlaceSelected(new Place(text));
            return true;
        });
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    // No places service is asked here, so the language and the result type change nothing.
    public void setLanguageCode(String languageCode) {
    }

    public void setResultType(AutocompleteResultType resultType) {
    }
}
