/*
 * Builds a MediationRequestConfig from the application context, an ad unit, two Bundles, an Ah and
 * zero or null for every other argument. That part passes as long as the constructor does not
 * throw. The test then makes an anonymous r_2 with an empty E body. It checks that the values
 * given to w, y, C and A come back unchanged from h, j, o and m. It also checks that a string put
 * into the Bundle from g can be read from g again.
 */
package G0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import ads.mediation.MediationRequestConfig;

import com.google.android.gms.internal.ads.Ah;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediationTypesTest {

    @Test
    public void aCallerConfiguresARequestAndMapsANativeAd() {
        // The object is thrown away; only the constructor call is under test.
        new MediationRequestConfig(RuntimeEnvironment.getApplication(), "unit", new Bundle(), new Bundle(),
                false, null, 0, 0, null, null, new Ah());

        r_2 mapper = new r_2() {
            @Override
            public void E(View view, Map clickableAssets, Map nonClickableAssets) {
            }
        };
        mapper.w("Saldo");
        mapper.y(Arrays.asList("icon"));
        mapper.C(4.5);
        mapper.A(true);
        // For the later assertion to pass, the second g() call must return a Bundle that still
        // holds "extra".
        mapper.g().putString("extra", "value");
        assertEquals("Saldo", mapper.h());
        assertEquals(Arrays.asList("icon"), mapper.j());
        assertEquals(Double.valueOf(4.5), mapper.o());
        assertTrue(mapper.m());
        assertEquals("value", mapper.g().getString("extra"));
    }
}
