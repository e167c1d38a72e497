/*
 * Read-only queries for an ad's asset count, overlay flag, verification flag and keyword set.
 */
package ads.mediation;

import java.util.Set;

public interface MediationDetails
{
    int getAssetCount();

    boolean hasOverlay();

    boolean isVerified();

    Set getKeywords();
}
