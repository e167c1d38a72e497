/*
 * Passes the first ten constructor arguments unchanged to c_2 and keeps the eleventh, an Ah, in a
 * final field.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.Ah;

import G0.c_2;

public class MediationRequestConfig extends c_2
{
  /**
   * Assigned once in the constructor and never reassigned.
   */
  private final Ah adRequestSettings;

  public MediationRequestConfig(Context context, String adUnit, Bundle globalData, Bundle childData, boolean isDesigned, Location location, int gender, int ages, String urlAddress, String manifest, Ah requestSettings)
  {
    super(context, adUnit, globalData, childData, isDesigned, location, gender, ages, urlAddress, manifest);
    this.adRequestSettings = requestSettings;
  }
}
