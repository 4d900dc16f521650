// Stand-in for the mediation SDK's error (obfuscated name b.e.d.r1.c_2; no network here); b() is its message.
package b.e.d.r1;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
