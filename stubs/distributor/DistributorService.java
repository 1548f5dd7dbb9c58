// Stand-in of the distributor web service: GetDistributorList and CheckVersion on 127.0.0.1:80.
package distributor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;

import org.json.JSONArray;

public class DistributorService {

    public static HttpServer start(JSONArray distributors) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/MobileApp/mobileapp.asmx/GetDistributorList", exchange -> answer(exchange, distributors));
        server.createContext("/MobileApp/mobileapp.asmx/CheckVersion", exchange -> {
            String clientId = null;
            for (String field : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                if (field.startsWith("Client_ID=")) {
                    clientId = URLDecoder.decode(field.substring(10), "UTF-8");
                }
            }
            JSONArray entries = new JSONArray();
            for (int i = 0; i < distributors.length(); i++) {
                if (distributors.optJSONObject(i).optString("Client_ID").equals(clientId)) {
                    entries.put(distributors.optJSONObject(i));
                }
            }
            answer(exchange, entries);
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONArray body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
