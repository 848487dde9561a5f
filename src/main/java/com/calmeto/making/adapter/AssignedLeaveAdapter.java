/*
 * Shows one row per leave entry in a RecyclerView. Each row is inflated once by
 * onCreateViewHolder, and its views are looked up once in RecyclerViewHolder. onBindViewHolder
 * then fills in the leave type and the allocated and pending counts for the row's position. Row
 * backgrounds alternate between the two colors in mColors.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.R;
import com.calmeto.model.LeaveDetails;

import java.util.ArrayList;

public class AssignedLeaveAdapter extends RecyclerView.Adapter<AssignedLeaveAdapter.RecyclerViewHolder> {

    private Context context;
    ArrayList<LeaveDetails> leaveList;

    public AssignedLeaveAdapter(Context context, ArrayList<LeaveDetails> leaveList) {
        this.context = context;
        this.leaveList = leaveList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_leave_details, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    /**
     * Background colors are picked by position modulo the array length. Position 0 gets the first
     * color, and position 3 gets 3 % 2 = 1, the second. Adding a color lengthens the cycle.
     */
    public String mColors[] = {"#FFB74D", "#AED581"};

    @Override
    public void onBindViewHolder(AssignedLeaveAdapter.RecyclerViewHolder holder, int position) {
        holder.tvLeaveType.setText(leaveList.get(position).getFldLeaveType());
        holder.tvAssignedLeave.setText(leaveList.get(position).getFldAlloLeaves());
        holder.tblLeaveDetails.setBackgroundColor(Color.parseColor(mColors[position % mColors.length]));
        holder.tvRemainingLeaves.setText(String.valueOf(leaveList.get(position).getFldPendingLeaves()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data is present.
        return (leaveList != null) ? leaveList.size() : 0;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvRemainingLeaves, tvLeaveType, tvAssignedLeave;
        TableRow tblLeaveDetails;

        public RecyclerViewHolder(View view) {
            super(view);
            this.view = view;
            tvLeaveType = view.findViewById(R.id.tvLeaveType);
            tvAssignedLeave = view.findViewById(R.id.tvAssignedLeave);
            tvRemainingLeaves = view.findViewById(R.id.tvRemainingLeaves);
            tblLeaveDetails = view.findViewById(R.id.tblLeaveDetails);

        }
    }

}
