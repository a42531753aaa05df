// Stand-in for Google Play services' ApiFeatureRequest: the module features a set of APIs needs,
// each named once.
package install;

import api.ModuleApi;

import java.util.ArrayList;
import java.util.List;

import services.ApiFeature;

public final class InstallRequest {
    public final List<ApiFeature> apis = new ArrayList<>();

    public static InstallRequest of(List<ModuleApi> moduleApis, boolean urgent) {
        InstallRequest request = new InstallRequest();
        for (ModuleApi moduleApi : moduleApis) {
            for (ApiFeature feature : moduleApi.features()) {
                if (!request.apis.contains(feature)) {
                    request.apis.add(feature);
                }
            }
        }
        return request;
    }
}
