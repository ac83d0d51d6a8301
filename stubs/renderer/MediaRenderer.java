package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a DLNA renderer (a device, not rebuilt): an HTTP server on 127.0.0.1 serving the
 * SCPD of a MediaRenderer's AVTransport service and answering SetAVTransportURI, Play and Stop.
 * It keeps each action received, in order, as "Name body".
 */
public class MediaRenderer {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MediaRenderer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scpd.xml", exchange -> reply(exchange, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>"
                + action("SetAVTransportURI", "InstanceID", "CurrentURI", "CurrentURIMetaData")
                + action("Play", "InstanceID", "Speed") + action("Stop", "InstanceID") + "</actionList></scpd>"));
        // Any action name gets an empty success response, and its arguments are neither parsed nor
        // checked, whereas a UPnP device answers an action it does not have with a SOAP fault.
        server.createContext("/control", exchange -> {
            String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "");
            String name = soapAction.substring(soapAction.indexOf('#') + 1);
            received.add(name + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + name
                    + "Response xmlns:u=\"" + AV_TRANSPORT + "\"/></s:Body></s:Envelope>");
        });
        server.start();
    }

    private static String action(String name, String... arguments) {
        StringBuilder xml = new StringBuilder("<action><name>" + name + "</name><argumentList>");
        for (String argument : arguments) {
            xml.append("<argument><name>").append(argument).append("</name><direction>in</direction></argument>");
        }
        return xml.append("</argumentList></action>").toString();
    }

    /** The device description, its URLBase pointing at this server. */
    public String description(String friendlyName) {
        int port = server.getAddress().getPort();
        return "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>http://127.0.0.1:" + port + "/</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + friendlyName
                + "</friendlyName><UDN>uuid:renderer-" + port + "</UDN><serviceList><service><serviceType>" + AV_TRANSPORT
                + "</serviceType><SCPDURL>/scpd.xml</SCPDURL><controlURL>/control</controlURL></service></serviceList></device></root>";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
