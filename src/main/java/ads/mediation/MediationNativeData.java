/*
 * Adds native-ad queries for extras, app-install and video flags, AdChoices info and media
 * content.
 */
package ads.mediation;

import java.util.Map;

public abstract interface MediationNativeData extends MediationDetails
{
    Map getExtras();

    boolean isAppInstall();

    boolean isVideo();

    com.google.android.gms.ads.nativead.c_2 getAdChoicesInfo();

    v0.e_2 getMediaContent();
}
