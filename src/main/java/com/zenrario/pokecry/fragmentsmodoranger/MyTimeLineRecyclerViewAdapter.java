/*
 * Shows each "number,status" entry of the game summary as one item of a horizontal timeline. Each
 * item shows the "p" + number drawable with a red marker for "fail" and a green one otherwise. A
 * tap on an item passes its raw entry string to the listener, when there is one.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.vipulasri.timelineview.TimelineView;
import com.zenrario.pokecry.R;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link String} and makes a call to the
 * specified {@link TimeLineFragment.OnListFragmentInteractionListener}.
 */
public class MyTimeLineRecyclerViewAdapter extends RecyclerView.Adapter<MyTimeLineRecyclerViewAdapter.ViewHolder> {

    /**
     * Stored as given, not copied, so it is the same list TimeLineFragment filled.
     */
    private final ArrayList<String> mValues;
    private final TimeLineFragment.OnListFragmentInteractionListener mListener;
    private final Context context;


    public MyTimeLineRecyclerViewAdapter(ArrayList<String> items, TimeLineFragment.OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline_horizontal_line_padding, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Each entry must contain a comma: "007,fail" splits into ["007","fail"], giving drawable
        // "p007" and status "fail".
        int id = context.getResources().getIdentifier("p" + holder.mItem.split(",")[0], "drawable", context.getPackageName());
        holder.imagePokemon.setImageResource(id);
        // Any status other than "fail", including "success", gets the green marker.
        if (holder.mItem.split(",")[1].equals("fail")){
            holder.marker.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker), ContextCompat.getColor(context, android.R.color.holo_red_dark));
        } else {
            holder.marker.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker), ContextCompat.getColor(context, android.R.color.holo_green_dark));
        }
        // The listener reads holder.mItem when the tap happens, which bind has set to this row's
        // current entry.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imagePokemon;
        public final TimelineView marker;


        public String mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imagePokemon = view.findViewById(R.id.pokemonTimeLine);
            marker = view.findViewById(R.id.time_marker);
        }
    }
}
