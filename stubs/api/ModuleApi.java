// Stand-in for Google Play services' OptionalModuleApi: an API whose features live in an optional
// Play services module.
package api;

import services.ApiFeature;

public interface ModuleApi {
    ApiFeature[] features();
}
