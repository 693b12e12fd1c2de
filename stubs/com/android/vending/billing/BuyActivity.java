// Stand-in for Google Play's purchase screen, which is not rebuilt: it closes at once with what
// BillingService decided, cancelled (unpaid) unless its intent carries a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean bought = getIntent().hasExtra("INAPP_PURCHASE_DATA");
        setResult(bought ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
