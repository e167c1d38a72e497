/*
 * Declares five callbacks for interstitial mediation. Each takes the MediationInterstitialAdapter
 * first; c adds an int code and k adds a b_2 value.
 */
package G0;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import s0.b_2;

public abstract interface l_2
{
  public abstract void c(MediationInterstitialAdapter adapter, int code);

  public abstract void k(MediationInterstitialAdapter adapter, b_2 info);

  public abstract void m(MediationInterstitialAdapter adapter);

  public abstract void o(MediationInterstitialAdapter adapter);

  public abstract void s(MediationInterstitialAdapter adapter);
}
