// Stand-in for the mediation SDK's interstitial listener (obfuscated name b.e.d.u1.l; no network here).
package b.e.d.u1;

import b.e.d.r1.c_2;

public interface l {
    /** Load failed. */
    void a(c_2 error);

    /** Ready. */
    void c();

    /** Show failed. */
    void g(c_2 error);

    /** Closed. */
    void i();

    /** Clicked. */
    void j();

    /** Opened. */
    void k();

    /** Show succeeded. */
    void n();
}
