// Stand-in for ML Kit's code-scanner feature: the optional Play services module the scanner needs.
package features;

import services.ApiFeature;

public final class ScannerFeatures {
    public static final ApiFeature feature = new ApiFeature("barcode_ui");
}
