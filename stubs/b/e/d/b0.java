// Stand-in for the mediation SDK's banner size (obfuscated name b.e.d.b0; no network here).
package b.e.d;

public class b0 {
    /** The standard banner size. */
    public static final b0 a = new b0();
}
