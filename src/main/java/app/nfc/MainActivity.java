/*
 * Hosts one container that shows the balance fragment at start and the about screen on demand. The
 * balance fragment is added under the tag "balance" only on first creation, because the fragment
 * manager restores it after recreation. NFC intents reaching onNewIntent are passed to that
 * fragment by the same tag. The single menu item swaps in the about fragment and puts the swap on
 * the back stack.
 */
package app.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the saved state already holds the fragment, and adding it again would put
        // a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CardBalanceFragment.newInstance(), "balance")
                    .commit();
        }
    }

    // Intents of the NFC foreground dispatch come back here
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((CardBalanceFragment) getSupportFragmentManager().findFragmentByTag("balance")).handleNfcIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is given no id, and onOptionsItemSelected does not check which item was chosen.
        menu.add("Acerca de");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // addToBackStack lets Back undo the replace and bring the balance fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, AboutFragment.newInstance())
                .addToBackStack(null)
                .commit();
        return true;
    }
}
