/*
 * Receives ScannerFragment's events: decoded text, each scan start, and timeout.
 */
package app.scanner;

public interface ScannerListener {
    public void onCodeScanned(String code);
    public void onScanStarted();
    public void onScanTimeout();
}
