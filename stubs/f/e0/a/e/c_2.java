// Replacement for the obfuscated crash/ANR SDK's plug-in listener (f.e0.a.e.c, see f.e0.a.b_2): a plug-in started,
// stopped, and an issue (an ANR) reported.
package f.e0.a.e;

public interface c_2 {
    void a(b_2 plugin);

    void b(b_2 plugin);

    void c(f.e0.a.f.a issue);
}
