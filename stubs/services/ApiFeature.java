// Stand-in for Google Play services' Feature: a named feature of a Play services module.
package services;

public final class ApiFeature {
    public final String name;

    public ApiFeature(String name) {
        this.name = name;
    }
}
