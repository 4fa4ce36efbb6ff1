// Replacement for the obfuscated crash/ANR SDK's issue (f.e0.a.f.a, see f.e0.a.b_2): what a plug-in reports;
// a() is its content.
package f.e0.a.f;

public class a {
    private final String content;

    public a(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
