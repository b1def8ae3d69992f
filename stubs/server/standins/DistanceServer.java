// Stand-in for the distance-matrix service that DistanceService calls (not part of the app): the
// great-circle distance between the "lat,lng" origin and destination, and the time a rider takes
// at an even 25 km/h, in the rows/elements form that DistanceMatrix reads.
package standins;

import java.util.List;
import java.util.Map;

public final class DistanceServer extends StandInServer {
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double SPEED_M_PER_S = 25000.0 / 3600.0;

    @Override
    protected Reply handle(String method, String path, Map<String, String> params, String body) {
        if (!method.equals("GET") || !path.equals("/maps/api/distancematrix/json")) return null;
        String origin = params.getOrDefault("origins", "");
        String destination = params.getOrDefault("destinations", "");
        double[] from = point(origin);
        double[] to = point(destination);
        if (from == null || to == null) {
            return ok(Map.of("status", "INVALID_REQUEST", "rows", List.of(),
                    "origin_addresses", List.of(), "destination_addresses", List.of()));
        }
        long metres = Math.round(distance(from, to));
        long seconds = Math.round(metres / SPEED_M_PER_S);
        Map<String, Object> element = Map.of(
                "distance", Map.of("value", metres, "text", String.format("%.1f km", metres / 1000.0)),
                "duration", Map.of("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins"),
                "status", "OK");
        return ok(Map.of("status", "OK", "origin_addresses", List.of(origin), "destination_addresses", List.of(destination),
                "rows", List.of(Map.of("elements", List.of(element)))));
    }

    /**
     * Reads one "lat,lng" pair only; a place name or several points joined by "|" give
     * INVALID_REQUEST here, while the public distance-matrix service accepts addresses and several
     * origins and destinations, answering one row per origin.
     */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    static double distance(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
