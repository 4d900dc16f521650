// Stand-in for the mediation SDK's banner listener (obfuscated name b.e.d.u1.a_2; no network here).
package b.e.d.u1;

import b.e.d.r1.c_2;

public interface a_2 {
    /** Load failed. */
    void b(c_2 error);

    /** Clicked. */
    void f();

    /** Screen dismissed. */
    void h();

    /** Screen presented. */
    void m();

    /** Loaded. */
    void n();
}
