// Stand-in server part: the packet endpoints of the config, feedback and collector servers.
// It reads the frames the app's PacketCodec writes: [0][len][appId:type][AES(gzip(packet))], with
// packet = [count][len][appKey]{[pid][len][body]}, checks the app key against packet_data.json,
// and answers [0000][1]['k'][AES(gzip([1][pid][len][payload]))], or [retcode][ResponseProto] when
// it refuses. Answers by pid: 06001001 event config (ConfigRequest -> ConfigResponse, from the data
// file), 04401011 feedback (ProfileInfo, refused when empty), 06001002 events (JSON), 06001003 app
// config (JSON). Feedback and events are kept for tests; a test may have it refuse a pid.
package standin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PacketApi {
    /** The feedback received: content, contact and type (ProfileInfo fields 1-3). */
    public static final List<String[]> feedback = new CopyOnWriteArrayList<>();
    /** The events received, each with the identity of its packet. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The pids it refuses, as a server that is down for them would. */
    public static final java.util.Set<Integer> refused = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private PacketApi() {
    }

    static void install(StandInServer server) {
        StandInServer.Handler handler = PacketApi::answer;
        server.handle("config-server.example", "/alps/fcompb.pgs", handler);
        server.handle("config.example", "/alps/fcompb.pgs", handler);
        server.handle("collector.example", "/dc/fcompb.pgs", handler);
    }

    private static JSONObject data() throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/packet_data.json")), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static StandInServer.Response answer(StandInServer.Request request) throws IOException {
        try {
            DataInputStream frame = new DataInputStream(new ByteArrayInputStream(request.body));
            frame.readByte();
            byte[] key = new byte[frame.readInt()];
            frame.readFully(key);
            String[] header = new String(key, StandardCharsets.UTF_8).split(":");
            JSONObject app = data().getJSONObject("apps").optJSONObject(header[0]);
            if (app == null || header.length != 2 || !"k".equals(header[1])) {
                return refuse(2, "unknown app or cipher");
            }
            String secret = app.getString("secret");
            DataInputStream packet = new DataInputStream(new ByteArrayInputStream(
                    gunzip(aes(false, secret, frame.readAllBytes()))));
            int count = packet.readByte();
            byte[] appKey = new byte[packet.readInt()];
            packet.readFully(appKey);
            if (!app.getString("appKey").equals(new String(appKey, StandardCharsets.UTF_8))) {
                return refuse(3, "bad app key");
            }
            ByteArrayOutputStream records = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(records);
            out.writeByte(count - 1);
            for (int i = 1; i < count; i++) {
                int pid = packet.readInt();
                byte[] body = new byte[packet.readInt()];
                packet.readFully(body);
                byte[] payload = serve(pid, body);
                if (payload == null) {
                    return refuse(1, "refused: pid " + pid);
                }
                out.writeInt(pid);
                out.writeInt(payload.length);
                out.write(payload);
            }
            byte[] sealed = aes(true, secret, gzip(records.toByteArray()));
            byte[] reply = new byte[6 + sealed.length];
            reply[4] = 1;
            reply[5] = 'k';
            System.arraycopy(sealed, 0, reply, 6, sealed.length);
            return new StandInServer.Response(200, "application/octet-stream", reply);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            return refuse(4, "unreadable packet: " + e);
        }
    }

    /** The payload that answers one record, or null to refuse it. */
    private static byte[] serve(int pid, byte[] body) throws Exception {
        if (refused.contains(pid)) {
            return null;
        }
        switch (pid) {
            case 6001001: {
                int version = Integer.parseInt(strings(body).getOrDefault(1, "0"));
                JSONObject config = data().getJSONObject("eventConfig");
                boolean newer = config.getInt("version") > version;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                out.writeString(1, newer ? "1" : "0");
                out.writeString(2, String.valueOf(newer ? config.getInt("version") : version));
                JSONArray items = newer ? config.getJSONArray("items") : new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    ByteArrayOutputStream itemBytes = new ByteArrayOutputStream();
                    CodedOutputStream itemOut = CodedOutputStream.newInstance(itemBytes);
                    String[] names = {"eventId", "level", "availableTime", "op"};
                    for (int f = 0; f < names.length; f++) {
                        itemOut.writeString(f + 1, item.getString(names[f]));
                    }
                    itemOut.flush();
                    out.writeByteArray(3, itemBytes.toByteArray());
                }
                out.flush();
                return bytes.toByteArray();
            }
            case 4401011: {
                Map<Integer, String> profile = strings(body);
                if (profile.getOrDefault(1, "").isEmpty()) {
                    return null;
                }
                feedback.add(new String[] {profile.get(1), profile.getOrDefault(2, ""), profile.getOrDefault(3, "")});
                return ok();
            }
            case 6001002: {
                JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONArray list = report.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i).put("dhid", report.getString("dhid")));
                }
                return ok();
            }
            case 6001003: {
                JSONArray keys = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("keys");
                JSONObject all = data().getJSONObject("appConfig");
                JSONObject answer = new JSONObject();
                for (int i = 0; i < keys.length(); i++) {
                    if (all.has(keys.getString(i))) {
                        answer.put(keys.getString(i), all.get(keys.getString(i)));
                    }
                }
                return answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            default:
                return null;
        }
    }

    /** ResponseProto.Response{retCode, retMsg}. */
    private static byte[] status(String code, String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, code);
        out.writeString(2, message);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] ok() throws IOException {
        return status("0", "ok");
    }

    private static StandInServer.Response refuse(int code, String message) throws IOException {
        byte[] body = status(String.valueOf(code), message);
        byte[] reply = Arrays.copyOf(new byte[] {0, 0, 0, (byte) code}, 4 + body.length);
        System.arraycopy(body, 0, reply, 4, body.length);
        return new StandInServer.Response(200, "application/octet-stream", reply);
    }

    /** The string fields of a protobuf message by field number. */
    private static Map<Integer, String> strings(byte[] message) throws IOException {
        Map<Integer, String> fields = new HashMap<>();
        CodedInputStream in = CodedInputStream.newInstance(message);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if ((tag & 7) == 2) {
                fields.put(tag >>> 3, in.readStringRequireUtf8());
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    /** AES-CBC keyed by the SHA-256 of the secret, the 16-byte IV ahead of the ciphertext. */
    private static byte[] aes(boolean encrypt, String secret, byte[] data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (!encrypt) {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(data));
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
