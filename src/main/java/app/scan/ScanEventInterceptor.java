/*
 * Contract for handlers that check a scanned string and may consume the scan event.
 */
package app.scan;

public interface ScanEventInterceptor {

    boolean hasMatchUrl(String url);

    boolean onInterceptScanEvent(String url);
}
