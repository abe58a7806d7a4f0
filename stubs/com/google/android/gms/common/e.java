// Stand-in for the play services' checked exception (services not available), under its shrunk
// name.
package com.google.android.gms.common;

public class e extends Exception {
}
