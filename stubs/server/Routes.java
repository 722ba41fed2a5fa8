/*
 * Part of the stand-in for the app's servers (see StandInServer): routes a request by method and path
 * pattern ("api/cases/{id}/comments") to the handler that answers it, the most specific pattern first; 404 for
 * anything else.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends each exchange to the added route whose method matches and whose pattern has as many
 * segments as the trimmed path, capturing {name} segments URL-decoded. Among matching routes the
 * one with the most fixed segments wins, and a tie goes to the route added first. An HttpError
 * becomes an answer with its code and field, any other exception a 500, and an empty body is sent
 * with length -1.
 */
final class Routes implements HttpHandler {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route: method ("GET", "POST", ...) and a path without the leading slash; {name} matches one segment. */
    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (HttpError e) {
            response = Response.error(e.code, e.getMessage(), e.field);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        String[] segments = path.split("/");
        // The route with the most fixed segments wins: "api/profile/feeds/case/{id}" before "api/profile/feeds/{type}/{id}".
        Route best = null;
        Map<String, String> bestParams = null;
        int bestFixed = -1;
        for (Route route : routes) {
            if (!route.method.equals(exchange.getRequestMethod()) || route.pattern.length != segments.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean matches = true;
            for (int i = 0; i < segments.length && matches; i++) {
                String part = route.pattern[i];
                if (part.startsWith("{") && part.endsWith("}")) {
                    params.put(part.substring(1, part.length() - 1), Request.decode(segments[i]));
                } else {
                    matches = part.equals(segments[i]);
                }
            }
            if (matches && segments.length - params.size() > bestFixed) {
                best = route;
                bestParams = params;
                bestFixed = segments.length - params.size();
            }
        }
        if (best != null) {
            return best.handler.handle(new Request(exchange, bestParams));
        }
        return Response.error(404, "No such resource: " + exchange.getRequestMethod() + " /" + path);
    }
}
