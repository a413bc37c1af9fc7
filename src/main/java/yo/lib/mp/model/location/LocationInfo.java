/*
 * Describes a place by coordinates, time zone and landscape id. isNotableDate measures how many
 * days a local date is from Easter, which easter computes for that year. isDaylight estimates the
 * sun's elevation from the day of year, the UTC hour and the longitude. apply resets the delta and
 * stores the location through the collection.
 */
package yo.lib.mp.model.location;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/** A city. timeZone is a java.util.TimeZone id. */
public class LocationInfo {
    public static class Delta {
        public boolean all;
    }

    private final String id;
    private final String name;
    public final String timeZone;
    private final double latitude;
    private final double longitude;
    private String landscapeId;
    /**
     * requestDelta returns this same object until apply replaces it with a fresh one.
     */
    private Delta delta = new Delta();

    public LocationInfo(String id, String name, String timeZone, double latitude, double longitude, String landscapeId) {
        this.id = id;
        this.name = name;
        this.timeZone = timeZone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.landscapeId = landscapeId;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getLandscapeId() { return landscapeId; }
    public void setLandscapeId(String value) { landscapeId = value; }

    public Delta requestDelta() {
        return delta;
    }

    public LocationInfo resolveCityInfo() {
        return this;
    }

    public void apply() {
        delta = new Delta();
        LocationInfoCollection.put(this);
        LocationInfoCollection.apply();
    }

    /** True when the date of localTime (local time as epoch ms, read in UTC) is within days of Western Easter Sunday. */
    public boolean isNotableDate(long localTime, int days) {
        LocalDate date = Instant.ofEpochMilli(localTime).atZone(ZoneOffset.UTC).toLocalDate();
        // abs counts days before and after Easter alike, so with days 2, five dates match: Easter
        // Sunday and two days on each side.
        return Math.abs(ChronoUnit.DAYS.between(date, easter(date.getYear()))) <= days;
    }

    static LocalDate easter(int y) {
        // The integer steps yield month and day. For example, h 29, l 3 and m 0 give 146, so month
        // is 146 / 31 = 4 and day is 146 % 31 + 1 = 23.
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(y, month, day);
    }

    /** True when the sun is above the horizon here at utcTime. */
    public boolean isDaylight(long utcTime) {
        double dayOfYear = Instant.ofEpochMilli(utcTime).atZone(ZoneOffset.UTC).getDayOfYear();
        // floorMod keeps the hour between 0 and 24 even for negative times.
        double utcHours = Math.floorMod(utcTime, 86400000L) / 3600000.0;
        // The declination is about -23.44 degrees near day 355, where the cosine argument reaches
        // a full turn, and about +23.44 half a year later.
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (dayOfYear + 10)));
        // Solar time comes from longitude alone at 15 degrees per hour, so at longitude 0 and
        // 12:00 UTC the hour angle is 0 and the sun is highest.
        double hourAngle = Math.toRadians(15 * (utcHours + longitude / 15 - 12));
        double lat = Math.toRadians(latitude);
        double sinElevation = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
        return sinElevation > 0;
    }
}
