/*
 * Stand-in for the SyncML DS 1.2 sync server that the app backs the call log up to. It serves
 * WBXML over HTTPS on a localhost port of its own, reading the client's messages with the
 * project's XDSParser (through a server-side XDSHandleCmd) and answering with XDSEncoder:
 * MD5 authentication against the last (binary) nonce it gave, anchors per device and database
 * (slow sync on a mismatch; refreshes are taken as asked), statuses for each change, its pending
 * changes (Add, Replace, Delete) in every sync that takes server changes, and Final only for a
 * package that ended with Final. It also builds the Server Alerted Notification and the
 * WSP push PDU that a real server pushes to start a session.
 */
package com.fenneren.ds.host;

import com.fenneren.ds.agent.XDSBuildCmd;
import com.fenneren.ds.agent.XDSHandleCmd;
import com.fenneren.ds.core.XDS;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.core.XDSByteBuffer;
import com.fenneren.ds.core.XDSEncoder;
import com.fenneren.ds.core.XDSList;
import com.fenneren.ds.core.XDSMD5;
import com.fenneren.ds.core.XDSParser;
import com.fenneren.ds.core.XDSWorkspace;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class XDSSyncServer {
    /** The server identifier of its notifications: the host name the app knows its server by. */
    public String serverId;
    public static final String ZERO_ANCHOR = "00000000T000000Z";
    private static final String PASSWORD = "standin";

    public final int port;
    /** Where the trust store with this server's certificate lies. */
    public final File trustStore;
    /** The one account it serves (the project's parser keeps no LocName to tell users apart). */
    public String user;
    public String password;
    /** "device database" to LUID (or the server's GUID for its own items) to the item's data. */
    public final Map<String, Map<String, String>> items = new TreeMap<String, Map<String, String>>();
    /** "device database" to changes the device has not had yet: command, the phone's LUID, data. */
    public final Map<String, List<String[]>> pending = new TreeMap<String, List<String[]>>();
    /** "device database" to the anchor of the last finished session. */
    public final Map<String, String> anchors = new TreeMap<String, String>();

    /** While set, requests wait for it before they are answered: a session held in flight. */
    public volatile CountDownLatch hold;
    /** How many requests wait for the hold. */
    public final AtomicInteger waiting = new AtomicInteger();
    /** The statuses the client has sent, as "msgref cmd code". */
    public final List<String> statuses = new CopyOnWriteArrayList<String>();
    /** While set, each answer asks the client to close the connection. */
    public volatile boolean closeConnections;
    /** While set, runs as each request arrives. */
    public volatile Runnable onRequest;
    private String nonce;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private int guid = 0;

    private static class Session {
        boolean authenticated;
        int msgId;
        String key;
        String clientDb;
        String serverDb;
        String clientNext;
        String alert;
        boolean serverSyncSent;
    }

    public XDSSyncServer() throws Exception {
        File dir = Files.createTempDirectory("ds-standin").toFile();
        File keyStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }

        // Robolectric puts Conscrypt first among the providers (the phone's TLS), and the JDK's TLS
        // server fails with its curve parameters and XDH key pairs: its tables are set up without
        // Conscrypt, and it agrees keys on P-256 alone.
        System.setProperty("jdk.tls.namedGroups", "secp256r1");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, random);
        Provider first = Security.getProviders()[0];
        if (!"SUN".equals(first.getName())) {
            Security.removeProvider(first.getName());
            try {
                ssl.createSSLEngine();
            } finally {
                Security.insertProviderAt(first, 1);
            }
        }

        HttpsServer http = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::xdsServe);
        http.start();
        port = http.getAddress().getPort();
    }

    public static String trustStorePassword() {
        return PASSWORD;
    }

    private void xdsServe(HttpExchange exchange) {
        try {
            Runnable hook = onRequest;
            if (hook != null) {
                hook.run();
            }
            CountDownLatch held = hold;
            if (held != null) {
                waiting.incrementAndGet();
                try {
                    held.await(30, TimeUnit.SECONDS);
                } finally {
                    waiting.decrementAndGet();
                }
            }
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                reply = xdsHandleMessage(in.readAllBytes());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.syncml+wbxml");
            if (closeConnections) {
                exchange.getResponseHeaders().set("Connection", "close");
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Reads one client message and returns the server's answer. */
    synchronized byte[] xdsHandleMessage(byte[] message) {
        XDSWorkspace ws = new XDSWorkspace(null);
        ws.m_cmdID = 1;
        ServerCommands commands = new ServerCommands();
        XDSParser parser = new XDSParser(commands);
        parser.xdsParseInit(ws);
        XDSByteBuffer in = new XDSByteBuffer();
        in.add(message, 0, message.length);
        parser.xdsParse(in);

        Session session = commands.session;
        XDSEncoder encoder = new XDSEncoder();
        encoder.xdsEncInit(ws.m_bufSend);
        encoder.xdsEncStartSyncml(0, 106, "-//SYNCML//DTD SyncML 1.2//EN", "-//SYNCML//DTD SyncML 1.2//EN".length());
        XDS.XDSSyncHeader sh = new XDS.XDSSyncHeader();
        sh.verdtd = "1.2";
        sh.verproto = "SyncML/1.2";
        sh.sessionid = commands.header.sessionid;
        sh.msgid = ++session.msgId;
        sh.target = new XDS.XDSTarget();
        sh.target.pLocURI = commands.header.source;
        sh.source = commands.header.target.pLocURI;
        encoder.xdsEncAddSyncHeader(sh);
        encoder.xdsEncStartSyncBody();
        for (Object status = ws.m_statusList.xdsRemoveObjectAt(0); status != null; status = ws.m_statusList.xdsRemoveObjectAt(0)) {
            encoder.xdsEncAddStatus((XDS.XDSStatus) status);
        }
        if (commands.serverAlert != null) {
            encoder.xdsEncAddAlert(commands.serverAlert);
        }
        if (commands.fin && commands.syncReceived) {
            anchors.put(session.key, session.clientNext);
            if (List.of("200", "201", "204", "205").contains(session.alert) && !session.serverSyncSent) {
                xdsEncodeServerSync(ws, encoder, session);
            }
        }
        encoder.xdsEncEndSyncBody(commands.fin);
        encoder.xdsEncEndSyncml();
        byte[] reply = new byte[ws.m_bufSend.length()];
        System.arraycopy(ws.m_bufSend.getBuffer(), 0, reply, 0, reply.length);
        return reply;
    }

    /** The server's Sync: its pending changes for the device, in order. */
    private void xdsEncodeServerSync(XDSWorkspace ws, XDSEncoder encoder, Session session) {
        List<String[]> toSend = pending.remove(session.key);
        session.serverSyncSent = true;
        XDS.XDSSync sync = new XDS.XDSSync();
        sync.cmdid = XDSBuildCmd.xdsGetCmdID(ws);
        sync.target = new XDS.XDSTarget();
        sync.target.pLocURI = session.clientDb;
        sync.source = session.serverDb;
        sync.numofchanges = toSend == null ? 0 : toSend.size();
        encoder.xdsEncStartSync(sync);
        if (toSend != null) {
            Map<String, String> stored = items.computeIfAbsent(session.key, k -> new TreeMap<String, String>());
            for (String[] change : toSend) {
                XDS.XDSItem item = new XDS.XDSItem();
                XDS.XDSMeta meta = new XDS.XDSMeta();
                meta.type = "text/x-vcalllog";
                if (change[2] != null) {
                    item.data = new XDS.XDSPcdata();
                    item.data.data = change[2].toCharArray();
                    item.data.size = item.data.data.length;
                }
                if ("Add".equals(change[0])) {
                    item.source = "s" + (++guid);
                    stored.put(item.source, change[2]);
                    XDS.XDSAdd add = new XDS.XDSAdd();
                    add.cmdid = XDSBuildCmd.xdsGetCmdID(ws);
                    add.meta = meta;
                    encoder.xdsEncStartAdd(add);
                    encoder.xdsEncAddItem(item);
                    encoder.xdsEncEndAdd();
                    continue;
                }
                item.target = new XDS.XDSTarget();
                item.target.pLocURI = change[1];
                if ("Replace".equals(change[0])) {
                    stored.put(change[1], change[2]);
                    XDS.XDSReplace replace = new XDS.XDSReplace();
                    replace.cmdid = XDSBuildCmd.xdsGetCmdID(ws);
                    replace.meta = meta;
                    encoder.xdsEncStartReplace(replace);
                    encoder.xdsEncAddItem(item);
                    encoder.xdsEncEndReplace();
                } else {
                    stored.remove(change[1]);
                    XDS.XDSDelete delete = new XDS.XDSDelete();
                    delete.cmdid = XDSBuildCmd.xdsGetCmdID(ws);
                    encoder.xdsEncStartDelete(delete);
                    encoder.xdsEncAddItem(item);
                    encoder.xdsEncEndDelete();
                }
            }
        }
        encoder.xdsEncEndSync();
    }

    /** A binary nonce: random bytes, each with its high bit set, kept as one char per byte. */
    private String xdsNewNonce() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] |= (byte) 0x80;
        }
        nonce = new String(bytes, StandardCharsets.ISO_8859_1);
        return nonce;
    }

    /** Reads the client's commands of one message into the workspace's status list. */
    private class ServerCommands extends XDSHandleCmd {
        XDS.XDSSyncHeader header;
        Session session;
        XDS.XDSAlert serverAlert;
        boolean syncReceived;
        boolean fin;

        @Override
        public void xdsHdlCmdSyncHdr(Object xdsWS, XDS.XDSSyncHeader synchdr) {
            XDSWorkspace ws = (XDSWorkspace) xdsWS;
            header = synchdr;
            ws.msgRef = String.valueOf(synchdr.msgid);
            String id = synchdr.source + " " + synchdr.sessionid;
            if (synchdr.msgid == 1 || !sessions.containsKey(id)) {
                sessions.put(id, new Session());
            }
            session = sessions.get(id);
            String code = session.authenticated ? "200" : "401";
            if (synchdr.cred != null && user != null && nonce != null) {
                String expected = new String(new XDSMD5().xdsComputeMD5Credentials(user, password,
                        nonce.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.US_ASCII);
                session.authenticated = expected.equals(synchdr.cred.data);
                code = session.authenticated ? "212" : "401";
            }
            XDS.XDSStatus status = XDSBuildCmd.xdsBuildStatusCommand(ws, "0", "SyncHdr", code);
            status.targetref = new XDSList(synchdr.target.pLocURI);
            status.sourceref = new XDSList(synchdr.source);
            if (!"200".equals(code)) {
                status.chal = new XDS.XDSMeta();
                status.chal.type = "syncml:auth-md5";
                status.chal.format = "b64";
                status.chal.nextnonce = new String(XDSBase64.encode(xdsNewNonce().getBytes(StandardCharsets.ISO_8859_1)),
                        StandardCharsets.US_ASCII);
            }
            ws.m_statusList.xdsAddObjectAtLast(status);
        }

        @Override
        public void xdsHdlCmdStatus(Object xdsWS, XDS.XDSStatus status) {
            statuses.add(status.msgref + " " + status.cmd + " " + status.data);
        }

        @Override
        public void xdsHdlCmdAlert(Object xdsWS, XDS.XDSAlert alert) {
            XDSWorkspace ws = (XDSWorkspace) xdsWS;
            if (!session.authenticated || alert.itemlist == null) {
                return;
            }
            XDS.XDSItem item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(alert.itemlist);
            session.clientDb = item.source;
            session.serverDb = item.target.pLocURI;
            session.key = header.source + " " + session.serverDb;
            session.clientNext = item.meta.anchor.next;
            String stored = anchors.containsKey(session.key) ? anchors.get(session.key) : ZERO_ANCHOR;
            boolean mismatch = !List.of("201", "203", "205").contains(alert.data) && !stored.equals(item.meta.anchor.last);
            session.alert = mismatch ? "201" : alert.data;
            if ("203".equals(session.alert)) {
                items.remove(session.key);
            }

            XDS.XDSStatus status = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(alert.cmdid), "Alert", mismatch ? "508" : "200");
            status.targetref = new XDSList(session.serverDb);
            status.sourceref = new XDSList(session.clientDb);
            XDS.XDSItem anchorItem = new XDS.XDSItem();
            anchorItem.data = new XDS.XDSPcdata();
            anchorItem.data.type = 2;
            anchorItem.data.anchor = new XDS.XDSMetinfAnchor();
            anchorItem.data.anchor.next = session.clientNext;
            status.itemlist = new XDSList(anchorItem);
            ws.m_statusList.xdsAddObjectAtLast(status);

            serverAlert = new XDS.XDSAlert();
            serverAlert.cmdid = XDSBuildCmd.xdsGetCmdID(ws);
            serverAlert.data = session.alert;
            XDS.XDSItem serverItem = new XDS.XDSItem();
            serverItem.target = new XDS.XDSTarget();
            serverItem.target.pLocURI = session.clientDb;
            serverItem.source = session.serverDb;
            serverItem.meta = new XDS.XDSMeta();
            serverItem.meta.anchor = new XDS.XDSMetinfAnchor();
            serverItem.meta.anchor.last = stored;
            serverItem.meta.anchor.next = session.clientNext;
            serverAlert.itemlist = new XDSList(serverItem);
        }

        @Override
        public void xdsHdlCmdStartSync(Object xdsWS, XDS.XDSSync sync) {
            XDSWorkspace ws = (XDSWorkspace) xdsWS;
            if (!session.authenticated) {
                return;
            }
            syncReceived = true;
            XDS.XDSStatus status = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(sync.cmdid), "Sync", "200");
            status.targetref = new XDSList(sync.target.pLocURI);
            status.sourceref = new XDSList(sync.source);
            ws.m_statusList.xdsAddObjectAtLast(status);
        }

        @Override
        public void xdsHdlCmdEndSync(Object xdsWS, XDS.XDSSync sync) {
        }

        @Override
        public void xdsHdlCmdAdd(Object xdsWS, XDS.XDSAdd add) {
            xdsChanges((XDSWorkspace) xdsWS, add.cmdid, "Add", add.itemlist);
        }

        @Override
        public void xdsHdlCmdReplace(Object xdsWS, XDS.XDSReplace replace) {
            xdsChanges((XDSWorkspace) xdsWS, replace.cmdid, "Replace", replace.itemlist);
        }

        @Override
        public void xdsHdlCmdDelete(Object xdsWS, XDS.XDSDelete delete) {
            xdsChanges((XDSWorkspace) xdsWS, delete.cmdid, "Delete", delete.itemlist);
        }

        private void xdsChanges(XDSWorkspace ws, int cmdid, String cmd, XDSList itemlist) {
            if (!session.authenticated || session.key == null) {
                return;
            }
            Map<String, String> stored = items.computeIfAbsent(session.key, k -> new TreeMap<String, String>());
            for (XDSList h = itemlist; h != null; h = XDSList.xdsListGetNext(h)) {
                XDS.XDSItem item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
                String code;
                if ("Delete".equals(cmd)) {
                    code = stored.remove(item.source) != null ? "200" : "211";
                } else {
                    code = stored.put(item.source, new String(item.data.data, 0, item.data.size)) == null && "Add".equals(cmd) ? "201" : "200";
                }
                XDS.XDSStatus status = XDSBuildCmd.xdsBuildStatusCommand(ws, String.valueOf(cmdid), cmd, code);
                status.sourceref = new XDSList(item.source);
                ws.m_statusList.xdsAddObjectAtLast(status);
            }
        }

        @Override
        public void xdsHdlCmdGet(Object xdsWS, XDS.XDSGet get) {
        }

        @Override
        public void xdsHdlCmdEndSyncml(Object xdsWS, int nFinal) {
            fin = nFinal == 1;
        }
    }

    /**
     * The Server Alerted Notification (OMA DS 1.2 Package #0) for one database and an alert code
     * 206 to 210, with its digest.
     */
    public byte[] xdsBuildNotification(String database, int alertCode, int sessionId, int uiMode) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int version = 12;
        out.write(version >> 2);
        out.write(((version & 0x03) << 6) | ((uiMode & 0x03) << 4) | (1 << 3));
        out.write(new byte[3]);
        out.write(sessionId >> 8);
        out.write(sessionId & 0xFF);
        byte[] id = serverId.getBytes(StandardCharsets.UTF_8);
        out.write(id.length);
        out.write(id);
        out.write(1 << 4);
        out.write((alertCode - 200) << 4);
        out.write(new byte[3]);
        byte[] uri = database.getBytes(StandardCharsets.UTF_8);
        out.write(uri.length);
        out.write(uri);
        byte[] notification = out.toByteArray();

        String hash = new String(XDSBase64.encode(MessageDigest.getInstance("MD5").digest(notification)), StandardCharsets.US_ASCII);
        byte[] digest = XDSBase64.decode(new XDSMD5().xdsComputeMD5Credentials(serverId, String.valueOf(password),
                (nonce + ":" + hash).getBytes(StandardCharsets.ISO_8859_1)));
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(digest);
        message.write(notification);
        return message.toByteArray();
    }

    /**
     * The WSP push PDU that carries a notification: transaction id, push, headers length, content
     * type application/vnd.syncml.ds.notification (0x4E) and the application id of data sync.
     */
    public static byte[] xdsBuildWapPush(byte[] notification) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x01);
        pdu.write(0x06);
        pdu.write(3);
        pdu.write(0x80 | 0x4E);
        pdu.write(0xAF);
        pdu.write(0x87);
        pdu.write(notification, 0, notification.length);
        return pdu.toByteArray();
    }

    /** What the server holds: items per device and database, and anchors. */
    public synchronized String xdsDump() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> db : items.entrySet()) {
            out.append("server items of ").append(db.getKey()).append(": ").append(db.getValue().size()).append('\n');
            for (Map.Entry<String, String> item : db.getValue().entrySet()) {
                out.append("  ").append(item.getKey()).append(": ")
                        .append(item.getValue().trim().replace("\r\n", " | ")).append('\n');
            }
        }
        for (Map.Entry<String, String> anchor : anchors.entrySet()) {
            out.append("server anchor of ").append(anchor.getKey()).append(": ").append(anchor.getValue()).append('\n');
        }
        return out.toString();
    }

    /**
     * Queues a change (Add, Replace or Delete; LUID the phone's id of the row, null for an Add) for
     * a device's database; the next session that takes server changes sends it.
     */
    public synchronized void xdsPlaceChange(String key, String command, String luid, String data) {
        pending.computeIfAbsent(key, k -> new ArrayList<String[]>()).add(new String[] {command, luid, data});
    }
}
