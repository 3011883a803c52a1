// Stands in for Google Maps' com.google.android.gms.maps.model.Marker: a marker added to the map,
// carrying the caller's tag.
package com.google.android.gms.maps.model;

public final class Marker {

    final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
