package com.pelbelor.mappingphotos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.Switch;

import com.pelbelor.mappingphotos.GlobalState;
import com.pelbelor.mappingphotos.R;

import java.util.Locale;

/**
 * Turns the date range on or off and picks its start and end. They are saved as "yyyyMMdd", the
 * form setDates reads, the statistics' cached figures are dropped, and the map is opened again so
 * it rescans with the range.
 */
public class ChangeDate extends MappingPhoto {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_date);
        if (gs == null) gs = GlobalState.getInstance();

        Switch useDate = findViewById(R.id.sw_use_date);
        useDate.setChecked(gs.getUseDate());
        DatePicker start = findViewById(R.id.dp_start);
        DatePicker end = findViewById(R.id.dp_end);
        showDate(start, gs.getStartDate());
        showDate(end, gs.getEndDate());

        findViewById(R.id.btn_save_date).setOnClickListener(view -> {
            gs.setUseDate(useDate.isChecked());
            gs.setStartDate(dateString(start));
            gs.setEndDate(dateString(end));
            gs.setRefresh(true);
            gs.setPictureMeters(-1); // the statistics' cached figures are of the old range
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalState.getInstance().trackScreenView("Change Date");
    }

    /**
     * DatePicker months are 0-based, the saved yyyyMMdd months 1-based.
     */
    private static void showDate(DatePicker picker, String yyyyMMdd) {
        picker.updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)),
                Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyyMMdd.substring(6, 8)));
    }

    private static String dateString(DatePicker picker) {
        return String.format(Locale.US, "%04d%02d%02d", picker.getYear(), picker.getMonth() + 1,
                picker.getDayOfMonth());
    }
}
