/*
 * Shows product languages as a row of tab-like items and highlights the one at
 * selectedLanguagePosition. Tapping an item records it as selected and stores its name. It then
 * passes the position to the listener given at construction and calls notifyDataSetChanged, so
 * onBindViewHolder repaints every item with the right background.
 */
package com.calmeto.making.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.R;
import com.calmeto.model.ProductLanguage;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageRecyclerViewHolder> {

    /**
     * Index of the highlighted item, which starts at 0 so the first language shows as selected
     * before any tap.
     */
    int selectedLanguagePosition = 0;
    Context context;
    onLanguageClickListener languageClickListener;
    /**
     * Overwritten with the tapped language's name on each click.
     */
    String strLanguageName = "";
    private ArrayList<ProductLanguage> list;

    public LanguageAdapter(Context context, ArrayList<ProductLanguage> list, onLanguageClickListener languageClickListener) {
        this.list = list;
        this.context = context;
        this.languageClickListener = languageClickListener;
    }

    @NonNull
    @Override
    public LanguageRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_addproducts_language, parent, false);
        return new LanguageAdapter.LanguageRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final LanguageRecyclerViewHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.tvProductLanguageName.getLayoutParams();
        // Forces each label's width to WRAP_CONTENT, whatever width the layout file sets, so every
        // tab is as wide as its text.
        params.width = RecyclerView.LayoutParams.WRAP_CONTENT;
        holder.tvProductLanguageName.setLayoutParams(params);

        // Only the displayed text is upper-cased; the list entry keeps its own case.
        holder.tvProductLanguageName.setText(list.get(position).getProductLanguage().toUpperCase());

        // Both branches set a background because holders are recycled; otherwise a reused holder
        // could keep an earlier highlight.
        if (position == selectedLanguagePosition) {
            holder.llProductLanguage.setBackgroundResource(R.drawable.selected_rounded_tab);
        } else {
            holder.llProductLanguage.setBackgroundResource(R.drawable.deselected_rounded_tab);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position instead of the captured bind
                // position, which can be out of date by the time of the click.
                selectedLanguagePosition = holder.getAdapterPosition();
                strLanguageName = String.valueOf(list.get(selectedLanguagePosition).getProductLanguage());
                // The listener is told before the rows are redrawn.
                languageClickListener.onClick(selectedLanguagePosition);
                if (holder.getAdapterPosition() == selectedLanguagePosition) {
                    holder.llProductLanguage.setBackgroundResource(R.drawable.selected_rounded_tab);
                    // Rebinding all rows is what removes the highlight from the previously
                    // selected item.
                    notifyDataSetChanged();
                } else {
                    holder.llProductLanguage.setBackgroundResource(R.drawable.deselected_rounded_tab);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return list != null ? list.size() : 0;
    }

    /**
     * Receives the adapter position of the tapped language.
     */
    public interface onLanguageClickListener {
        void onClick(int position);
    }

    public class LanguageRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductLanguageName;
        View view;
        LinearLayout llProductLanguage;

        public LanguageRecyclerViewHolder(View itemView) {
            super(itemView);
            // The row's root view is kept as the click target for the whole item.
            view = itemView;
            tvProductLanguageName = itemView.findViewById(R.id.tvLanguageName);
            llProductLanguage = itemView.findViewById(R.id.llProductLanguage);
        }
    }
}
