// Stand-in for a place of the places search field (com.seatgeek.placesautocomplete, served by no registry here).
package com.seatgeek.placesautocomplete.model;

public class Place {
    /**
     * Only a description; the library's Place also carries a place id and types.
     */
    public final String description;

    public Place(String description) {
        this.description = description;
    }
}
