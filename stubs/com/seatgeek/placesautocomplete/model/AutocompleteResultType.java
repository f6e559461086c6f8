// Stand-in for the places search field's result types (com.seatgeek.placesautocomplete, served by no registry here).
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
    CITIES_ONLY
}
