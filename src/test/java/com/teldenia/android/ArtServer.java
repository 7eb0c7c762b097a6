/*
 * Starts a loopback HTTP server in the constructor and stops it in close, so a try-with-resources
 * block bounds its life.
 */
package com.teldenia.android;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Serves a 600 x 400 PNG as /art.png on 127.0.0.1, for the code that fetches cover art. */
public final class ArtServer implements AutoCloseable {

	private final HttpServer server;

	public ArtServer() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is encoded once, so each request gets the same bytes and the Content-Length
		// header is their size.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/art.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/art.png";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
