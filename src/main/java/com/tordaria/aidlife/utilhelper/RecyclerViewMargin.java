package com.tordaria.aidlife.utilhelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration{

    private final int columns;
    private int margin;

    public RecyclerViewMargin(@IntRange(from=0) int margin, @IntRange(from=0) int columns){
        this.margin=margin;
        this.columns=columns;
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state)
    {
        int itemPosition=parent.getChildLayoutPosition(view);
        outRect.right=margin;
        outRect.bottom=margin;

        // add top margin only for the first row to avoid double space between items

        if(itemPosition < columns)
        {
            outRect.top=margin;
        }

        // add left margin only for the first column

        if(itemPosition%columns == 0)
        {
            outRect.left=margin;
        }

    }
}
