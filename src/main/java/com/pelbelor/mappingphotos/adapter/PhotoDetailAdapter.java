/*
 * Shows PhotoDetail label and value pairs, one detail_row each. Its package-visible ViewHolder
 * also serves NumbersAdapter.
 */
package com.pelbelor.mappingphotos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelor.mappingphotos.R;
import com.pelbelor.mappingphotos.pojo.PhotoDetail;

/**
 * Rows of label and value for the details screen.
 */
public class PhotoDetailAdapter extends RecyclerView.Adapter<PhotoDetailAdapter.ViewHolder> {
    /**
     * Empty until setDataset is called. setDataset only assigns the array, so a caller that swaps
     * the data on an attached adapter also needs a notify call.
     */
    private PhotoDetail[] dataset = new PhotoDetail[0];

    public void setDataset(PhotoDetail[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.label.setText(dataset[position].label);
        holder.value.setText(dataset[position].value);
    }

    @Override
    public int getItemCount() {
        return dataset.length;
    }

    /**
     * Looks up both TextViews once per inflated row, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_detail_label);
            value = itemView.findViewById(R.id.tv_detail_value);
        }
    }
}
