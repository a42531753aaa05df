// Stand-in for Google Play services' ModuleAvailabilityResponse (status 0 available, 1 ready to download).
package modules;

public final class ModuleAvailability {
    public final int status;
    public final boolean available;

    public ModuleAvailability(int status, boolean available) {
        this.status = status;
        this.available = available;
    }
}
