/*
 * Shows a VpnModel as a RecyclerView list by borrowing the row views of CustomAdapterSpinner6. The
 * first onCreateViewHolder makes that adapter from the parent's context and asks it for a new
 * view. onBindViewHolder then has it fill the holder's view for each position. A tap looks up the
 * Vpn at the holder's current position and passes it to the listener, if one is set.
 */
package vpn.gift.free.myjson;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vpn.gift.free.myjson.model.Vpn;
import vpn.gift.free.myjson.model.VpnModel;

/**
 * MainVpnActivity's server list. Rows are the spinner's rows: CustomAdapterSpinner6 inflates and
 * binds them; a tap hands that row's Vpn to the listener.
 */
public class VpnsAdapter extends RecyclerView.Adapter<VpnsAdapter.VpnHolder> {

    public interface OnVpnClickListener {
        void onVpnClick(Vpn vpn);
    }

    private final VpnModel vpnModel;
    private CustomAdapterSpinner6 rows;
    private OnVpnClickListener listener;

    public VpnsAdapter(VpnModel vpnModel) {
        this.vpnModel = vpnModel;
    }

    public void setListener(OnVpnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public VpnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Made lazily because it needs a Context, which first arrives with the parent.
        if (rows == null) rows = new CustomAdapterSpinner6(parent.getContext(), vpnModel);
        // A null convertView makes getView build a new view; row 0 is only a start, and
        // onBindViewHolder fills it for its real row.
        return new VpnHolder(rows.getView(0, null, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull VpnHolder holder, int position) {
        rows.getView(position, holder.itemView, null);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, so a row that has moved since binding
            // still gives its own Vpn.
            if (listener != null) listener.onVpnClick(vpnModel.get(holder.getAdapterPosition()));
        });
    }

    @Override
    public int getItemCount() {
        return vpnModel.size();
    }

    static class VpnHolder extends RecyclerView.ViewHolder {
        VpnHolder(View itemView) {
            super(itemView);
        }
    }
}
