// Stand-in for the app's sign-in (account) server, not the real service. Keeps accounts in memory (email ->
// password as the app sends it, already encrypted) and prints e-mail codes to stdout instead of mailing them.
// Start: java -cp <gson.jar>:<classes> stubserver.AccountServer [port]   (port default 8086, 127.0.0.1 only)
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountServer {
    private final HttpServer server;
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // type + ":" + email -> latest unused code
    private final Set<String> wechatAccounts = new HashSet<>(); // "wx:<code>", one per WeChat code
    private final SecureRandom random = new SecureRandom();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/", this::handle);
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The latest code sent to email for type (0 register, 1 reset) that is not used up yet, or null. */
    public synchronized String codeFor(String email, int type) { return codes.get(type + ":" + email); }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                switch (ex.getRequestURI().getPath()) {
                    case "/user/sendCode": reply = sendCode(need(req, "userName"), Integer.parseInt(need(req, "type"))); break;
                    case "/user/register": reply = register(need(req, "userName"), need(req, "code"), need(req, "userPwd")); break;
                    case "/user/login": reply = login(opt(req, "userName"), opt(req, "pwd"), opt(req, "code")); break;
                    case "/user/resetPwd": reply = resetPwd(need(req, "userName"), need(req, "code"), need(req, "userNewPwd")); break;
                    default: status = 404; reply = no("未知接口");
                }
            }
        } catch (RuntimeException e) { // not JSON, not an object, a field missing or of the wrong kind
            status = 400;
            reply = no("无法读取请求: " + e.getMessage());
        }
        send(ex, status, reply.toString());
    }

    private JsonObject sendCode(String email, int type) {
        if (type != 0 && type != 1) return no("验证码类型错误");
        if (type == 0 && accounts.containsKey(email)) return no("该邮箱已注册");
        if (type == 1 && !accounts.containsKey(email)) return no("该邮箱未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + ":" + email, code);
        System.out.println("[AccountServer] code for " + email + " (type " + type + "): " + code);
        return ok("发送成功");
    }

    private JsonObject register(String email, String code, String pwd) {
        if (accounts.containsKey(email)) return no("该邮箱已注册");
        if (!codes.remove("0:" + email, code)) return no("验证码错误");
        accounts.put(email, pwd);
        return ok("注册成功");
    }

    private JsonObject login(String email, String pwd, String code) {
        if (email != null) {
            return pwd != null && pwd.equals(accounts.get(email)) ? ok("登陆成功") : no("账号或密码错误");
        }
        if (code == null || code.isEmpty()) return no("账号或密码错误");
        // Any non-empty code not seen before signs in, and each one makes a new account, without
        // the exchange with WeChat's server that a real WeChat sign-in needs to check the code.
        return wechatAccounts.add("wx:" + code) ? ok("登陆成功") : no("微信授权已失效，请重新授权");
    }

    private JsonObject resetPwd(String email, String code, String newPwd) {
        if (!accounts.containsKey(email)) return no("该邮箱未注册");
        if (!codes.remove("1:" + email, code)) return no("验证码错误");
        accounts.put(email, newPwd);
        return ok("修改成功");
    }

    private static JsonObject ok(String message) { return answer(true, message); }

    private static JsonObject no(String message) { return answer(false, message); }

    private static JsonObject answer(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static String opt(JsonObject req, String name) {
        JsonElement e = req.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject req, String name) {
        String value = opt(req, name);
        if (value == null) throw new IllegalArgumentException("缺少 " + name);
        return value;
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        AccountServer s = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        s.start();
        System.out.println("[AccountServer] listening on http://127.0.0.1:" + s.getPort() + "/");
    }
}
