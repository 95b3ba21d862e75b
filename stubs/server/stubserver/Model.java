/*
 * Stand-in for the app's backend: the objects the replacement server keeps in memory.
 * Plain public fields; the tests read them in-process through StubServer's getters.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Model {

    private Model() {
    }

    /** An account (A00003, or A00007 without e-mail and password). Height in cm, weight in kg. */
    public static class User {
        public String id, email, password, head, facebookId, googleId, pushToken;
        public String name = "", sex = "", birthday = "", address = "";
        public double height, weight;
        public String heightUnit = "cm", weightUnit = "kg";
        public String powerLevel = "open", bicycleUse = "open", general = "open";

        /** The name, or the e-mail when the name is empty (B00005 nicknames). */
        public String nickname() {
            if (name != null && name.length() > 0) return name;
            return email != null ? email : "";
        }
    }

    /** A verification code of (account, purpose). */
    public static class Code {
        public String account, purpose, code;
        public boolean verified;
    }

    /** A bike of the seed, with its owner and its last B00007 status (lat null before the first). */
    public static class Bike {
        public String serialNumber, bmaMeter, ownerId, activeUserId;
        public Double lat, lng;
        public Integer electricity;
        public String time;
    }

    /** A user's link to a bike, as owner or secondary user; linkingTime yyyy/MM/dd. */
    public static class Link {
        public String userId, serialNumber, remarkName, linkingTime;
        public boolean owner;
    }

    /** A request to use a bike owned by another user; state pending, agree or disagree. */
    public static class AuthRequest {
        public String authorizationId, serialNumber, requesterId, ownerId;
        public String state = "pending";
    }

    /** A tail light entry (B000013). */
    public static class TailLight {
        public String entryId, userId, serialNumber, nickname, bmaBattery;
    }

    /** A ride (B00008); elapsedTime in ms; track points with the TrackBean keys. */
    public static class Journey {
        public String userId, serialNumber, startTime, endTime;
        public double mileage, kcal;
        public long elapsedTime;
        public List<Map<String, Object>> track = new ArrayList<Map<String, Object>>();
    }

    /** A message of S00005; ext is the payload of the member named after the type (e.g. url for nor). */
    public static class Message {
        public String id, receiverId, title, content, date, type;
        public int isRead;
        public Map<String, Object> ext = new LinkedHashMap<String, Object>();
    }

    /** A file uploaded through S00001, served at path. */
    public static class Upload {
        public String path, name, contentType, type;
        public byte[] bytes;
    }

    /** A feedback of S00002 (userId null without a valid token). */
    public static class Feedback {
        public String userId, detail, contact, time;
        public List<String> images = new ArrayList<String>();
    }

    /** A FAQ entry (seed), with English and Traditional Chinese texts. */
    public static class Faq {
        public String id, contentQ, contentA, contentQZh, contentAZh, contactQ = "", contactA = "";
        public List<String> imagesQ = new ArrayList<String>();
        public List<String> imagesA = new ArrayList<String>();
    }
}
