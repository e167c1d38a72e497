package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.Ah;

import G0.c_2;

public class MediationRequestConfig extends c_2
{
  private final Ah adRequestSettings;

  public MediationRequestConfig(Context context, String adUnit, Bundle globalDate, Bundle chidData, boolean isDesigned, Location location, int gender, int ages, String URLaddress, String manifest, Ah requestSettings)
  {
    super(context, adUnit, globalDate, chidData, isDesigned, location, gender, ages, URLaddress, manifest);
    this.adRequestSettings = requestSettings;
  }
}
