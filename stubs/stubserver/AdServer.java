// Stand-in for the ad SDK's (yesdk) server, not the real service. Serves platform app ids and ad placements
// from a small JSON file: {"<sdk app_id>": {"csj_app_id": "..", "gdt_app_id": "..", "placements":
// {"<ad_id>": [{"platform": 1|2, "code_id": ".."}, ...]}}} (1 = CSJ, 2 = GDT; entries in preference order).
// Start: java -cp <gson.jar>:<classes> stubserver.AdServer [port] [placementsFile]
//        (defaults 8087 and stubs/placements.json, 127.0.0.1 only)
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdServer {
    private static final Set<String> AD_APIS = Set.of("opening", "banner", "screen", "incentive_video", "full_screen", "stream", "draw_info_stream");
    private final HttpServer server;
    private final JsonObject apps;

    public AdServer(int port, File placementsFile) throws IOException {
        apps = JsonParser.parseString(Files.readString(placementsFile.toPath())).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad/api/", this::handle);
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String name = ex.getRequestURI().getPath().substring("/ad/api/".length());
        JsonElement app = apps.get(p.getOrDefault("app_id", ""));
        if (app == null) {
            answer(ex, null, "unknown app_id");
            return;
        }
        JsonObject a = app.getAsJsonObject();
        if (name.equals("init")) {
            JsonObject data = new JsonObject();
            data.add("1", a.get("csj_app_id"));
            data.add("2", a.get("gdt_app_id"));
            answer(ex, data, "ok");
            return;
        }
        JsonElement placement = a.getAsJsonObject("placements").get(p.getOrDefault("ad_id", ""));
        if (!AD_APIS.contains(name) || placement == null) {
            answer(ex, null, AD_APIS.contains(name) ? "unknown ad_id" : "unknown api " + name);
            return;
        }
        int adType;
        try {
            adType = Integer.parseInt(p.get("ad_type"));
        } catch (NumberFormatException e) {
            answer(ex, null, "bad ad_type");
            return;
        }
        // The first entry; after a failure (last_platform) the first one on another platform, if any.
        JsonObject entry = placement.getAsJsonArray().get(0).getAsJsonObject();
        String last = p.get("last_platform");
        for (JsonElement e : placement.getAsJsonArray()) {
            if (last != null && !last.equals(e.getAsJsonObject().get("platform").getAsString())) {
                entry = e.getAsJsonObject();
                break;
            }
        }
        int platform = entry.get("platform").getAsInt();
        JsonObject data = new JsonObject();
        data.add("ad_id", entry.get("code_id"));
        data.addProperty("ad_type", adType);
        data.add("app_id", a.get(platform == 1 ? "csj_app_id" : "gdt_app_id"));
        data.addProperty("platform", platform);
        answer(ex, data, "ok");
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** {"code":1,"data":data,"msg":msg}, or code 0 with data null when data is null. */
    private static void answer(HttpExchange ex, JsonObject data, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", data != null ? 1 : 0);
        o.add("data", data);
        o.addProperty("msg", msg);
        AccountServer.send(ex, 200, o.toString());
    }

    public static void main(String[] args) throws IOException {
        AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087,
                new File(args.length > 1 ? args[1] : "stubs/placements.json"));
        s.start();
        System.out.println("[AdServer] listening on http://127.0.0.1:" + s.getPort() + "/ad/api/");
    }
}
