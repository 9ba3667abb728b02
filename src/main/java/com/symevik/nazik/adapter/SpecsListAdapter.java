/*
 * Builds one row per product parameter and records the picks in mSelectedSpecsList, which callers
 * read through getmSelectedSpecsList. onBindViewHolder rebuilds the row's radio buttons on every
 * bind and restores the checked one from that list through findSelected. The group's listener
 * writes each new pick back to the same list. The list therefore outlives recycled rows and is the
 * only record of the choices. Button ids are the value's index plus one, which lets a checked id
 * be mapped back to its value.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.rest.response.CartParameter;
import com.symevik.nazik.rest.response.PromoProductDetailResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a product to choose, one row each: the parameter's name and its values as
 * radio buttons. The chosen values are kept as one key/value pair per parameter, in the order they
 * were first chosen; choosing again replaces the value.
 */
public class SpecsListAdapter extends RecyclerView.Adapter<SpecsListAdapter.ViewHolder> {
    List<PromoProductDetailResponse.Parameter> mSpecsList;
    /**
     * Starts empty and is only ever appended to, at most one entry per parameter key.
     * getmSelectedSpecsList hands out this same list, so callers see later picks.
     */
    ArrayList<CartParameter> mSelectedSpecsList = new ArrayList<>();
    Context mContext;
    Activity mActivity;

    public SpecsListAdapter(Context context, Activity activity, List<PromoProductDetailResponse.Parameter> specs) {
        this.mContext = context;
        this.mActivity = activity;
        this.mSpecsList = specs;
    }

    public ArrayList<CartParameter> getmSelectedSpecsList() {
        return mSelectedSpecsList;
    }

    @Override
    public int getItemCount() {
        return mSpecsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spec, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PromoProductDetailResponse.Parameter spec = mSpecsList.get(position);
        holder.specKey.setText(spec.getKey());

        // The row may be recycled from another parameter, so its buttons are built again.
        holder.specValues.setOnCheckedChangeListener(null);
        holder.specValues.removeAllViews();
        // Looked up once before the loop; it is null while this parameter has no pick yet, and
        // then no button is checked.
        CartParameter selected = findSelected(spec.getKey());
        for (int i = 0; i < spec.getValues().size(); i++) {
            RadioButton radioButton = new RadioButton(mContext);
            // Ids start at 1 so none equals -1, the id RadioGroup reports when nothing is checked.
            // The listener maps back with checkedId - 1, so id 3 means value index 2.
            radioButton.setId(i + 1);
            radioButton.setText(spec.getValues().get(i));
            holder.specValues.addView(radioButton);
            if (selected != null && spec.getValues().get(i).equals(selected.getValue())) {
                // This check fires no listener because the previous one was removed before the
                // rebuild. Otherwise restoring a pick would be written into the entry of whatever
                // parameter the row showed before.
                holder.specValues.check(radioButton.getId());
            }
        }

        holder.specValues.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 means no button is checked; the stored pick for this parameter is then left
                // as it was.
                if (checkedId == -1) {
                    return;
                }
                // A first pick appends a new entry and later picks overwrite its value. The list
                // order is therefore the order in which parameters were first chosen.
                String value = spec.getValues().get(checkedId - 1);
                CartParameter parameter = findSelected(spec.getKey());
                if (parameter == null) {
                    parameter = new CartParameter();
                    parameter.setKey(spec.getKey());
                    mSelectedSpecsList.add(parameter);
                }
                parameter.setValue(value);
            }
        });
    }

    /**
     * Linear search by key. Entries are only added when this returns null, so each key appears at
     * most once.
     */
    private CartParameter findSelected(String key) {
        for (CartParameter parameter : mSelectedSpecsList) {
            if (parameter.getKey().equals(key)) {
                return parameter;
            }
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView specKey;
        private RadioGroup specValues;

        public ViewHolder(View itemView) {
            super(itemView);
            specKey = (TextView) itemView.findViewById(R.id.spec_key);
            specValues = (RadioGroup) itemView.findViewById(R.id.spec_values);
        }
    }
}
