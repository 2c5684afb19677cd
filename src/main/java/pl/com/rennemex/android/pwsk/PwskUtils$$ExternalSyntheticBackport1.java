/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package pl.com.rennemex.android.pwsk;

public final class PwskUtils$$ExternalSyntheticBackport1 {
}
