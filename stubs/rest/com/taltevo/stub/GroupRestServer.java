// Stand-in for the app's REST server, its group API only: a small working server on 127.0.0.1 and a
// free port that keeps its groups and which of them have been joined, and answers from that state.
package com.taltevo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.rest.group.GroupMemberStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each handler parses a JSON body, reads its groupId and answers with errorCode 200 for a known
 * group or 404 otherwise, always under HTTP status 200. A join marks the group joined, and only
 * then does the get answer include memberStatus ACTIVE. Every request, including those that fail
 * or cannot be parsed, raises the request count.
 */
public class GroupRestServer {
    private static final int OK = 200;
    private static final int GROUP_NOT_FOUND = 404;

    private final Set<Long> groups = ConcurrentHashMap.newKeySet();
    private final Set<Long> joined = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final HttpServer server;

    public GroupRestServer(Long... groupIds) throws IOException {
        groups.addAll(Arrays.asList(groupIds));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(RequestToJoinGroupByQRCodeRequest.API, new Handler() {
            @Override
            JsonObject answer(long groupId) {
                boolean known = groups.contains(groupId);
                if (known) {
                    joined.add(groupId);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("errorCode", known ? OK : GROUP_NOT_FOUND);
                return answer;
            }
        });
        server.createContext(GetRequest.API, new Handler() {
            @Override
            JsonObject answer(long groupId) {
                JsonObject answer = new JsonObject();
                if (!groups.contains(groupId)) {
                    answer.addProperty("errorCode", GROUP_NOT_FOUND);
                    return answer;
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", groupId);
                if (joined.contains(groupId)) {
                    group.addProperty("memberStatus", GroupMemberStatus.ACTIVE.getCode());
                }
                answer.addProperty("errorCode", OK);
                answer.add("response", group);
                return answer;
            }
        });
        server.start();
    }

    /** The address to set as the app's server base, such as "http://127.0.0.1:40123". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private abstract class Handler implements HttpHandler {
        abstract JsonObject answer(long groupId);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            requestCount.incrementAndGet();
            JsonObject command = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] body = answer(command.get("groupId").getAsLong()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
