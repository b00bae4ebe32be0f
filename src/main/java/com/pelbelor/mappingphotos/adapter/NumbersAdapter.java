/*
 * Binds each NumberDetail's title and value into the detail row layout. It reuses
 * PhotoDetailAdapter's ViewHolder, so both lists share one row type and its view lookups.
 */
package com.pelbelor.mappingphotos.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.NumberDetail;

/**
 * Rows of title and value for the statistics screen, in the detail row layout.
 */
public class NumbersAdapter extends RecyclerView.Adapter<PhotoDetailAdapter.ViewHolder> {
    /**
     * Empty until setDataset is called. setDataset only assigns the array, so a caller that swaps
     * the data on an attached adapter also needs a notify call.
     */
    private NumberDetail[] dataset = new NumberDetail[0];

    public void setDataset(NumberDetail[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public PhotoDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoDetailAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoDetailAdapter.ViewHolder holder, int position) {
        holder.label.setText(dataset[position].title);
        holder.value.setText(dataset[position].value);
    }

    @Override
    public int getItemCount() {
        return dataset.length;
    }
}
