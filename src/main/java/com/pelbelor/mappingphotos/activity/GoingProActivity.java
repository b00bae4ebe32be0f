/*
 * Shows the offer text in the shared text layout, reveals the buy button and passes each click to
 * the MyBilling singleton, which reports back through a callback.
 */
package com.pelbelor.mappingphotos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.billing.MyBilling;

/**
 * The offer to remove the ads, bought through MyBilling; the store's answer is shown below the
 * button.
 */
public class GoingProActivity extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_text)).setText(R.string.go_pro_offer);
        TextView status = findViewById(R.id.tv_status);
        View buy = findViewById(R.id.btn_buy);
        buy.setVisibility(View.VISIBLE);
        // The message may arrive off the UI thread, so the text is set through runOnUiThread. Each
        // click replaces the listener that MyBilling keeps.
        buy.setOnClickListener(view -> MyBilling.getInstance(this).buyPro(this,
                message -> runOnUiThread(() -> status.setText(message))));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Go Pro");
    }
}
