// Stand-in for the GDPR consent service: consent is never required here.
package consent;

import core.Logger;

public class ConsentManager {
    public boolean isRequired() {
        return false;
    }

    public void requestConsent(Object screen) {
        Logger.log("consent requested");
    }
}
