// Stand-in for ML Kit's GmsBarcodeScannerOptions (the defaults: every format, no manual input).
package options;

public final class ScannerOptions {
}
