/*
 * Stand-in for the robot, a device, and for the Mantaro Connection Service: a plain WebSocket
 * server on a loopback port that answers the app's messages as the robot does. It prints every
 * frame it receives and sends each line typed on its standard input to the app, so that a person
 * can play the robot's reports (STATUS, IR, CURRENT, OVERCURRENT, ABOUT, DOCK ...).
 *
 * Robot:   RobotStandIn [--port 8421] [--users admin:admin:1,guest:guest:0] [--type TM2] [--laser 1]
 *                       [--ap Office] [--arm lower:middle:upper:highCamera:armReset]
 * Service: RobotStandIn --service [--port 8422] [--expiry 2026-01-01]
 * The service's subscription check stays in force: it refuses every login with code 3 and the
 * days since its expiry date.
 */
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class RobotStandIn extends WebSocketServer {

    /** Every frame received, in order */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private boolean service = false;
    private LocalDate expiry = LocalDate.of(2026, 1, 1);
    private String type = "TM2";
    private String laser = "1";
    private String apName = "Office";
    private int maxSpeed = 99;
    private String[] arm = {"30", "60", "90", "100", "1"};
    private int pan = 180, headTilt = 120, highTilt = 100;
    private String camera = "";
    private WebSocket session;

    public RobotStandIn(String... args) {
        super(new InetSocketAddress("127.0.0.1", port(args)));
        setReuseAddr(true);
        String userList = "admin:admin:1";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--service": service = true; break;
                case "--expiry": expiry = LocalDate.parse(args[++i]); break;
                case "--users": userList = args[++i]; break;
                case "--type": type = args[++i]; break;
                case "--laser": laser = args[++i]; break;
                case "--ap": apName = args[++i]; break;
                case "--arm": arm = args[++i].split(":"); break;
            }
        }
        for (String user : userList.split(",")) {
            String[] f = user.split(":");
            users.put(f[0], f);
        }
    }

    private static int port(String[] args) {
        boolean service = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                return Integer.parseInt(args[i + 1]);
            }
            service |= args[i].equals("--service");
        }
        return service ? 8422 : 8421;
    }

    /** Start and wait until the port is listening */
    public RobotStandIn open() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    /** Send one report to the app, as a line typed on standard input does */
    public synchronized void report(String line) {
        System.out.println(">> " + line);
        broadcast(line);
    }

    @Override
    public void onStart() {
        System.out.println((service ? "Connection service" : "Robot") + " listening on port " + getPort());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("App connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("App disconnected");
        if (conn == session) {
            session = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("Error: " + e);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        System.out.println("<< " + message);
        received.add(message);
        String[] f = message.split(":", -1);
        if (f[0].equals("LOGIN")) {
            conn.send(login(conn, f));
        } else if (f[0].equals("PING")) {
            conn.send(message);
        } else if (message.equals("A0000000")) {
            StringBuilder settings = new StringBuilder("#" + maxSpeed + "%");
            for (String[] user : users.values()) {
                settings.append(String.join(":", user)).append("%");
            }
            conn.send(settings.toString());
        } else if (message.startsWith("#")) {
            String[] part = message.substring(1).split("%");
            maxSpeed = Integer.parseInt(part[0]);
            users.clear();
            for (int i = 1; i < part.length; i++) {
                String[] user = part[i].split(":");
                users.put(user[0], user);
            }
        } else if (f[0].equals("P") && f.length == 4) {
            String[] user = users.get(f[1]);
            boolean match = user != null && user[1].equals(f[2]);
            if (match) {
                user[1] = f[3];
            }
            conn.send("P:" + (match ? 1 : 0));
        } else if (message.startsWith("KM")) {
            conn.send(message.equals(camera) ? "CAMERA:3:0" : "CAMERA:0:0");
            camera = message;
        } else if (message.equals("D1000000")) {
            conn.send("DOCK:1:0");
        } else if (message.equals("D0000000")) {
            conn.send("DOCK:2:0");
        } else if (message.equals("D2000000") || message.equals("D2100000")) {
            conn.send("DOCK:4:0");
            arm[4] = "0";
            conn.send("DOCK:5:0");
        } else if (message.startsWith("KGP")) {
            pan = Integer.parseInt(message.substring(3, 6));
        } else if (message.startsWith("MKT")) {
            headTilt = Integer.parseInt(message.substring(3, 6));
        } else if (message.startsWith("KHT")) {
            highTilt = Integer.parseInt(message.substring(3, 6));
        } else if (message.equals("RAP00000")) {
            conn.send("ARM:" + arm[0] + ":" + arm[1] + ":" + arm[2] + ":" + arm[3] + ":" + headTilt + ":" + pan + ":" + highTilt + ":" + arm[4]);
        }
    }

    /** LOGIN:user:password:botName:connection */
    private String login(WebSocket conn, String[] f) {
        if (service) {
            return "LOGIN:3:0::0::" + ChronoUnit.DAYS.between(expiry, LocalDate.now());
        }
        String[] user = f.length == 5 ? users.get(f[1]) : null;
        int code = 0;
        if (user == null || !user[1].equals(f[2])) {
            code = 1;
        } else if (session != null && session != conn) {
            code = 2;
        } else {
            session = conn;
        }
        return "LOGIN:" + code + ":" + (code == 0 ? user[2] : "0") + ":" + type + ":" + laser + ":" + apName + ":0";
    }

    public static void main(String[] args) throws Exception {
        RobotStandIn robot = new RobotStandIn(args).open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            robot.report(line);
        }
    }
}
