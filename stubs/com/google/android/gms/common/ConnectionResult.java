// Stand-in for Play services' connection result (see Auth): handed to a failed connection's listeners.
package com.google.android.gms.common;

public class ConnectionResult {
}
