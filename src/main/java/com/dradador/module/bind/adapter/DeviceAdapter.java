/*
 * Fills each row of a device list from DeviceBean items held by AbsAdapter, showing the equipment
 * name and a checkbox that mirrors the bean's check flag.
 */
package com.dradador.module.bind.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.bind.domain.DeviceBean;

public class DeviceAdapter extends AbsAdapter<DeviceBean> {
    public DeviceAdapter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceBean item = mList.get(position);

        // Rows are recycled; a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_item_layout, parent, false);
        }

        TextView title = ViewHolder.get(convertView, R.id.title);
        CheckBox check = ViewHolder.get(convertView, R.id.checkbox);

        // Both branches set the box, since a recycled row keeps the previous item's state.
        if (item.check) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }

        title.setText(item.EquipmentName);
        return convertView;
    }
}
