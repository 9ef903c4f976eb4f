// Stand-in for the ICM server (it can't be reached here): a small HTTP server on localhost, started with a
// folder of blob files named by blob ID (7.png, 8.html, ...) and a port (0 for a free one). It answers
// blob info, serves the blob files and hands out a new token for each device registration.
package com.src.icm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class IcmServer {

	// A device registration: the sender ID and device ID it came with, and the token handed back
	public static class Registration {
		public final String senderID;
		public final String deviceID;
		public final String token;

		Registration(String senderID, String deviceID, String token) {
			this.senderID = senderID;
			this.deviceID = deviceID;
			this.token = token;
		}
	}

	private final HttpServer server;
	private final File blobFolder;
	private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	public IcmServer(File blobFolder, int port) throws IOException {
		this.blobFolder = blobFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/blobs/", this::blobInfo);
		server.createContext("/files/", this::file);
		server.createContext("/register", this::register);
		server.start();
	}

	// The address to give the app in the system property icm.server.url
	public String getURL() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public List<Registration> getRegistrations() {
		return registrations;
	}

	public void stop() {
		server.stop(0);
	}

	private void blobInfo(HttpExchange exchange) throws IOException {
		String blobID = exchange.getRequestURI().getPath().substring("/blobs/".length());
		File blob = findBlob(blobID);
		if (blob == null) {
			send(exchange, 404, "no blob " + blobID);
			return;
		}
		String fileType = URLConnection.guessContentTypeFromName(blob.getName());
		try {
			JSONObject info = new JSONObject()
					.put("file_type", fileType == null ? "application/octet-stream" : fileType)
					.put("file_url", getURL() + "/files/" + blob.getName());
			send(exchange, 200, info.toString());
		} catch (JSONException e) {
			send(exchange, 500, e.toString());
		}
	}

	private void file(HttpExchange exchange) throws IOException {
		File blob = new File(blobFolder, exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!blob.isFile()) {
			send(exchange, 404, "no file");
			return;
		}
		exchange.sendResponseHeaders(200, blob.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(blob.toPath(), out);
		}
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		String senderID = query.get("sender_id");
		String deviceID = query.get("device_id");
		if (senderID == null || senderID.isEmpty() || deviceID == null || deviceID.isEmpty()) {
			send(exchange, 400, "sender_id and device_id are needed");
			return;
		}
		Registration registration = new Registration(senderID, deviceID, UUID.randomUUID().toString());
		registrations.add(registration);
		send(exchange, 200, registration.token);
	}

	private File findBlob(String blobID) {
		File[] files = blobFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(blobID + ".")) {
					return file;
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
