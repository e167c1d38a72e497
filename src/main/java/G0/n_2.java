/*
 * Declares eight callbacks for native mediation, each taking the MediationNativeAdapter first. p
 * also hands over an r_2 object, i and l pass an fi value (i with a string as well), and q passes
 * a b_2 value.
 */
package G0;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.fi;

import s0.b_2;

public abstract interface n_2
{
  public abstract void b(MediationNativeAdapter adapter);

  public abstract void f(MediationNativeAdapter adapter);

  public abstract void h(MediationNativeAdapter adapter);

  public abstract void i(MediationNativeAdapter adapter, fi ad, String text);

  public abstract void l(MediationNativeAdapter adapter, fi ad);

  public abstract void p(MediationNativeAdapter adapter, r_2 nativeAd);

  public abstract void q(MediationNativeAdapter adapter, b_2 info);

  public abstract void r(MediationNativeAdapter adapter);
}
