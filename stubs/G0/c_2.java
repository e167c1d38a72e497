// Stand-in for the ad SDK's mediation ad configuration, which no registry here serves: it keeps the values it is given.
package G0;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class c_2
{
  private final Context context;
  private final String adUnit;
  private final Bundle globalData;
  private final Bundle childData;
  private final boolean isDesigned;
  private final Location location;
  private final int gender;
  private final int ages;
  private final String urlAddress;
  private final String manifest;

  public c_2(Context context, String adUnit, Bundle globalData, Bundle childData, boolean isDesigned, Location location, int gender, int ages, String urlAddress, String manifest)
  {
    this.context = context;
    this.adUnit = adUnit;
    this.globalData = globalData;
    this.childData = childData;
    this.isDesigned = isDesigned;
    this.location = location;
    this.gender = gender;
    this.ages = ages;
    this.urlAddress = urlAddress;
    this.manifest = manifest;
  }
}
