// Stands in for the site's databases behind the servers: users, people and QR codes read once from
// stubdata/*.txt on the classpath (stubs/data), plus the card reads that the card-reading server keeps.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubData {

    /** One line of people.txt. */
    public static final class Person {
        public final String nid, idnum, name, sex, nation, birthDate, address, phone, owner, needRecord,
                remarks, cardData;

        Person(String[] f) {
            nid = f[0];
            idnum = f[1];
            name = f[2];
            sex = f[3];
            nation = f[4];
            birthDate = f[5];
            address = f[6];
            phone = f[7];
            owner = f[8];
            needRecord = f[9];
            remarks = f[10];
            cardData = f[11].toUpperCase();
        }
    }

    /** One line of users.txt: a front-desk account and its building. */
    public static final class User {
        public final String username, password, buildId, buildname, logicalOption;

        User(String[] f) {
            username = f[0];
            password = f[1];
            buildId = f[2];
            buildname = f[3];
            logicalOption = f[4];
        }
    }

    private static StubData instance;

    /** read id -> card data (uppercase hex), filled by the card-reading server. */
    public final Map<String, String> cardReads = new ConcurrentHashMap<>();
    /** QR code text -> appeidcode. */
    public final Map<String, String> qrCodes = new LinkedHashMap<>();
    /** QR code text -> nid of the person it was issued to. */
    public final Map<String, String> qrPersons = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Person> people = new ArrayList<>();
    /** Entries of the backend's addlog, oldest first. */
    public final List<Map<String, String>> logs = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubData() throws IOException {
        for (String[] f : read("users.txt", 5)) {
            users.put(f[0], new User(f));
        }
        for (String[] f : read("people.txt", 12)) {
            people.add(new Person(f));
        }
        for (String[] f : read("qrcodes.txt", 3)) {
            qrCodes.put(f[0], f[1]);
            qrPersons.put(f[0], f[2]);
        }
    }

    public static synchronized StubData get() {
        if (instance == null) {
            try {
                instance = new StubData();
            } catch (IOException e) {
                throw new IllegalStateException("stub data", e);
            }
        }
        return instance;
    }

    public Person findByCardData(String cardDataHex) {
        for (Person p : people) {
            if (cardDataHex != null && p.cardData.equalsIgnoreCase(cardDataHex)) {
                return p;
            }
        }
        return null;
    }

    public Person findByNid(String nid) {
        for (Person p : people) {
            if (p.nid.equals(nid)) {
                return p;
            }
        }
        return null;
    }

    /** The records of stubdata/name: '|' separated fields, '#' lines are comments. */
    private static List<String[]> read(String name, int fields) throws IOException {
        InputStream in = StubData.class.getClassLoader().getResourceAsStream("stubdata/" + name);
        if (in == null) {
            throw new IOException("stubdata/" + name + " not on the classpath");
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length != fields) {
                    throw new IOException(name + ": " + fields + " fields expected: " + line);
                }
                rows.add(f);
            }
        }
        return rows;
    }
}
