/*
 * Checks the search box of SecureAppList_Activity, opened as if from the dashboard's "Payment
 * Apps" card. Four apps are installed, and three are expected in the list; typed text then narrows
 * the list, and clearing the text restores it.
 */
package com.peltario.mobilesecurity.securepayment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureAppList_ActivityTest {

    @Test
    public void searchKeepsThePaymentAppsWhoseNameStartsWithTheText() throws Exception {
        MainActivitySecurePayTest.install("com.phonepe.app", "PhonePe", "com.android.vending", 0);
        MainActivitySecurePayTest.install("net.one97.paytm", "Paytm", "com.android.vending", 0);
        MainActivitySecurePayTest.install("com.paypal.android.p2pmobile", "PayPal", "com.android.vending", 0);
        MainActivitySecurePayTest.install("com.example.payday", "Payday Planner", "com.android.vending", 0);

        SecureAppList_Activity activity = Robolectric.buildActivity(SecureAppList_Activity.class,
                MainActivitySecurePayTest.fromDashboard("Payment Apps", SecureAppList_Activity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        EditText search = activity.findViewById(R.id.edt_search);
        // Only three of the four installed apps are expected, so the com.example.payday app is
        // left out before any search.
        assertEquals(3, list.getAdapter().getItemCount());

        // Upper-case text still leaves two rows, so the expected match ignores case.
        search.setText("PAY");
        assertEquals(2, list.getAdapter().getItemCount());
        // Emptying the box must bring back the full three-row list, not an empty one.
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
