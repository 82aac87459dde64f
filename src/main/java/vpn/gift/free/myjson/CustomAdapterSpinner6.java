/*
 * Spinner adapter that shows one row per VpnModel entry, with a flag, country name, upper-cased
 * type and a coloured level label. The count is the model size, or 0 when the model is null.
 * getView reads the entry at the given position and reuses recycled rows through a ViewHolder
 * stored in the view's tag. getItem and getItemId give null and 0 for every position, so callers
 * have to map a selection back to vpnModel by its position.
 */
package vpn.gift.free.myjson;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import vpn.gift.free.R;
import vpn.gift.free.myjson.model.Vpn;
import vpn.gift.free.myjson.model.VpnModel;

class CustomAdapterSpinner6 extends BaseAdapter {

    private Context context;
    private VpnModel vpnModel;

    CustomAdapterSpinner6(Context context, VpnModel vpnModel) {
        this.context = context;
        this.vpnModel = vpnModel;
    }

    @Override
    public int getCount() {
        return vpnModel != null ? vpnModel.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        Vpn vpn;
        try {
            // If the position cannot be read from the model, the recycled view is returned as
            // given and not filled.
            vpn = vpnModel.get(position);
        } catch (Exception c) {
            return convertView;
        }

        // Child views are looked up once, when a row is inflated, and kept in the tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_spinner_items6, parent, false);

            viewHolder.icon = convertView.findViewById(R.id.imageView);
            viewHolder.names = convertView.findViewById(R.id.textView);
            viewHolder.subname = convertView.findViewById(R.id.textView2);
            viewHolder.countx = convertView.findViewById(R.id.countx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null type is shown as "x"; any other type is upper-cased using the default locale.
        if (vpn.getVpntype() != null)
            viewHolder.subname.setText(vpn.getVpntype().toUpperCase());
        else
            viewHolder.subname.setText("x");

        viewHolder.icon.setImageResource(getFlagResource(vpn.getCountryShort()));
        viewHolder.names.setText(vpn.getCountryLong());

        int test = vpn.getVpn().size();


        // Levels map to labels and colours as follows: 2 red, 1 blue, 3 green, 4 cyan. Every other
        // value, 0 included, gets the free label in black.
        if (vpn.getLevel() == 2) {
            viewHolder.countx.setText(R.string.vip_status);
            viewHolder.countx.setTextColor(Color.RED);
        } else if (vpn.getLevel() == 1) {
            viewHolder.countx.setText(R.string.goodd_status);
            viewHolder.countx.setTextColor(Color.BLUE);

        } else if (vpn.getLevel() == 3) {
            viewHolder.countx.setText(R.string.callvpn);
            viewHolder.countx.setTextColor(Color.GREEN);

        } else if (vpn.getLevel() == 4) {
            viewHolder.countx.setText(R.string.beta);
            viewHolder.countx.setTextColor(Color.CYAN);

        } else {
            viewHolder.countx.setText(R.string.free_status);
            viewHolder.countx.setTextColor(Color.BLACK);
        }


        return convertView;
    }

    /**
     * Works like BaseActivity.getFlagResource but reads resources through the stored context; a
     * code with no matching drawable falls back to the launcher icon.
     */
    private int getFlagResource(String country) {

        String mDrawableName = country.toLowerCase(Locale.ROOT);
        int resourceId = context.getResources().getIdentifier(mDrawableName, "drawable", "vpn.gift.free");
        if (resourceId == 0) {
            return R.mipmap.ic_launcher;
        }
        return resourceId;
    }

    /**
     * Holds a row's child views so that binding a recycled row does no further lookups.
     */
    private static class ViewHolder {
        TextView countx;
        TextView subname;
        ImageView icon;
        TextView names;

    }
}
