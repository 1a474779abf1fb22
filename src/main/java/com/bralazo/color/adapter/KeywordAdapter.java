/*
 * Shows a list of keyword strings, each with a close icon. Tapping the row reports the keyword as
 * selected, and tapping the close icon reports it as removed, both through KeywordListener. The
 * adapter does not change the list itself, so the listener owner must update it and refresh the
 * view.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordHolder> {
   /**
    * Holds the caller's list reference, not a copy. A null list is allowed and counts as empty.
    */
   private ArrayList<String> keywords ;
   private Context context ;
   private KeywordListener listener ;
    public KeywordAdapter(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordHolder holder, int position) {
        String keyword = keywords.get(position);
        holder.name.setText(keyword);
        // Each click handler captures the keyword bound here and checks the listener only at tap
        // time. setListener may therefore be called after rows are bound.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onKeywordRemoved(keyword);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onKeywordSelected(keyword);
                }
            }
        });
    }

    @NonNull
    @Override
    public KeywordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the parent at inflation, so it is null until the first holder
        // is created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_keyword, parent, false);
        return new KeywordHolder(view);
    }

    @Override
    public int getItemCount() {
        return keywords == null ? 0 : keywords.size();
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    public class KeywordHolder extends RecyclerView.ViewHolder {
        private TextView name ;
        private ImageView close ;
        public KeywordHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            close = itemView.findViewById(R.id.close);
        }
    }

    public interface KeywordListener{
        void onKeywordSelected(String keyword);
        void onKeywordRemoved(String keyword);
    }
}
