// Stand-in for Google Play services' GeofencingClient; the app only obtains one.
package com.google.android.gms.location;

import android.content.Context;

public class GeofencingClient {
    GeofencingClient(Context context) {
    }
}
