package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the dispatch server, which can't be had here. JDK only, state in memory.
 * Run alone: java stubs/server/dispatch/DispatchServer.java 8080
 *
 * The driver app posts type=driver_location_history (JSON body: driver_id, trip_id, locations as
 * "lat,lng|lat,lng|", status, ...). The answer is a notice queued for that driver by another party,
 * once; else status -3 when no points came; else status 1 with the trip's distance in km, summed leg
 * by leg over the points received for that trip while the driver's status was "A".
 * The other parties: type=book&driver_id= (answers the new trip_id), type=cancel&trip_id=,
 * type=block&driver_id=, type=logout&driver_id=.
 */
public class DispatchServer {
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer server;
	/** The bodies of the location reports, in the order they came. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Queue<String>> notices = new HashMap<>();
	private final Map<String, String> tripDrivers = new HashMap<>();
	/** Per trip: last latitude, last longitude, km so far. */
	private final Map<String, double[]> trips = new HashMap<>();
	private int lastTripId = 0;

	public DispatchServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String answer(Map<String, String> query, String body) {
		String type = query.getOrDefault("type", "");
		switch (type) {
		case "book":
			String tripId = String.valueOf(++lastTripId);
			tripDrivers.put(tripId, query.get("driver_id"));
			queue(query.get("driver_id"), 5, "{\"trip_id\":\"" + tripId + "\"}");
			return tripId;
		case "cancel":
			queue(tripDrivers.get(query.get("trip_id")), 7,
					"\"Trip " + query.get("trip_id") + " was cancelled\"");
			return "{\"status\":1}";
		case "block":
			queue(query.get("driver_id"), 15, "\"Your account is blocked\"");
			return "{\"status\":1}";
		case "logout":
			queue(query.get("driver_id"), 16, "\"You logged in on another device\"");
			return "{\"status\":1}";
		case "driver_location_history":
			reports.add(body);
			Map<String, String> report = fields(body);
			String notice = notices.getOrDefault(report.get("driver_id"), new ArrayDeque<>()).poll();
			if (notice != null)
				return notice;
			String locations = report.getOrDefault("locations", "");
			if (locations.isEmpty())
				return "{\"status\":-3,\"message\":\"No locations\"}";
			double[] trip = trips.computeIfAbsent(report.get("trip_id"), id -> new double[3]);
			if ("A".equals(report.get("status"))) {
				for (String point : locations.split("\\|")) {
					String[] latLng = point.split(",");
					double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
					if (trip[0] != 0 || trip[1] != 0)
						trip[2] += km(trip[0], trip[1], lat, lng);
					trip[0] = lat;
					trip[1] = lng;
				}
			}
			return "{\"status\":1,\"distance\":" + trip[2] + "}";
		default:
			return "{\"status\":0,\"message\":\"Unknown type\"}";
		}
	}

	private void queue(String driverId, int status, String message) {
		notices.computeIfAbsent(driverId, id -> new ArrayDeque<>())
				.add("{\"status\":" + status + ",\"message\":" + message + "}");
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLng / 2), 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> fields(String json) {
		Map<String, String> fields = new HashMap<>();
		Matcher m = FIELD.matcher(json);
		while (m.find())
			fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
		return fields;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] answer = answer(query, body).getBytes(StandardCharsets.UTF_8);
		System.out.println("dispatch: " + exchange.getRequestURI() + " " + body + " -> " + new String(answer, StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port();
		System.out.println("Dispatch server on http://localhost:" + port + "/?");
	}
}
