// Stand-in for the play services' checked exception (services need a repair), under its shrunk
// name.
package com.google.android.gms.common;

public class f extends Exception {
}
