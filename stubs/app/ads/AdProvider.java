// Stand-in for the consent dialog library's ad provider model (served by no registry here):
// a provider's name and privacy policy URL, as listed by ConsentDialog.
package app.ads;

/**
 * A plain value holder: the constructor stores the name and privacy URL, the getters return them
 * unchanged, and nothing validates either string.
 */
public class AdProvider {

    private final String name;
    private final String privacyUrl;

    /** id is accepted for the callers but not kept: nothing reads it. */
    public AdProvider(String id, String name, String privacyUrl) {
        this.name = name;
        this.privacyUrl = privacyUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
