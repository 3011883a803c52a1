/*
 * Shows one tasbeeh entry as a pager page: its Arabic, phonetic and English/French titles and a
 * counter. The counter is kept in preferences, keyed by the integer type passed to newInstance.
 * Add and subtract change that counter, insert or remove a database row for the same type, then
 * ask the parent FragmentTasbeeh to reload its history. Reset only zeroes the preference counter.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_tasbeeh;

public class FragmentTasbeehPage extends Fragment {

    public FragmentTasbeehPage () { }

    /**
     * type keys both the preference counter and the database rows; str_tasbeeh must be
     * Serializable for putSerializable.
     */
    public static FragmentTasbeehPage newInstance(int type, str_tasbeeh tasbeeh) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tasbeeh", tasbeeh);
        bundle.putInt("type", type);
        FragmentTasbeehPage fragment = new FragmentTasbeehPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tasbeeh_page, null);

        final str_tasbeeh tasbeeh = (str_tasbeeh) getArguments().getSerializable("tasbeeh");
        // Falls back to type 0 when the argument is absent.
        final int         type    = getArguments().getInt("type", 0);

        final TextView  TITLE_AR     = (TextView) v.findViewById(R.id.TITLE_AR);
        final TextView  TITLE_PH     = (TextView) v.findViewById(R.id.TITLE_PH);
        final TextView  TITLE_EN     = (TextView) v.findViewById(R.id.TITLE_EN);
        final TextView  TITLE_COUNT  = (TextView) v.findViewById(R.id.TITLE_COUNT);
        final TextView  TITLE_RESET  = (TextView) v.findViewById(R.id.TITLE_RESET);
        final ImageView TITLE_SUB    = (ImageView) v.findViewById(R.id.TITLE_SUB);
        final ImageView TITLE_ADD    = (ImageView) v.findViewById(R.id.TITLE_ADD);

        TITLE_AR.setText(tasbeeh.getTitleAr());
        TITLE_PH.setText(tasbeeh.getTitlePh());
        TITLE_EN.setText(tasbeeh.getTitleEnFr());

        // The shown count comes from preferences, so it persists across page and app restarts.
        TITLE_COUNT.setText(String.valueOf(((AppAthan) getActivity().getApplication()).getPreference().getTasbeehCountClk (type)));

        TITLE_SUB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // Read-modify-write on the stored counter: a stored 5 becomes 4, and the latest
                // database row for this type is removed.
                int count = ((AppAthan)getActivity().getApplication()).getPreference().getTasbeehCountClk (type);
                ((AppAthan)getActivity().getApplication()).getPreference().setTasbeehCountClk (type, count - 1);
                ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().removeTasbeehLast(type);
                // The count is read back from preferences rather than reusing count - 1, so the
                // label shows what was actually stored.
                int TOTAL = ((AppAthan)getActivity().getApplication()).getPreference().getTasbeehCountClk (type);
                TITLE_COUNT.setText(String.valueOf(TOTAL));
                // The parent is only a FragmentTasbeeh when this page is hosted through its child
                // fragment manager; otherwise no history refresh happens.
                if (getParentFragment() instanceof FragmentTasbeeh) {
                    ((FragmentTasbeeh)getParentFragment()).refreshCounts();
                }
            }
        });

        TITLE_ADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // A stored 5 becomes 6, and a new database row for this type is inserted with the
                // entry.
                int count = ((AppAthan)getActivity().getApplication()).getPreference().getTasbeehCountClk (type);
                ((AppAthan)getActivity().getApplication()).getPreference().setTasbeehCountClk (type, count + 1);
                ((AppAthan)getActivity().getApplication()).getDatabaseUserHandler().insertTasbeeh(type, tasbeeh);
                int TOTAL = ((AppAthan)getActivity().getApplication()).getPreference().getTasbeehCountClk (type);
                TITLE_COUNT.setText(String.valueOf(TOTAL));
                if (getParentFragment() instanceof FragmentTasbeeh) {
                    ((FragmentTasbeeh)getParentFragment()).refreshCounts();
                }
            }
        });

        // Reset writes 0 to preferences only; the database history and the parent's list are left
        // unchanged, so no refresh is requested.
        TITLE_RESET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                ((AppAthan)getActivity().getApplication()).getPreference().setTasbeehCountClk (type, 0);
                TITLE_COUNT.setText(String.valueOf(0));
            }
        });

        return v;
    }

}
