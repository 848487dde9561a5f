/*
 * Shows expense entries as editable amount rows and writes each edit back into the shared list.
 * After every stored change it notifies the caller through OnExpenseClickListener with the row
 * position. Some entries are driven by constructor values rather than typing: expense id "1" shows
 * travelingAmt read-only, id "2" may be filled from da_rate, and id "13" rejects amounts above
 * halt_da. getList exposes the same list so the caller can read the entered amounts.
 */
package com.calmeto.making.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.ClassGlobal;
import com.calmeto.R;
import com.calmeto.making.fragment.FragmentExpenseMaster;
import com.calmeto.model.ExpenseParameters;

import java.util.ArrayList;

public class ExpenseParametersAdapter extends RecyclerView.Adapter<ExpenseParametersAdapter.MyViewHolder> {

    Bitmap bitmap = null;

    private Context context;
    private ArrayList<ExpenseParameters> list;

    private OnExpenseClickListener listener;

    private double travelingAmt, da_rate, halt_da, totalKm, daKm;

    public ExpenseParametersAdapter(Context context, ArrayList<ExpenseParameters> list, OnExpenseClickListener listener, double travelingAmt, double da_rate, double halt_da,double totalKm,double daKm) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.travelingAmt = travelingAmt;
        this.da_rate = da_rate;
        this.halt_da = halt_da;
        this.totalKm=totalKm;
        this.daKm=daKm;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expense_parameters, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        ExpenseParameters expenseParameters = list.get(position);
        // The old watcher is removed before setText, so filling the field for this bind does not
        // push a change into the model.
        holder.etExpenseAmount.removeTextChangedListener(holder.watcher);

        if (expenseParameters != null) {
            holder.tvExpenseName.setText(expenseParameters.getFldExpName());
            // A zero amount shows as an empty field. String.valueOf(0.0) is "0.0", which becomes
            // "", while 12.5 shows as "12.5".
            holder.etExpenseAmount.setText(String.valueOf(expenseParameters.getAmount()).equals("0.0") ? "" : String.valueOf(expenseParameters.getAmount()));

            boolean hasExpName = expenseParameters.getFldExpName() != null;

            if (hasExpName && expenseParameters.getFldExpId().equals("2") && !ClassGlobal.getPackageName(context)
                    .equalsIgnoreCase("com.agrocrm.vijayagro")) {
                // When daKm exceeds totalKm, for example 50 against 30, the da_rate field itself
                // becomes 0, so every later bind also uses 0.
                if(daKm > totalKm){
                    da_rate = 0;
                }
                // For this one package, the rate is written into the field and the model during
                // bind, and the caller is notified.
                if (ClassGlobal.getPackageName(context).equalsIgnoreCase("com.agrocrm.synwoodagro")) {
                    holder.etExpenseAmount.setText(String.valueOf(da_rate));
                    holder.etExpenseAmount.setFocusable(false);
                    list.get(position).setAmount(da_rate);
                    listener.onClick(position);
                }
                holder.ivImage.setVisibility(View.GONE);
            } else {
                if (expenseParameters.getFldImageName() != null && !expenseParameters.getFldImageName().isEmpty()) {
                    // The image name is treated as a file path. It is decoded into the bitmap
                    // field, which each such bind overwrites.
                    bitmap = BitmapFactory.decodeFile(list.get(position).getFldImageName());
                    holder.ivImage.setImageBitmap(bitmap);
                }
            }
            // Unlike id "2", this shows travelingAmt without storing it in the list. The watcher
            // is only added after this setText, so it does not store it either.
            if (hasExpName && expenseParameters.getFldExpId().equals("1")) {
                holder.etExpenseAmount.setFocusable(false);
                holder.etExpenseAmount.setCursorVisible(false);
                holder.etExpenseAmount.setText(String.valueOf(travelingAmt));
            }


            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClassGlobal.checkPermissions(context)) {
                        // Runs only when permissions are granted. The context must be an Activity,
                        // and the row position is passed along with the request code.
                        FragmentExpenseMaster.addMedia(1016, (Activity) context, position);
                    }
                }
            });
        }

        // Each bind replaces the holder's watcher. Its captured position stays correct because
        // holders never move between rows (see getItemViewType).
        holder.etExpenseAmount.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double amt;
                // Empty text, or text that is not yet a number such as ".", counts as an amount of 0.
                if (s.toString().length() > 0) {
                    amt = ClassGlobal.toNumber(holder.etExpenseAmount.getText().toString());
                } else {
                    amt = 0;
                }
                if (expenseParameters != null && expenseParameters.getFldExpId().equals("13")) {
                    // An over-limit amount clears the field, which fires this watcher again with
                    // empty text. For example, with halt_da 500, typing 600 ends with 0 stored and
                    // the caller notified.
                    if (amt > halt_da) {
                        holder.etExpenseAmount.setText("");
                        ClassGlobal.showWarningDialog(context, "Enter amount is not allowed to you", null);
                    } else {
                        list.get(position).setAmount(amt);
                        listener.onClick(position);
                    }
                } else {
                    list.get(position).setAmount(amt);
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is a distinct view type, so onCreateViewHolder runs for every new row and
        // rows never share a holder pool.
        return position;
    }

    @Override
    public int getItemCount() {
        return (list.size());
    }

    /**
     * Returns the adapter's own list, not a copy, so amounts stored by the watchers can be read
     * through it.
     */
    public ArrayList<ExpenseParameters> getList() {
        return list;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvExpenseName;
        private EditText etExpenseAmount;
        private ImageView ivImage;
        private TextWatcher watcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvExpenseName = itemView.findViewById(R.id.tvExpenseName);
            etExpenseAmount = itemView.findViewById(R.id.etExpenseValue);
            ivImage = itemView.findViewById(R.id.ivImage);

        }
    }

    public interface OnExpenseClickListener {
        void onClick(int position);
    }

}
