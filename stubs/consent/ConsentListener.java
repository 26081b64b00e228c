// Stand-in for the consent dialog library (served by no registry here): receives the
// answer chosen in ConsentDialog.
package consent;

public interface ConsentListener {

    void onConsentGiven();

    void onPurchaseRequested();

    void onConsentDenied();
}
