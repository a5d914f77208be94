package co.mellevel.lib.strongswan;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of route prefixes; removeAll cuts prefixes out and splits what remains into prefixes
 * (0.0.0.0/0 minus 1.2.3.4/32 gives 32 prefixes).
 */
public final class RouteSet {
    final List<Route> routes = new ArrayList<>();

    public void add(Route route) {
        routes.add(route);
    }

    public void addAll(List<Route> list) {
        routes.addAll(list);
    }

    public void copyFrom(RouteSet other) {
        routes.clear();
        routes.addAll(other.routes);
    }

    public void removeAll(RouteSet other) {
        for (Route removed : other.routes) {
            List<Route> left = new ArrayList<>();
            for (Route route : routes) {
                route.subtract(removed, left);
            }
            routes.clear();
            routes.addAll(left);
        }
    }

    public List<Route> toList() {
        return new ArrayList<>(routes);
    }
}
