/*
 * Holds a mutable latitude and longitude pair of doubles, set by the constructor.
 */
package ltd.onestep.unikeydefault.base;

public class BaseLatLng {
    public double latitude;
    public double longitude;

    public BaseLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
