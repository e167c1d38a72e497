/*
 * Declares six callbacks for banner mediation. Every method takes the MediationBannerAdapter
 * first; e adds two strings and j adds a b_2 value.
 */
package G0;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import s0.b_2;

public abstract interface i_2
{
  public abstract void a(MediationBannerAdapter adapter);

  public abstract void d(MediationBannerAdapter adapter);

  public abstract void e(MediationBannerAdapter adapter, String name, String data);

  public abstract void g(MediationBannerAdapter adapter);

  public abstract void j(MediationBannerAdapter adapter, b_2 info);

  public abstract void n(MediationBannerAdapter adapter);
}
