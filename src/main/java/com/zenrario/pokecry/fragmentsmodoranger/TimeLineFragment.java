/*
 * Inflates a list layout and, when its root is a RecyclerView, lays it out horizontally and fills
 * it from "resumen" in the "modoRanger" preferences. Each ';'-separated piece becomes one item for
 * MyTimeLineRecyclerViewAdapter, which receives this fragment's listener field.
 */
package com.zenrario.pokecry.fragmentsmodoranger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrario.pokecry.R;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class TimeLineFragment extends Fragment {


    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    ArrayList<String> items;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(llm);

            items = new ArrayList<>();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("modoRanger", Context.MODE_PRIVATE);
            String resumen = sharedPreferences.getString("resumen","");
            // An empty summary gives an empty list rather than one blank item.
            if (!resumen.equals("")){
                // String.split drops the trailing empty piece, so "007,success;042,fail;" yields
                // ["007,success","042,fail"].
                String[] picks = resumen.split("\\;");
                Log.i("rtesumen", resumen );
                for (int i = 0; i < picks.length; i++){
                    items.add(picks[i]);
                }
            }

            recyclerView.setAdapter(new MyTimeLineRecyclerViewAdapter(items, mListener, getContext()));
        }
        return view;
    }


    /**
     * Receives the raw "number,status" entry of the tapped timeline item.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String item);
    }
}
