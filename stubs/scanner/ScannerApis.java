// Stand-in for ML Kit's code-scanner module API, as the module install client is asked about it.
package scanner;

import api.ModuleApi;

import features.ScannerFeatures;

import services.ApiFeature;

public final class ScannerApis {
    public static final ModuleApi api = () -> new ApiFeature[] {ScannerFeatures.feature};
}
