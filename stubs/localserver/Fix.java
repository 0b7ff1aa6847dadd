/*
 * Part of the replacement server (stands in for the app's backend): one reported position
 * (pos/upload or pos/err).
 */
package localserver;

public class Fix {
    public double lat;
    public double lon;
    public float radius;
    public String pro = "";
    public String city = "";
    public String dist = "";
    public String str = "";
    public String cy = "";
    public String faddr = "";
    /**
     * The client's own time text (param CT).
     */
    public String ct = "";
    /**
     * Network type: 1 wifi, 2 2g, 3 3g, 4 4g, 5 GPS, 6 app.
     */
    public int tag;
    public String data = "";
    public int battery = -1;
    /**
     * When the server received it (ms).
     */
    public long time;
    /**
     * Reported through pos/err (a jump too fast to be true).
     */
    public boolean err;
}
